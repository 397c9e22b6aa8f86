/*
 * Turns on runtime village conversion through config, summons two ordinary villagers beside the
 * player, and ticks the server so the periodic scan can act. It then checks the hub that must
 * result: its source, its NPC count and the villagers left nearby.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.npc.HubNpcManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class HubAutoConversionManagerTest {
    private static final int X = 2_800_000;
    private static final int Z = 2_000_000;

    // With runtime auto-conversion switched on, the periodic scan around the player finds a
    // cluster of ordinary villagers and converts that village into a hub with its seven NPCs,
    // removing the ordinary villagers.
    @Test
    void villageAroundThePlayerIsConvertedIntoAHub() {
        TestHost.run("close");
        TestHost.run("tp " + X + " 64 " + Z);
        ServerLevel level = TestHost.level();
        // Suppression is turned off so the two summons produce ordinary villagers for the scan to
        // find.
        TestHost.config("enableAutomaticVillageConversion = true\nruntimeAutoConversionEnabled = true\n"
                + "suppressOrdinaryVillagersGlobally = false\nsuppressVillagerSpawnEggs = false\n");
        // finally restores the default config even if a command fails, so later tests do not run
        // with conversion on.
        try {
            TestHost.run("summon villager " + (X + 3) + " 64 " + Z);
            TestHost.run("summon villager " + X + " 64 " + (Z + 3));
            // The scan must run within these 200 ticks for the assertions below to hold.
            TestHost.run("tick 200");
        } finally {
            TestHost.config("");
        }
        HubInstance hub = HubManager.findContaining(level, new BlockPos(X, 64, Z));
        assertNotNull(hub);
        assertEquals(HubSource.RUNTIME_CONVERSION, hub.source());
        assertEquals(7, HubNpcManager.validNpcCount(level, hub));
        // Exactly seven living villagers within 48 blocks, all of them hub NPCs, shows that no
        // ordinary villager is left.
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class, new AABB(new BlockPos(X, 64, Z)).inflate(48.0D), Villager::isAlive);
        assertEquals(7, villagers.size());
        assertTrue(villagers.stream().allMatch(HubNpcManager::isHubNpc));
    }
}
