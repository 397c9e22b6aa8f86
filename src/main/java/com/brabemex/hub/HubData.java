/*
 * Keeps the server's list of hubs as saved world data, written and read through CODEC under the
 * single field "hubs". Creation methods append a new HubInstance. Every per-hub update goes
 * through replaceHub, which finds the first hub with the given id, writes the instance returned by
 * the updater back at the same index, and calls setDirty so the change is saved. Lookups stream
 * the list in insertion order, so when hubs overlap or ids repeat, the earliest one added wins.
 * Callers get copies or single instances, never the backing list.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.npc.HubNpcAnchor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent registry of all server-managed hubs, serialized through
 * {@link #CODEC}.
 */
public class HubData extends SavedData {

    /**
     * Decoding goes through the private list constructor, so a loaded registry holds exactly the
     * saved hubs in their saved order.
     */
    public static final Codec<HubData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            HubInstance.CODEC.listOf().fieldOf("hubs").forGetter(HubData::hubs)
    ).apply(instance, HubData::new));

    /**
     * The no-argument constructor supplies an empty registry when no saved data exists yet; CODEC
     * handles the saved form.
     */
    public static final SavedDataType<HubData> TYPE = new SavedDataType<>(
            Identifier.parse("brabemex:hubs"),
            HubData::new,
            CODEC
    );

    private final List<HubInstance> hubs;

    public HubData() {
        this(new ArrayList<>());
    }

    private HubData(List<HubInstance> hubs) {
        // Copies into an ArrayList so that addHub and removeHub can change the list whatever kind
        // of list the codec decoded.
        this.hubs = new ArrayList<>(hubs);
    }

    /**
     * Returns an unmodifiable snapshot, so edits to the result cannot bypass setDirty; later
     * changes to the registry do not show up in it.
     */
    public List<HubInstance> hubs() {
        return List.copyOf(hubs);
    }

    public HubInstance addHub(ResourceKey<Level> dimension, BlockPos center, int radius, long createdGameTime) {
        // Each call gets a fresh random id; immutable() keeps a mutable position from the caller
        // from changing the stored center afterwards.
        HubInstance hub = new HubInstance(UUID.randomUUID(), dimension, center.immutable(), radius, createdGameTime);
        hubs.add(hub);
        setDirty();
        return hub;
    }

    /**
     * Center and radius come from the plan, with the radius read from plan.bounds(), so the stored
     * hub matches the planned layout.
     */
    public HubInstance addHub(ResourceKey<Level> dimension, HubLayoutPlan plan, long createdGameTime) {
        HubInstance hub = new HubInstance(
                UUID.randomUUID(),
                dimension,
                plan.stableCenter(),
                plan.bounds().radius(),
                createdGameTime,
                plan
        );
        hubs.add(hub);
        setDirty();
        return hub;
    }

    /**
     * The id is supplied by the caller and is not checked against existing hubs; with a duplicate
     * id, findById and replaceHub act on the first match and removeHub deletes every match.
     */
    public HubInstance addWorldgenHub(UUID hubId, ResourceKey<Level> dimension, BlockPos center, int radius,
                                      long createdGameTime, List<HubNpcAnchor> anchors) {
        HubInstance hub = new HubInstance(hubId, dimension, center.immutable(), radius, createdGameTime, anchors, HubSource.WORLDGEN);
        hubs.add(hub);
        setDirty();
        return hub;
    }

    public boolean removeHub(UUID hubId) {
        // removeIf deletes every entry with this id, and the save is marked dirty only when at
        // least one was removed.
        boolean removed = hubs.removeIf(hub -> hub.hubId().equals(hubId));
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public boolean setSnapshot(UUID hubId, HubSnapshot snapshot) {
        return replaceHub(hubId, hub -> hub.withSnapshot(snapshot));
    }

    public boolean clearSnapshot(UUID hubId) {
        return replaceHub(hubId, HubInstance::withoutSnapshot);
    }

    public boolean setRadius(UUID hubId, int radius) {
        return replaceHub(hubId, hub -> hub.withRadius(radius));
    }

    public boolean updateRestoreCursor(UUID hubId, int restoreCursor) {
        return replaceHub(hubId, hub -> hub.withRestoreCursor(restoreCursor));
    }

    public boolean setNpcAnchor(UUID hubId, HubNpcAnchor anchor) {
        return replaceHub(hubId, hub -> hub.withNpcAnchor(anchor));
    }

    public boolean setNpcAnchors(UUID hubId, List<HubNpcAnchor> anchors) {
        return replaceHub(hubId, hub -> hub.withNpcAnchors(anchors));
    }

    public boolean setLayoutPlan(UUID hubId, HubLayoutPlan plan) {
        return replaceHub(hubId, hub -> hub.withLayoutPlan(plan));
    }

    /**
     * One replacement sets the new run id, empties the generated-block ledger and drops the
     * snapshot, so a run never inherits records from an earlier run.
     */
    public boolean beginBuildRun(UUID hubId, UUID buildRunId) {
        return replaceHub(hubId, hub -> hub.withCurrentBuildRunId(buildRunId)
                .withGeneratedBlocks(List.of())
                .withoutSnapshot());
    }

    /**
     * Keeps one record per position: an older record at the same pos is dropped and the new one
     * goes to the end. For example, a ledger [A@p1, B@p2] plus C@p1 becomes [B@p2, C@p1].
     */
    public boolean addGeneratedBlock(UUID hubId, GeneratedBlockRecord record) {
        return replaceHub(hubId, hub -> {
            ArrayList<GeneratedBlockRecord> records = new ArrayList<>(hub.generatedBlocks());
            records.removeIf(existing -> existing.pos().equals(record.pos()));
            records.add(record);
            return hub.withGeneratedBlocks(records);
        });
    }

    public boolean setGeneratedBlocks(UUID hubId, List<GeneratedBlockRecord> records) {
        return replaceHub(hubId, hub -> hub.withGeneratedBlocks(records));
    }

    public boolean clearGeneratedBlocks(UUID hubId) {
        return setGeneratedBlocks(hubId, List.of());
    }

    /**
     * Returns a new unmodifiable list filtered by dimension, in insertion order.
     */
    public List<HubInstance> hubsIn(ResourceKey<Level> dimension) {
        return hubs.stream().filter(hub -> hub.dimension().equals(dimension)).toList();
    }

    /**
     * With overlapping hubs, the first one in list order is returned.
     */
    public Optional<HubInstance> findContaining(ResourceKey<Level> dimension, BlockPos pos) {
        return hubs.stream()
                .filter(hub -> hub.contains(dimension, pos))
                .findFirst();
    }

    /**
     * Checks the dimension here and leaves only the horizontal test to the bounds; the first match
     * in list order wins.
     */
    public Optional<HubInstance> findContainingHorizontal(ResourceKey<Level> dimension, BlockPos pos) {
        return hubs.stream()
                .filter(hub -> hub.dimension().equals(dimension) && hub.bounds().containsHorizontal(pos))
                .findFirst();
    }

    /**
     * Empty when no hub is in the dimension; otherwise picks the smallest squared distance, which
     * ranks hubs the same way as true distance.
     */
    public Optional<HubInstance> findNearest(ResourceKey<Level> dimension, BlockPos pos) {
        return hubs.stream()
                .filter(hub -> hub.dimension().equals(dimension))
                .min(Comparator.comparingDouble(hub -> hub.distanceSquaredTo(pos)));
    }

    public Optional<HubInstance> findById(UUID hubId) {
        return hubs.stream().filter(hub -> hub.hubId().equals(hubId)).findFirst();
    }

    /**
     * Only the first hub with a matching id is replaced, at its index, so list order is kept; when
     * none matches, nothing is marked dirty and false is returned.
     */
    private boolean replaceHub(UUID hubId, UnaryOperator<HubInstance> updater) {
        for (int i = 0; i < hubs.size(); i++) {
            HubInstance hub = hubs.get(i);
            if (hub.hubId().equals(hubId)) {
                hubs.set(i, updater.apply(hub));
                setDirty();
                return true;
            }
        }
        return false;
    }
}
