/*
 * Sorts a list of slots by merging their stacks into per-item totals, ordering those totals and
 * laying them back out from the first slot. compact groups stacks that share item and components,
 * and comparator picks the ordering from the mode and direction. arrange then splits each group
 * into stacks sized by each slot's and item's limits. sort writes nothing unless every planned
 * stack fits and every slot accepts what it gets, so a failed plan leaves the slots untouched. It
 * returns true only when at least one slot's contents changed.
 */
package com.brabemex.sorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class InventorySorter {
    private InventorySorter() {
    }

    public static boolean sort(List<Slot> slots, SortMode mode, SortDirection direction) {
        if (slots.isEmpty()) {
            return false;
        }
        ArrayList<Group> groups = compact(slots);
        groups.sort(comparator(mode, direction));
        ArrayList<ItemStack> arranged = arrange(groups, slots);
        // arrange signals failure with an empty list. An empty plan is accepted only when there
        // were no items, in which case every slot is already empty.
        if (arranged.isEmpty() && groups.stream().anyMatch(group -> group.count > 0)) {
            return false;
        }

        // This pass checks every slot before any write, so a rejected placement cannot leave the
        // inventory half rewritten.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack next = i < arranged.size() ? arranged.get(i) : ItemStack.EMPTY;
            Slot slot = slots.get(i);
            if (!next.isEmpty() && !slot.mayPlace(next)) {
                return false;
            }
        }

        boolean changed = false;
        // Slots past the end of the plan are emptied. Slots whose contents already match are
        // skipped, so sorting already sorted slots returns false.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack next = i < arranged.size() ? arranged.get(i) : ItemStack.EMPTY;
            Slot slot = slots.get(i);
            if (!ItemStack.matches(slot.getItem(), next)) {
                // A copy is stored so the slot does not share the planned stack object.
                slot.setByPlayer(next.copy());
                slot.setChanged();
                changed = true;
            }
        }
        return changed;
    }

    private static ArrayList<Group> compact(List<Slot> slots) {
        ArrayList<Group> groups = new ArrayList<>();
        for (Slot slot : slots) {
            ItemStack stack = slot.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            Group group = null;
            for (Group candidate : groups) {
                // Groups keep first-seen order until they are sorted. A match needs the same item
                // and components, so named or enchanted variants form separate groups.
                if (ItemStack.isSameItemSameComponents(candidate.template, stack)) {
                    group = candidate;
                    break;
                }
            }
            if (group == null) {
                // The template is a one-item copy. The total is kept in count, which may exceed
                // any stack size.
                groups.add(new Group(stack.copyWithCount(1), stack.getCount()));
            } else {
                group.count += stack.getCount();
            }
        }
        return groups;
    }

    private static ArrayList<ItemStack> arrange(List<Group> groups, List<Slot> slots) {
        ArrayList<ItemStack> result = new ArrayList<>(slots.size());
        int slotIndex = 0;
        for (Group group : groups) {
            // Each loop step fills exactly one slot, in order. Example: 100 cobblestone with a
            // limit of 64 fills one slot with 64 and the next with 36.
            int remaining = group.count;
            while (remaining > 0) {
                // Running out of slots means the items cannot fit, and any empty list aborts the
                // whole sort.
                if (slotIndex >= slots.size()) {
                    return new ArrayList<>();
                }
                Slot slot = slots.get(slotIndex);
                ItemStack template = group.template;
                if (!slot.mayPlace(template)) {
                    return new ArrayList<>();
                }
                // Both the slot's limit for the template and the item's own max stack apply. A
                // limit of zero could never place anything, so it aborts.
                int limit = Math.min(slot.getMaxStackSize(template), template.getMaxStackSize());
                if (limit <= 0) {
                    return new ArrayList<>();
                }
                int amount = Math.min(remaining, limit);
                result.add(template.copyWithCount(amount));
                remaining -= amount;
                slotIndex++;
            }
        }
        return result;
    }

    private static Comparator<Group> comparator(SortMode mode, SortDirection direction) {
        // Ties on id are broken by the component patch text, then max stack size, then count, so
        // groups of the same item still get a fixed order.
        Comparator<Group> byId = Comparator.comparing((Group group) -> itemId(group.template))
                .thenComparing(group -> group.template.getComponentsPatch().toString())
                .thenComparingInt(group -> group.template.getMaxStackSize())
                .thenComparingInt(group -> group.count);
        Comparator<Group> comparator = switch (mode) {
            case ID -> byId;
            // Quantity and category modes fall back to the id ordering when counts or categories
            // are equal.
            case QUANTITY -> Comparator.<Group>comparingInt(group -> group.count).thenComparing(byId);
            // Categories sort in ItemCategory declaration order, with STONE first and MISC last.
            case CATEGORY -> Comparator.<Group>comparingInt(group -> ItemCategorizer.categoryOf(group.template).ordinal()).thenComparing(byId);
        };
        // Descending reverses the whole chain, tie-breakers included.
        return direction == SortDirection.DESCENDING ? comparator.reversed() : comparator;
    }

    private static String itemId(ItemStack stack) {
        // This is the full namespaced id, so the namespace is compared first.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static final class Group {
        private final ItemStack template;
        private int count;

        private Group(ItemStack template, int count) {
            this.template = template;
            this.count = count;
        }
    }

}
