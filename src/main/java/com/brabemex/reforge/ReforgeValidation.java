/*
 * Decides whether an item stack may be fed to the reforge machines by reducing it to a single
 * Problem value. problem reads five properties of the stack, including a scan of data components
 * for contents, custom data or lore, and passes them to problemForFlags, which reports only the
 * highest-priority problem; canProcess is the yes/no form of the same check.
 */
package com.brabemex.reforge;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;

public final class ReforgeValidation {
    private ReforgeValidation() {
    }

    /**
     * All five flags are computed before the ordering is applied, so the component scan in
     * hasUnsafeData runs even for an empty stack.
     */
    public static Problem problem(ItemStack stack) {
        return problemForFlags(
                stack.isEmpty(),
                stack.isDamaged(),
                stack.isEnchanted(),
                stack.has(DataComponents.CUSTOM_NAME),
                hasUnsafeData(stack)
        );
    }

    /**
     * Checks run in a fixed priority order and the first true flag wins, e.g. a damaged, enchanted
     * stack reports DAMAGED, not ENCHANTED; NONE comes back only when every flag is false.
     */
    static Problem problemForFlags(
            boolean empty,
            boolean damaged,
            boolean enchanted,
            boolean hasCustomName,
            boolean hasUnsafeData
    ) {
        if (empty) {
            return Problem.EMPTY;
        }
        if (damaged) {
            return Problem.DAMAGED;
        }
        if (enchanted) {
            return Problem.ENCHANTED;
        }
        if (hasCustomName) {
            return Problem.CUSTOM_NAME;
        }
        if (hasUnsafeData) {
            return Problem.SPECIAL_DATA;
        }
        return Problem.NONE;
    }

    public static boolean canProcess(ItemStack stack) {
        return problem(stack) == Problem.NONE;
    }

    private static boolean hasUnsafeData(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA)
                || stack.has(DataComponents.BLOCK_ENTITY_DATA)
                || stack.has(DataComponents.ENTITY_DATA)
                || stack.has(DataComponents.BUCKET_ENTITY_DATA)
                || hasStoredItems(stack)
                || stack.has(DataComponents.CONTAINER_LOOT)
                || stack.has(DataComponents.BEES)
                || stack.has(DataComponents.LOCK)
                || stack.has(DataComponents.CUSTOM_MODEL_DATA)
                || hasLore(stack);
    }

    /**
     * A container component counts only if at least one slot holds a non-empty stack, so a
     * container item whose slots are all empty passes.
     */
    private static boolean hasStoredItems(ItemStack stack) {
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        return contents != null && contents.nonEmptyItemCopyStream().findAny().isPresent();
    }

    /**
     * Lore counts only when it has at least one line; an empty lore component passes.
     */
    private static boolean hasLore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore != null && !lore.lines().isEmpty();
    }

    public enum Problem {
        NONE,
        EMPTY,
        DAMAGED,
        ENCHANTED,
        CUSTOM_NAME,
        SPECIAL_DATA,
        NO_RECIPE,
        INSUFFICIENT_QUANTITY
    }
}
