/*
 * Sends combat action payloads straight to the server for a player holding a diamond sword, and
 * checks their effects on summoned zombies and on the player. Crescent cleave must wound both
 * zombies ahead, then change nothing when sent again one tick later. A dash with input 0, -1 must
 * move the player more than a block toward negative z. Rush strike must close a 6 block gap to
 * under 3 and wound the target. A plain attack must still wound with equipment progression turned
 * off in config. Each test uses its own coordinates and discards its zombies.
 */
package com.brabemex.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.network.CombatActionPayload;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class CombatManagerTest {
    @Test
    void cleavePayloadHitsEveryMobInTheConeThenCoolsDownAndDashMovesThePlayer() {
        ServerPlayer player = TestHost.freshAt(46000, 46000);
        TestHost.run("give diamond_sword");
        // Yaw 0 faces positive z, which puts both zombies, at z + 2 and at x + 1, z + 2, inside
        // the cone ahead.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        TestHost.run("summon zombie 46000 64 46002");
        TestHost.run("summon zombie 46001 64 46002");
        List<LivingEntity> zombies = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(6.0), e -> e.getType() == EntityType.ZOMBIE)
                .stream().map(e -> (LivingEntity) e).toList();
        // Exactly two zombies must be found, so the cleave check below covers both cone positions.
        assertEquals(2, zombies.size());
        // The full configured cooldown is ticked first, so the first cleave is not blocked.
        TestHost.run("tick " + BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_COOLDOWN_TICKS.get());

        NetworkRegistry.sendToServer(player, new CombatActionPayload(CombatAction.CRESCENT_CLEAVE));
        // Health after the first cleave is saved, so the unchanged list after the second cast
        // shows the cooldown refused it.
        List<Float> afterCleave = zombies.stream().map(LivingEntity::getHealth).toList();
        zombies.forEach(z -> assertTrue(z.getHealth() < z.getMaxHealth(), z.getHealth() + " of " + z.getMaxHealth()));
        TestHost.run("tick 1");
        NetworkRegistry.sendToServer(player, new CombatActionPayload(CombatAction.CRESCENT_CLEAVE));
        assertEquals(afterCleave, zombies.stream().map(LivingEntity::getHealth).toList());

        double z = player.getZ();
        // The two floats are the movement input. With 0 and -1 the player must end more than one
        // block toward negative z, away from the facing direction.
        NetworkRegistry.sendToServer(player, new CombatActionPayload(CombatAction.DASH, 0.0F, -1.0F));
        assertTrue(player.getZ() < z - 1.0, "dash from " + z + " to " + player.getZ());
        zombies.forEach(Entity::discard);
    }

    @Test
    void rushStrikePayloadClosesInOnTheMobAheadAndHitsIt() {
        ServerPlayer player = TestHost.freshAt(46100, 46100);
        TestHost.run("give diamond_sword");
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        // The zombie starts 6 blocks ahead, so ending under 3 blocks away shows that the rush
        // moved the player.
        TestHost.run("summon zombie 46100 64 46106");
        LivingEntity zombie = (LivingEntity) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0),
                e -> e.getType() == EntityType.ZOMBIE).getFirst();
        TestHost.run("tick " + BrabeMexConfig.COMBAT_RUSH_STRIKE_COOLDOWN_TICKS.get());

        NetworkRegistry.sendToServer(player, new CombatActionPayload(CombatAction.RUSH_STRIKE));
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertTrue(player.distanceTo(zombie) < 3.0, "still " + player.distanceTo(zombie) + " away");
        zombie.discard();
        // Clearing the inventory keeps the sword out of later tests that share this player.
        player.getInventory().clearContent();
    }

    @Test
    void swordHitStillLandsWithEquipmentProgressionOff() {
        ServerPlayer player = TestHost.freshAt(46200, 46200);
        // The override is reset to the empty string in finally, so a failed assertion does not
        // leave progression off for other tests.
        TestHost.config("equipmentProgressionEnabled = false");
        try {
            TestHost.run("give diamond_sword");
            TestHost.run("summon zombie 46200 64 46202");
            LivingEntity zombie = (LivingEntity) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(4.0),
                    e -> e.getType() == EntityType.ZOMBIE).getFirst();
            TestHost.run("attack zombie");
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            zombie.discard();
        } finally {
            TestHost.config("");
            player.getInventory().clearContent();
        }
    }
}
