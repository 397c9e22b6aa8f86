/*
 * Lets the structure boss manager work on its own schedule: it ticks the configured scan interval
 * after placing a structure, then reads StructureBossData records to find the spawned boss. One
 * test covers spawn, pressure effects, a minion and the respawn cooldown after defeat; the other
 * covers the ward block inside and outside a structure.
 */
package com.brabemex.structureboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class StructureBossManagerTest {
    @Test
    void bossSpawnsInAListedStructurePressuresNearbyPlayersWithAMinionAndItsDefeatStartsTheRespawnCooldown() {
        ServerPlayer player = TestHost.player();
        ServerLevel level = TestHost.level();
        TestHost.run("tp 48000 64 48000");
        TestHost.run("gamemode survival");
        TestHost.run("place structure minecraft:desert_pyramid");
        // One scan interval gives the manager a chance to detect the new pyramid and spawn its
        // boss.
        TestHost.run("tick " + BrabeMexConfig.STRUCTURE_BOSS_SCAN_INTERVAL_TICKS.get());

        // Only the desert pyramid record whose bounds contain the player is used, which excludes
        // records from other tests.
        StructureBossRecord record = StructureBossData.get(TestHost.server()).records().stream()
                .filter(r -> r.structureId().equals(Identifier.parse("minecraft:desert_pyramid")) && r.bounds().isInside(player.blockPosition()))
                .findFirst().orElseThrow();
        Entity boss = level.getEntity(record.activeBossId().orElseThrow());
        assertEquals(EntityType.ZOMBIE, boss.getType());
        assertTrue(StructureBossManager.isStructureBoss(boss));

        // Removing effects first means any slowness must come from the boss; the player then
        // stands two blocks from it along z.
        player.removeAllEffects();
        TestHost.run("tp " + boss.blockPosition().getX() + " " + boss.blockPosition().getY() + " " + (boss.blockPosition().getZ() + 2));
        // Ticks one at a time until slowness appears, at most max(20, pressure interval) ticks.
        for (int tick = 0; tick < Math.max(20, BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_INTERVAL_TICKS.get()) && player.getEffect(MobEffects.SLOWNESS) == null; tick++) {
            TestHost.run("tick 1");
        }
        assertTrue(player.getEffect(MobEffects.SLOWNESS) != null && player.getEffect(MobEffects.WEAKNESS) != null);
        // Boss support entities within 64 blocks of the player; exactly one minion must be
        // present.
        List<Entity> minions = level.getEntities((Entity) null, player.getBoundingBox().inflate(64.0), StructureBossManager::isStructureBossSupport);
        assertEquals(1, minions.size());

        ((LivingEntity) boss).hurtServer(level, player.damageSources().playerAttack(player), 1.0e7F);
        // The minion must die together with the boss.
        assertFalse(minions.getFirst().isAlive());
        player.removeAllEffects();
        StructureBossRecord after = StructureBossData.get(TestHost.server()).find(record.profile()).orElseThrow();
        assertTrue(after.activeBossId().isEmpty());
        // The next respawn must be more than 20 * 60 * 20 = 24000 ticks ahead, twenty minutes at
        // twenty ticks per second.
        assertTrue(after.nextRespawnGameTime() > level.getGameTime() + 20 * 60 * 20, "respawn at " + after.nextRespawnGameTime());
    }

    @Test
    void wardPlacedInsideTheStructureRemovesTheBossAndStopsSpawningButIsRefusedOutside() {
        ServerPlayer player = TestHost.player();
        ServerLevel level = TestHost.level();
        TestHost.run("tp 48200 64 48200");
        TestHost.run("gamemode survival");
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);
        TestHost.run("give brabemex:structure_boss_ward 2");
        // Using the ward on the block below y 64 places it on top, but no structure is there, so
        // the spot has to stay air.
        TestHost.run("use block 48400 63 48400");
        assertTrue(level.getBlockState(new BlockPos(48400, 64, 48400)).isAir());

        TestHost.run("place structure minecraft:jungle_pyramid");
        TestHost.run("tick " + BrabeMexConfig.STRUCTURE_BOSS_SCAN_INTERVAL_TICKS.get());
        StructureBossRecord record = StructureBossData.get(TestHost.server()).records().stream()
                .filter(r -> r.structureId().equals(Identifier.parse("minecraft:jungle_pyramid")) && r.bounds().isInside(player.blockPosition()))
                .findFirst().orElseThrow();
        Entity boss = level.getEntity(record.activeBossId().orElseThrow());

        // Placing the ward inside the jungle pyramid's bounds removes the live boss at once.
        TestHost.run("use block 48203 63 48203");
        assertTrue(level.getBlockState(new BlockPos(48203, 64, 48203)).is(ModBlocks.STRUCTURE_BOSS_WARD.get()));
        assertFalse(boss.isAlive());
        // After another scan the record is marked warded and still has no active boss, so no new
        // boss was spawned.
        TestHost.run("tick " + BrabeMexConfig.STRUCTURE_BOSS_SCAN_INTERVAL_TICKS.get());
        StructureBossRecord warded = StructureBossData.get(TestHost.server()).find(record.profile()).orElseThrow();
        assertTrue(warded.isWarded() && warded.activeBossId().isEmpty(), warded.toString());
        player.getInventory().clearContent();
    }
}
