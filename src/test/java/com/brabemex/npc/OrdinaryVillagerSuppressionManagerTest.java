/*
 * Checks that ordinary villagers are kept away from a hub while its own NPCs stay. Summons go
 * through TestHost commands, first with default config and then with global suppression and
 * spawn-egg suppression turned off; after that the periodic scan is given 100 ticks to remove a
 * villager that got in. The villagers helper counts live villagers in a 64-block box around the
 * hub center.
 */
package com.brabemex.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class OrdinaryVillagerSuppressionManagerTest {
    private static final int X = 2_400_000;
    private static final int Z = 2_000_000;

    // An ordinary villager cannot join the world (with global suppression off, still not
    // inside a hub), and one already there is removed by the periodic scan around players, while
    // the hub's NPCs stay.
    @Test
    void ordinaryVillagersAreSuppressedAndHubNpcsKept() {
        TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        // With default config even a summon at X+40 is refused.
        assertEquals(List.of("Unable to summon entity"), TestHost.run("summon villager " + (X + 40) + " 64 " + Z));
        assertTrue(villagers(level).stream().allMatch(HubNpcManager::isHubNpc));

        TestHost.config("suppressOrdinaryVillagersGlobally = false\nsuppressVillagerSpawnEggs = false\n");
        try {
            // X+10 is inside the hub, so the summon is still refused there, while X+40 is
            // accepted.
            assertEquals(List.of("Unable to summon entity"), TestHost.run("summon villager " + (X + 10) + " 64 " + Z));
            TestHost.run("summon villager " + (X + 40) + " 64 " + Z);
        } finally {
            TestHost.config("");
        }
        // orElseThrow fails the test if the summon at X+40 did not leave an ordinary villager
        // behind.
        Villager ordinary = villagers(level).stream().filter(HubNpcManager::isOrdinaryVillager).findFirst().orElseThrow();
        // The config is already reset, so the 100 ticks give the periodic scan its chance to
        // remove that villager.
        TestHost.run("tick 100");
        assertFalse(ordinary.isAlive());
        // Only the hub's 7 NPCs are left in the box.
        assertEquals(7, villagers(level).size());
        assertTrue(villagers(level).stream().allMatch(HubNpcManager::isHubNpc));
    }

    private static List<Villager> villagers(ServerLevel level) {
        return level.getEntitiesOfClass(Villager.class, new AABB(new BlockPos(X, 64, Z)).inflate(64.0D), Villager::isAlive);
    }
}
