/*
 * Drives worldgen hub markers by command. A hub_center block with one anchor block for each of the
 * seven roles is scanned, registered as a WORLDGEN hub centered on the marker, and then inspected
 * by the terrain and anchor-repair commands. A second test leaves out the last role and expects
 * the scan to name it invalid and registration to refuse. Both tests restore default config in
 * finally.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class WorldgenHubCommandTest {
    private static final int X = 1_570_000;
    private static final int Z = -1_500_000;
    /**
     * Roles in the order the anchors are laid; each one forms a brabemex:anchor_ block id.
     */
    private static final String[] ROLES = {"merchant", "blacksmith", "healer", "scholar", "cartographer", "taskmaster", "stablemaster"};

    // scan_nearest reports a complete marker set, register_nearest registers it as a worldgen
    // hub, terrain_nearest and repair_anchors_nearest work on the registered hub.
    @Test
    void scanRegisterTerrainAndRepairAnchors() {
        // The periodic marker scan is switched off so only the commands register the hub.
        TestHost.config("worldgenHubMarkerRegistrationEnabled = false");
        try {
            TestHost.run("close");
            TestHost.run("tp " + X + " 64 " + Z);
            // Before any marker is placed, the scan finds nothing.
            assertTrue(TestHost.text("brabemex worldgen scan_nearest").contains("found=false"));
            TestHost.run("setblock " + X + " 64 " + Z + " brabemex:hub_center");
            for (int i = 0; i < ROLES.length; i++) {
                // Anchors sit in a row six blocks toward +Z, three blocks apart: X-9, X-6, up to
                // X+9 for i from 0 to 6.
                TestHost.run("setblock " + (X - 9 + 3 * i) + " 64 " + (Z + 6) + " brabemex:anchor_" + ROLES[i]);
            }
            String scan = TestHost.text("brabemex worldgen scan_nearest");
            assertTrue(scan.contains("found=true valid=true") && scan.contains("anchor_markers=7 duplicate_anchors=0 valid_anchors=7 invalid_roles=none"), scan);
            // Scanning alone registers nothing.
            assertTrue(HubManager.findContaining(TestHost.level(), new BlockPos(X, 64, Z)) == null);

            String registered = TestHost.text("brabemex worldgen register_nearest");
            assertTrue(registered.contains("found=true registered=true"), registered);
            HubInstance hub = HubManager.findContaining(TestHost.level(), new BlockPos(X, 64, Z));
            assertEquals(HubSource.WORLDGEN, hub.source());
            assertEquals(new BlockPos(X, 64, Z), hub.center());
            // Registration also spawns one NPC for each role.
            assertTrue(registered.contains("npcs=7/7"), registered);

            // source=registered shows terrain now reads the registered hub; the center is written
            // comma-joined without spaces.
            assertTrue(TestHost.text("brabemex worldgen terrain_nearest").contains("found=true source=registered center=" + X + ",64," + Z));
            assertTrue(TestHost.text("brabemex worldgen repair_anchors_nearest").contains("repaired=true"));
            // marker_registration=false reflects the config set above.
            assertTrue(TestHost.text("brabemex worldgen status").startsWith("worldgen_status replacement=true marker_registration=false"));
        } finally {
            TestHost.config("");
        }
    }

    // A marker set missing one role is reported invalid and is not registered.
    @Test
    void incompleteMarkerSetIsNotRegistered() {
        // 50_000 away from the first test's X, so its markers and hub stay apart from this set.
        int x = 1_620_000;
        TestHost.config("worldgenHubMarkerRegistrationEnabled = false");
        try {
            TestHost.run("close");
            TestHost.run("tp " + x + " 64 " + Z);
            TestHost.run("setblock " + x + " 64 " + Z + " brabemex:hub_center");
            // Stops one short, so stablemaster, the last role, gets no anchor.
            for (int i = 0; i < ROLES.length - 1; i++) {
                TestHost.run("setblock " + (x - 9 + 3 * i) + " 64 " + (Z + 6) + " brabemex:anchor_" + ROLES[i]);
            }
            String scan = TestHost.text("brabemex worldgen scan_nearest");
            assertTrue(scan.contains("found=true valid=false") && scan.contains("valid_anchors=6 invalid_roles=stablemaster"), scan);
            // The set is found but, being invalid, is not registered.
            assertTrue(TestHost.text("brabemex worldgen register_nearest").contains("found=true registered=false"));
            assertTrue(HubManager.findContaining(TestHost.level(), new BlockPos(x, 64, Z)) == null);
        } finally {
            TestHost.config("");
        }
    }
}
