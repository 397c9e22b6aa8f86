/*
 * Immutable description of one dynamic encounter, serialized through CODEC inside the saved
 * encounter list. The compact constructor normalizes every instance, whether decoded or built by
 * the with-methods. Each with-method returns a copy with one aspect changed. Fields other than id,
 * type, dimension and position are optional in saved data and fall back to empty, 0 or false.
 */
package com.brabemex.encounter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DynamicEncounterRecord(String encounterId,
                                     DynamicEncounterType type,
                                     ResourceKey<Level> dimension,
                                     BlockPos targetPos,
                                     Optional<UUID> ownerId,
                                     List<UUID> entityIds,
                                     long expiresAt,
                                     boolean spawned,
                                     int targetCount,
                                     boolean taskBound) {
    public static final Codec<DynamicEncounterRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("encounter_id").forGetter(DynamicEncounterRecord::encounterId),
            DynamicEncounterType.CODEC.fieldOf("type").forGetter(DynamicEncounterRecord::type),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(DynamicEncounterRecord::dimension),
            BlockPos.CODEC.fieldOf("target_pos").forGetter(DynamicEncounterRecord::targetPos),
            UUIDUtil.STRING_CODEC.optionalFieldOf("owner_id").forGetter(DynamicEncounterRecord::ownerId),
            UUIDUtil.STRING_CODEC.listOf().optionalFieldOf("entity_ids", List.of()).forGetter(DynamicEncounterRecord::entityIds),
            Codec.LONG.optionalFieldOf("expires_at", 0L).forGetter(DynamicEncounterRecord::expiresAt),
            Codec.BOOL.optionalFieldOf("spawned", false).forGetter(DynamicEncounterRecord::spawned),
            Codec.INT.optionalFieldOf("target_count", 0).forGetter(DynamicEncounterRecord::targetCount),
            Codec.BOOL.optionalFieldOf("task_bound", false).forGetter(DynamicEncounterRecord::taskBound)
    ).apply(instance, DynamicEncounterRecord::new));

    /**
     * Runs for every construction, so copies from the with-methods are clamped too. A negative
     * expiry such as -5 becomes 0, and so does a negative target count.
     */
    public DynamicEncounterRecord {
        // Stores an immutable position so later changes to a mutable BlockPos passed in cannot
        // alter the record.
        targetPos = targetPos.immutable();
        ownerId = ownerId == null ? Optional.empty() : ownerId;
        entityIds = immutableDistinct(entityIds);
        expiresAt = Math.max(0L, expiresAt);
        targetCount = Math.max(0, targetCount);
    }

    public DynamicEncounterRecord withEntities(List<UUID> ids) {
        return new DynamicEncounterRecord(encounterId, type, dimension, targetPos, ownerId, ids, expiresAt, spawned,
                targetCount, taskBound);
    }

    public DynamicEncounterRecord withSpawned(List<UUID> ids) {
        // Sets spawned to true while replacing the entity ids. This method never sets spawned back
        // to false.
        return new DynamicEncounterRecord(encounterId, type, dimension, targetPos, ownerId, ids, expiresAt, true, targetCount,
                taskBound);
    }

    public DynamicEncounterRecord withExpiresAt(long gameTime) {
        return new DynamicEncounterRecord(encounterId, type, dimension, targetPos, ownerId, entityIds, gameTime, spawned,
                targetCount, taskBound);
    }

    /**
     * Drops nulls and repeats while keeping first-seen order, so [a, null, b, a] becomes [a, b].
     * Null or empty input gives List.of().
     */
    private static List<UUID> immutableDistinct(List<UUID> ids) {
        if (ids == null || ids.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<UUID> distinct = new LinkedHashSet<>();
        for (UUID id : ids) {
            if (id != null) {
                distinct.add(id);
            }
        }
        return List.copyOf(new ArrayList<>(distinct));
    }
}
