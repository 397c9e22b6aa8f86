/*
 * Checks that an enchanting table opens the arcane scribing menu, that it produces an arcane
 * scroll from paper, lapis and experience shards, and that using that scroll grants the player
 * status effects. Each step runs a console line through TestHost and asserts on the open menu, its
 * output slot, chat text, inventory and active effects.
 */
package com.brabemex.arcane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ArcaneScribingTest {
    @Test
    void enchantingTableScribesAScrollWhoseUseGrantsItsEffects() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 50000 64 50000");
        TestHost.run("gamemode survival");
        TestHost.run("close");
        player.getInventory().clearContent();
        player.removeAllEffects();
        // Slot 0 is selected here because the scroll is later placed in slot 0 and used from the
        // main hand.
        player.getInventory().setSelectedSlot(0);
        TestHost.run("setblock 50002 64 50000 enchanting_table");
        TestHost.run("give paper 10");
        TestHost.run("give lapis_lazuli 40");
        TestHost.run("give brabemex:experience_shard 64");

        TestHost.run("use block 50002 64 50000");
        ArcaneScribingMenu menu = assertInstanceOf(ArcaneScribingMenu.class, player.containerMenu);
        for (int hotbar = 0; hotbar < 3; hotbar++) {
            // Shift-clicks menu slots 31, 32 and 33 in turn; the next assertion requires canScribe
            // to be true and prints the menu's status message if it is not.
            TestHost.run("click slot " + (31 + hotbar) + " 0 quick");
        }
        assertTrue(menu.canScribe(), menu.statusMessage().getString());
        // Presses the scribe button at most 8 times and stops as soon as the output slot holds an
        // item.
        for (int attempt = 0; attempt < 8 && menu.getSlot(ArcaneScribingMenu.OUTPUT_SLOT).getItem().isEmpty(); attempt++) {
            TestHost.run("click button " + ArcaneScribingMenu.SCRIBE_BUTTON_ID);
        }
        ItemStack scroll = menu.getSlot(ArcaneScribingMenu.OUTPUT_SLOT).getItem();
        assertTrue(scroll.is(ModItems.ARCANE_SCROLL.get()), scroll.toString());
        // The scroll data is read while the scroll is still in the menu, and it serves as the
        // failure message for the effects check.
        ArcaneScrollItem.ScrollData data = ArcaneScrollItem.read(scroll).orElseThrow();

        TestHost.run("click slot " + ArcaneScribingMenu.OUTPUT_SLOT + " 0 quick");
        TestHost.run("close");
        ItemStack taken = ItemStack.EMPTY;
        // Searches all 36 inventory slots; if several hold a scroll, the last one found is the one
        // kept.
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot).is(ModItems.ARCANE_SCROLL.get())) {
                taken = player.getInventory().getItem(slot);
            }
        }
        player.getInventory().clearContent();
        player.getInventory().setItem(0, taken);
        String used = TestHost.text("use item");
        assertTrue(used.contains("Scroll of"), used);
        // Slot 0 must be empty after use, so using the scroll consumes it.
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertFalse(player.getActiveEffects().isEmpty(), data.toString());
        player.getInventory().clearContent();
        // The inventory and effects are reset so later tests in the same JVM start clean.
        player.removeAllEffects();
    }
}
