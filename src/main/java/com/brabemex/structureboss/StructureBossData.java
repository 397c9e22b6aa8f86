package com.brabemex.structureboss;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * World-saved structure boss records, with at most one record per structure key.
 */
public final class StructureBossData extends SavedData {
    public static final Codec<StructureBossData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StructureBossRecord.CODEC.listOf().fieldOf("records").forGetter(StructureBossData::records)
    ).apply(instance, StructureBossData::new));

    public static final SavedDataType<StructureBossData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("brabemex", "structure_bosses"),
            StructureBossData::new,
            CODEC
    );

    private final List<StructureBossRecord> records;

    public StructureBossData() {
        this(List.of());
    }

    private StructureBossData(List<StructureBossRecord> records) {
        // Mutable copy, because set modifies the list in place.
        this.records = new ArrayList<>(records);
    }

    public static StructureBossData get(MinecraftServer server) {
        // Always read from overworld storage, so records for every dimension share one saved file.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public List<StructureBossRecord> records() {
        // Returns a snapshot. Callers cannot change the stored list through it.
        return List.copyOf(records);
    }

    public Optional<StructureBossRecord> find(StructureBossProfile profile) {
        return find(profile.dimension(), profile.structureId(), profile.chunkPos());
    }

    public Optional<StructureBossRecord> find(ResourceKey<Level> dimension, Identifier structureId, ChunkPos chunkPos) {
        return records.stream().filter(record -> record.hasKey(dimension, structureId, chunkPos)).findFirst();
    }

    /**
     * An existing record is returned unchanged. A new one is ready to spawn and is stored at once.
     * pos is the position that asked; records are keyed by structure, so it is not stored.
     */
    public StructureBossRecord getOrCreate(ResourceKey<Level> dimension, Identifier structureId, ChunkPos chunkPos,
                                           BoundingBox bounds, BlockPos pos) {
        Optional<StructureBossRecord> existing = find(dimension, structureId, chunkPos);
        if (existing.isPresent()) {
            return existing.get();
        }
        StructureBossRecord created = StructureBossRecord.ready(dimension, structureId, chunkPos, bounds);
        set(created);
        return created;
    }

    /**
     * Replaces any record with the same key, then sorts by key, so the saved order is stable.
     */
    public void set(StructureBossRecord record) {
        records.removeIf(existing -> existing.hasSameKey(record));
        records.add(record);
        records.sort(Comparator.comparing(StructureBossRecord::keySummary));
        setDirty();
    }

    /**
     * Records of the dimension whose bounds come within radius blocks of pos horizontally,
     * nearest first. A position inside the bounds has distance 0.
     */
    public List<StructureBossRecord> recordsNear(ResourceKey<Level> dimension, BlockPos pos, int radius) {
        long radiusSqr = (long) radius * radius;
        return records.stream()
                .filter(record -> record.dimension().equals(dimension))
                .filter(record -> horizontalDistanceSqr(record.bounds(), pos) <= radiusSqr)
                .sorted(Comparator.comparingLong((StructureBossRecord record) -> horizontalDistanceSqr(record.bounds(), pos))
                        .thenComparing(StructureBossRecord::keySummary))
                .toList();
    }

    private static long horizontalDistanceSqr(BoundingBox bounds, BlockPos pos) {
        long dx = Math.max(0, Math.max(bounds.minX() - pos.getX(), pos.getX() - bounds.maxX()));
        long dz = Math.max(0, Math.max(bounds.minZ() - pos.getZ(), pos.getZ() - bounds.maxZ()));
        return dx * dx + dz * dz;
    }
}
