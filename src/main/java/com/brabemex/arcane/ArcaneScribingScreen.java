/*
 * Draws the client screen for ArcaneScribingMenu on the vanilla enchanting-table texture. It
 * paints three option rows, frames around each slot and ghost items in empty slots, then the
 * labels. Only the top row reacts to the mouse: a left-click inside it sends the scribe button id
 * to the server, and the other two rows are always drawn disabled and show costs and the bookshelf
 * count. Every number and the canScribe state come from the menu's synced fields. Text that is too
 * wide for a row is cut down and ends in "...".
 */
package com.brabemex.arcane;

import com.brabemex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ArcaneScribingScreen extends AbstractContainerScreen<ArcaneScribingMenu> {
    private static final Identifier ENCHANTING_TABLE_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/enchanting_table.png");
    private static final Identifier SLOT_SPRITE = Identifier.withDefaultNamespace("container/slot");
    private static final Identifier ENCHANTMENT_SLOT = Identifier.withDefaultNamespace("container/enchanting_table/enchantment_slot");
    private static final Identifier ENCHANTMENT_SLOT_DISABLED = Identifier.withDefaultNamespace("container/enchanting_table/enchantment_slot_disabled");
    private static final Identifier ENCHANTMENT_SLOT_HIGHLIGHTED = Identifier.withDefaultNamespace("container/enchanting_table/enchantment_slot_highlighted");
    /**
     * ARGB colours with full alpha.
     */
    private static final int TITLE_COLOR = 0xFF404040;
    private static final int TEXT_ACTIVE = 0xFFFFEBC0;
    private static final int TEXT_DIM = 0xFFD7C89A;
    private static final int TEXT_DISABLED = 0xFFB5AA91;
    /**
     * Row geometry relative to the screen origin. Drawing and hit-testing both use it, so changing
     * it moves the clickable area together with the sprite.
     */
    private static final int ROW_X = 60;
    private static final int ROW_WIDTH = 108;
    private static final int ROW_HEIGHT = 19;
    private static final int[] ROW_Y = {14, 33, 52};

    public ArcaneScribingScreen(ArcaneScribingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 74;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The click is consumed even when the game mode is missing or scribing is not possible;
        // the server decides and replies with a status message.
        if (event.button() == 0 && isScribeRowHovered(event.x(), event.y())) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ArcaneScribingMenu.SCRIBE_BUTTON_ID);
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Copies the top-left imageWidth × imageHeight region of the 256×256 texture.
        guiGraphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ENCHANTING_TABLE_TEXTURE,
                leftPos,
                topPos,
                0.0F,
                0.0F,
                imageWidth,
                imageHeight,
                256,
                256
        );
        drawEnchantRows(guiGraphics, mouseX, mouseY);
        // Each frame is shifted one pixel up and left so the 18-pixel sprite surrounds the
        // 16-pixel item drawn at slot.x, slot.y.
        for (Slot slot : menu.slots) {
            guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_SPRITE, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18);
        }
        // Hints are drawn after the frames so they sit on top of them.
        drawInputHints(guiGraphics);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, TITLE_COLOR, false);
        graphics.text(font, Component.translatable("container.brabemex.arcane_scribing.inventory"), inventoryLabelX, inventoryLabelY, TITLE_COLOR, false);

        Component scribe = Component.translatable("container.brabemex.arcane_scribing.option.scribe");
        Component fail = Component.translatable("container.brabemex.arcane_scribing.option.failure", menu.failureChance());
        // The scribe label and the failure text share the top row: the label starts at 67 and the
        // failure text ends at 162, within widths of 52 and 48.
        drawFitted(graphics, scribe, 67, ROW_Y[0] + 6, 52, menu.canScribe() ? TEXT_ACTIVE : TEXT_DISABLED);
        drawRightFitted(graphics, fail, 162, ROW_Y[0] + 6, 48, menu.canScribe() ? TEXT_DIM : TEXT_DISABLED);
        drawFitted(graphics, Component.translatable("container.brabemex.arcane_scribing.option.paper_lapis", menu.paperCost(), menu.lapisCost()), 68, ROW_Y[1] + 6, 96, TEXT_DIM);
        drawFitted(graphics, Component.translatable("container.brabemex.arcane_scribing.option.shards_shelves", menu.shardCost(), menu.bookshelfCount(), menu.maxBookshelves()), 68, ROW_Y[2] + 6, 96, TEXT_DIM);
    }

    private void drawEnchantRows(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // The sprite is disabled when canScribe is false; otherwise it is highlighted while the
        // cursor is over the row.
        Identifier first = menu.canScribe()
                ? isScribeRowHovered(mouseX, mouseY) ? ENCHANTMENT_SLOT_HIGHLIGHTED : ENCHANTMENT_SLOT
                : ENCHANTMENT_SLOT_DISABLED;
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, first, leftPos + ROW_X, topPos + ROW_Y[0], ROW_WIDTH, ROW_HEIGHT);
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, ENCHANTMENT_SLOT_DISABLED, leftPos + ROW_X, topPos + ROW_Y[1], ROW_WIDTH, ROW_HEIGHT);
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, ENCHANTMENT_SLOT_DISABLED, leftPos + ROW_X, topPos + ROW_Y[2], ROW_WIDTH, ROW_HEIGHT);
    }

    private boolean isScribeRowHovered(double mouseX, double mouseY) {
        // Half-open bounds: x from leftPos+60 up to leftPos+168 and y from topPos+14 up to
        // topPos+33.
        return mouseX >= leftPos + ROW_X
                && mouseX < leftPos + ROW_X + ROW_WIDTH
                && mouseY >= topPos + ROW_Y[0]
                && mouseY < topPos + ROW_Y[0] + ROW_HEIGHT;
    }

    private void drawInputHints(GuiGraphicsExtractor guiGraphics) {
        // The count is at least 1 so the ghost stack is not empty when a cost is 0, and countLabel
        // then shows no number.
        drawHint(guiGraphics, ArcaneScribingMenu.PAPER_SLOT, new ItemStack(Items.PAPER, Math.max(1, menu.paperCost())), countLabel(menu.paperCost()));
        drawHint(guiGraphics, ArcaneScribingMenu.LAPIS_SLOT, new ItemStack(Items.LAPIS_LAZULI, Math.max(1, menu.lapisCost())), countLabel(menu.lapisCost()));
        drawHint(guiGraphics, ArcaneScribingMenu.SHARD_SLOT, new ItemStack(ModItems.EXPERIENCE_SHARD.get(), Math.max(1, menu.shardCost())), countLabel(menu.shardCost()));
        // The output hint always shows one fixed example scroll with no count.
        drawHint(guiGraphics, ArcaneScribingMenu.OUTPUT_SLOT, ArcaneScrollItem.create(ArcaneScrollType.GUARDING, ArcaneScrollQuality.NORMAL), "");
    }

    private void drawHint(GuiGraphicsExtractor guiGraphics, int slotIndex, ItemStack stack, String count) {
        // A hint is shown only while the slot is empty.
        if (menu.slots.get(slotIndex).hasItem()) {
            return;
        }
        int x = leftPos + menu.slots.get(slotIndex).x;
        int y = topPos + menu.slots.get(slotIndex).y;
        guiGraphics.fakeItem(stack, x, y);
        if (!count.isEmpty()) {
            guiGraphics.itemDecorations(font, stack, x, y, count);
        }
    }

    private static String countLabel(int count) {
        // Costs of 0 or less give no label.
        return count <= 0 ? "" : Integer.toString(count);
    }

    private void drawFitted(GuiGraphicsExtractor graphics, Component text, int x, int y, int maxWidth, int color) {
        graphics.text(font, fit(text.getString(), maxWidth), x, y, color, false);
    }

    private void drawRightFitted(GuiGraphicsExtractor graphics, Component text, int rightX, int y, int maxWidth, int color) {
        String fitted = fit(text.getString(), maxWidth);
        graphics.text(font, fitted, rightX - font.width(fitted), y, color, false);
    }

    /**
     * Removes one character at a time from the end until the text plus "..." fits. If nothing
     * fits, it returns "..." alone, even when that is wider than maxWidth.
     */
    private String fit(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        while (!text.isEmpty() && font.width(text + suffix) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text.isEmpty() ? suffix : text + suffix;
    }
}
