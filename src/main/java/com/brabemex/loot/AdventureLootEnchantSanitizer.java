/*
 * Cleans enchantments out of generated loot in place. Each stack is given one of three actions,
 * and the removeIf predicate both drops REMOVE stacks and strips enchantment components from STRIP
 * stacks while it tests them, so kept stacks leave already changed.
 */
package com.brabemex.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class AdventureLootEnchantSanitizer {
    private AdventureLootEnchantSanitizer() {
    }

    static void sanitize(ObjectArrayList<ItemStack> generatedLoot, boolean cleanupEnabled) {
        generatedLoot.removeIf(stack -> {
            LootSanitizationAction action = sanitizationAction(
                    cleanupEnabled,
                    stack.is(Items.ENCHANTED_BOOK),
                    stack.has(DataComponents.ENCHANTMENTS),
                    stack.has(DataComponents.STORED_ENCHANTMENTS),
                    stack.has(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
            if (action == LootSanitizationAction.REMOVE) {
                return true;
            }
            if (action == LootSanitizationAction.STRIP) {
                stack.remove(DataComponents.ENCHANTMENTS);
                stack.remove(DataComponents.STORED_ENCHANTMENTS);
                stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
            }
            return false;
        });
    }

    /**
     * Picks the action from flags alone, so the rule can be tested without item stacks. With
     * cleanup off every stack is kept; enchanted books and any stack with stored enchantments are
     * removed; otherwise enchantments or a glint override mean strip. Example: an enchanted sword
     * gives STRIP, a plain sword gives KEEP.
     */
    static LootSanitizationAction sanitizationAction(
            boolean cleanupEnabled,
            boolean enchantedBook,
            boolean hasEnchantments,
            boolean hasStoredEnchantments,
            boolean hasGlintOverride) {
        if (!cleanupEnabled) {
            return LootSanitizationAction.KEEP;
        }
        if (enchantedBook || hasStoredEnchantments) {
            return LootSanitizationAction.REMOVE;
        }
        return hasEnchantments || hasGlintOverride
                ? LootSanitizationAction.STRIP
                : LootSanitizationAction.KEEP;
    }

    enum LootSanitizationAction {
        KEEP,
        STRIP,
        REMOVE
    }
}
