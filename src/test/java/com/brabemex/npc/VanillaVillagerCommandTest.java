/*
 * Checks the console-style commands that count and remove ordinary villagers, comparing their
 * exact output. The config lets villagers be summoned at all, and inside hubs too, so each command
 * has something to find. Villagers are summoned near a player standing at (X, 64, Z), so the radii
 * in the commands are measured from there, and the villagers helper counts what is left.
 */
package com.brabemex.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class VanillaVillagerCommandTest {
    private static final int X = 1_610_000;
    private static final int Z = -1_500_000;

    // villagers count_loaded / purge_loaded, remove_vanilla_villagers_around,
    // villager_suppression run_once and remove_vanilla_villagers_nearby remove ordinary villagers.
    @Test
    void countAndRemoveOrdinaryVillagers() {
        // Villagers may join only while join-time suppression is off, also inside hubs.
        TestHost.config("suppressOrdinaryVillagersGlobally = false\nsuppressVillagerSpawnEggs = false\nremoveVanillaVillagersInHubs = false");
        try {
            // Closes any menu left open before the player is moved.
            TestHost.run("close");
            TestHost.run("tp " + X + " 64 " + Z);
            TestHost.run("summon villager " + (X + 3) + " 64 " + Z);
            TestHost.run("summon villager " + (X + 4) + " 64 " + Z);
            // The villager at X+40 lies outside the 16-block radius, so count_loaded sees 2 and
            // after purge_loaded 1 still remains.
            TestHost.run("summon villager " + (X + 40) + " 64 " + Z);
            assertEquals("Loaded villagers within 16 blocks: ordinary 2, hub NPCs 0, zombie villagers 0.", TestHost.text("brabemex villagers count_loaded 16"));
            assertTrue(TestHost.text("brabemex villagers purge_loaded 16").endsWith("ordinary before 2, hub NPCs preserved 0, zombie villagers observed 0, removed 2."));
            assertEquals(1, villagers());
            // The 100-block radius reaches the villager at X+40; the message gives the centre and
            // dimension used.
            assertEquals("Removed 1 ordinary villagers within 100 blocks of " + X + ", 64, " + Z + " in minecraft:overworld.",
                    TestHost.text("brabemex remove_vanilla_villagers_around 100"));
            assertEquals(0, villagers());

            // One freshly summoned villager is removed by a single suppression run, and status
            // then reports that scan.
            TestHost.run("summon villager " + (X + 3) + " 64 " + Z);
            assertTrue(TestHost.text("brabemex villager_suppression run_once").contains("removed 1,"));
            assertTrue(TestHost.text("brabemex villager_suppression status").contains("Last suppression scan: ordinary seen 1, hub NPCs seen 0, removed 1"));

            // Creates a hub at the player so that remove_vanilla_villagers_nearby has a hub to
            // work inside.
            TestHost.run("brabemex create_here 12");
            TestHost.run("summon villager " + (X + 3) + " 64 " + Z);
            assertTrue(TestHost.text("brabemex remove_vanilla_villagers_nearby").startsWith("Removed 1 ordinary villagers inside hub "));
            assertEquals(0, villagers());
        } finally {
            TestHost.config("");
        }
    }

    /**
     * Counts live villagers that are not hub NPCs within 64 blocks of (X, Z) on x and z and
     * between y 0 and 128, which covers the one at X+40.
     */
    private static long villagers() {
        return TestHost.level().getEntitiesOfClass(Villager.class, new AABB(X - 64, 0, Z - 64, X + 64, 128, Z + 64),
                villager -> villager.isAlive() && !HubNpcManager.isHubNpc(villager)).size();
    }
}
