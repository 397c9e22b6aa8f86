/*
 * Handles sorter button requests on the server. It checks the config switch and that the request
 * targets the player's open, valid menu with nothing on the cursor. It then gathers the player and
 * container slot lists from SorterMenuAccess and runs one action. Sorting goes through
 * InventorySorter, while the take, deposit and dump actions go through TransferHelper with a
 * filter on which stacks may move. Changes are broadcast only when something was sorted or moved.
 */
package com.brabemex.sorter;

import com.brabemex.config.BrabeMexConfig;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SortButtonHandler {
    private SortButtonHandler() {
    }

    public static void handle(ServerPlayer player, int containerId, SorterAction action, SortMode requestedMode, SortDirection requestedDirection) {
        if (!BrabeMexConfig.SORTER_ACTIONS_ENABLED.get()) {
            return;
        }
        AbstractContainerMenu menu = player.containerMenu;
        // The request is ignored if its container id differs from the open menu's, or if a stack
        // is carried on the cursor.
        if (menu == null || menu.containerId != containerId || !menu.stillValid(player) || !menu.getCarried().isEmpty()) {
            return;
        }
        // The plain player inventory screen is always allowed; other menus must pass the
        // compatibility check.
        if (!(menu instanceof InventoryMenu) && !SorterMenuAccess.isCompatible(menu)) {
            return;
        }

        Inventory inventory = player.getInventory();
        // The hotbar flag is passed to the player slot lookup, and every action below uses that
        // slot list.
        boolean includeHotbar = !BrabeMexConfig.SORTER_PROTECT_HOTBAR.get();
        List<Slot> playerMainSlots = SorterMenuAccess.playerMainSlots(menu, inventory, includeHotbar);
        List<Slot> containerSlots = SorterMenuAccess.containerSlots(menu, inventory, player);
        List<Slot> containerSources = SorterMenuAccess.containerTransferSources(menu, inventory, player);
        List<Slot> containerDepositTargets = SorterMenuAccess.containerDepositTargets(menu, inventory, player);
        List<Slot> containerDumpTargets = SorterMenuAccess.containerDumpTargets(menu, inventory, player);
        int moved = 0;
        boolean sorted = false;
        switch (action) {
            case SORT -> {
                // A null mode or direction in the request falls back to the configured mode and to
                // ascending order.
                SortMode sortMode = requestedMode == null ? SortMode.fromConfig(BrabeMexConfig.SORTER_SORT_MODE.get()) : requestedMode;
                SortDirection sortDirection = requestedDirection == null ? SortDirection.ASCENDING : requestedDirection;
                if (BrabeMexConfig.SORTER_SORT_PLAYER_INVENTORY.get()) {
                    // The two sorts run independently, and |= keeps sorted true if either one
                    // changed anything.
                    sorted |= InventorySorter.sort(playerMainSlots, sortMode, sortDirection);
                }
                if (BrabeMexConfig.SORTER_SORT_CONTAINER.get()) {
                    sorted |= InventorySorter.sort(containerSlots, sortMode, sortDirection);
                }
            }
            // Takes from the container only stacks that match an item already present in the
            // player's match slots.
            case TAKE_SIMILAR -> moved = TransferHelper.moveMatching(player, containerSources, playerMainSlots, similarToAny(SorterMenuAccess.playerMatchSlots(menu, inventory)));
            // Deposits only items that already appear in a container target slot.
            case DEPOSIT_SIMILAR -> moved = TransferHelper.moveMatching(player, playerMainSlots, containerDepositTargets, similarToAny(containerDepositTargets));
            // Dump actions accept every stack.
            case DUMP_TO_CONTAINER -> moved = TransferHelper.moveMatching(player, playerMainSlots, containerDumpTargets, stack -> true);
            case DUMP_TO_PLAYER -> moved = TransferHelper.moveMatching(player, containerSources, playerMainSlots, stack -> true);
        }
        // If nothing changed, nothing is marked dirty or broadcast.
        if (sorted || moved > 0) {
            inventory.setChanged();
            menu.broadcastChanges();
        }
    }

    /**
     * The filter reads the slots each time it is tested, so it reflects whatever they hold at that
     * moment. Empty stacks never match, and a match needs the same item and components.
     */
    private static Predicate<ItemStack> similarToAny(List<Slot> slots) {
        return stack -> {
            if (stack.isEmpty()) {
                return false;
            }
            for (Slot slot : slots) {
                ItemStack existing = slot.getItem();
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                    return true;
                }
            }
            return false;
        };
    }

}
