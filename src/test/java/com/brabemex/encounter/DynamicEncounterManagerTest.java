/*
 * Follows one ambient encounter through its life, using the saved encounter data. After every
 * record is cleared, it ticks in steps of 200 ticks, up to 30 times (6000 ticks), until a record
 * owned by the player and not bound to a task appears. That record must be spawned, target a point
 * 90 to 170 blocks away, and list only live, tagged members. Killing one member must drop its id
 * from the record. Moving the expiry to the current game time must remove the record and kill its
 * members within 40 ticks.
 */
package com.brabemex.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class DynamicEncounterManagerTest {
    @Test
    void ambientEncounterSpawnsAroundThePlayerLosesItsKilledMembersAndIsRemovedOnceItsLifetimeEnds() {
        ServerPlayer player = TestHost.player();
        ServerLevel level = TestHost.level();
        DynamicEncounterData data = DynamicEncounterData.get(TestHost.server());
        TestHost.run("tp 47000 64 47000");
        TestHost.run("gamemode survival");
        // Starting with no records means any matching record found below was created during this
        // test.
        data.records().forEach(record -> data.remove(record.encounterId()));

        Optional<DynamicEncounterRecord> ambient = Optional.empty();
        for (int scan = 0; scan < 30 && ambient.isEmpty(); scan++) {
            TestHost.run("tick 200");
            // Only records owned by this player and not task-bound count, so task encounters
            // cannot satisfy the search.
            ambient = data.records().stream().filter(r -> r.ownerId().equals(Optional.of(player.getUUID())) && !r.taskBound()).findFirst();
        }
        DynamicEncounterRecord record = ambient.orElseThrow();
        assertTrue(record.spawned());
        // distSqr returns the squared distance, so its square root is what is checked against the
        // 90 to 170 band.
        double distance = Math.sqrt(player.blockPosition().distSqr(record.targetPos()));
        assertTrue(distance >= 90 && distance <= 170, "target " + distance + " blocks away");
        List<Entity> members = record.entityIds().stream().map(level::getEntity).toList();
        assertFalse(members.isEmpty());
        members.forEach(entity -> assertTrue(entity != null && entity.isAlive() && entity.entityTags().contains(DynamicEncounterManager.TAG_ENCOUNTER_ENTITY)));

        LivingEntity first = (LivingEntity) members.getFirst();
        // The damage of 1e6 is far above a normal mob's health, so this single hit kills the
        // member.
        first.hurtServer(level, player.damageSources().playerAttack(player), 1.0e6F);
        // The record is fetched again, because the copy held before the kill does not reflect the
        // removed member.
        record = data.find(record.encounterId()).orElseThrow();
        assertFalse(record.entityIds().contains(first.getUUID()));
        assertEquals(members.size() - 1, record.entityIds().size());

        // Setting expiresAt to the current game time makes the record due at once, without waiting
        // out its lifetime.
        data.set(record.withExpiresAt(level.getGameTime()));
        TestHost.run("tick 40");
        assertTrue(data.find(record.encounterId()).isEmpty());
        members.forEach(entity -> assertFalse(entity.isAlive()));
        // Any member entity still loaded for the remaining records is discarded, and those records
        // are then removed, so no encounter is left behind.
        data.records().forEach(r -> r.entityIds().stream().map(level::getEntity).filter(e -> e != null).forEach(Entity::discard));
        data.records().forEach(r -> data.remove(r.encounterId()));
    }
}
