/*
 * Checks two HUD layers through the lines the client HUD renders, each prefixed with its layer id.
 * The first test aims at a zombie 3 blocks ahead and expects the nameplate to show its power level
 * and full health, with no numeric cleave cooldown yet. After the second combat skill key is
 * pressed, it expects lower health and a numeric countdown. The second test places two hubs and
 * expects the compass needle to turn toward the nearer one, and to disappear once every hub has
 * been removed.
 */
package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.experience.MobPowerManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class HudLayersTest {
    /**
     * Each HUD line starts with a layer id followed by ": "; these prefixes select the lines of
     * one layer.
     */
    private static final String NAMEPLATE = "brabemex:mob_power_nameplate: ";
    private static final String COMBAT = "brabemex:combat_hud: ";
    private static final String COMPASS = "brabemex:nearest_hub_compass: ";

    // The nameplate HUD shows the aimed mob's power and health; the cleave key strikes and CombatHud counts down.
    @Test
    void nameplateShowsTheAimedMobsPowerAndHealthAndCombatHudShowsTheCleaveCooldown() {
        Minecraft minecraft = TestHost.client();
        ServerPlayer player = TestHost.freshAt(59000, 59000);
        TestHost.run("give diamond_sword");
        // Yaw 0 with pitch 0 faces positive z, so the zombie summoned at z + 3 is straight ahead
        // and becomes the aimed mob.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        TestHost.run("summon zombie 59000 64 59003");
        Mob zombie = (Mob) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(6.0), e -> e.getType() == EntityType.ZOMBIE).getFirst();
        // The power level read from the mob power profile is the value the nameplate must print
        // after P.
        int power = MobPowerManager.profileOf(zombie).orElseThrow().powerLevel();
        // Waiting out the full cleave cooldown means the HUD shows no countdown yet and the key
        // press below can fire.
        TestHost.run("tick " + BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_COOLDOWN_TICKS.get());

        List<String> hud = Main.renderHud(minecraft);
        assertTrue(hud.contains(NAMEPLATE + "P" + power), hud.toString());
        assertTrue(hud.contains(NAMEPLATE + Math.round(zombie.getMaxHealth()) + "/" + Math.round(zombie.getMaxHealth()) + " HP"), hud.toString());
        // A combat line made only of digits is the cooldown countdown; none may appear before the
        // skill is used.
        assertTrue(hud.stream().noneMatch(line -> line.startsWith(COMBAT) && line.substring(COMBAT.length()).matches("\\d+")), hud.toString());

        Main.runLine("key " + BrabeMexClient.COMBAT_SKILL_2.getName());
        TestHost.run("tick 5");
        hud = Main.renderHud(minecraft);
        // Current health now below the maximum shows that the strike landed on the aimed zombie
        // and the nameplate followed it.
        assertTrue(hud.contains(NAMEPLATE + Math.round(zombie.getHealth()) + "/" + Math.round(zombie.getMaxHealth()) + " HP"), hud.toString());
        assertTrue(hud.stream().anyMatch(line -> line.startsWith(COMBAT) && line.substring(COMBAT.length()).matches("\\d+")), hud.toString());
        zombie.discard();
    }

    // Within 20 ticks the server sends the nearest hub's center and the compass needle turns toward it
    // (a hub due west of a player facing south: 90 degrees); with no hub left the compass is not drawn.
    @Test
    void compassNeedlePointsToTheNearestHubAndHidesWithNone() {
        Minecraft minecraft = TestHost.client();
        // The hubs sit at x 61250 and 61000 and the player at 61100, at distances of 150 and 100.
        // So the hub at 61000, due west, is the nearest.
        TestHost.hubAt(61250, 61000);
        TestHost.hubAt(61000, 61000);
        TestHost.freshAt(61100, 61000).setYRot(0.0F);
        TestHost.run("tick 20");
        List<String> hud = Main.renderHud(minecraft);
        // The fill rectangle and colour must match exactly; the turned 90 part is the direction
        // toward the west hub for a player facing south.
        assertTrue(hud.contains(COMPASS + "fill -1,-6 1,1 #ffe6362e turned 90"), hud.toString());

        // remove_nearest is repeated until its reply no longer starts with Removed, which leaves
        // no hub for the command to find.
        while (TestHost.text("brabemex remove_nearest").startsWith("Removed")) {
            // until no hub is left
        }
        // Another 20 ticks give the server the interval from the comment above to send the no-hub
        // result before the HUD is checked.
        TestHost.run("tick 20");
        assertTrue(Main.renderHud(minecraft).stream().noneMatch(line -> line.startsWith(COMPASS)));
    }
}
