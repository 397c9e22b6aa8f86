/*
 * Reads creative tab contents through the TestHost "print tab" command and checks the mod's own
 * tab, along with the entries it adds to two vanilla tabs.
 */
package com.brabemex.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import org.junit.jupiter.api.Test;

class ModCreativeTabsTest {
    // The hub_villages tab shows the mod's blocks, materials and scrolls; vanilla tabs get the blocks and one scroll.
    @Test
    void hubVillagesTabAndVanillaTabAdditions() {
        String tab = TestHost.text("print tab brabemex:hub_villages");
        assertTrue(tab.startsWith("Tab \"Hub Villages\", icon Experience Shard, 30 items:"), tab);
        // Both lines must appear next to each other, so Breaker has to be listed directly before
        // Reconstructor.
        assertTrue(tab.contains("  1 x Breaker (brabemex:breaker)\n  1 x Reconstructor (brabemex:reconstructor)"), tab);
        assertTrue(tab.contains("Repair Voucher") && tab.contains("Greater Arcane Scroll of Fury"), tab);

        String functional = TestHost.text("print tab functional_blocks");
        assertTrue(functional.contains("Structure Boss Ward (brabemex:structure_boss_ward)"), functional);
        // The ingredients tab printout must come back as exactly two entries from run.
        assertEquals(2, TestHost.run("print tab ingredients").size());
        assertTrue(TestHost.text("print tab ingredients").contains("Arcane Scroll of Guarding"));
    }
}
