package com.brabemex.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class EquipmentProgressionEventsTest {
    static LivingEntity nearestZombie(ServerPlayer player) {
        AABB box = player.getBoundingBox().inflate(8.0);
        return (LivingEntity) player.level().getEntities((Entity) null, box, e -> e.getType() == EntityType.ZOMBIE && e.isAlive()).getFirst();
    }

    @Test
    void upgradedWeaponHitsHarderAndWearsPerHitWhileBrokenToolCannotBreakBlocks() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 41000 64 41000");
        TestHost.run("gamemode survival");
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);
        TestHost.run("give diamond_sword");
        ItemStack sword = player.getMainHandItem();
        EquipmentData fresh = EquipmentProgression.getOrCreate(sword, player);
        EquipmentProgression.set(sword, fresh.withUpgradeLevel(10));

        TestHost.run("summon zombie");
        LivingEntity zombie = nearestZombie(player);
        float before = zombie.getHealth();
        TestHost.run("attack zombie");
        double expected = fresh.baseStat() * (1.0 + 10 * RpgGearBalance.damagePerUpgradePercent() / 100.0);
        assertEquals(expected, before - zombie.getHealth(), 1.0e-3);
        assertEquals(fresh.durability() - 1, EquipmentProgression.get(player.getMainHandItem()).durability());
        TestHost.run("kill zombie");

        player.getInventory().clearContent();
        TestHost.run("give iron_pickaxe");
        ItemStack pickaxe = player.getMainHandItem();
        EquipmentProgression.set(pickaxe, EquipmentProgression.getOrCreate(pickaxe, player).withDurability(0));
        String text = TestHost.text("break 41000 63 41000");
        assertTrue(text.contains("This item is broken"), text);
        assertEquals(Blocks.GRASS_BLOCK, player.level().getBlockState(new BlockPos(41000, 63, 41000)).getBlock());
    }
}
