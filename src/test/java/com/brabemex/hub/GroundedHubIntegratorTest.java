package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GroundedHubIntegratorTest {
    private static final int X = 2_900_000;
    private static final int Z = 2_000_000;

    // Recomputing a hub's layout around its village builds a plan with all seven service
    // pads, which passes validation, is saved on the hub and paves its paths in the world.
    @Test
    void layoutPlanIsBuiltValidatedAndApplied() {
        TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        TestHost.config("suppressOrdinaryVillagersGlobally = false\nsuppressVillagerSpawnEggs = false\nremoveVanillaVillagersInHubs = false\n");
        try {
            TestHost.run("summon villager " + (X + 3) + " 64 " + Z);
            TestHost.run("summon villager " + X + " 64 " + (Z + 3));
            String forced = TestHost.text("brabemex recompute_layout force");
            assertTrue(forced.startsWith("Layout recompute forced for hub "), forced);
        } finally {
            TestHost.config("");
        }
        HubInstance hub = HubManager.findContaining(level, new BlockPos(X, 64, Z));
        HubLayoutPlan plan = hub.layoutPlan().orElseThrow();
        assertEquals(7, plan.interior().servicePads().size());
        assertFalse(plan.interior().primaryPaths().isEmpty());
        for (BlockPos path : plan.interior().primaryPaths()) {
            assertFalse(level.getBlockState(path.below()).is(Blocks.GRASS_BLOCK), path.toShortString());
        }
    }

    // A plan whose pad cannot be reached by a path (the walk from the plaza stops at the bell) is
    // refused before anything is placed: the hub keeps no plan and the ground is unchanged.
    @Test
    void invalidPlanIsRefusedWithoutChangingTheWorld() {
        TestHost.run("close");
        TestHost.run("tp " + X + " 64 " + (Z + 1000));
        TestHost.run("setblock " + X + " 64 " + (Z + 1000) + " bell");
        TestHost.run("brabemex create_here 24");
        ServerLevel level = TestHost.level();
        String refused = TestHost.text("brabemex recompute_layout force");
        assertTrue(refused.contains("interaction anchor is not connected to primary path graph"), refused);
        HubInstance hub = HubManager.findContaining(level, new BlockPos(X, 64, Z + 1000));
        assertTrue(hub.layoutPlan().isEmpty());
        assertTrue(level.getBlockState(new BlockPos(X - 3, 63, Z + 1000)).is(Blocks.GRASS_BLOCK));
        assertTrue(level.getBlockState(new BlockPos(X, 64, Z + 1000)).is(Blocks.BELL));
    }
}
