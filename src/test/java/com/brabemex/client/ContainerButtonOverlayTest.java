/*
 * Fills a new chest with a sword in slot 0 and two cobblestone stacks of 4 and 6 in slots 5 and 9,
 * opens it, and drives the sorter key and the overlay's Dump Out button from the client. After
 * sorting, the two cobblestone stacks must be merged into one stack of 10 in slot 0, with the
 * sword moved to slot 1. After dumping, the chest must be empty and the player must hold all 10
 * cobblestone, which shows both actions reached the server.
 */
package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.service.HubServiceUtil;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class ContainerButtonOverlayTest {
    // The sorter key sorts the open chest by category (merging stacks), and the overlay's Dump Out empties it.
    @Test
    void sorterKeyAndDumpButtonOnAChestScreenReachTheServer() {
        Minecraft minecraft = TestHost.client();
        ServerPlayer player = TestHost.freshAt(57000, 57000);
        // Setting air before chest gives a new block entity, so the slots filled below are the
        // only contents.
        TestHost.run("setblock 57002 64 57000 air");
        TestHost.run("setblock 57002 64 57000 chest");
        ChestBlockEntity chest = (ChestBlockEntity) player.level().getBlockEntity(new BlockPos(57002, 64, 57000));
        chest.setItem(0, new ItemStack(Items.IRON_SWORD));
        chest.setItem(5, new ItemStack(Items.COBBLESTONE, 4));
        chest.setItem(9, new ItemStack(Items.COBBLESTONE, 6));
        TestHost.run("use block 57002 64 57000");
        // The sorter and the overlay act on the open container screen, so the test stops here if
        // the chest did not open one.
        assertInstanceOf(AbstractContainerScreen.class, minecraft.screen);

        // The key binding is shared state, so its previous key is saved and restored in finally
        // even if the press throws. Binding R gives the press a concrete key to fire.
        InputConstants.Key before = BrabeMexClient.SORT_OPEN_CONTAINER.getKey();
        BrabeMexClient.SORT_OPEN_CONTAINER.setKey(new InputConstants.Key(InputConstants.Type.KEYSYM, InputConstants.KEY_R));
        try {
            Main.runLine("key " + BrabeMexClient.SORT_OPEN_CONTAINER.getName());
        } finally {
            BrabeMexClient.SORT_OPEN_CONTAINER.setKey(before);
        }
        // Cobblestone must sort ahead of the sword, and the count 4 + 6 = 10 shows the stacks were
        // merged, not just moved.
        assertTrue(chest.getItem(0).is(Items.COBBLESTONE) && chest.getItem(0).getCount() == 10 && chest.getItem(1).is(Items.IRON_SWORD));

        Main.runLine("click widget Dump Out");
        assertTrue(chest.isEmpty());
        assertEquals(10, HubServiceUtil.countItem(player, Items.COBBLESTONE));
    }
}
