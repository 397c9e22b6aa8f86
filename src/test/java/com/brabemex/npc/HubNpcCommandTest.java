/*
 * Drives the hub NPC admin commands against one hub created at fixed coordinates and compares
 * their exact output text. The roster is listed, cleared, spawned again and checked through
 * HubNpcManager.validNpcCount, then service_test opens a role's menu. The checks live in a
 * separate method so that the test's finally block resets the config whether or not an assertion
 * fails.
 */
package com.brabemex.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.hub.HubInstance;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class HubNpcCommandTest {
    private static final int X = 1_590_000;
    private static final int Z = -1_500_000;

    // npc_info_nearest lists the roster, clear_npcs_nearest removes the NPCs,
    // spawn_npcs_nearest brings them back, service_test opens the role's Gear Forge tab.
    @Test
    void clearRespawnAndServiceTest() {
        // The periodic roster restore would bring cleared NPCs back between commands.
        TestHost.config("npcRestoreIntervalTicks = 72000");
        try {
            clearRespawnAndOpen();
        } finally {
            TestHost.config("");
        }
    }

    private static void clearRespawnAndOpen() {
        HubInstance hub = TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        List<String> info = TestHost.run("brabemex npc_info_nearest");
        assertEquals("NPCs for hub " + hub.hubId() + ":", info.getFirst());
        // Seven roster lines must report valid; the same count of 7 is expected to be removed and
        // spawned again below.
        assertEquals(7, info.stream().filter(line -> line.endsWith("valid true reason ok")).count(), String.join("\n", info));

        assertEquals("Removed 7 hub NPCs from hub " + hub.hubId() + ".", TestHost.text("brabemex clear_npcs_nearest"));
        // Counting valid NPCs after the clear confirms the removal itself, not just the message.
        assertEquals(0, HubNpcManager.validNpcCount(level, hub));
        assertTrue(TestHost.text("brabemex spawn_npcs_nearest").startsWith("Restored NPC roster for hub " + hub.hubId() + ": valid 7, spawned 7"));
        assertEquals(7, HubNpcManager.validNpcCount(level, hub));

        // The role name healer opens the Gear Forge on the RECOVERY tab, the same tab the healer
        // NPC opens in the event test.
        TestHost.run("brabemex service_test healer");
        GearForgeMenu menu = assertInstanceOf(GearForgeMenu.class, TestHost.player().containerMenu);
        assertEquals(GearForgeTab.RECOVERY, menu.selectedTab());
        TestHost.run("close");
        // An unknown role name gives this message rather than opening any menu.
        assertEquals("Unknown hub NPC role: bogus", TestHost.text("brabemex service_test bogus"));
    }
}
