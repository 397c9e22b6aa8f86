/*
 * Checks the permission split and the argument validation of the brabemex command tree. At
 * permission level 0, every listed admin subcommand must fail to parse. Help must list player
 * commands but not admin_help, and the equipment guide must still answer. The original level is
 * restored in finally. The second test pins Brigadier's range errors for integer arguments and the
 * message for an unknown upgrade mode.
 */
package com.brabemex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class CommandPermissionTest {
    @Test
    void nonOperatorIsRefusedAdminCommandsButKeepsPlayerOnes() {
        ServerPlayer player = TestHost.player();
        // The player is shared with other tests, so its level is saved and put back in finally
        // even if an assertion fails.
        int level = player.getPermissionLevel();
        player.setPermissionLevel(0);
        try {
            for (String admin : new String[] {"admin_help", "config_summary", "diagnostics scans", "equipment chance 3 risky",
                    "encounter status", "structure_boss force_spawn", "horse debug_self"}) {
                String text = TestHost.text("brabemex " + admin);
                // A branch the source may not use is hidden from the parser, so Brigadier reports
                // an incorrect argument instead of a permission message.
                assertTrue(text.startsWith("Incorrect argument for command"), admin + ": " + text);
            }
            String help = TestHost.text("brabemex help");
            assertTrue(help.contains("/brabemex services"), help);
            assertFalse(help.contains("admin_help"), help);
            assertTrue(TestHost.text("brabemex equipment guide").startsWith("RPG equipment guide:"));
        } finally {
            player.setPermissionLevel(level);
        }
    }

    @Test
    void numericArgumentsOutsideTheirBoundsAndUnknownModesAreRejected() {
        // The upgrade level must be 0 to 23. For the upper bound the full message is compared,
        // including the cursor position and the context snippet.
        assertEquals("Integer must not be more than 23, found 24 at position 26: ...nt chance <--[HERE]", TestHost.text("brabemex equipment chance 24 risky"));
        assertTrue(TestHost.text("brabemex equipment chance -1 risky").startsWith("Integer must not be less than 0, found -1"));
        // clear_near takes a radius from 1 to 1024, and both edges just outside it are rejected.
        assertTrue(TestHost.text("brabemex encounter clear_near 0").startsWith("Integer must not be less than 1, found 0"));
        assertTrue(TestHost.text("brabemex encounter clear_near 1025").startsWith("Integer must not be more than 1024, found 1025"));
        assertEquals("Mode must be risky or protected.", TestHost.text("brabemex equipment chance 3 reckless"));
        // The top allowed level 23 previews the step to +24, the cap that the prices text reports.
        assertTrue(TestHost.text("brabemex equipment chance 23 protected").contains("RPG upgrade chance preview: +23 -> +24 (Protected Upgrade)"));
    }
}
