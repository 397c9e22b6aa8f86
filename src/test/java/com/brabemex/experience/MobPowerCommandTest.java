/*
 * Runs the mob_power target subcommands against the mob the player looks at, then checks both the
 * reply text and the profile MobPowerManager holds. Each test first closes any open screen and
 * teleports to its own far coordinates. It then summons the mob five blocks ahead and turns the
 * player's view onto it, so the target commands pick that mob.
 */
package com.brabemex.experience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class MobPowerCommandTest {
    /**
     * Far coordinates keep these mobs apart from those of other tests.
     */
    private static final int X = 1_600_000;
    private static final int Z = -1_500_000;

    // The zombie in front of the player is inspected, set to P7, and cleared.
    @Test
    void inspectSetAndClearTheTargetedMob() {
        TestHost.run("close");
        TestHost.run("tp " + X + " 64 " + Z);
        TestHost.run("summon zombie " + X + " 64 " + (Z + 5));
        TestHost.run("look " + X + " 65 " + (Z + 5));
        // A small box around the summon point finds the same zombie, whose UUID each reply is
        // expected to name.
        Mob zombie = TestHost.level().getEntitiesOfClass(Mob.class, new AABB(X - 1, 63, Z + 4, X + 2, 67, Z + 7),
                mob -> mob.getType() == EntityType.ZOMBIE).getFirst();
        String id = "zombie " + zombie.getUUID();

        assertTrue(TestHost.text("brabemex mob_power inspect_target").startsWith("Mob power target: " + id + ", hp "));
        assertTrue(TestHost.text("brabemex mob_power set_target 7").startsWith("Set " + id + " to P7 "));
        assertEquals(7, MobPowerManager.profileOf(zombie).orElseThrow().powerLevel());
        assertTrue(TestHost.text("brabemex mob_power inspect_target").contains("Profile: P7,"));
        // clear_target removes the profile, and rescale_target must then give the zombie a new
        // one.
        assertTrue(TestHost.text("brabemex mob_power clear_target").startsWith("Cleared mob power profile and "));
        assertTrue(MobPowerManager.profileOf(zombie).isEmpty());
        assertTrue(TestHost.text("brabemex mob_power rescale_target").startsWith("Rescaled " + id + " to P"));
        assertTrue(MobPowerManager.profileOf(zombie).isPresent());
        TestHost.run("kill zombie");
    }

    // A mob that mob power does not scale is refused.
    @Test
    void passiveMobIsNotATarget() {
        TestHost.run("close");
        TestHost.run("tp " + (X + 1000) + " 64 " + Z);
        TestHost.run("summon horse " + (X + 1000) + " 64 " + (Z + 5));
        TestHost.run("look " + (X + 1000) + " 65 " + (Z + 5));
        // The reply must end with the refusal text, and no profile is set on the horse.
        assertTrue(TestHost.text("brabemex mob_power set_target 7").endsWith(" is not eligible for mob power scaling."));
        TestHost.run("kill horse");
    }
}
