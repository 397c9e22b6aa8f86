/*
 * Checks two admin reports. The config summary must show the hub bounds and task settings. After a
 * reset and 40 ticks at a distant location, scan diagnostics must report a worldgen chunk scan
 * counter, and a second reset must clear at least one entry.
 */
package com.brabemex.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import org.junit.jupiter.api.Test;

class ConfigSummaryCommandModuleTest {
    // The config summary reads the loaded SERVER config; scan diagnostics count periodic scans and reset.
    @Test
    void configSummaryAndScanDiagnosticsReport() {
        String summary = TestHost.text("brabemex config_summary");
        assertTrue(summary.contains("Bounds: hub radius 48, converted village radius 48"), summary);
        assertTrue(summary.contains("Tasks: enabled, reward 2-12 emeralds, offer cooldown 5 s"), summary);

        TestHost.run("brabemex diagnostics scans reset");
        // The teleport to a distant spot followed by ticking is what should give the worldgen
        // chunk scan counter an entry after the reset.
        TestHost.run("tp -3200000 64 -3000000");
        TestHost.run("tick 40");
        String scans = TestHost.text("brabemex diagnostics scans");
        assertTrue(scans.startsWith("diagnostics.scans enabled=true entries="), scans);
        assertTrue(scans.contains("worldgen_chunk_scan:count="), scans);
        // The pattern requires a cleared count of 1 or more with no leading zero.
        assertTrue(TestHost.text("brabemex diagnostics scans reset").matches("diagnostics\\.scans\\.reset cleared=[1-9]\\d*"));
    }
}
