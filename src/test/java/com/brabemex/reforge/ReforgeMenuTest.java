/*
 * Drives a reconstructor block and a breaker block through TestHost commands as a survival player,
 * then checks what reached the player's inventory. Both blocks are placed at fixed positions and
 * opened with a "use block" command; the shared count helper tallies the results once each menu is
 * closed.
 */
package com.brabemex.reforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ReforgeMenuTest {
    /**
     * Sums the stack sizes of the given item over inventory slots 0 to 35, the hotbar and main
     * rows, so armour and offhand slots are never counted.
     */
    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        int total = 0;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    @Test
    void reconstructorUncraftsBlocksAndBreakerSplitsWoolIntoString() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 51000 64 51000");
        TestHost.run("gamemode survival");
        // Closing any menu left open and clearing the inventory makes every later count start from
        // zero, and selecting slot 0 fixes which stack the main hand holds.
        TestHost.run("close");
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);

        TestHost.run("setblock 51002 64 51000 brabemex:reconstructor");
        TestHost.run("give emerald_block 2");
        TestHost.run("use block 51002 64 51000");
        ReconstructorMenu reconstructor = assertInstanceOf(ReconstructorMenu.class, player.containerMenu);
        // Quick-moving menu slot 29 has to send the emerald blocks into the reconstructor, because
        // the next assertion expects emeralds in the first output slot.
        TestHost.run("click slot 29 0 quick");
        assertTrue(reconstructor.getSlot(ReforgeMenu.OUTPUT_START).getItem().is(Items.EMERALD),
                reconstructor.getSlot(ReforgeMenu.OUTPUT_START).getItem().toString());
        // Quick-moving the output collects everything: two blocks at nine emeralds each give 18,
        // and no blocks may remain.
        TestHost.run("click slot " + ReforgeMenu.OUTPUT_START + " 0 quick");
        TestHost.run("close");
        assertEquals(0, count(player, Items.EMERALD_BLOCK));
        assertEquals(18, count(player, Items.EMERALD));

        TestHost.run("setblock 51000 64 51002 brabemex:breaker");
        TestHost.run("give white_wool");
        TestHost.run("use block 51000 64 51002");
        BreakerMenu breaker = assertInstanceOf(BreakerMenu.class, player.containerMenu);
        // In this menu hotbar slot k sits at index 37 + k; the selected slot is only the fallback,
        // and any hotbar slot holding the wool replaces it.
        int wool = 37 + player.getInventory().getSelectedSlot();
        for (int slot = 0; slot < 9; slot++) {
            if (player.getInventory().getItem(slot).is(Items.WHITE_WOOL)) {
                wool = 37 + slot;
            }
        }
        TestHost.run("click slot " + wool + " 0 quick");
        // A plain click on the first output picks the result up onto the cursor instead of moving
        // it, so the carried stack can be checked: one wool gives four string.
        TestHost.run("click slot " + ReforgeMenu.OUTPUT_START);
        assertTrue(breaker.getCarried().is(Items.STRING) && breaker.getCarried().getCount() == 4, breaker.getCarried().toString());
        // Closing the menu returns the carried string to the inventory, which is why four string
        // and no wool are counted afterwards.
        TestHost.run("close");
        assertEquals(4, count(player, Items.STRING));
        assertEquals(0, count(player, Items.WHITE_WOOL));
        player.getInventory().clearContent();
    }
}
