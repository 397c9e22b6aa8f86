/*
 * Checks the legacy village conversion commands under their config flag. With the flag off,
 * conversion is refused and no hub appears. With it on, detection reports a bell placed below the
 * surface as the target, and conversion registers a hub whose source is runtime conversion, with a
 * layout plan and a snapshot. The config is reset in finally.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class HubVillageConverterCommandTest {
    private static final int X = 1_580_000;
    private static final int Z = -1_500_000;

    // The legacy commands refuse while legacyRuntimeConversionCommandsEnabled is off; with it
    // on, detect_nearest_village finds the bell and convert_nearest_village turns it into a hub.
    @Test
    void detectAndConvertABellVillage() {
        TestHost.run("close");
        TestHost.run("tp " + X + " 64 " + Z);
        // A bell under the grass: the meeting point is found while the surface stays free for the plaza.
        TestHost.run("setblock " + X + " 60 " + Z + " bell");
        // Under default config the refusal must leave no hub at the spot.
        assertTrue(TestHost.text("brabemex convert_nearest_village").startsWith("Legacy runtime conversion command disabled."));
        assertNull(HubManager.findContaining(TestHost.level(), new BlockPos(X, 64, Z)));

        TestHost.config("legacyRuntimeConversionCommandsEnabled = true");
        try {
            String detected = TestHost.text("brabemex detect_nearest_village");
            // The raw target is the bell's own position at Y 60, not the surface above it.
            assertTrue(detected.startsWith("Legacy runtime detection found village target raw " + X + ", 60, " + Z), detected);
            assertTrue(detected.contains("using BELL"), detected);

            String converted = TestHost.text("brabemex convert_nearest_village");
            assertTrue(converted.startsWith("Legacy runtime conversion converted village to hub "), converted);
            HubInstance hub = HubManager.findContaining(TestHost.level(), new BlockPos(X, 64, Z));
            assertNotNull(hub);
            // The source separates this hub from ones created with create_here, which list shows
            // as legacy, and from worldgen hubs.
            assertEquals(HubSource.RUNTIME_CONVERSION, hub.source());
            assertTrue(hub.layoutPlan().isPresent() && hub.hasSnapshot());
            // The reply names the new hub's id and center, which are checked against the record
            // rather than fixed in advance.
            assertTrue(converted.contains(hub.hubId() + " at " + hub.center().toShortString()), converted);

            // Enabling the manual commands does not switch on automatic conversion.
            assertTrue(TestHost.text("brabemex auto_conversion status").startsWith("Legacy runtime village conversion is disabled"));
        } finally {
            TestHost.config("");
        }
    }
}
