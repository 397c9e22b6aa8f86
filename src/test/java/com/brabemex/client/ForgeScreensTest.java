/*
 * Opens three block screens in turn for one player. The enchanting table must bring up the arcane
 * scribing screen, with the title and the configured paper and shard costs in its text, and a
 * click on its row must send back exactly one chat message. The breaker and reconstructor blocks
 * must open their own screens. After an emerald block is quick-moved into the reconstructor, its
 * screen must list both the block and an emerald.
 */
package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.arcane.ArcaneScribingScreen;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.reforge.BreakerScreen;
import com.brabemex.reforge.ReconstructorScreen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ForgeScreensTest {
    @Test
    void scribingScreenShowsTheMenuCostsAndItsRowClickReachesTheServerWhileReforgeScreensOpen() {
        Minecraft minecraft = TestHost.client();
        ServerPlayer player = TestHost.freshAt(58000, 58000);
        TestHost.run("setblock 58002 64 58000 enchanting_table");

        TestHost.run("use block 58002 64 58000");
        assertInstanceOf(ArcaneScribingScreen.class, minecraft.screen);
        List<String> drawn = Main.renderScreen(minecraft);
        assertTrue(drawn.contains("Arcane Scribing"), drawn.toString());
        // The trailing comma in each prefix pins the whole cost number, so a configured cost of 1
        // cannot match a drawn 12.
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("Paper: " + BrabeMexConfig.ARCANE_SCRIBING_PAPER_COST.get() + ",")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("Shards: " + BrabeMexConfig.ARCANE_SCRIBING_EXPERIENCE_SHARD_COST.get() + ",")), drawn.toString());
        // The message count is taken before the click, so the check below can require exactly one
        // new message and that it reads Add paper.
        int before = player.receivedMessages.size();
        // The point works out to (960 - 176) / 2 + 70 = 462 and (540 - 166) / 2 + 20 = 207. That
        // is 70 and 20 past the corner of a 176 by 166 area centred in 960 by 540.
        minecraft.pressMouse((960 - 176) / 2 + 70, (540 - 166) / 2 + 20, InputConstants.MOUSE_BUTTON_LEFT);
        assertTrue(player.receivedMessages.size() == before + 1 && player.receivedMessages.getLast().getString().equals("Add paper."));
        // Each screen is closed before the next block is used, so the screen type assertion that
        // follows sees the newly opened screen.
        Main.runLine("close");

        TestHost.run("setblock 58000 64 58002 brabemex:breaker");
        TestHost.run("use block 58000 64 58002");
        assertInstanceOf(BreakerScreen.class, minecraft.screen);
        assertTrue(!Main.renderScreen(minecraft).isEmpty());
        Main.runLine("close");
        TestHost.run("setblock 58000 64 57998 brabemex:reconstructor");
        TestHost.run("use block 58000 64 57998");
        assertInstanceOf(ReconstructorScreen.class, minecraft.screen);
        TestHost.run("give emerald_block");
        // The click hits slot 29 with button 0 in quick mode after the give; the rendered lines
        // must then name both the emerald block and an emerald.
        TestHost.run("click slot 29 0 quick");
        drawn = Main.renderScreen(minecraft);
        assertTrue(drawn.contains("[Emerald Block]") && drawn.contains("[Emerald]"), drawn.toString());
        Main.runLine("close");
    }
}
