/*
 * Runs the personal horse subcommands against a live world: summon, info, debug_self, dismiss, and
 * stable, which is refused away from a hub. Horse state is read back through StableMountManager
 * and the level's entity lookup.
 */
package com.brabemex.stable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.equine.Horse;

import org.junit.jupiter.api.Test;

class HorseCommandTest {
    // Summon puts the owned horse in the world, info and debug_self report it, dismiss removes it,
    // stable opens the Gear Forge STABLE tab near a hub.
    @Test
    void horseIsSummonedReportedDismissedAndStabled() {
        ServerPlayer player = TestHost.player();
        TestHost.run("close");
        TestHost.run("tp -3040000 64 -3000000");
        // Saving a fresh StableProfile clears any active horse or summon cooldown an earlier run
        // left for this player.
        StableMountManager.saveProfile(player, new StableProfile(player.getUUID()));

        assertEquals("Personal horse summoned.", TestHost.text("brabemex horse summon"));
        // Summoning records the new horse's UUID in the profile; orElseThrow fails the test if no
        // id was stored.
        UUID id = StableMountManager.profile(player).activeHorseId().orElseThrow();
        Horse horse = (Horse) player.level().getEntity(id);
        assertTrue(horse.isAlive() && StableMountManager.isPersonalHorse(horse));
        // The horse must appear within 8 blocks of the player.
        assertTrue(horse.distanceTo(player) < 8.0F);
        assertTrue(TestHost.text("brabemex horse info").contains("active horse " + id));
        assertTrue(TestHost.text("brabemex horse debug_self").contains("loaded valid true"));
        // A second summon straight away is refused by the cooldown.
        assertTrue(TestHost.text("brabemex horse summon").startsWith("Horse summon cooldown: "));

        assertEquals("Personal horse dismissed.", TestHost.text("brabemex horse dismiss"));
        assertTrue(horse.isRemoved());
        // After dismissal the entity is removed, so the level lookup by id returns null.
        assertNull(player.level().getEntity(id));
        assertTrue(TestHost.text("brabemex horse info").contains("active horse none"));

        assertEquals("You must be inside or near a hub to open the stable menu.", TestHost.text("brabemex horse stable"));
        // A hub created at the player's position satisfies the check that refused the stable menu
        // just before.
        TestHost.run("brabemex create_here 16");
        TestHost.run("brabemex horse stable");
        // The cast relies on the stable command opening a GearForgeMenu, which must be on the
        // STABLE tab.
        assertEquals(GearForgeTab.STABLE, ((GearForgeMenu) player.containerMenu).selectedTab());
        TestHost.run("close");
    }
}
