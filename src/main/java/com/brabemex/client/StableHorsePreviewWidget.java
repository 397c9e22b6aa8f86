/*
 * Renders a mouse-following horse preview inside any given rectangle, driven by a
 * GearForgeMenu.StablePreview value instead of menu slots. One static horse plus its last-applied
 * variant and stacks are shared by every call, so all callers draw the same cached entity, which
 * is re-created whenever the client level changes. Each render derives padding, model scale and a
 * magnified, clamped look target from the rectangle size and mouse position, then hands off to
 * InventoryScreen's entity renderer.
 */
package com.brabemex.client;

import com.brabemex.BrabeMex;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.stable.StableMountManager;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Markings;
import net.minecraft.world.entity.animal.equine.Variant;
import net.minecraft.world.item.ItemStack;

final class StableHorsePreviewWidget {
    /**
     * Static, so it outlives any single screen; previewHorse() discards it when its level is no
     * longer the client's current level.
     */
    private static Horse previewHorse;
    private static int lastVariant = -1;
    private static ItemStack lastSaddle = ItemStack.EMPTY;
    private static ItemStack lastArmor = ItemStack.EMPTY;

    private StableHorsePreviewWidget() {
    }

    static void render(GuiGraphicsExtractor guiGraphics, GearForgeMenu.StablePreview preview, int x, int y, int width, int height, int mouseX, int mouseY) {
        Horse horse = previewHorse(preview);
        if (horse == null) {
            return;
        }
        // The look center sits 10 pixels below the rectangle's middle.
        int centerX = x + width / 2;
        int centerY = y + height / 2 + 10;
        // Padding and scale follow the rectangle, e.g. width 140, height 120 gives side padding
        // max(8, 20) = 20, top padding max(6, 10) = 10 and scale min(30, 40) = 30, held within
        // 21..30.
        int sidePadding = Math.max(8, width / 7);
        int topPadding = Math.max(6, height / 12);
        float fakeMouseX = centerX + Math.max(-120.0F, Math.min(120.0F, (mouseX - centerX) * 2.25F));
        // Unlike the full screen, vertical mouse movement also counts here, magnified 1.5x and
        // clamped to ±60.
        float fakeMouseY = centerY + Math.max(-60.0F, Math.min(60.0F, (mouseY - centerY) * 1.5F));
        InventoryScreen.extractEntityInInventoryFollowsMouse(
                guiGraphics,
                x + sidePadding,
                y + topPadding,
                x + width - sidePadding,
                y + height - 4,
                Math.max(21, Math.min(30, height / 3)),
                0.25F,
                fakeMouseX,
                fakeMouseY,
                horse);
    }

    private static Horse previewHorse(GearForgeMenu.StablePreview preview) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        // Reference comparison of levels; a horse from a previous world is dropped and rebuilt
        // below.
        if (previewHorse != null && previewHorse.level() != minecraft.level) {
            previewHorse = null;
        }
        if (previewHorse == null) {
            previewHorse = EntityType.HORSE.create(minecraft.level, EntitySpawnReason.MOB_SUMMONED);
            if (previewHorse == null) {
                return null;
            }
            previewHorse.setNoAi(true);
            previewHorse.setTamed(true);
            // Resetting the trackers forces the new horse to receive the current variant, saddle
            // and armor on this same call.
            lastVariant = -1;
            lastSaddle = ItemStack.EMPTY;
            lastArmor = ItemStack.EMPTY;
        }
        // Same 0..6 clamp as the screen, e.g. 9 becomes 6.
        int variant = Math.max(0, Math.min(6, preview.variant()));
        if (variant != lastVariant) {
            applyVariant(previewHorse, variant);
            lastVariant = variant;
        }
        // A stored saddle takes precedence; an empty one falls back to the saddle derived from the
        // preview's tack.
        ItemStack saddle = preview.storedSaddle().isEmpty() ? StableMountManager.tackSaddle(preview.tack()) : preview.storedSaddle();
        // The stored armor is used as given, with no check that it is horse armor.
        ItemStack armor = preview.storedArmor();
        if (!ItemStack.matches(saddle, lastSaddle) || !ItemStack.matches(armor, lastArmor)) {
            previewHorse.setItemSlot(EquipmentSlot.SADDLE, saddle.copy());
            previewHorse.setItemSlot(EquipmentSlot.BODY, armor.copy());
            lastSaddle = saddle.copy();
            lastArmor = armor.copy();
        }
        return previewHorse;
    }

    private static void applyVariant(Horse horse, int variantId) {
        try {
            // Reflective failures leave the old coat and are logged at debug level, while the
            // caller still records lastVariant, so the same id is not retried.
            Method method = Horse.class.getDeclaredMethod("setVariantAndMarkings", Variant.class, Markings.class);
            method.setAccessible(true);
            method.invoke(horse, Variant.byId(variantId), Markings.NONE);
        } catch (ReflectiveOperationException exception) {
            BrabeMex.LOGGER.debug("Could not update embedded Stablemaster horse preview variant", exception);
        }
    }
}
