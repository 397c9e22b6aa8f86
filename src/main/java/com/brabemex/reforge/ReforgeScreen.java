/*
 * A client screen for the reforge menus that paints a flat, bevelled 176 by 166 panel instead of a
 * full background texture, then draws a slot frame under every menu slot and a single title chosen
 * by the subclass. The panel, the texture piece and the slot frames are all drawn relative to
 * leftPos and topPos, which the base screen sets.
 */
package com.brabemex.reforge;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Shared textured frame and labels for forge menu variants.
 */
abstract class ReforgeScreen<T extends ReforgeMenu<?>> extends AbstractContainerScreen<T> {
    private static final Identifier SLOT_SPRITE = Identifier.withDefaultNamespace("container/slot");
    private static final Identifier CRAFTING_TABLE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final int BACKGROUND = 0xFFC6C6C6;
    private static final int BORDER_DARK = 0xFF555555;
    private static final int EDGE_MID = 0xFF8B8B8B;
    private static final int EDGE_LIGHT = 0xFFFFFFFF;
    private static final int TITLE_COLOR = 0xFF404040;

    protected ReforgeScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 166);
        this.titleLabelX = 29;
        this.titleLabelY = 6;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Fill the panel, then a light top and left edge and dark and mid-grey bottom and right
        // edges, which gives a raised border.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, BACKGROUND);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + 1, EDGE_LIGHT);
        graphics.fill(leftPos, topPos, leftPos + 1, topPos + imageHeight, EDGE_LIGHT);
        graphics.fill(leftPos, topPos + imageHeight - 1, leftPos + imageWidth, topPos + imageHeight, BORDER_DARK);
        graphics.fill(leftPos + imageWidth - 1, topPos, leftPos + imageWidth, topPos + imageHeight, BORDER_DARK);
        graphics.fill(leftPos + 1, topPos + imageHeight - 2, leftPos + imageWidth - 1, topPos + imageHeight - 1, EDGE_MID);
        graphics.fill(leftPos + imageWidth - 2, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, EDGE_MID);

        // Copies a 24 by 17 region at texture offset (90, 35) of the 256 by 256 crafting-table
        // texture into the space between the input slot and the outputs.
        graphics.blit(RenderPipelines.GUI_TEXTURED, CRAFTING_TABLE_TEXTURE, leftPos + 58, topPos + 35, 90.0F, 35.0F, 24, 17, 256, 256);
        for (Slot slot : menu.slots) {
            // Slot x and y give the item position, so the 18-pixel frame starts one pixel up and
            // left; output slots get frames too.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_SPRITE, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Only the subclass title is drawn; no player-inventory label is rendered.
        graphics.text(font, reforgeTitle(), titleLabelX, titleLabelY, TITLE_COLOR, false);
    }

    protected abstract Component reforgeTitle();
}
