/*
 * Sends SorterActionPayload messages through NetworkRegistry as if a client had sent them while a
 * chest was open, then inspects the chest and player slots directly.
 */
package com.brabemex.sorter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.network.SorterActionPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class SortButtonHandlerTest {
    // A payload for another container is ignored; deposit moves only items the chest already holds, and none from the hotbar.
    @Test
    void depositMovesOnlyMatchingItemsOutsideTheHotbarAndAnotherContainersPayloadIsIgnored() {
        ServerPlayer player = TestHost.freshAt(52000, 52000);
        // Setting air before the chest replaces any chest left at this spot, so the new one starts
        // empty.
        TestHost.run("setblock 52002 64 52000 air");
        TestHost.run("setblock 52002 64 52000 chest");
        ChestBlockEntity chest = (ChestBlockEntity) player.level().getBlockEntity(new BlockPos(52002, 64, 52000));
        // A single cobblestone in the chest makes cobblestone a type the chest already holds;
        // blackstone is absent, so it has to stay with the player.
        chest.setItem(4, new ItemStack(Items.COBBLESTONE, 1));
        // Hotbar slot 0 holds 7 cobblestone and main slots 9 and 10 hold 15 cobblestone and 2
        // blackstone, which separates the hotbar case from the main rows.
        player.getInventory().setItem(0, new ItemStack(Items.COBBLESTONE, 7));
        player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 15));
        player.getInventory().setItem(10, new ItemStack(Items.BLACKSTONE, 2));
        TestHost.run("use block 52002 64 52000");
        // The payload's container id must match the open menu for the action to apply.
        int containerId = player.containerMenu.containerId;

        // An id one higher names no open menu, so slot 9 still holds all 15.
        NetworkRegistry.sendToServer(player, new SorterActionPayload(containerId + 1, SorterAction.DEPOSIT_SIMILAR));
        assertEquals(15, player.getInventory().getItem(9).getCount());
        NetworkRegistry.sendToServer(player, new SorterActionPayload(containerId, SorterAction.DEPOSIT_SIMILAR));
        int inChest = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            inChest += chest.getItem(slot).is(Items.COBBLESTONE) ? chest.getItem(slot).getCount() : 0;
            assertTrue(!chest.getItem(slot).is(Items.BLACKSTONE));
        }
        // 1 already in the chest plus the 15 from slot 9 gives 16, while the 7 in hotbar slot 0
        // stay put.
        assertEquals(16, inChest);
        assertEquals(7, player.getInventory().getItem(0).getCount());
        TestHost.run("close");
    }
}
