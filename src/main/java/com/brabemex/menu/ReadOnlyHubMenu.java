/*
 * Base for hub menus whose own slots are display-only. Items there can't be picked up, placed,
 * dragged onto, shift-moved or gathered by double-click, while the player's inventory slots stay
 * ordinary. Subclasses fill a container, add its read-only slots and then the player inventory, so
 * menu slots come first in the slot list. The static helpers classify raw click inputs for the
 * subclasses' click handlers.
 */
package com.brabemex.menu;

import com.brabemex.service.HubServiceUtil;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

abstract class ReadOnlyHubMenu extends AbstractContainerMenu {
    /**
     * In the default three-row layout there are 27 menu slots, the player inventory starts at 3 *
     * 18 + 30 = 84 and the hotbar sits at 3 * 18 + 88 = 142.
     */
    protected static final int ROWS = 3;
    protected static final int COLUMNS = 9;
    protected static final int SERVICE_SLOT_COUNT = ROWS * COLUMNS;
    protected static final int PLAYER_INVENTORY_Y = ROWS * 18 + 30;
    protected static final int PLAYER_HOTBAR_Y = ROWS * 18 + 88;
    protected static final int SLOT_SIZE = 18;

    protected ReadOnlyHubMenu(int containerId) {
        super(MenuType.GENERIC_9x3, containerId);
    }

    protected ReadOnlyHubMenu(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    protected static boolean isMenuSlot(int slotId) {
        return slotId >= 0 && slotId < SERVICE_SLOT_COUNT;
    }

    /**
     * Only pickup (left or right click) and quick-move (shift-click) count as menu actions; swaps,
     * throws, clones and drags do not.
     */
    protected static boolean isMenuActionInput(ContainerInput input) {
        return input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE;
    }

    protected static boolean isUseClick(int button, ContainerInput input) {
        return input == ContainerInput.PICKUP && button == 0;
    }

    /**
     * True for a shift-click with any button or for a right-click.
     */
    protected static boolean isHelpClick(int button, ContainerInput input) {
        return input == ContainerInput.QUICK_MOVE
                || (input == ContainerInput.PICKUP && button == 1);
    }

    protected static net.minecraft.world.item.ItemStack fillerStack() {
        net.minecraft.world.item.ItemStack filler =
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GRAY_STAINED_GLASS_PANE);
        HubServiceUtil.withName(filler, net.minecraft.network.chat.Component.literal(" "));
        return filler;
    }

    /**
     * Fills only the first 27 slots, each with its own copy of the grey named pane.
     */
    protected static void fillWithFiller(SimpleContainer container) {
        net.minecraft.world.item.ItemStack filler = fillerStack();
        for (int slot = 0; slot < SERVICE_SLOT_COUNT; slot++) {
            container.setItem(slot, filler.copy());
        }
    }

    protected void addReadOnlyMenuSlots(Container container) {
        addReadOnlyMenuSlots(container, ROWS);
    }

    /**
     * Container index column + row * 9 is drawn on a grid whose top-left slot is at (8, 18), in
     * 18-pixel steps.
     */
    protected void addReadOnlyMenuSlots(Container container, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                addReadOnlyMenuSlot(container, column + row * COLUMNS, 8 + column * SLOT_SIZE,
                        18 + row * SLOT_SIZE);
            }
        }
    }

    protected void addReadOnlyMenuSlot(Container container, int slot, int x, int y) {
        this.addSlot(new ReadOnlySlot(container, slot, x, y));
    }

    protected void addPlayerInventorySlots(Inventory inventory) {
        addPlayerInventorySlots(inventory, PLAYER_INVENTORY_Y, PLAYER_HOTBAR_Y);
    }

    /**
     * Main inventory indices 9-35 are laid out row by row in three rows, followed by hotbar
     * indices 0-8 on their own row.
     */
    protected void addPlayerInventorySlots(Inventory inventory, int inventoryY, int hotbarY) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                this.addSlot(new Slot(inventory, column + row * COLUMNS + COLUMNS, 8 + column * SLOT_SIZE,
                        inventoryY + row * SLOT_SIZE));
            }
        }
        for (int column = 0; column < COLUMNS; column++) {
            this.addSlot(new Slot(inventory, column, 8 + column * SLOT_SIZE, hotbarY));
        }
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player,
                                                             int index) {
        // Shift-click moves nothing between the menu and the inventory.
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        return false;
    }

    @Override
    public boolean canTakeItemForPickAll(net.minecraft.world.item.ItemStack stack, Slot slot) {
        return false;
    }

    /**
     * Pickup and placement are refused, and remove returns an empty stack without touching the
     * container. set still writes through so the menu can change the shown item, while both
     * setByPlayer overloads ignore writes made by the player.
     */
    protected static final class ReadOnlySlot extends Slot {
        private ReadOnlySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPickup(net.minecraft.world.entity.player.Player player) {
            return false;
        }

        @Override
        public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
            return false;
        }

        @Override
        public net.minecraft.world.item.ItemStack remove(int amount) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }

        @Override
        public void set(net.minecraft.world.item.ItemStack stack) {
            super.set(stack);
        }

        @Override
        public void setByPlayer(net.minecraft.world.item.ItemStack stack) {
        }

        @Override
        public void setByPlayer(net.minecraft.world.item.ItemStack stack,
                                net.minecraft.world.item.ItemStack oldStack) {
        }
    }
}
