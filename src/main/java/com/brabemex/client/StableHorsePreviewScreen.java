/*
 * Draws a horse-inventory-style container screen with a live 3D horse preview, a stats panel and
 * arrow labels over two menu slots. Each background pass blits the vanilla horse texture, frames a
 * fixed set of slot indices, then builds or refreshes a cached client-side horse whose coat,
 * saddle and body armor mirror the menu's synced values and slot contents, and renders it turning
 * toward the mouse. The horse is created lazily once per screen and is re-dressed only when the
 * variant or an equipment stack differs from the last-seen copies.
 */
package com.brabemex.client;

import com.brabemex.BrabeMex;
import com.brabemex.menu.StableHorseMenu;
import com.brabemex.stable.StableMountManager;
import com.brabemex.stable.StableTackType;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Markings;
import net.minecraft.world.entity.animal.equine.Variant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class StableHorsePreviewScreen extends AbstractContainerScreen<StableHorseMenu> {
    private static final Identifier HORSE_INVENTORY_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/horse.png");
    private static final Identifier SLOT_SPRITE = Identifier.withDefaultNamespace("container/slot");
    private static final int STATS_PADDING_LEFT = 8;
    private static final int STATS_PADDING_TOP = 8;
    private static final int STATS_PADDING_BOTTOM = 4;
    private static final int STATS_LINE_HEIGHT = 8;

    /**
     * Created lazily by previewHorse() and reused every frame; stays null until a client level
     * exists and entity creation succeeds.
     */
    private Horse previewHorse;
    /**
     * -1 can never equal a clamped id (0..6), so the first previewHorse() call always applies a
     * variant.
     */
    private int lastVariant = -1;
    /**
     * Copies of the stacks last put on the horse, compared with ItemStack.matches each frame;
     * copies keep later slot changes from silently altering what is remembered.
     */
    private ItemStack lastSaddle = ItemStack.EMPTY;
    private ItemStack lastArmor = ItemStack.EMPTY;

    public StableHorsePreviewScreen(StableHorseMenu menu, Inventory inventory, Component title) {
        // 176x166 is the region blitted from the 256x256 texture and the size
        // AbstractContainerScreen uses to place leftPos/topPos.
        super(menu, inventory, title, 176, 166);
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 72;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, HORSE_INVENTORY_TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
        // drawControlSlot skips any index past the menu's slot count or with negative coordinates,
        // so these frames appear only for slots that exist and are positioned.
        this.drawControlSlot(guiGraphics, 0);
        this.drawControlSlot(guiGraphics, 9);
        this.drawControlSlot(guiGraphics, 6);
        this.drawControlSlot(guiGraphics, 8);
        this.drawControlSlot(guiGraphics, 18);
        this.drawControlSlot(guiGraphics, 22);
        this.drawControlSlot(guiGraphics, 26);
        this.drawPreviewBackground(guiGraphics);
        Horse horse = this.previewHorse();
        if (horse != null) {
            int centerX = this.leftPos + 52;
            int centerY = this.topPos + 44;
            // The mouse's horizontal offset from the viewport center is magnified 2.25x and
            // clamped to ±120, e.g. 20 px right gives 45, 80 px right gives 180 clamped to 120;
            // passing centerY as the mouse Y keeps the vertical look level because it equals the
            // box's middle ((18+70)/2 = 44).
            float fakeMouseX = centerX + Math.max(-120.0F, Math.min(120.0F, (mouseX - centerX) * 2.25F));
            // Renders into the same 52x52 box drawPreviewBackground fills, at scale 17 with a 0.25
            // vertical offset.
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    guiGraphics,
                    this.leftPos + 26,
                    this.topPos + 18,
                    this.leftPos + 78,
                    this.topPos + 70,
                    17,
                    0.25F,
                    fakeMouseX,
                    centerY,
                    horse);
        }

        // Drawn after the horse so the panel and arrows sit on top of it.
        this.drawStats(guiGraphics);
        this.drawDirectionalArrow(guiGraphics, 6, "<");
        this.drawDirectionalArrow(guiGraphics, 8, ">");
    }

    private void drawPreviewBackground(GuiGraphicsExtractor guiGraphics) {
        int x1 = this.leftPos + 26;
        int y1 = this.topPos + 18;
        int x2 = this.leftPos + 78;
        int y2 = this.topPos + 70;
        guiGraphics.fill(x1, y1, x2, y2, 0xFF4A463C);
        guiGraphics.outline(x1, y1, x2 - x1, y2 - y1, 0xFF6F695C);
    }

    private void drawControlSlot(GuiGraphicsExtractor guiGraphics, int slotId) {
        if (this.menu.slots.size() <= slotId) {
            return;
        }
        Slot slot = this.menu.slots.get(slotId);
        if (slot.x < 0 || slot.y < 0) {
            return;
        }
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_SPRITE, this.leftPos + slot.x, this.topPos + slot.y, 18, 18);
    }

    private void drawStats(GuiGraphicsExtractor guiGraphics) {
        // Speed and tack name come from the menu's synced tack; jump and health lines are fixed
        // text.
        StableTackType tack = this.menu.syncedTack();
        Component[] lines = new Component[] {
                Component.literal("Stats"),
                Component.literal("SPD " + decimal(tack.speed())),
                Component.literal("JMP 0.55"),
                Component.literal("HP 1"),
                Component.literal(shortTackName(tack.displayName()))
        };
        int statsX = this.leftPos + 80;
        int statsY = this.topPos + 17;
        int statsWidth = 56;
        int statsHeight = Math.max(54, STATS_PADDING_TOP + lines.length * STATS_LINE_HEIGHT + STATS_PADDING_BOTTOM);
        // Keep the stats panel above the inventory label.
        int maxStatsBottom = this.topPos + this.inventoryLabelY - 1;
        // With inventoryLabelY 72 the limit is topPos + 71 and 17 + 54 = 71, so the panel stays
        // put; only a taller panel is shifted upward.
        if (statsY + statsHeight > maxStatsBottom) {
            statsY = maxStatsBottom - statsHeight;
        }
        int textX = statsX + STATS_PADDING_LEFT;
        int textY = statsY + STATS_PADDING_TOP;

        guiGraphics.fill(statsX, statsY, statsX + statsWidth, statsY + statsHeight, 0xFFE6E6E6);
        guiGraphics.outline(statsX, statsY, statsWidth, statsHeight, 0xFF8A8A8A);
        // Inset by one pixel so text cannot overdraw the outline.
        guiGraphics.enableScissor(statsX + 1, statsY + 1, statsX + statsWidth - 1, statsY + statsHeight - 1);
        for (int i = 0; i < lines.length; i++) {
            guiGraphics.text(this.font, lines[i], textX, textY + i * STATS_LINE_HEIGHT, 0xFF101010, false);
        }
        guiGraphics.disableScissor();
    }

    private void drawDirectionalArrow(GuiGraphicsExtractor guiGraphics, int slotId, String arrow) {
        if (this.menu.slots.size() <= slotId) {
            return;
        }
        Slot slot = this.menu.slots.get(slotId);
        if (slot.x < 0 || slot.y < 0) {
            return;
        }
        // Slots are 18 pixels wide, so +9 finds the slot's horizontal middle; the text is then
        // centered on it by half its measured width.
        int centerX = this.leftPos + slot.x + 9;
        int textX = centerX - this.font.width(arrow) / 2;
        guiGraphics.text(this.font, arrow, textX, this.topPos + slot.y + 5, 0xFF303030, false);
    }

    private Horse previewHorse() {
        // The horse entity must be created in a level, so no preview is drawn before one exists.
        if (Minecraft.getInstance().level == null) {
            return null;
        }
        int variant = this.currentVariantId();
        ItemStack armor = this.armorStack();
        // setNoAi and setTamed run only when the horse is first created.
        if (this.previewHorse == null) {
            this.previewHorse = EntityType.HORSE.create(Minecraft.getInstance().level, EntitySpawnReason.MOB_SUMMONED);
            if (this.previewHorse == null) {
                return null;
            }
            this.previewHorse.setNoAi(true);
            this.previewHorse.setTamed(true);
        }
        if (variant != this.lastVariant) {
            applyVariant(this.previewHorse, variant);
            this.lastVariant = variant;
        }
        ItemStack saddle = this.saddleStack();
        // A change in either stack re-applies both, keeping saddle and armor in step with
        // lastSaddle and lastArmor.
        if (!ItemStack.matches(saddle, this.lastSaddle) || !ItemStack.matches(armor, this.lastArmor)) {
            this.previewHorse.setItemSlot(EquipmentSlot.SADDLE, saddle.copy());
            this.previewHorse.setItemSlot(EquipmentSlot.BODY, armor.copy());
            this.lastSaddle = saddle.copy();
            this.lastArmor = armor.copy();
        }
        return this.previewHorse;
    }

    private int currentVariantId() {
        // Clamps the synced id into 0..6, e.g. 9 becomes 6 and -3 becomes 0.
        return Math.max(0, Math.min(6, this.menu.syncedVariant()));
    }

    private ItemStack armorStack() {
        ItemStack stack = this.stackAt(9);
        // Anything other than the four horse armors in slot 9 is ignored, so the horse then wears
        // no body armor.
        return isHorseArmor(stack) ? stack : ItemStack.EMPTY;
    }

    private ItemStack saddleStack() {
        ItemStack stack = this.stackAt(0);
        // A real saddle in slot 0 wins; otherwise the saddle is derived from the synced tack
        // through StableMountManager.
        if (stack.is(Items.SADDLE)) {
            return stack;
        }
        return StableMountManager.tackSaddle(this.menu.syncedTack());
    }

    private ItemStack stackAt(int slot) {
        if (this.menu.slots.size() <= slot) {
            return ItemStack.EMPTY;
        }
        return this.menu.slots.get(slot).getItem();
    }

    private static boolean isHorseArmor(ItemStack stack) {
        return stack.is(Items.LEATHER_HORSE_ARMOR)
                || stack.is(Items.IRON_HORSE_ARMOR)
                || stack.is(Items.GOLDEN_HORSE_ARMOR)
                || stack.is(Items.DIAMOND_HORSE_ARMOR);
    }

    private static void applyVariant(Horse horse, int variantId) {
        try {
            // Looks up Horse.setVariantAndMarkings reflectively and always passes Markings.NONE;
            // on a reflective failure the horse keeps its old coat and the error is logged at
            // debug level.
            Method method = Horse.class.getDeclaredMethod("setVariantAndMarkings", Variant.class, Markings.class);
            method.setAccessible(true);
            method.invoke(horse, Variant.byId(variantId), Markings.NONE);
        } catch (ReflectiveOperationException exception) {
            BrabeMex.LOGGER.debug("Could not update Stablemaster horse preview variant", exception);
        }
    }

    private static String decimal(double value) {
        // Locale.ROOT keeps a dot as the decimal separator; e.g. 0.3375 formats as "0.34".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String shortTackName(String name) {
        // Removes every " Saddle" occurrence, e.g. "Swift Saddle" becomes "Swift".
        return name.replace(" Saddle", "");
    }
}
