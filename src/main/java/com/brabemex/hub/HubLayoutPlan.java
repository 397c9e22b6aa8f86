/*
 * Holds the persisted blueprint of a hub: its center and bounds, generated wall and path
 * positions, gates, semantic interior, NPC anchors, optional ender chest and marker positions, a
 * version and a plan hash. The compact constructor turns each position list into a sorted,
 * duplicate-free, immutable form and upgrades a missing interior into a placeholder derived from
 * the center and anchors. It also fills in the hash when none was stored, so plans decoded by
 * CODEC and plans built in code compare and hash alike. containsGeneratedPosition answers whether
 * a block belongs to the plan.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.npc.HubNpcRole;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Persisted blueprint for a hub. */
public record HubLayoutPlan(
        int version,
        BlockPos stableCenter,
        HubBounds bounds,
        List<BlockPos> wallPositions,
        List<BlockPos> pathPositions,
        List<GatePlan> gates,
        HubInteriorPlan interior,
        Map<HubNpcRole, BlockPos> npcAnchors,
        Optional<BlockPos> enderChestPos,
        Optional<BlockPos> markerPos,
        int planHash) {

    /**
     * Used as the version when a stored plan has none.
     */
    public static final int CURRENT_VERSION = 4;

    /**
     * A stored plan missing the interior decodes with fallbackInterior() anchored at
     * BlockPos.ZERO, because the codec default cannot see stableCenter; the constructor recognises
     * that placeholder by its layout mode and rebuilds it around the real center. A missing
     * planHash decodes as 0, which the constructor treats as a request to compute it.
     */
    public static final Codec<HubLayoutPlan> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf("version", CURRENT_VERSION).forGetter(HubLayoutPlan::version),
            BlockPos.CODEC.fieldOf("stableCenter").forGetter(HubLayoutPlan::stableCenter),
            HubBounds.CODEC.fieldOf("bounds").forGetter(HubLayoutPlan::bounds),
            BlockPos.CODEC.listOf().optionalFieldOf("wallPositions", List.of()).forGetter(HubLayoutPlan::wallPositions),
            BlockPos.CODEC.listOf().optionalFieldOf("pathPositions", List.of()).forGetter(HubLayoutPlan::pathPositions),
            GatePlan.CODEC.listOf().optionalFieldOf("gates", List.of()).forGetter(HubLayoutPlan::gates),
            HubInteriorPlan.CODEC.optionalFieldOf("interior", fallbackInterior()).forGetter(HubLayoutPlan::interior),
            Codec.unboundedMap(HubNpcRole.CODEC, BlockPos.CODEC).optionalFieldOf("npcAnchors", Map.of()).forGetter(HubLayoutPlan::npcAnchors),
            BlockPos.CODEC.optionalFieldOf("enderChestPos").forGetter(HubLayoutPlan::enderChestPos),
            BlockPos.CODEC.optionalFieldOf("markerPos").forGetter(HubLayoutPlan::markerPos),
            Codec.INT.optionalFieldOf("planHash", 0).forGetter(HubLayoutPlan::planHash)
    ).apply(inst, HubLayoutPlan::new));

    public HubLayoutPlan {
        stableCenter = stableCenter.immutable();
        wallPositions = immutablePositions(wallPositions);
        pathPositions = immutablePositions(pathPositions);
        gates = List.copyOf(gates);
        EnumMap<HubNpcRole, BlockPos> anchors = new EnumMap<>(HubNpcRole.class);
        // Each anchor position is made immutable while copying, and the EnumMap step means the
        // result does not share state with the argument.
        if (npcAnchors != null) npcAnchors.forEach((role, pos) -> anchors.put(role, pos.immutable()));
        npcAnchors = Map.copyOf(anchors);
        // Plans without a saved interior get a placeholder built from the stable center and NPC anchors.
        interior = interior == null || "legacy_missing".equals(interior.layoutMode())
                ? fallbackInterior(stableCenter, npcAnchors)
                : interior;
        enderChestPos = enderChestPos == null ? Optional.empty() : enderChestPos.map(BlockPos::immutable);
        markerPos = markerPos == null ? Optional.empty() : markerPos.map(BlockPos::immutable);
        // The hash is computed on every construction but only used when planHash is 0; a non-zero
        // value, such as a stored 123, is kept unchanged.
        int actualHash = canonicalHash(version, stableCenter, bounds, wallPositions, pathPositions, gates, interior, npcAnchors, enderChestPos, markerPos);
        planHash = planHash == 0 ? actualHash : planHash;
    }

    /**
     * Checks walls, paths, the ender chest, the marker and the NPC anchor positions; gates and
     * interior positions are not consulted, and the list lookups are linear scans.
     */
    public boolean containsGeneratedPosition(BlockPos pos) {
        return wallPositions.contains(pos) || pathPositions.contains(pos)
                || enderChestPos.filter(pos::equals).isPresent()
                || markerPos.filter(pos::equals).isPresent()
                || npcAnchors.containsValue(pos);
    }

    public static int canonicalHash(int version,
                                    BlockPos center,
                                    HubBounds bounds,
                                    List<BlockPos> walls,
                                    List<BlockPos> paths,
                                    List<GatePlan> gates,
                                    HubInteriorPlan interior,
                                    Map<HubNpcRole, BlockPos> anchors,
                                    Optional<BlockPos> ender,
                                    Optional<BlockPos> marker) {
        // Anchor entries are sorted by role and reduced to role-name@short-position strings, so
        // the hash does not depend on the iteration order of the map, which Map.copyOf leaves
        // unspecified.
        ArrayList<Map.Entry<HubNpcRole, BlockPos>> sortedAnchors = new ArrayList<>(anchors.entrySet());
        sortedAnchors.sort(Map.Entry.comparingByKey());
        // Bounds contribute only their center and radius, while the interior and gates contribute
        // through their own hashCode.
        return Objects.hash(version, center, bounds.center(), bounds.radius(), walls, paths, gates, interior,
                sortedAnchors.stream().map(e -> e.getKey().serializedName() + "@" + e.getValue().toShortString()).toList(),
                ender, marker);
    }

    /**
     * Sorting by x, then y, then z gives the same list for the same set of positions in any input
     * order; for example (5,64,0) and (1,70,3) are stored as (1,70,3), (5,64,0), so equal sets
     * yield equal lists and equal hashes.
     */
    private static List<BlockPos> immutablePositions(List<BlockPos> positions) {
        return positions == null ? List.of() : positions.stream()
                .map(BlockPos::immutable)
                .distinct()
                .sorted(Comparator.comparingInt(BlockPos::getX).thenComparingInt(BlockPos::getY).thenComparingInt(BlockPos::getZ))
                .toList();
    }

    /**
     * Serves as the codec default for a missing interior, anchored at BlockPos.ZERO until the
     * constructor replaces it.
     */
    private static HubInteriorPlan fallbackInterior() {
        BlockPos origin = BlockPos.ZERO;
        return fallbackInterior(origin);
    }

    private static HubInteriorPlan fallbackInterior(BlockPos origin) {
        return fallbackInterior(origin, Map.of());
    }

    /**
     * Each NPC anchor becomes both an anchor plan facing NORTH and a service pad at the same
     * position. The plaza floor and marker are just the origin. The layoutMode "legacy_missing"
     * lets the constructor recognise this placeholder.
     */
    private static HubInteriorPlan fallbackInterior(BlockPos origin, Map<HubNpcRole, BlockPos> npcAnchors) {
        EnumMap<HubNpcRole, NpcAnchorPlan> anchors = new EnumMap<>(HubNpcRole.class);
        ArrayList<ServicePadPlan> pads = new ArrayList<>();
        npcAnchors.forEach((role, pos) -> {
            NpcAnchorPlan anchor = new NpcAnchorPlan(pos, Direction.NORTH, true, "Legacy plan migrated without semantic interior.");
            anchors.put(role, anchor);
            pads.add(new ServicePadPlan(role, pos, Direction.NORTH, ClearanceBox.around(pos, 1, 1, 1, 2), List.of(pos), List.of(), pos, pos, true, "Legacy plan migrated without semantic interior."));
        });
        return new HubInteriorPlan(origin, Direction.NORTH, List.of(origin), List.of(), pads, anchors, Optional.empty(), Optional.empty(), Optional.of(origin), List.of(), List.of(), "legacy_missing", "Missing persisted interior layout.");
    }
}
