package com.brabemex.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class EncounterCommandTest {
    private static int pillagersNear(ServerPlayer player) {
        return player.level().getEntities((Entity) null, player.getBoundingBox().inflate(200.0), e -> e.getType() == EntityType.PILLAGER && e.isAlive()).size();
    }

    // An admin spawns a wanderer and an ambush away from hubs, sees them in status, and clears them.
    @Test
    void encountersAreSpawnedListedAndCleared() {
        ServerPlayer player = TestHost.player();
        // No ambient group may spawn near the player meanwhile.
        TestHost.config("dynamicEncountersAmbientEnabled = false");
        TestHost.run("tp -3160000 64 -3000000");
        TestHost.run("brabemex encounter clear_near 1024");
        assertTrue(TestHost.text("brabemex encounter spawn_wanderer").startsWith("Spawned wanderer "));
        assertTrue(TestHost.text("brabemex encounter spawn_ambush").contains(" with 5 pillagers."));
        assertEquals(5, pillagersNear(player));
        String status = TestHost.text("brabemex encounter status");
        assertTrue(status.contains("Dynamic encounters tracked: ") && status.contains("- wanderer ") && status.contains("- pillager_ambush "), status);

        // A group killed to its last member is dropped at the next maintenance tick.
        TestHost.run("kill brabemex:wanderer");
        TestHost.run("tick 40");
        assertFalse(TestHost.text("brabemex encounter status").contains("- wanderer "));

        assertEquals("Cleared 1 dynamic encounter(s) within 1024 blocks.", TestHost.text("brabemex encounter clear_near 1024"));
        assertEquals(0, pillagersNear(player));
        assertTrue(TestHost.text("brabemex encounter clear_orphans").startsWith("Cleared 0 orphan"));
        TestHost.config("");
    }
}
