package com.brabemex.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.service.HubServiceUtil;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HubTaskManagerTest {
    private static final int X = 3_100_000;
    private static final int Z = 2_000_000;

    private static PlayerTaskData data(ServerPlayer player) {
        return player.level().getServer().overworld().getDataStorage().computeIfAbsent(PlayerTaskData.TYPE);
    }

    // Offers: none while a task is active, none again before the offer cooldown ends; a delivery
    // is not turned in short of its count and keeps the items; the completion cooldown holds the
    // next turn-in; the abandon cooldown holds the next abandon.
    @Test
    void offerAndTurnInRules() {
        ServerPlayer player = TestHost.player();
        TestHost.hubAt(X, Z);
        TestHost.run("gamemode survival");
        player.getInventory().clearContent();
        PlayerTaskData data = data(player);
        data.set(PlayerTaskState.empty(player.getUUID()));

        assertTrue(TestHost.text("brabemex task offer").startsWith("Task offered ("));
        assertTrue(TestHost.text("brabemex task offer").startsWith("Tasks are on cooldown for "));

        HubTask flesh = new HubTask("rules_flesh", HubTaskType.DELIVERY, "minecraft:rotten_flesh", "Rotten Flesh", 4, 3, false, Optional.empty());
        data.set(PlayerTaskState.empty(player.getUUID()).withPendingOffer(flesh, 0L));
        TestHost.run("brabemex task accept");
        assertTrue(TestHost.text("brabemex task offer").contains("already"));
        TestHost.run("give rotten_flesh 3");
        assertEquals("Task not complete: 3 / 4 Rotten Flesh.", TestHost.text("brabemex task turn_in"));
        assertEquals(3, HubServiceUtil.countItem(player, Items.ROTTEN_FLESH));
        TestHost.run("give rotten_flesh 1");
        TestHost.run("brabemex task turn_in");
        assertEquals(3, HubServiceUtil.countItem(player, Items.EMERALD));
        assertEquals(0, HubServiceUtil.countItem(player, Items.ROTTEN_FLESH));

        data.set(data.getOrCreate(player.getUUID()).withPendingOffer(flesh, 0L).acceptOffer());
        TestHost.run("give rotten_flesh 4");
        assertTrue(TestHost.text("brabemex task turn_in").startsWith("Tasks are on cooldown for "));
        assertEquals(4, HubServiceUtil.countItem(player, Items.ROTTEN_FLESH));

        assertEquals("Task abandoned.", TestHost.text("brabemex task abandon"));
        data.set(data.getOrCreate(player.getUUID()).withPendingOffer(flesh, 0L));
        assertTrue(TestHost.text("brabemex task abandon").startsWith("Tasks are on cooldown for "));
        data.set(PlayerTaskState.empty(player.getUUID()));
        player.getInventory().clearContent();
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
        HubTask hunt = new HubTask("rules_hunt", HubTaskType.HUNT, "minecraft:zombie", "Zombies", 2, 4, false, Optional.empty());
        data.set(PlayerTaskState.empty(player.getUUID()).withPendingOffer(hunt, 0L).acceptOffer());
        ServerLevel level = player.level();

        kill(level, EntityType.SKELETON, true);
        kill(level, EntityType.ZOMBIE, false);
        assertEquals(0, data.getOrCreate(player.getUUID()).progress());
        kill(level, EntityType.ZOMBIE, true);
        assertEquals(1, data.getOrCreate(player.getUUID()).progress());
        kill(level, EntityType.ZOMBIE, true);
        kill(level, EntityType.ZOMBIE, true);
        assertEquals(2, data.getOrCreate(player.getUUID()).progress());
        TestHost.run("brabemex task turn_in");
        assertEquals(4, HubServiceUtil.countItem(player, Items.EMERALD));
        assertTrue(data.getOrCreate(player.getUUID()).activeTask().isEmpty());
        data.set(PlayerTaskState.empty(player.getUUID()));
        player.getInventory().clearContent();
    }

    private static void kill(ServerLevel level, EntityType<Monster> type, boolean byPlayer) {
        ServerPlayer player = TestHost.player();
        Monster mob = type.create(level, EntitySpawnReason.COMMAND);
        mob.snapTo(new Vec3(X + 60.5D, 64.0D, Z + 1000.5D));
        level.addFreshEntity(mob);
        mob.hurtServer(level, byPlayer ? level.damageSources().playerAttack(player) : level.damageSources().generic(), 10_000.0F);
        assertTrue(mob.isDeadOrDying());
    }
}
