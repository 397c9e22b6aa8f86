/*
 * Places one chest, one bed and one job-site block at a fresh hub, then runs the sanitizer three
 * ways. The report counts the blocks and changes nothing. The next pass removes them. The last
 * pass also re-snapshots, so verify then finds no difference. Self-heal is kept off around the
 * whole sequence, because restoring the original snapshot would undo the placed blocks between
 * commands, and the config is reset in finally.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class HubSanitizerCommandTest {
    private static final int X = 1_550_000;
    private static final int Z = -1_500_000;

    // sanitize_report_nearest counts a loot chest, a bed and a job site without touching them;
    // sanitize_nearest removes all three; sanitize_and_snapshot_nearest freezes the result.
    @Test
    void reportThenSanitizeThenSnapshot() {
        TestHost.config("hubSelfHealEnabled = false");
        try {
            sanitize();
        } finally {
            TestHost.config("");
        }
    }

    private static void sanitize() {
        TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        // Three positions on a diagonal at center height, one block apart, so each counts
        // separately.
        BlockPos chest = new BlockPos(X + 3, 64, Z + 3);
        BlockPos bed = new BlockPos(X + 4, 64, Z + 4);
        BlockPos composter = new BlockPos(X + 5, 64, Z + 5);
        TestHost.run("setblock " + chest.getX() + " 64 " + chest.getZ() + " chest");
        TestHost.run("setblock " + bed.getX() + " 64 " + bed.getZ() + " white_bed");
        TestHost.run("setblock " + composter.getX() + " 64 " + composter.getZ() + " composter");

        String report = TestHost.text("brabemex sanitize_report_nearest");
        // A plain placed chest counts as a loot container. changed 0 shows that report mode writes
        // nothing, and the chest check below confirms it in the world.
        assertTrue(report.contains("changed 0, loot containers 1, beds 1, job sites 1, dangerous blocks 0"), report);
        assertEquals(Blocks.CHEST, level.getBlockState(chest).getBlock());

        String sanitized = TestHost.text("brabemex sanitize_nearest");
        // Three changes, one for each placed block.
        assertTrue(sanitized.contains("changed 3, loot containers 1, beds 1, job sites 1"), sanitized);
        // Each of the three positions now holds something other than what was placed.
        assertFalse(level.getBlockState(chest).is(Blocks.CHEST));
        assertFalse(level.getBlockState(bed).is(Blocks.WHITE_BED));
        assertFalse(level.getBlockState(composter).is(Blocks.COMPOSTER));

        String frozen = TestHost.text("brabemex sanitize_and_snapshot_nearest");
        assertTrue(frozen.startsWith("Sanitized and snapshotted hub "), frozen);
        // After the re-snapshot the sanitized state is the reference, so verify finds no mismatch.
        assertTrue(TestHost.text("brabemex verify_nearest").contains("mismatched 0,"));
    }
}
