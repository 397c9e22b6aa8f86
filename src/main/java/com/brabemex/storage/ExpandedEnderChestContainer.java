/*
 * A 54-slot container shown in place of the ender chest. Slots 0–26 mirror the player's vanilla
 * ender chest, and slots 27–53 mirror the player's extra slots held in ExtraEnderChestData. The
 * constructor copies both sources in. Every setChanged, and closing the menu, copies all 54 slots
 * back out, so both backing stores stay current while the menu is open. Validity checks and
 * open/close notifications are passed on to the vanilla ender chest.
 */
package com.brabemex.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;

public final class ExpandedEnderChestContainer extends SimpleContainer {
    public static final int VANILLA_SLOT_COUNT = 27;
    public static final int TOTAL_SLOT_COUNT = 54;

    private final UUID playerId;
    private final PlayerEnderChestContainer vanillaEnderChest;
    private final ExtraEnderChestData extraData;
    /**
     * True only while loadItems fills the slots, so a setChanged fired during filling does not
     * save a partly loaded copy over the stored items.
     */
    private boolean loading;

    public ExpandedEnderChestContainer(UUID playerId, PlayerEnderChestContainer vanillaEnderChest,
            ExtraEnderChestData extraData) {
        super(TOTAL_SLOT_COUNT);
        this.playerId = playerId;
        this.vanillaEnderChest = vanillaEnderChest;
        this.extraData = extraData;
        this.loadItems();
    }

    @Override
    public boolean stillValid(Player player) {
        return this.vanillaEnderChest.stillValid(player);
    }

    @Override
    public void startOpen(ContainerUser containerUser) {
        this.vanillaEnderChest.startOpen(containerUser);
    }

    @Override
    public void stopOpen(ContainerUser containerUser) {
        // Writes the contents back before the close is passed on to the vanilla chest.
        this.saveItems();
        this.vanillaEnderChest.stopOpen(containerUser);
    }

    @Override
    public void setChanged() {
        if (!this.loading) {
            this.saveItems();
        }
    }

    private void loadItems() {
        this.loading = true;
        for (int slot = 0; slot < VANILLA_SLOT_COUNT; slot++) {
            // Copies are placed here, so the menu's stacks are not the same objects as those in
            // the vanilla container.
            this.setItem(slot, this.vanillaEnderChest.getItem(slot).copy(), true);
        }

        // extraItems always returns exactly 27 entries, so get(slot) below stays in range.
        List<ItemStack> extraItems = this.extraData.extraItems(this.playerId);
        for (int slot = 0; slot < VANILLA_SLOT_COUNT; slot++) {
            this.setItem(VANILLA_SLOT_COUNT + slot, extraItems.get(slot).copy(), true);
        }
        this.loading = false;
    }

    private void saveItems() {
        for (int slot = 0; slot < VANILLA_SLOT_COUNT; slot++) {
            // Each save rewrites all 27 vanilla slots and replaces the player's whole extra
            // record, not just the slots that changed.
            this.vanillaEnderChest.setItem(slot, this.getItem(slot).copy());
        }

        List<ItemStack> extraItems = new ArrayList<>(VANILLA_SLOT_COUNT);
        for (int slot = 0; slot < VANILLA_SLOT_COUNT; slot++) {
            extraItems.add(this.getItem(VANILLA_SLOT_COUNT + slot).copy());
        }
        this.extraData.setExtraItems(this.playerId, extraItems);
    }
}
