/*
 * Describes what a hub interior means: the plaza center and axis, floor and path positions,
 * service pads, per-role NPC anchors, optional fixed-feature positions, decorations and reserved
 * clearance boxes, plus a layout mode and a reason string. CODEC reads and writes it with defaults
 * for every field except plazaCenter and mainAxis. The compact constructor then normalizes
 * whatever it was given. As a result, decoded and hand-built instances end up with the same
 * non-null, immutable contents.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.npc.HubNpcRole;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Semantic interior layout for a hub: what the generated blocks mean and where decorations may appear.
 */
public record HubInteriorPlan(
        BlockPos plazaCenter,
        Direction mainAxis,
        List<BlockPos> plazaFloor,
        List<BlockPos> primaryPaths,
        List<ServicePadPlan> servicePads,
        Map<HubNpcRole, NpcAnchorPlan> npcAnchors,
        Optional<BlockPos> enderChestPos,
        Optional<BlockPos> noticeBoardPos,
        Optional<BlockPos> markerPos,
        List<DecorationPlan> decorations,
        List<ClearanceBox> reservedClearance,
        String layoutMode,
        String degradedReason) {

    /**
     * mainAxis is stored as a direction name string and decoded through directionByName, so an
     * unknown name yields NORTH instead of a decode error. Absent optional fields decode to empty
     * lists, an empty map, Optional.empty(), "unknown" and "" respectively.
     */
    public static final Codec<HubInteriorPlan> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            BlockPos.CODEC.fieldOf("plazaCenter").forGetter(HubInteriorPlan::plazaCenter),
            Codec.STRING.xmap(HubInteriorPlan::directionByName, Direction::getName).fieldOf("mainAxis").forGetter(HubInteriorPlan::mainAxis),
            BlockPos.CODEC.listOf().optionalFieldOf("plazaFloor", List.of()).forGetter(HubInteriorPlan::plazaFloor),
            BlockPos.CODEC.listOf().optionalFieldOf("primaryPaths", List.of()).forGetter(HubInteriorPlan::primaryPaths),
            ServicePadPlan.CODEC.listOf().optionalFieldOf("servicePads", List.of()).forGetter(HubInteriorPlan::servicePads),
            Codec.unboundedMap(HubNpcRole.CODEC, NpcAnchorPlan.CODEC).optionalFieldOf("npcAnchors", Map.of()).forGetter(HubInteriorPlan::npcAnchors),
            BlockPos.CODEC.optionalFieldOf("enderChestPos").forGetter(HubInteriorPlan::enderChestPos),
            BlockPos.CODEC.optionalFieldOf("noticeBoardPos").forGetter(HubInteriorPlan::noticeBoardPos),
            BlockPos.CODEC.optionalFieldOf("markerPos").forGetter(HubInteriorPlan::markerPos),
            DecorationPlan.CODEC.listOf().optionalFieldOf("decorations", List.of()).forGetter(HubInteriorPlan::decorations),
            ClearanceBox.CODEC.listOf().optionalFieldOf("reservedClearance", List.of()).forGetter(HubInteriorPlan::reservedClearance),
            Codec.STRING.optionalFieldOf("layoutMode", "unknown").forGetter(HubInteriorPlan::layoutMode),
            Codec.STRING.optionalFieldOf("degradedReason", "").forGetter(HubInteriorPlan::degradedReason)
    ).apply(inst, HubInteriorPlan::new));

    /**
     * Null arguments other than plazaCenter become the same defaults the codec uses. Positions are
     * replaced with immutable copies, so a mutable BlockPos that the caller keeps reusing cannot
     * later change the plan.
     */
    public HubInteriorPlan {
        plazaCenter = plazaCenter.immutable();
        mainAxis = mainAxis == null ? Direction.NORTH : mainAxis;
        // distinct() keeps the first occurrence of each position and preserves input order, so [A,
        // B, A] becomes [A, B]; unlike HubLayoutPlan, these lists are not sorted.
        plazaFloor = plazaFloor == null ? List.of() : plazaFloor.stream().map(BlockPos::immutable).distinct().toList();
        primaryPaths = primaryPaths == null ? List.of() : primaryPaths.stream().map(BlockPos::immutable).distinct().toList();
        servicePads = servicePads == null ? List.of() : List.copyOf(servicePads);
        // Anchors pass through an EnumMap before Map.copyOf, giving an unmodifiable map that later
        // changes to the argument cannot affect; the anchor plans themselves are kept as given.
        EnumMap<HubNpcRole, NpcAnchorPlan> anchors = new EnumMap<>(HubNpcRole.class);
        if (npcAnchors != null) anchors.putAll(npcAnchors);
        npcAnchors = Map.copyOf(anchors);
        enderChestPos = enderChestPos == null ? Optional.empty() : enderChestPos.map(BlockPos::immutable);
        noticeBoardPos = noticeBoardPos == null ? Optional.empty() : noticeBoardPos.map(BlockPos::immutable);
        markerPos = markerPos == null ? Optional.empty() : markerPos.map(BlockPos::immutable);
        decorations = decorations == null ? List.of() : List.copyOf(decorations);
        reservedClearance = reservedClearance == null ? List.of() : List.copyOf(reservedClearance);
        layoutMode = layoutMode == null ? "unknown" : layoutMode;
        degradedReason = degradedReason == null ? "" : degradedReason;
    }

    /**
     * Direction.byName returns null for an unrecognized name, and that case falls back to NORTH,
     * matching the constructor's default for a null axis.
     */
    private static Direction directionByName(String name) {
        Direction dir = Direction.byName(name);
        return dir == null ? Direction.NORTH : dir;
    }
}
