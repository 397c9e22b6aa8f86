package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.Test;

class HubRestorerTest {
    private static final int X = 2_700_000;
    private static final int Z = 2_000_000;

    // A hub position the protection marks dirty (here, taken out of an explosion) is put
    // back to its snapshot state on the next tick; a position outside the hub is left alone.
    @Test
    void dirtyHubPositionIsRestoredFromTheSnapshot() {
        TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        BlockPos inside = new BlockPos(X + 3, 63, Z + 3);
        BlockPos outside = new BlockPos(X + 40, 63, Z + 3);
        TestHost.run("setblock " + inside.getX() + " 63 " + inside.getZ() + " tnt");
        TestHost.run("setblock " + outside.getX() + " 63 " + outside.getZ() + " tnt");

        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, () -> Vec3.atCenterOf(inside), new ArrayList<>(List.of(inside, outside))));
        TestHost.run("tick");
        assertTrue(level.getBlockState(inside).is(Blocks.GRASS_BLOCK));
        assertTrue(level.getBlockState(outside).is(Blocks.TNT));
    }
}
