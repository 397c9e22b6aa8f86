/*
 * Checks that using a dye on a placed chest recolours it instead of opening it, and that an empty
 * hand still opens the chest.
 */
package com.brabemex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;

import org.junit.jupiter.api.Test;

class ColoredChestEventsTest {
    @Test
    void dyeUsedOnAChestColoursItInsteadOfOpeningIt() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 53000 64 53000");
        TestHost.run("gamemode survival");
        TestHost.run("close");
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);
        TestHost.run("setblock 53002 64 53000 air");
        TestHost.run("setblock 53002 64 53000 chest");
        TestHost.run("give red_dye 2");

        // The first use stores RED on the chest's block entity and consumes one of the two dyes,
        // and the open menu is still the inventory, so no chest menu opened.
        TestHost.run("use block 53002 64 53000");
        assertEquals(Optional.of(DyeColor.RED), ColoredChestColor.colorOf(player.level().getBlockEntity(new BlockPos(53002, 64, 53000))));
        assertEquals(1, player.getMainHandItem().getCount());
        assertSame(player.inventoryMenu, player.containerMenu);

        // Using red dye on a chest that is already red leaves the count at 1, so no dye is spent.
        TestHost.run("use block 53002 64 53000");
        assertEquals(1, player.getMainHandItem().getCount());
        // With an empty hand the same use opens a container menu.
        player.getInventory().clearContent();
        TestHost.run("use block 53002 64 53000");
        assertTrue(player.containerMenu != player.inventoryMenu);
        TestHost.run("close");
    }
}
