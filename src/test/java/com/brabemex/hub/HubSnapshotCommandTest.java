/*
 * Exercises the snapshot commands on hubs made with create_here at radius 12, each test at its own
 * X on the shared Z. One test changes a block and follows it through verify, the diff, restore and
 * a clean diff. The other shows that changes outside the bounds are ignored, that the diff honours
 * its sample limit, and that a new snapshot becomes the state restore returns to. The BeforeEach
 * and AfterEach pair keeps self-heal off during each test and restores default config after it.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HubSnapshotCommandTest {
    private static final int Z = -1_500_000;

    @BeforeEach
    void noSelfHeal() {
        // The periodic self-heal would put changed blocks back between commands.
        TestHost.config("hubSelfHealEnabled = false");
    }

    @AfterEach
    void defaults() {
        TestHost.config("");
    }

    // verify_nearest counts a changed block, snapshot_diff_nearest lists it with the expected
    // and current state, restore_nearest puts the snapshot state back.
    @Test
    void changedBlockIsReportedAndRestored() {
        // The two tests sit 10_000 apart, far more than the 12-block radius, so neither hub
        // contains the other's blocks.
        int x = 1_520_000;
        create(x);
        ServerLevel level = TestHost.level();
        BlockPos changed = new BlockPos(x + 3, 64, Z + 3);
        // The diff below shows this position held air in the snapshot, so stone is a mismatch.
        TestHost.run("setblock " + (x + 3) + " 64 " + (Z + 3) + " stone");

        assertTrue(TestHost.text("brabemex verify_nearest").contains("mismatched 1,"));
        String diff = TestHost.text("brabemex snapshot_diff_nearest");
        assertTrue(diff.contains("mismatches 1, showing 1"), diff);
        assertTrue(diff.contains("- " + (x + 3) + ", 64, " + (Z + 3) + ": expected minecraft:air, current minecraft:stone"), diff);
        // Restore puts back just the one changed block, and the world check below confirms air
        // again.
        assertTrue(TestHost.text("brabemex restore_nearest").contains("restored 1,"));
        assertTrue(level.getBlockState(changed).isAir());
        // With the block restored, the diff has nothing left to list.
        assertTrue(TestHost.text("brabemex snapshot_diff_nearest").endsWith("No snapshot mismatches."));
    }

    // A block changed outside the hub is neither reported nor restored; the diff shows at most
    // limit samples; snapshot_nearest freezes the changes, so restore goes back to the new state.
    @Test
    void outsideChangesAreIgnoredAndRecaptureFreezesChanges() {
        int x = 1_530_000;
        create(x);
        ServerLevel level = TestHost.level();
        // X+13 is one past the radius, and Y 89 (next line) is one above the top at 64+24=88;
        // neither is inside, so verify stays at 0.
        TestHost.run("setblock " + (x + 13) + " 64 " + Z + " stone");
        TestHost.run("setblock " + x + " 89 " + Z + " stone");
        assertTrue(TestHost.text("brabemex verify_nearest").contains("mismatched 0,"));
        TestHost.run("setblock " + (x + 2) + " 64 " + Z + " cobblestone");
        TestHost.run("setblock " + (x - 2) + " 64 " + Z + " cobblestone");
        // A limit of 1 with two mismatches gives a header plus one sample line, two lines in all.
        List<String> diff = TestHost.run("brabemex snapshot_diff_nearest 1");
        assertTrue(diff.getFirst().contains("mismatches 2, showing 1,"), diff.getFirst());
        assertEquals(2, diff.size());
        // The recapture makes both cobblestone blocks part of the reference state.
        assertTrue(TestHost.text("brabemex snapshot_nearest").startsWith("Captured snapshot for hub "));
        // Only this block now differs from the new snapshot, so restore puts back one block, and
        // it puts back cobblestone.
        TestHost.run("setblock " + (x - 2) + " 64 " + Z + " air");
        assertTrue(TestHost.text("brabemex restore_nearest").contains("restored 1,"));
        assertEquals(Blocks.COBBLESTONE, level.getBlockState(new BlockPos(x + 2, 64, Z)).getBlock());
        assertEquals(Blocks.COBBLESTONE, level.getBlockState(new BlockPos(x - 2, 64, Z)).getBlock());
        // The stone outside the hub was never touched by restore.
        assertEquals(Blocks.STONE, level.getBlockState(new BlockPos(x + 13, 64, Z)).getBlock());
    }

    /**
     * Teleports to the hub center and creates a radius 12 hub there, failing the test unless the
     * reply confirms creation.
     */
    private static void create(int x) {
        TestHost.run("close");
        TestHost.run("tp " + x + " 64 " + Z);
        assertTrue(TestHost.text("brabemex create_here 12").startsWith("Created hub "));
    }
}
