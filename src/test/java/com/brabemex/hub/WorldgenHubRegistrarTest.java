package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.npc.HubNpcManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class WorldgenHubRegistrarTest {
    private static final int X = 2_600_000;
    private static final int Z = 2_000_000;
    private static final String[] ROLES = {"merchant", "blacksmith", "healer", "scholar", "cartographer", "taskmaster", "stablemaster"};

    // The periodic scan around the player finds a hub_center marker with its seven anchor
    // markers, registers a worldgen hub there, spawns the seven NPCs and clears the markers.
    @Test
    void markerSetBecomesAHubWithItsNpcs() {
        TestHost.run("close");
        TestHost.run("tp " + X + " 64 " + (Z + 30));
        TestHost.run("setblock " + X + " 64 " + Z + " brabemex:hub_center");
        for (int i = 0; i < ROLES.length; i++) {
            TestHost.run("setblock " + (X - 9 + 3 * i) + " 64 " + (Z + 6) + " brabemex:anchor_" + ROLES[i]);
        }
        // Chunks queued around the player's earlier spots are scanned first, so the budget is raised.
        ServerLevel level = TestHost.level();
        TestHost.config("worldgenHubMarkerChunkScanBudgetPerTick = 64\n");
        try {
            for (int i = 0; i < 40 && HubManager.findContaining(level, new BlockPos(X, 64, Z)) == null; i++) {
                TestHost.run("tick 20");
            }
        } finally {
            TestHost.config("");
        }
        HubInstance hub = HubManager.findContaining(level, new BlockPos(X, 64, Z));
        assertNotNull(hub);
        assertEquals(HubSource.WORLDGEN, hub.source());
        assertEquals(new BlockPos(X, 64, Z), hub.center());
        assertEquals(7, HubNpcManager.validNpcCount(level, hub));
        assertTrue(level.getBlockState(new BlockPos(X, 64, Z)).isAir());
        assertTrue(level.getBlockState(new BlockPos(X - 9, 64, Z + 6)).isAir());
    }
}
