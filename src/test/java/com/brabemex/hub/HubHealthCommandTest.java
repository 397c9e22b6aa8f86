/*
 * Runs the hub health commands through TestHost against a hub at a fixed X and Z. It first checks
 * a clean baseline, then places one lava block inside the hub. Integrity must count that block as
 * both a snapshot mismatch and an unsafe block, diagnose must name both problems, and repair must
 * clear it so integrity reads the baseline again. The config is reset in finally so later tests
 * start from defaults.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class HubHealthCommandTest {
    private static final int X = 1_560_000;
    private static final int Z = -1_500_000;

    // Lava placed in a hub shows in integrity_nearest and diagnose_nearest; repair_nearest
    // removes it; integrity_all counts the hub.
    @Test
    void lavaIsFoundDiagnosedAndRepaired() {
        // Without this, the periodic self-heal could put the snapshot state back over the lava
        // before the commands inspect it.
        TestHost.config("hubSelfHealEnabled = false");
        try {
            TestHost.hubAt(X, Z);
            // Baseline before any edit: no mismatches, nothing skipped, all seven NPCs present and
            // no unsafe blocks.
            assertTrue(TestHost.text("brabemex integrity_nearest").contains("mismatches=0 skipped_unloaded=0 skipped_oob=0 npcs=7/7 missing=none unsafe=0"));
            // Two blocks off the center on X and Z at center height, inside the hub.
            TestHost.run("setblock " + (X + 2) + " 64 " + (Z + 2) + " lava");
            String integrity = TestHost.text("brabemex integrity_nearest");
            assertTrue(integrity.contains("mismatches=1 ") && integrity.contains(" unsafe=1 "), integrity);
            String diagnosis = TestHost.text("brabemex diagnose_nearest");
            assertTrue(diagnosis.contains("problems=unsafe_blocks|snapshot_mismatch action=sanitize_report"), diagnosis);

            String repaired = TestHost.text("brabemex repair_nearest");
            // The trailing comma keeps a count of 1 from also matching 10 or 12.
            assertTrue(repaired.contains("sanitized 1,"), repaired);
            assertTrue(TestHost.level().getBlockState(new BlockPos(X + 2, 64, Z + 2)).isAir());
            assertTrue(TestHost.text("brabemex integrity_nearest").contains("mismatches=0 skipped_unloaded=0 skipped_oob=0 npcs=7/7 missing=none unsafe=0"));
            // Only the prefix is checked; the hubs= count itself is not asserted.
            assertTrue(TestHost.text("brabemex integrity_all").startsWith("integrity_all dimension=minecraft:overworld hubs="));
        } finally {
            TestHost.config("");
        }
    }
}
