/*
 * Drives hub tasks for the test player through PlayerTaskData: a hunt task set up directly in
 * saved data, and an ambush task obtained with the offer and accept commands. Kills made here feed
 * task progress, and turn_in pays emeralds. The two tests use hubs at different Z offsets from one
 * far-off base position.
 */
package com.brabemex.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.encounter.DynamicEncounterData;
import com.brabemex.service.HubServiceUtil;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HubTaskManagerTest {
    /**
     * A far-off base position; each test uses its own Z offset from it.
     */
    private static final int X = 3_100_000;
    private static final int Z = 2_000_000;

    /**
     * Task state is kept in the overworld's data storage and created on first access.
     */
    private static PlayerTaskData data(ServerPlayer player) {
        return player.level().getServer().overworld().getDataStorage().computeIfAbsent(PlayerTaskData.TYPE);
    }

    // Hunt progress counts only the player's own kills of the target type and stops at the
    // required count; the finished hunt pays on turn-in.
    @Test
    void huntProgressCountsOnlyMatchingPlayerKills() {
        ServerPlayer player = TestHost.player();
        TestHost.hubAt(X, Z + 1000);
        TestHost.run("gamemode survival");
        player.getInventory().clearContent();
        PlayerTaskData data = data(player);
        // The later assertions show the hunt needs 2 zombie kills and pays 4 emeralds.
        HubTask hunt = new HubTask("rules_hunt", HubTaskType.HUNT, "minecraft:zombie", "Zombies", 2, 4, false, Optional.empty());
        // Building the state as an empty record, then a pending offer, then an accepted offer
        // makes the hunt active without any commands.
        data.set(PlayerTaskState.empty(player.getUUID()).withPendingOffer(hunt, 0L).acceptOffer());
        ServerLevel level = player.level();

        // A skeleton killed by the player is the wrong type, and a zombie killed by a generic
        // source is not the player's kill, so progress stays 0.
        kill(level, EntityType.SKELETON, true);
        kill(level, EntityType.ZOMBIE, false);
        assertEquals(0, data.getOrCreate(player.getUUID()).progress());
        kill(level, EntityType.ZOMBIE, true);
        assertEquals(1, data.getOrCreate(player.getUUID()).progress());
        kill(level, EntityType.ZOMBIE, true);
        // The third zombie kill leaves progress at 2, so progress stops at the required count.
        kill(level, EntityType.ZOMBIE, true);
        assertEquals(2, data.getOrCreate(player.getUUID()).progress());
        TestHost.run("brabemex task turn_in");
        assertEquals(4, HubServiceUtil.countItem(player, Items.EMERALD));
        assertTrue(data.getOrCreate(player.getUUID()).activeTask().isEmpty());
        // Resetting the task state and inventory keeps later tests from starting with this hunt.
        data.set(PlayerTaskState.empty(player.getUUID()));
        player.getInventory().clearContent();
    }

    // An accepted ambush task waits at its target until the owner arrives, then its pillagers
    // spawn there; the owner's kills count and the finished ambush is turned in at the hub for its reward.
    @Test
    void ambushTaskSpawnsAtItsTargetCountsKillsAndIsTurnedIn() {
        ServerPlayer player = TestHost.freshAt(X, Z + 2000);
        TestHost.hubAt(X, Z + 2000);
        PlayerTaskData data = data(player);
        data.set(PlayerTaskState.empty(player.getUUID()));
        // Ambient groups that earlier tests left would otherwise fill the hostile budget.
        TestHost.config("dynamicEncountersAmbientEnabled = false\ndynamicEncounterTaskAmbushOfferChancePercent = 100\n"
                + "dynamicEncounterMaxActiveHostileEntitiesPerLevel = 128\n");
        // The finally block restores the empty config and task state even when an assertion fails.
        try {
            assertTrue(TestHost.text("brabemex task offer").startsWith("Task offered (Ambush"));
            TestHost.run("brabemex task accept");
            HubTask task = data.getOrCreate(player.getUUID()).activeTask().orElseThrow();
            BlockPos target = task.targetPos().orElseThrow();
            DynamicEncounterData encounters = DynamicEncounterData.get(TestHost.server());
            // While the owner is away from the target, 40 ticks pass and no entities are spawned.
            TestHost.run("tick 40");
            assertTrue(encounters.find(task.targetId()).orElseThrow().entityIds().isEmpty());

            // Once the owner stands at the target, the encounter spawns exactly as many pillagers
            // as the task requires.
            TestHost.run("tp " + target.getX() + " 64 " + target.getZ());
            TestHost.run("tick 40");
            List<UUID> pillagers = encounters.find(task.targetId()).orElseThrow().entityIds();
            assertEquals(task.requiredCount(), pillagers.size());
            for (UUID id : pillagers) {
                Monster pillager = (Monster) player.level().getEntity(id);
                // Each pillager must stand within 16 blocks of the target, a squared distance
                // under 256.
                assertTrue(pillager.blockPosition().distSqr(target) < 16 * 16, pillager.blockPosition().toString());
                pillager.hurtServer(player.level(), player.damageSources().playerAttack(player), 10_000.0F);
            }
            assertEquals(task.requiredCount(), data.getOrCreate(player.getUUID()).progress());
            // The player returns to the hub position before turning in, and the reward must be
            // paid in full.
            TestHost.run("tp " + X + " 64 " + (Z + 2000));
            TestHost.run("brabemex task turn_in");
            assertEquals(task.rewardEmeralds(), HubServiceUtil.countItem(player, Items.EMERALD));
            assertTrue(data.getOrCreate(player.getUUID()).activeTask().isEmpty());
        } finally {
            TestHost.config("");
            data.set(PlayerTaskState.empty(player.getUUID()));
        }
    }

    /**
     * Spawns a monster 60 blocks east of the hunt hub and kills it at once with 10000 damage,
     * either as the player's attack or from a generic source, so only the kill's source changes
     * between calls.
     */
    private static void kill(ServerLevel level, EntityType<Monster> type, boolean byPlayer) {
        ServerPlayer player = TestHost.player();
        Monster mob = type.create(level, EntitySpawnReason.COMMAND);
        mob.snapTo(new Vec3(X + 60.5D, 64.0D, Z + 1000.5D));
        level.addFreshEntity(mob);
        mob.hurtServer(level, byPlayer ? level.damageSources().playerAttack(player) : level.damageSources().generic(), 10_000.0F);
        assertTrue(mob.isDeadOrDying());
    }
}
