// Stand-in for the host's Inventory: only the members brabemex uses.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

// Slots 0-8 are the hotbar, 9-35 the rest of the main inventory, 36-39 feet, legs, chest and head, 40 the offhand.
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int HOTBAR_SIZE = 9;

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE + 5, ItemStack.EMPTY));
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < HOTBAR_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (isHotbarSlot(slot)) {
            selected = slot;
        }
    }

    // The inventory slot that holds the given equipment slot, or -1 when the inventory doesn't hold it.
    public int slotFor(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> SLOT_OFFHAND;
            case FEET -> INVENTORY_SIZE;
            case LEGS -> INVENTORY_SIZE + 1;
            case CHEST -> INVENTORY_SIZE + 2;
            case HEAD -> INVENTORY_SIZE + 3;
            default -> -1;
        };
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    // Merges into matching stacks of the main inventory (the selected slot and offhand first), then fills
    // empty main slots; true when anything was taken from the stack, which shrinks by what was added.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        order.add(SLOT_OFFHAND);
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            order.add(slot);
        }
        for (int slot : order) {
            ItemStack existing = items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
            if (stack.isEmpty()) {
                return true;
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(getMaxStackSize(stack)));
            }
        }
        return stack.getCount() < before;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player && player.isAlive();
    }
}
