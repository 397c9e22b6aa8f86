package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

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
    @Test
    void sorterKeyAndDumpButtonOnAChestScreenReachTheServer() {
        TestHost.asClient(() -> {
            ServerPlayer player = TestHost.player();
            TestHost.run("tp 57000 64 57000");
            player.getInventory().clearContent();
            TestHost.run("setblock 57002 64 57000 air");
            TestHost.run("setblock 57002 64 57000 chest");
            ChestBlockEntity chest = (ChestBlockEntity) player.level().getBlockEntity(new BlockPos(57002, 64, 57000));
            chest.setItem(5, new ItemStack(Items.COBBLESTONE, 4));
            chest.setItem(9, new ItemStack(Items.COBBLESTONE, 6));
            TestHost.run("use block 57002 64 57000");
            assertInstanceOf(AbstractContainerScreen.class, Minecraft.getInstance().screen);

            InputConstants.Key before = BrabeMexClient.SORT_OPEN_CONTAINER.getKey();
            BrabeMexClient.SORT_OPEN_CONTAINER.setKey(new InputConstants.Key(InputConstants.Type.KEYSYM, InputConstants.KEY_R));
            try {
                Main.runLine("key " + BrabeMexClient.SORT_OPEN_CONTAINER.getName());
            } finally {
                BrabeMexClient.SORT_OPEN_CONTAINER.setKey(before);
            }
            assertEquals(10, chest.getItem(0).getCount());

            Main.runLine("click widget Dump Out");
            assertTrue(chest.isEmpty());
            assertEquals(10, player.getInventory().getItem(9).getCount() + player.getInventory().getItem(0).getCount());
            player.getInventory().clearContent();
        });
    }
}
