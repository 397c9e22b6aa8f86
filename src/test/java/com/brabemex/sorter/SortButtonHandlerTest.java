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
    @Test
    void sortPayloadMergesAndOrdersTheChestDumpEmptiesItAndDepositMovesOnlyMatchingItemsOutsideTheHotbar() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 52000 64 52000");
        TestHost.run("close");
        player.getInventory().clearContent();
        TestHost.run("setblock 52002 64 52000 air");
        TestHost.run("setblock 52002 64 52000 chest");
        ChestBlockEntity chest = (ChestBlockEntity) player.level().getBlockEntity(new BlockPos(52002, 64, 52000));
        chest.setItem(3, new ItemStack(Items.COBBLESTONE, 5));
        chest.setItem(7, new ItemStack(Items.BLACKSTONE, 2));
        chest.setItem(12, new ItemStack(Items.COBBLESTONE, 10));
        TestHost.run("use block 52002 64 52000");
        int containerId = player.containerMenu.containerId;

        NetworkRegistry.sendToServer(player, new SorterActionPayload(containerId, SorterAction.SORT, SortMode.ID, SortDirection.ASCENDING));
        assertTrue(chest.getItem(0).is(Items.BLACKSTONE) && chest.getItem(0).getCount() == 2, chest.getItem(0).toString());
        assertTrue(chest.getItem(1).is(Items.COBBLESTONE) && chest.getItem(1).getCount() == 15, chest.getItem(1).toString());
        assertTrue(chest.getItem(2).isEmpty());

        NetworkRegistry.sendToServer(player, new SorterActionPayload(containerId + 1, SorterAction.DUMP_TO_PLAYER));
        assertTrue(chest.getItem(1).is(Items.COBBLESTONE));
        NetworkRegistry.sendToServer(player, new SorterActionPayload(containerId, SorterAction.DUMP_TO_PLAYER));
        assertTrue(chest.isEmpty());
        int cobble = 0;
        for (int slot = 0; slot < 36; slot++) {
            cobble += player.getInventory().getItem(slot).is(Items.COBBLESTONE) ? player.getInventory().getItem(slot).getCount() : 0;
        }
        assertEquals(15, cobble);

        player.getInventory().setItem(0, new ItemStack(Items.COBBLESTONE, 7));
        chest.setItem(4, new ItemStack(Items.COBBLESTONE, 1));
        NetworkRegistry.sendToServer(player, new SorterActionPayload(containerId, SorterAction.DEPOSIT_SIMILAR));
        int inChest = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            inChest += chest.getItem(slot).is(Items.COBBLESTONE) ? chest.getItem(slot).getCount() : 0;
            assertTrue(!chest.getItem(slot).is(Items.BLACKSTONE));
        }
        assertEquals(16, inChest);
        assertEquals(7, player.getInventory().getItem(0).getCount());
        TestHost.run("close");
        player.getInventory().clearContent();
    }
}
