/*
 * Holds one structure's boss state as an immutable value, with the codecs that save it. Each
 * change goes through a with* method that builds a new record through the canonical constructor,
 * so the same normalisation applies to every instance and the caller must store the returned
 * record. The dimension, structure id and chunk form the key that hasKey, hasSameKey, keySummary
 * and profile expose, while isWarded and isRespawnDue answer spawning questions from the rest of
 * the state.
 */
package com.brabemex.structureboss;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * One structure's boss state. A record is keyed by dimension, structure id and the chunk of the
 * structure start, so each placed structure has at most one.
 */
public record StructureBossRecord(ResourceKey<Level> dimension,
                                  Identifier structureId,
                                  ChunkPos chunkPos,
                                  BoundingBox bounds,
                                  Optional<UUID> activeBossId,
                                  List<BlockPos> wardPositions,
                                  long nextRespawnGameTime,
                                  Optional<BlockPos> lastSpawnPos) {
    /**
     * Package-private so StructureBossProfile saves its chunk in the same x and z shape as the
     * record does.
     */
    static final Codec<ChunkPos> CHUNK_POS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(ChunkPos::x),
            Codec.INT.fieldOf("z").forGetter(ChunkPos::z)
    ).apply(instance, ChunkPos::new));

    /**
     * Inclusive corners, as BoundingBox keeps them.
     */
    private static final Codec<BoundingBox> BOUNDS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("min").forGetter(box -> new BlockPos(box.minX(), box.minY(), box.minZ())),
            BlockPos.CODEC.fieldOf("max").forGetter(box -> new BlockPos(box.maxX(), box.maxY(), box.maxZ()))
    ).apply(instance, (min, max) -> new BoundingBox(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ())));

    /**
     * Absent optional fields decode to a record that is ready to spawn: no active boss, no wards,
     * respawn time 0 and no last spawn position.
     */
    public static final Codec<StructureBossRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(StructureBossRecord::dimension),
            Identifier.CODEC.fieldOf("structure_id").forGetter(StructureBossRecord::structureId),
            CHUNK_POS_CODEC.fieldOf("chunk").forGetter(StructureBossRecord::chunkPos),
            BOUNDS_CODEC.fieldOf("bounds").forGetter(StructureBossRecord::bounds),
            UUIDUtil.STRING_CODEC.optionalFieldOf("active_boss_id").forGetter(StructureBossRecord::activeBossId),
            BlockPos.CODEC.listOf().optionalFieldOf("ward_positions", List.of()).forGetter(StructureBossRecord::wardPositions),
            Codec.LONG.optionalFieldOf("next_respawn_game_time", 0L).forGetter(StructureBossRecord::nextRespawnGameTime),
            BlockPos.CODEC.optionalFieldOf("last_spawn_pos").forGetter(StructureBossRecord::lastSpawnPos)
    ).apply(instance, StructureBossRecord::new));

    /**
     * Normalises every instance, including decoded ones and those built by the with* helpers.
     */
    public StructureBossRecord {
        // A null id becomes empty, so the getter never returns null even for records built
        // directly rather than decoded.
        activeBossId = activeBossId == null ? Optional.empty() : activeBossId;
        // Drops duplicates and keeps first-seen order, with immutable positions.
        wardPositions = immutableDistinct(wardPositions);
        // Copying to an immutable position means a mutable BlockPos passed in cannot change the
        // stored spawn position later.
        lastSpawnPos = lastSpawnPos == null ? Optional.empty() : lastSpawnPos.map(BlockPos::immutable);
    }

    /**
     * A new record for a structure that has never had a boss: it can spawn at once.
     */
    static StructureBossRecord ready(ResourceKey<Level> dimension, Identifier structureId, ChunkPos chunkPos, BoundingBox bounds) {
        // A respawn time of 0 makes isRespawnDue true for any game time of 0 or more, so the boss
        // may spawn at once.
        return new StructureBossRecord(dimension, structureId, chunkPos, bounds, Optional.empty(), List.of(), 0L, Optional.empty());
    }

    boolean hasKey(ResourceKey<Level> otherDimension, Identifier otherStructureId, ChunkPos otherChunkPos) {
        // Only the three key fields are compared; bounds, wards, the active boss and the timers
        // are ignored, so records with different state but the same key count as the same record.
        return dimension.equals(otherDimension) && structureId.equals(otherStructureId) && chunkPos.equals(otherChunkPos);
    }

    boolean hasSameKey(StructureBossRecord other) {
        return hasKey(other.dimension(), other.structureId(), other.chunkPos());
    }

    public boolean isWarded() {
        return !wardPositions.isEmpty();
    }

    public boolean isRespawnDue(long gameTime) {
        // The check is inclusive: with nextRespawnGameTime 1200, game time 1200 is due and 1199 is
        // not.
        return gameTime >= nextRespawnGameTime;
    }

    /**
     * For example "minecraft:overworld minecraft:desert_pyramid chunk 12,-4".
     */
    public String keySummary() {
        // StructureBossData sorts records by this string, so the order is textual: "chunk 12,-4"
        // sorts before "chunk 3,0" because '1' comes before '3'.
        return dimension.identifier() + " " + structureId + " chunk " + chunkPos.x() + "," + chunkPos.z();
    }

    public StructureBossProfile profile() {
        return new StructureBossProfile(dimension, structureId, chunkPos);
    }

    /**
     * A position already listed is not added twice.
     */
    public StructureBossRecord withWard(BlockPos pos) {
        // A mutable copy is needed because the stored list is immutable; duplicates are removed
        // afterwards by the constructor, not here.
        ArrayList<BlockPos> wards = new ArrayList<>(wardPositions);
        wards.add(pos);
        return withWardPositions(wards);
    }

    public StructureBossRecord withWardPositions(List<BlockPos> positions) {
        return new StructureBossRecord(dimension, structureId, chunkPos, bounds, activeBossId, positions, nextRespawnGameTime,
                lastSpawnPos);
    }

    public StructureBossRecord withActiveBoss(UUID bossId) {
        return new StructureBossRecord(dimension, structureId, chunkPos, bounds, Optional.of(bossId), wardPositions,
                nextRespawnGameTime, lastSpawnPos);
    }

    public StructureBossRecord withLastSpawnPos(BlockPos pos) {
        return new StructureBossRecord(dimension, structureId, chunkPos, bounds, activeBossId, wardPositions, nextRespawnGameTime,
                Optional.of(pos));
    }

    /**
     * Only the boss id is cleared; the respawn time is kept, so a caller that wants a delay sets
     * it separately with withNextRespawn.
     */
    public StructureBossRecord withoutActiveBoss() {
        return new StructureBossRecord(dimension, structureId, chunkPos, bounds, Optional.empty(), wardPositions,
                nextRespawnGameTime, lastSpawnPos);
    }

    /**
     * Takes an absolute game time, not a delay, and compares it against it in isRespawnDue.
     */
    public StructureBossRecord withNextRespawn(long gameTime) {
        return new StructureBossRecord(dimension, structureId, chunkPos, bounds, activeBossId, wardPositions, gameTime,
                lastSpawnPos);
    }

    private static List<BlockPos> immutableDistinct(List<BlockPos> positions) {
        // Null and empty input both give the shared empty list.
        if (positions == null || positions.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<BlockPos> distinct = new LinkedHashSet<>();
        for (BlockPos pos : positions) {
            // Null entries are skipped rather than rejected.
            if (pos != null) {
                distinct.add(pos.immutable());
            }
        }
        // Keeps first-seen order from the LinkedHashSet, so [A, B, A] becomes [A, B], and the
        // result is immutable.
        return List.copyOf(distinct);
    }
}
