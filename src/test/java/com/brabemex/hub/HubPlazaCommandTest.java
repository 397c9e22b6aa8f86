/*
 * Drives the plaza build by command and checks the result three ways: the text reply, the hub
 * record HubManager saved, and the world block at every generated position. The report command
 * must list one anchor line per service, seven in all. A dry-run layout recompute must leave the
 * saved plan hash unchanged. The checks live in buildAndReport so the test method can wrap them
 * between the config switch and its reset.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class HubPlazaCommandTest {
    private static final int X = 1_540_000;
    private static final int Z = -1_500_000;

    // plaza_build_nearest lays out and saves a plan and places its blocks; plaza_report_nearest
    // reports the seven anchors; recompute_layout dry_run writes nothing.
    @Test
    void plazaBuildPlacesAndSavesTheLayout() {
        // Self-heal would put the pre-build snapshot back over the new blocks.
        TestHost.config("hubSelfHealEnabled = false");
        try {
            buildAndReport();
        } finally {
            TestHost.config("");
        }
    }

    private static void buildAndReport() {
        // The hub's id keys every later reply and saved-data lookup.
        HubInstance hub = TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        String built = TestHost.text("brabemex plaza_build_nearest");
        // The reply must say the locked plan was applied with seven service anchors; the changed
        // count after it is not fixed.
        assertTrue(built.startsWith("Plaza build for hub " + hub.hubId() + ": Applied locked layout plan with 7 service anchors. changed "), built);

        // Read back from HubManager's saved data so the assertions see what the build stored, not
        // the object returned before it.
        HubInstance saved = HubManager.data(level).findById(hub.hubId()).orElseThrow();
        assertTrue(saved.layoutPlan().isPresent());
        assertFalse(saved.layoutPlan().get().pathPositions().isEmpty());
        assertTrue(saved.generatedBlocks().size() > 50, "generated " + saved.generatedBlocks().size());
        // Every recorded position must hold exactly its expected state, and the position is the
        // failure message.
        for (GeneratedBlockRecord record : saved.generatedBlocks()) {
            assertEquals(record.expectedState(), level.getBlockState(record.pos()), record.pos().toShortString());
        }

        List<String> report = TestHost.run("brabemex plaza_report_nearest");
        assertTrue(report.getFirst().startsWith("Grounded plaza report for hub " + hub.hubId()), report.getFirst());
        // Only bullet lines that mention an anchor are counted, so the header and any other
        // bullets stay out of the seven.
        assertEquals(7, report.stream().filter(line -> line.startsWith("- ") && line.contains(" anchor ")).count());

        // The hash is taken before the dry run; comparing it with a fresh read afterwards shows
        // nothing was saved.
        int planHash = saved.layoutPlan().get().planHash();
        assertTrue(TestHost.text("brabemex recompute_layout dry_run").contains("No data was written."));
        assertEquals(planHash, HubManager.data(level).findById(hub.hubId()).orElseThrow().layoutPlan().get().planHash());
    }
}
