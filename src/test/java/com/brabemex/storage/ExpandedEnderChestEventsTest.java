/*
 * Opens a vanilla ender chest and checks that it shows six rows. The first three rows map to the
 * player's ender inventory, and the rows beyond them are kept in ExtraEnderChestData, keyed by
 * player UUID.
 */
package com.brabemex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ExpandedEnderChestEventsTest {
    @Test
    void enderChestOpensSixRowsAndKeepsTheExtraRowsInSavedData() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 54000 64 54000");
        TestHost.run("close");
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);
        TestHost.run("setblock 54002 64 54000 ender_chest");
        TestHost.run("give emerald 7");
        // Gold in vanilla ender slot 2 must show up at menu slot 2.
        player.getEnderChestInventory().setItem(2, new ItemStack(Items.GOLD_INGOT, 3));

        TestHost.run("use block 54002 64 54000");
        ChestMenu menu = assertInstanceOf(ChestMenu.class, player.containerMenu);
        // 54 chest slots followed by 36 player slots.
        assertEquals(54 + 36, menu.slots.size());
        assertTrue(menu.getSlot(2).getItem().is(Items.GOLD_INGOT));
        // Index 54 + 27 is the first hotbar slot, where the cleared inventory received the
        // emeralds; the click picks them up and the click on slot 40 drops them into the fifth
        // row.
        TestHost.run("click slot " + (54 + 27));
        TestHost.run("click slot 40");
        TestHost.run("close");

        // Menu slot 40 lies past the 27 vanilla slots, so it is stored at extra index 40 - 27 =
        // 13.
        ItemStack extra = ExtraEnderChestData.get(TestHost.server()).extraItems(player.getUUID()).get(40 - 27);
        assertTrue(extra.is(Items.EMERALD) && extra.getCount() == 7, extra.toString());
        // Reopening must restore the emeralds from saved data, and moving them back to the hotbar
        // must empty that extra slot again.
        TestHost.run("use block 54002 64 54000");
        assertTrue(player.containerMenu.getSlot(40).getItem().is(Items.EMERALD));
        TestHost.run("click slot 40");
        TestHost.run("click slot " + (54 + 27));
        TestHost.run("close");
        assertTrue(ExtraEnderChestData.get(TestHost.server()).extraItems(player.getUUID()).get(40 - 27).isEmpty());
        player.getInventory().clearContent();
        // Clearing the gold from the ender inventory keeps later runs from seeing it.
        player.getEnderChestInventory().setItem(2, ItemStack.EMPTY);
    }
}
