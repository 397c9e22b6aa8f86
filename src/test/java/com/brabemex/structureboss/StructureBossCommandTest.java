/*
 * Exercises the structure_boss subcommands around a placed desert pyramid: status outside and
 * inside the structure, force_spawn, list_nearby, clear_active and reset_cooldown, checking each
 * reply against the boss entity in the level.
 */
package com.brabemex.structureboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class StructureBossCommandTest {
    // Status inside a listed structure, force_spawn puts its boss in the world, list and clear_active follow it.
    @Test
    void bossOfAStructureIsReportedSpawnedListedAndCleared() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp -3140000 64 -3000000");
        // Before the pyramid is placed, status finds no eligible structure here.
        assertEquals("No eligible structure boss structure at this position.", TestHost.text("brabemex structure_boss status"));
        TestHost.run("place structure minecraft:desert_pyramid");
        String status = TestHost.text("brabemex structure_boss status");
        assertTrue(status.startsWith("Structure boss: minecraft:desert_pyramid (Desert Gold Warden)"), status);

        assertTrue(TestHost.text("brabemex structure_boss force_spawn").startsWith("Spawned Desert Gold Warden at "));
        status = TestHost.text("brabemex structure_boss status");
        assertTrue(status.contains("State: active"), status);
        // The UUID is the text after the 18-character "Active boss UUID: " label, up to the end of
        // that line.
        UUID boss = UUID.fromString(status.substring(status.indexOf("Active boss UUID: ") + 18).lines().findFirst().orElseThrow());
        Entity entity = player.level().getEntity(boss);
        assertTrue(entity.isAlive());
        // While a boss is active, a second force_spawn is refused.
        assertEquals("A structure boss is already active for this structure.", TestHost.text("brabemex structure_boss force_spawn"));
        String list = TestHost.text("brabemex structure_boss list_nearby");
        // The nearby list names the structure and its chunk, and the entry ends with its active
        // state.
        assertTrue(list.contains("minecraft:desert_pyramid chunk ") && list.endsWith(": active"), list);

        // Clearing removes the boss entity and puts the structure back to ready.
        assertTrue(TestHost.text("brabemex structure_boss clear_active").startsWith("Cleared active boss for "));
        assertTrue(entity.isRemoved());
        assertTrue(TestHost.text("brabemex structure_boss status").contains("State: ready"));
        assertTrue(TestHost.text("brabemex structure_boss reset_cooldown").startsWith("Reset respawn cooldown for "));
    }
}
