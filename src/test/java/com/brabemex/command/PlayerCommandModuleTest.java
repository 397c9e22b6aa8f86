/*
 * Checks the text of player help commands once their translation keys are resolved. Bare brabemex
 * must answer exactly as brabemex help does. Services and prices must name roles and the
 * configured costs. service_help, with and without a role, must show cooldowns, and admin_help
 * must list the structure boss subcommands.
 */
package com.brabemex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import org.junit.jupiter.api.Test;

class PlayerCommandModuleTest {
    // The help, services, prices and per-role help lines, resolved from the lang file.
    @Test
    void helpServicesPricesAndRoleHelpAnswerInEnglish() {
        String help = TestHost.text("brabemex");
        assertTrue(help.contains("/brabemex task current|offer|accept|abandon|turn_in"), help);
        // Run at this player's own permission level, help includes admin_help, unlike the level 0
        // case in the permission test.
        assertTrue(help.contains("/brabemex admin_help"), help);
        assertEquals(help, TestHost.text("brabemex help"));

        String services = TestHost.text("brabemex services");
        assertTrue(services.contains("Blacksmith - repairs, RPG upgrades"), services);
        assertTrue(services.contains("Stablemaster"), services);

        String prices = TestHost.text("brabemex prices");
        assertTrue(prices.contains("Expedition kits: mining 4, combat 6, exploration 4, nether 10 emeralds; cooldown 90 s."), prices);
        assertTrue(prices.contains("Blacksmith: vanilla repair materials or Repair Core, cooldown 15 s."), prices);
        assertTrue(prices.contains("RPG equipment: enabled, cap up to +24, visual rarity enabled, risky destruction from +16, transfer 20%-80%, attribute reroll 12 emeralds and 16 Forge Dust."), prices);
        // No raw translation key beginning with brabemex.command may appear in the prices text.
        assertFalse(prices.contains("brabemex.command"), prices);

        String roles = TestHost.text("brabemex service_help");
        assertTrue(roles.contains("- cartographer -> cooldown 120s"), roles);
        // With a role given, the reply is only that one line, without the leading dash of the list
        // form.
        assertEquals("blacksmith -> cooldown 15s", TestHost.text("brabemex service_help blacksmith"));

        String admin = TestHost.text("brabemex admin_help");
        assertTrue(admin.contains("Structure bosses: structure_boss status|force_spawn|clear_active|reset_cooldown|list_nearby"), admin);
    }
}
