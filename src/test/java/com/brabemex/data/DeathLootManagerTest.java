/*
 * Kills a player carrying a diamond sword and 20 cobblestone, and checks that death keeps
 * everything. No item entities may lie within 16 blocks, and after respawn both stacks must be
 * back in slots 0 and 1 with the player at full health. The sword's durability must drop by the
 * configured percentage of its maximum, rounded up.
 */
package com.brabemex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class DeathLootManagerTest {
    @Test
    void deathKeepsTheInventoryWithDurabilityLossAndDropsNothing() {
        ServerPlayer player = TestHost.freshAt(42000, 42000);
        TestHost.run("give diamond_sword");
        TestHost.run("give cobblestone 20");
        // The sword's data is read before death, so its durability and maximum are the baseline
        // for the loss.
        EquipmentData before = EquipmentProgression.getOrCreate(player.getInventory().getItem(0), player);

        String text = TestHost.text("kill @s");
        // The kill reply must report one item losing durability, which is the sword; the
        // cobblestone is not counted.
        assertTrue(text.contains("1 of them lost durability"), text);
        assertTrue(player.level().getEntities((Entity) null, player.getBoundingBox().inflate(16.0), e -> e instanceof ItemEntity).isEmpty());
        TestHost.run("respawn");

        // Rounding up gives, for example, a maximum of 1000 at 15 percent a loss of ceil(150.0) =
        // 150, and a maximum of 1001 a loss of ceil(150.15) = 151.
        int loss = (int) Math.ceil(before.maxDurability() * BrabeMexConfig.DEATH_LOOT_DURABILITY_LOSS_PERCENT.get() / 100.0);
        assertEquals(Items.DIAMOND_SWORD, player.getInventory().getItem(0).getItem());
        assertEquals(before.durability() - loss, EquipmentProgression.get(player.getInventory().getItem(0)).durability());
        assertEquals(20, player.getInventory().getItem(1).getCount());
        assertEquals(player.getMaxHealth(), player.getHealth());
    }
}
