/*
 * Checks that hostile mobs are kept out of a hub and cannot hurt a player inside it. Mobs are
 * summoned or created next to the hub and then ticked or damaged directly, with the outcome read
 * from their position, target, or the player's health. The nearest helper finds the summoned
 * zombie by type and distance from the player.
 */
package com.brabemex.protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.hub.HubInstance;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HostileMobHubExclusionEventsTest {
    private static final int X = 2_200_000;
    private static final int Z = 2_000_000;

    // A hostile mob spawned inside a hub is placed outside it, one that wanders in is moved
    // out by the periodic scan, its attacks on a player inside are cancelled, and a golem is calmed.
    @Test
    void hostileMobsAreKeptOutAndGolemsCalmed() {
        ServerPlayer player = TestHost.player();
        HubInstance hub = TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();

        TestHost.run("summon zombie " + (X + 3) + " 64 " + (Z + 1));
        // The cast assumes the nearest live zombie is the one just summoned.
        Monster zombie = (Monster) nearest(level, EntityType.ZOMBIE);
        assertFalse(hub.contains(level.dimension(), zombie.blockPosition()), zombie.blockPosition().toShortString());
        // Summoned at X+3, inside the hub, the zombie ends up at x = X+28, outside it on the +x
        // side.
        assertEquals(X + 28, zombie.blockPosition().getX());

        // Teleported back into the hub with the player as its target; after 10 ticks it must be
        // outside again with its target cleared.
        zombie.teleportTo(X - 5.5D, 64.0D, Z + 0.5D);
        zombie.setTarget(player);
        TestHost.run("tick 10");
        assertFalse(hub.contains(level.dimension(), zombie.blockPosition()), zombie.blockPosition().toShortString());
        assertNull(zombie.getTarget());

        float health = player.getHealth();
        // The warden is created but never added to the level; it only serves as the source of a
        // sonic boom at X+40.5, outside the hub.
        Monster warden = EntityType.WARDEN.create(level, EntitySpawnReason.COMMAND);
        warden.snapTo(new Vec3(X + 40.5D, 64.0D, Z + 0.5D));
        assertFalse(player.hurtServer(level, level.damageSources().sonicBoom(warden), 4.0F));
        assertEquals(health, player.getHealth());

        // Unlike the warden, the golem is added to the level inside the hub, so the ticks reach it
        // and clear its target.
        IronGolem golem = EntityType.IRON_GOLEM.create(level, EntitySpawnReason.COMMAND);
        golem.snapTo(new Vec3(X + 2.5D, 64.0D, Z + 2.5D));
        assertTrue(level.addFreshEntity(golem));
        golem.setTarget(player);
        TestHost.run("tick 10");
        assertNull(golem.getTarget());
        // Both entities are discarded so they do not stay in the level once the test ends.
        zombie.discard();
        golem.discard();
    }

    /**
     * Picks the live entity of the type within 64 blocks of the player's box that is closest by
     * squared distance; orElseThrow fails when there is none.
     */
    private static Entity nearest(ServerLevel level, EntityType<?> type) {
        ServerPlayer player = TestHost.player();
        return level.getEntities(null, player.getBoundingBox().inflate(64.0D), e -> e.getType() == type && e.isAlive()).stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElseThrow();
    }
}
