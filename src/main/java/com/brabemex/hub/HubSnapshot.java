/*
 * Holds a saved copy of a hub's blocks as positions relative to a center, plus a format version,
 * capture game time, plan hash and optional build-run id, all serialized through one codec.
 * toRelative and toAbsolute convert between world positions and stored positions and are inverses,
 * so a round trip through both returns the original position.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

public record HubSnapshot(int version, List<HubSnapshotEntry> entries, long capturedGameTime, int snapshotPlanHash,
                          Optional<UUID> snapshotBuildRunId) {
    public static final int CURRENT_VERSION = 2;
    /**
     * On decode every field except entries is optional: a missing version reads as
     * CURRENT_VERSION, missing time and plan hash as 0, and a missing run id as empty.
     */
    public static final Codec<HubSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("version", CURRENT_VERSION).forGetter(HubSnapshot::version),
            HubSnapshotEntry.CODEC.listOf().fieldOf("entries").forGetter(HubSnapshot::entries),
            Codec.LONG.optionalFieldOf("capturedGameTime", 0L).forGetter(HubSnapshot::capturedGameTime),
            Codec.INT.optionalFieldOf("snapshotPlanHash", 0).forGetter(HubSnapshot::snapshotPlanHash),
            UUIDUtil.STRING_CODEC.optionalFieldOf("snapshotBuildRunId").forGetter(HubSnapshot::snapshotBuildRunId)
    ).apply(instance, HubSnapshot::new));

    public HubSnapshot {
        // Copies entries into an unmodifiable list, so later edits to the caller's list cannot
        // change the snapshot; List.copyOf throws on a null list or null element.
        entries = List.copyOf(entries);
        snapshotBuildRunId = snapshotBuildRunId == null ? Optional.empty() : snapshotBuildRunId;
    }

    /**
     * Three-argument form for callers without a plan: plan hash 0 and no run id.
     */
    public HubSnapshot(int version, List<HubSnapshotEntry> entries, long capturedGameTime) {
        this(version, entries, capturedGameTime, 0, Optional.empty());
    }

    public int blockCount() {
        return entries.size();
    }

    /**
     * Example: center (100,64,-20) and absolute (103,60,-25) give relative (3,-4,-5).
     */
    public static BlockPos toRelative(BlockPos center, BlockPos absolutePos) {
        return new BlockPos(absolutePos.getX() - center.getX(), absolutePos.getY() - center.getY(), absolutePos.getZ() - center.getZ());
    }

    public static BlockPos toAbsolute(BlockPos center, BlockPos relativePos) {
        return center.offset(relativePos);
    }
}
