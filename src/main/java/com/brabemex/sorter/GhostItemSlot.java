/*
 * Base slot that shows an item whose kind, amount and capacity come from subclasses rather than
 * from a stored stack. getItem builds a fresh stack of the ghost item, capped at one stack.
 * hasItem and mayPickup require a positive amount, and getMaxStackSize(ItemStack) limits insertion
 * to the room still left.
 */
package com.brabemex.sorter;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class GhostItemSlot extends Slot {
    protected GhostItemSlot(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    public abstract Item ghostItem();

    public abstract int amount();

    public abstract int capacity();

    public ItemStack ghostStack() {
        Item ghostItem = ghostItem();
        // Unlike getItem, this ignores amount, so it returns a single item even when the slot
        // holds none.
        return ghostItem == null ? ItemStack.EMPTY : new ItemStack(ghostItem);
    }

    @Override
    public boolean hasItem() {
        return amount() > 0 && ghostItem() != null;
    }

    @Override
    public ItemStack getItem() {
        Item ghostItem = ghostItem();
        int amount = amount();
        if (ghostItem == null || amount <= 0) {
            return ItemStack.EMPTY;
        }
        // Example: an amount of 200 for an item whose default max is 64 shows a stack of 64. The
        // real amount can exceed one stack.
        return new ItemStack(ghostItem, Math.min(amount, ghostItem.getDefaultMaxStackSize()));
    }

    @Override
    public boolean mayPickup(Player player) {
        return hasItem();
    }

    @Override
    public int getMaxStackSize() {
        Item ghostItem = ghostItem();
        return ghostItem == null ? 0 : ghostItem.getDefaultMaxStackSize();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Free room is capacity minus amount, floored at 0, then capped at one stack. Capacity 100
        // with amount 90 gives 10; amount 100 or more gives 0.
        return Math.min(getMaxStackSize(), Math.max(0, capacity() - amount()));
    }

    public boolean isHighlightable() {
        return true;
    }
}
