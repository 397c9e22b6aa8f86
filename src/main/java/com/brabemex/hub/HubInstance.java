/*
 * Stores one hub as an immutable record: its dimension, center, radius, creation time, an optional
 * snapshot with a restore cursor, NPC anchors, an optional layout plan, generated block records,
 * an optional build-run id and a source. CODEC reads and writes it. Every constructor, decoding
 * and each with-method go through the compact constructor, which replaces nulls and picks how
 * anchors are filled from the source and plan. Changes return a new instance, so callers must keep
 * the returned copy.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcLayouts;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record HubInstance(UUID hubId,
        ResourceKey<Level> dimension,
        BlockPos center,
        int radius,
        long createdGameTime,
        Optional<HubSnapshot> snapshot,
        int restoreCursor,
        List<HubNpcAnchor> npcAnchors,
        Optional<HubLayoutPlan> layoutPlan,
        List<GeneratedBlockRecord> generatedBlocks,
        Optional<UUID> currentBuildRunId,
        HubSource source) {
    /**
     * Absent optional keys decode as restoreCursor 0, empty anchor and block lists, and source
     * LEGACY, so an entry with neither "source" nor "layoutPlan" gets default anchors merged in by
     * the compact constructor.
     */
    public static final Codec<HubInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.STRING_CODEC.fieldOf("hubId").forGetter(HubInstance::hubId),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(HubInstance::dimension),
            BlockPos.CODEC.fieldOf("center").forGetter(HubInstance::center),
            Codec.INT.fieldOf("radius").forGetter(HubInstance::radius),
            Codec.LONG.fieldOf("createdGameTime").forGetter(HubInstance::createdGameTime),
            HubSnapshot.CODEC.optionalFieldOf("snapshot").forGetter(HubInstance::snapshot),
            Codec.INT.optionalFieldOf("restoreCursor", 0).forGetter(HubInstance::restoreCursor),
            HubNpcAnchor.CODEC.listOf().optionalFieldOf("npcAnchors", List.of()).forGetter(HubInstance::npcAnchors),
            HubLayoutPlan.CODEC.optionalFieldOf("layoutPlan").forGetter(HubInstance::layoutPlan),
            GeneratedBlockRecord.CODEC.listOf().optionalFieldOf("generatedBlocks", List.of()).forGetter(HubInstance::generatedBlocks),
            UUIDUtil.STRING_CODEC.optionalFieldOf("currentBuildRunId").forGetter(HubInstance::currentBuildRunId),
            HubSource.CODEC.optionalFieldOf("source", HubSource.LEGACY).forGetter(HubInstance::source)
    ).apply(instance, HubInstance::new));

    /**
     * Builds a LEGACY hub with no snapshot or plan; the default anchors for the radius are passed
     * in and survive the merge unchanged.
     */
    public HubInstance(UUID hubId, ResourceKey<Level> dimension, BlockPos center, int radius, long createdGameTime) {
        this(hubId, dimension, center, radius, createdGameTime, Optional.empty(), 0, HubNpcLayouts.defaultAnchors(radius), Optional.empty(), List.of(), Optional.empty(), HubSource.LEGACY);
    }

    /**
     * Anchors are offsets from the plan's stableCenter, but the center and radius arguments are
     * kept as given, unlike withLayoutPlan.
     */
    public HubInstance(UUID hubId, ResourceKey<Level> dimension, BlockPos center, int radius, long createdGameTime, HubLayoutPlan layoutPlan) {
        this(hubId, dimension, center, radius, createdGameTime, Optional.empty(), 0, anchorsFromPlan(layoutPlan), Optional.of(layoutPlan), List.of(), Optional.empty(), HubSource.RUNTIME_CONVERSION);
    }

    /**
     * A WORLDGEN source keeps the given anchors exactly; any other source has no plan here, so
     * missing roles get default anchors.
     */
    public HubInstance(UUID hubId, ResourceKey<Level> dimension, BlockPos center, int radius, long createdGameTime, List<HubNpcAnchor> npcAnchors, HubSource source) {
        this(hubId, dimension, center, radius, createdGameTime, Optional.empty(), 0, npcAnchors, Optional.empty(), List.of(), Optional.empty(), source);
    }

    public HubInstance {
        center = center.immutable();
        snapshot = snapshot == null ? Optional.empty() : snapshot;
        // A negative cursor such as -3 becomes 0.
        restoreCursor = Math.max(0, restoreCursor);
        layoutPlan = layoutPlan == null ? Optional.empty() : layoutPlan;
        // layoutPlan and source must be normalized before the anchor choice below reads them; a
        // null layoutPlan would throw on isPresent().
        source = source == null ? HubSource.LEGACY : source;
        // Hubs without a layout plan (other than worldgen ones) get default anchors for missing roles; existing anchors are kept.
        npcAnchors = layoutPlan.isPresent() || source == HubSource.WORLDGEN
                ? normalizeProvidedAnchors(npcAnchors)
                : mergeMissingRoleAnchors(npcAnchors, radius);
        // Copying into an unmodifiable list keeps later changes to the caller's list out of the
        // record.
        generatedBlocks = generatedBlocks == null ? List.of() : List.copyOf(generatedBlocks);
        currentBuildRunId = currentBuildRunId == null ? Optional.empty() : currentBuildRunId;
    }

    public HubBounds bounds() {
        return new HubBounds(center, radius);
    }

    /**
     * Both dimension and bounds must match, so the same position in another dimension is outside.
     */
    public boolean contains(ResourceKey<Level> levelKey, BlockPos pos) {
        return dimension.equals(levelKey) && bounds().contains(pos);
    }

    /**
     * Uses horizontal distance only and ignores dimension.
     */
    public double distanceSquaredTo(BlockPos pos) {
        return bounds().horizontalDistanceSquared(pos);
    }

    public boolean hasSnapshot() {
        return snapshot.isPresent();
    }

    public int snapshotBlockCount() {
        return snapshot.map(HubSnapshot::blockCount).orElse(0);
    }

    /**
     * A new snapshot resets restoreCursor to 0 so the cursor starts over for that snapshot.
     */
    public HubInstance withSnapshot(HubSnapshot newSnapshot) {
        return new HubInstance(hubId, dimension, center, radius, createdGameTime, Optional.of(newSnapshot), 0, npcAnchors, layoutPlan, generatedBlocks, currentBuildRunId, source);
    }

    public HubInstance withoutSnapshot() {
        return new HubInstance(hubId, dimension, center, radius, createdGameTime, Optional.empty(), 0, npcAnchors, layoutPlan, generatedBlocks, currentBuildRunId, source);
    }

    /**
     * Radius is clamped to at least 1, e.g. 0 becomes 1. Existing anchors are kept as they are and
     * are not rescaled to the new radius.
     */
    public HubInstance withRadius(int newRadius) {
        return new HubInstance(hubId, dimension, center, Math.max(1, newRadius), createdGameTime, snapshot, restoreCursor, npcAnchors, layoutPlan, generatedBlocks, currentBuildRunId, source);
    }

    public HubInstance withRestoreCursor(int newRestoreCursor) {
        return new HubInstance(hubId, dimension, center, radius, createdGameTime, snapshot, newRestoreCursor, npcAnchors, layoutPlan, generatedBlocks, currentBuildRunId, source);
    }

    /**
     * Each anchor whose role matches is replaced. If no anchor has that role, newAnchor is dropped
     * rather than added.
     */
    public HubInstance withNpcAnchor(HubNpcAnchor newAnchor) {
        return new HubInstance(hubId, dimension, center, radius, createdGameTime, snapshot, restoreCursor,
                npcAnchors.stream().map(anchor -> anchor.role() == newAnchor.role() ? newAnchor : anchor).toList(),
                layoutPlan, generatedBlocks, currentBuildRunId, source);
    }

    public HubInstance withNpcAnchors(List<HubNpcAnchor> newAnchors) {
        return new HubInstance(hubId, dimension, center, radius, createdGameTime, snapshot, restoreCursor, newAnchors, layoutPlan, generatedBlocks, currentBuildRunId, source);
    }

    public boolean hasLayoutPlan() {
        return layoutPlan.isPresent();
    }

    /**
     * Moves the center to the plan's stableCenter and the radius to the plan's bounds radius, then
     * rebuilds anchors as offsets. For example, an anchor at (105,64,98) with stable center
     * (100,64,100) becomes (5,0,-2). Source becomes RUNTIME_CONVERSION while the snapshot and
     * cursor are kept.
     */
    public HubInstance withLayoutPlan(HubLayoutPlan newPlan) {
        List<HubNpcAnchor> anchors = newPlan.npcAnchors().entrySet().stream()
                .map(entry -> new HubNpcAnchor(entry.getKey(), entry.getValue().subtract(newPlan.stableCenter()), Optional.empty()))
                .toList();
        return new HubInstance(hubId, dimension, newPlan.stableCenter(), newPlan.bounds().radius(), createdGameTime,
                snapshot, restoreCursor, anchors, Optional.of(newPlan), generatedBlocks, currentBuildRunId, HubSource.RUNTIME_CONVERSION);
    }

    public HubInstance withGeneratedBlocks(List<GeneratedBlockRecord> records) {
        return new HubInstance(hubId, dimension, center, radius, createdGameTime, snapshot, restoreCursor, npcAnchors, layoutPlan, records, currentBuildRunId, source);
    }

    public HubInstance withCurrentBuildRunId(UUID buildRunId) {
        return new HubInstance(hubId, dimension, center, radius, createdGameTime, snapshot, restoreCursor, npcAnchors, layoutPlan, generatedBlocks, Optional.of(buildRunId), source);
    }

    /**
     * Scans the list linearly and returns the first record at pos if several share it.
     */
    public Optional<GeneratedBlockRecord> generatedBlockAt(BlockPos pos) {
        return generatedBlocks.stream().filter(record -> record.pos().equals(pos)).findFirst();
    }

    /**
     * A null or empty list yields the defaults for the radius. Otherwise every existing anchor is
     * kept in order, duplicates included, and a default is appended only for each role still
     * absent. For example, existing {A} with defaults {A,B} gives {existing A, default B}.
     */
    private static List<HubNpcAnchor> mergeMissingRoleAnchors(List<HubNpcAnchor> existingAnchors, int radius) {
        List<HubNpcAnchor> defaults = HubNpcLayouts.defaultAnchors(radius);
        if (existingAnchors == null || existingAnchors.isEmpty()) {
            return defaults;
        }

        ArrayList<HubNpcAnchor> merged = new ArrayList<>(existingAnchors);
        for (HubNpcAnchor defaultAnchor : defaults) {
            boolean present = merged.stream().anyMatch(anchor -> anchor.role() == defaultAnchor.role());
            if (!present) {
                merged.add(defaultAnchor);
            }
        }
        return List.copyOf(merged);
    }

    /**
     * Null becomes an empty list and no defaults are added, so a hub with a plan or a WORLDGEN
     * source can end up with no anchors.
     */
    private static List<HubNpcAnchor> normalizeProvidedAnchors(List<HubNpcAnchor> existingAnchors) {
        return existingAnchors == null ? List.of() : List.copyOf(existingAnchors);
    }

    /**
     * Same conversion as withLayoutPlan: each planned position minus stableCenter, with an empty
     * third field. The order follows the map's iteration order.
     */
    private static List<HubNpcAnchor> anchorsFromPlan(HubLayoutPlan plan) {
        return plan.npcAnchors().entrySet().stream()
                .map(entry -> new HubNpcAnchor(entry.getKey(), entry.getValue().subtract(plan.stableCenter()), Optional.empty()))
                .toList();
    }
}
