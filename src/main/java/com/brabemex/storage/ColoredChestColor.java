/*
 * Reads and writes the dye color of a chest block entity through the COLORED_CHEST_COLOR data
 * attachment, where an unset attachment and an empty Optional both mean "no color".
 */
package com.brabemex.storage;

import com.brabemex.registry.ModAttachments;

import java.util.Optional;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public final class ColoredChestColor {
    private ColoredChestColor() {
    }

    public static Optional<DyeColor> colorOf(BlockEntity blockEntity) {
        // getExistingDataOrNull gives null when the attachment was never set, and that is mapped
        // to an empty Optional.
        Optional<DyeColor> color = blockEntity.getExistingDataOrNull(ModAttachments.COLORED_CHEST_COLOR.get());
        return color == null ? Optional.empty() : color;
    }

    /**
     * Returns false without writing when the chest already has this color, letting callers skip
     * the sound and dye use; otherwise it stores the color and returns true.
     */
    public static boolean setColor(ChestBlockEntity chest, DyeColor color) {
        Optional<DyeColor> current = colorOf(chest);
        if (current.isPresent() && current.get() == color) {
            return false;
        }
        chest.setData(ModAttachments.COLORED_CHEST_COLOR.get(), Optional.of(color));
        return true;
    }
}
