package com.brabemex.hub;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcRole;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// Plans a hub layout that sits on the existing terrain and fits around vanilla village features.
public final class GroundedHubIntegrator {
    private static final int SET_BLOCK_FLAGS = 3;
    private static final int CENTER_SEARCH_RADIUS = 10;
    private static final int STATION_SEARCH_RADIUS = 10;
    private static final int BOUNDARY_GRID_SIZE = 8;
    private static final int BOUNDARY_DILATION_CELLS = 2;
    private static final int BOUNDARY_CANDIDATE_LINK_CELLS = 3;
    private static final int BOUNDARY_FEATURE_RADIUS_CAP = 96;
    private static final int BOUNDARY_GATE_WIDTH = 5;
    private static final int BOUNDARY_GATE_CONNECTOR_LENGTH = 10;

    private static final int[][] CARDINAL_DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private GroundedHubIntegrator() {
    }

    public static BlockPos resolveGroundedHubCenter(ServerLevel level, BlockPos approximate) {
        // Looks for safe ground within 10 blocks and otherwise falls back to the surface at the
        // approximate position.
        return findSafeGroundPosition(level, approximate, null, CENTER_SEARCH_RADIUS)
                .orElseGet(() -> fallbackSurface(level, approximate));
    }

    public static HubPlazaBuilder.BuildResult build(ServerLevel level, HubInstance hub) {
        return com.brabemex.hub.layout.HubPlanApplier.applySavedOrBuild(level, hub);
    }

    public static HubLayoutPlan computeInitialPlan(ServerLevel level, VillageDetectionResult detection, int hubRadius) {
        // With integration disabled, the detected centre is used as is, with no walls, no gates
        // and a minimal interior facing north.
        if (!BrabeMexConfig.GROUNDED_HUB_INTEGRATION_ENABLED.get()) {
            BlockPos center = detection.effectiveHubCenter().immutable();
            HubBounds bounds = new HubBounds(center, hubRadius);
            HubInteriorPlan interior = minimalInteriorPlan(center, Direction.NORTH, "grounded integration disabled");
            return new HubLayoutPlan(4, center, bounds, List.of(), interior.primaryPaths(), List.of(), interior,
                    npcAnchorPositions(interior), interior.enderChestPos(), interior.markerPos(), 0);
        }

        BlockPos requestedCenter = detection.effectiveHubCenter();
        // Planning uses the grounded centre, so the bounds and scans below follow the terrain
        // rather than the requested point.
        BlockPos stableCenter = findSafeGroundPosition(level, requestedCenter, null, CENTER_SEARCH_RADIUS)
                .orElseGet(() -> fallbackSurface(level, requestedCenter));
        HubInstance planningHub = new HubInstance(new UUID(0L, 0L), level.dimension(), stableCenter, hubRadius,
                level.getGameTime());
        HubMaterialPalette palette = paletteFor(level, stableCenter);
        VillageSemanticMap semanticMap = scanVanillaVillageSemantics(level, planningHub);
        HubInteriorPlan interior = computeInteriorPlan(level, planningHub, semanticMap, stableCenter, palette);
        List<HubNpcAnchor> boundaryAnchors = interior.npcAnchors().entrySet().stream()
                .map(entry -> new HubNpcAnchor(entry.getKey(), entry.getValue().pos().subtract(stableCenter), Optional.empty()))
                .toList();
        BoundaryPlan boundaryPlan = planBoundaryWalls(level, planningHub, interior.plazaCenter(), palette, boundaryAnchors);
        ArrayList<BlockPos> wallPositions = collectBoundaryWallPositions(level, planningHub, boundaryPlan);
        List<com.brabemex.hub.GatePlan> gates = boundaryPlan.gates().stream()
                .map(gate -> new com.brabemex.hub.GatePlan(gate.side().name().toLowerCase(),
                        gate.segment().position(stableCenter.getY(), gate.center()), gate.width()))
                .toList();
        ArrayList<BlockPos> pathPositions = new ArrayList<>(interior.primaryPaths());
        // The plaza floor is counted as path alongside the primary paths.
        pathPositions.addAll(interior.plazaFloor());
        return new HubLayoutPlan(4, stableCenter, planningHub.bounds(), wallPositions, pathPositions, gates, interior,
                npcAnchorPositions(interior), interior.enderChestPos(), interior.markerPos(), 0);
    }

    public static HubLayoutPlan computeInitialPlan(ServerLevel level, VillageDetectionResult detection) {
        // Uses the radius suggested by the detection result.
        return computeInitialPlan(level, detection, detection.suggestedHubRadius());
    }

    private static VillageSemanticMap scanVanillaVillageSemantics(ServerLevel level, HubInstance hub) {
        HashSet<BlockPos> vanillaRoad = new HashSet<>();
        HashSet<BlockPos> buildingSolids = new HashSet<>();
        HashSet<BlockPos> buildingFootprints = new HashSet<>();
        HashSet<BlockPos> farmFootprints = new HashSet<>();
        HashSet<BlockPos> poiBlocks = new HashSet<>();
        HashSet<BlockPos> treesAndLargeObstacles = new HashSet<>();
        HashSet<BlockPos> forbiddenCells = new HashSet<>();
        HashSet<BlockPos> buildableGround = new HashSet<>();
        HubBounds bounds = hub.bounds();

        for (int x = bounds.min().getX(); x <= bounds.max().getX(); x++) {
            for (int z = bounds.min().getZ(); z <= bounds.max().getZ(); z++) {
                BlockPos column = new BlockPos(x, hub.center().getY(), z);
                if (!level.isLoaded(column)) {
                    continue;
                }
                // Features found anywhere in the column are recorded against its standing ground.
                Optional<BlockPos> standing = findSafeInColumn(level, column, hub);
                for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.isLoaded(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (isPathLike(state)) {
                        standing.ifPresent(vanillaRoad::add);
                    }
                    if (isVillageBuildingState(state)) {
                        buildingSolids.add(pos.immutable());
                        // Buildings, farms and trees are padded by 2 around their ground cell,
                        // while POIs and fluids are padded by 1.
                        standing.ifPresent(ground -> addExpanded2D(buildingFootprints, ground, 2));
                    }
                    if (isFarmLike(state) || isCropLike(state) || state.is(Blocks.COMPOSTER)) {
                        standing.ifPresent(ground -> addExpanded2D(farmFootprints, ground, 2));
                    }
                    if (isPoiState(state)) {
                        poiBlocks.add(pos.immutable());
                        standing.ifPresent(ground -> addExpanded2D(forbiddenCells, ground, 1));
                    }
                    if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                        standing.ifPresent(ground -> addExpanded2D(treesAndLargeObstacles, ground, 2));
                    }
                    if (state.is(Blocks.WATER) || state.is(Blocks.LAVA)) {
                        standing.ifPresent(ground -> addExpanded2D(forbiddenCells, ground, 1));
                    }
                }
                // The footprint sets only grow, so they are merged into forbiddenCells after every
                // column. This keeps the buildable check below current with everything marked so
                // far.
                buildingFootprints.forEach(forbiddenCells::add);
                farmFootprints.forEach(forbiddenCells::add);
                treesAndLargeObstacles.forEach(forbiddenCells::add);
                if (standing.isPresent() && isSafeInteriorStanding(level, hub, standing.get()) && !forbiddenCells.contains(standing.get())) {
                    buildableGround.add(standing.get());
                }
            }
        }

        // The scan fills only the sets; the building box and road corridor lists are always empty
        // here.
        return new VillageSemanticMap(vanillaRoad, buildingSolids, buildingFootprints, farmFootprints, poiBlocks,
                treesAndLargeObstacles, forbiddenCells, buildableGround, List.of(), List.of());
    }

    private static HubInteriorPlan computeInteriorPlan(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                      BlockPos stableCenter, HubMaterialPalette palette) {
        Direction mainAxis = chooseMainAxis(stableCenter, map);
        PlazaChoice plaza = choosePlazaCenter(level, hub, map, stableCenter, mainAxis);
        if (plaza == null) {
            return minimalInteriorPlan(stableCenter, mainAxis, "no valid plaza candidate found");
        }
        ArrayList<ServicePadPlan> pads = assignServicePads(level, hub, map, plaza.center(), mainAxis, palette);
        // The compact core replaces the scored pads only when it covers every role. Otherwise the
        // partial set of scored pads is kept.
        if (!hasAllRequiredRoles(pads)) {
            ArrayList<ServicePadPlan> compactPads = assignCompactCorePads(plaza, mainAxis);
            if (hasAllRequiredRoles(compactPads)) {
                pads = compactPads;
                // Only the reason changes; the plaza keeps its centre, floor and mode.
                plaza = new PlazaChoice(plaza.center(), plaza.floor(), plaza.mode(), "compact mandatory service core fallback");
            }
        }
        EnumMap<HubNpcRole, NpcAnchorPlan> anchors = new EnumMap<>(HubNpcRole.class);
        ArrayList<ClearanceBox> reserved = new ArrayList<>();
        for (ServicePadPlan pad : pads) {
            // One anchor per role; roles are unique because each pad list is built once per role.
            anchors.put(pad.role(), new NpcAnchorPlan(pad.npcAnchor(), pad.facing(), pad.degraded(), pad.degradedReason()));
            reserved.add(pad.footprint());
        }

        List<BlockPos> primaryPaths = computeHubPaths(level, hub, map, plaza.center(), pads, mainAxis);
        // Marker, ender chest and notice board are snapped to the nearest plaza floor cell. The
        // chest targets one step right and one back of the centre, and the board one step left and
        // one back.
        BlockPos marker = nearestOnPlaza(plaza.floor(), plaza.center());
        BlockPos enderChest = nearestOnPlaza(plaza.floor(), plaza.center().relative(rightOf(mainAxis), 1).relative(mainAxis.getOpposite(), 1));
        BlockPos noticeBoard = nearestOnPlaza(plaza.floor(), plaza.center().relative(rightOf(mainAxis).getOpposite(), 1).relative(mainAxis.getOpposite(), 1));
        ArrayList<DecorationPlan> decorations = new ArrayList<>();
        decorations.add(new DecorationPlan(marker, palette.post(), GeneratedKind.MARKER));
        decorations.add(new DecorationPlan(noticeBoard, palette.planks(), GeneratedKind.MARKER));
        return new HubInteriorPlan(plaza.center(), mainAxis, plaza.floor(), primaryPaths, pads, anchors,
                Optional.of(enderChest), Optional.of(noticeBoard), Optional.of(marker), decorations, reserved,
                plaza.mode(), plaza.degradedReason());
    }

    /**
     * True only when every role in roleOrder has at least one pad.
     */
    private static boolean hasAllRequiredRoles(List<ServicePadPlan> pads) {
        return roleOrder().stream().allMatch(role -> pads.stream().anyMatch(pad -> pad.role() == role));
    }

    private static PlazaChoice choosePlazaCenter(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                 BlockPos stableCenter, Direction mainAxis) {
        PlazaChoice best = null;
        // Walk outward ring by ring and keep the best scoring plaza.
        for (int radius = 0; radius <= 18; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only the ring at this Chebyshev radius is evaluated. Radius r has 8r cells
                    // (1 at r = 0), so all 37x37 = 1369 columns are checked at most once.
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                        continue;
                    }
                    Optional<BlockPos> candidate = findSafeInColumn(level, stableCenter.offset(x, 0, z), hub);
                    if (candidate.isEmpty() || !isBuildableInterior(map, candidate.get())) {
                        continue;
                    }
                    // Shapes are tried largest first: 9x9 (radius 4), then 7x7 (radius 3), then a
                    // 5x11 strip along the main axis.
                    PlazaChoice choice = plazaChoiceAt(level, hub, map, candidate.get(), 4, "9x9", "");
                    if (choice == null) {
                        choice = plazaChoiceAt(level, hub, map, candidate.get(), 3, "7x7", "fallback 7x7");
                    }
                    if (choice == null) {
                        choice = linearPlazaChoice(level, hub, map, candidate.get(), mainAxis);
                    }
                    if (choice != null) {
                        int score = plazaScore(map, stableCenter, choice);
                        // Only a strictly higher score replaces the current best, so on ties the
                        // candidate from the nearer ring, or found earlier in the same ring, wins.
                        if (best == null || score > plazaScore(map, stableCenter, best)) {
                            best = choice;
                        }
                    }
                }
            }
        }
        if (best != null) {
            return best;
        }
        // If no ring yields a plaza, a 5x5 is tried once near the centre. It can still be null,
        // which makes the caller fall back to the minimal interior plan.
        BlockPos fallback = findSafeGroundPosition(level, stableCenter, hub, 8).orElse(stableCenter);
        return plazaChoiceAt(level, hub, map, fallback, 2, "5x5_minimal", "minimal fallback; no full free plaza found");
    }

    /**
     * All-or-nothing: one unsafe, non-buildable cell, or one ground more than one block off the
     * centre Y, rejects the whole square. A radius of 4 needs all 81 cells.
     */
    private static PlazaChoice plazaChoiceAt(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                             BlockPos center, int radius, String mode, String degradedReason) {
        ArrayList<BlockPos> floor = new ArrayList<>();
        int minY = center.getY() - 1;
        int maxY = center.getY() + 1;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                Optional<BlockPos> ground = findSafeInColumn(level, center.offset(x, 0, z), hub);
                if (ground.isEmpty() || ground.get().getY() < minY || ground.get().getY() > maxY || !isBuildableInterior(map, ground.get())) {
                    return null;
                }
                floor.add(ground.get());
            }
        }
        return new PlazaChoice(center, List.copyOf(floor), mode, degradedReason);
    }

    /**
     * 11 cells along the axis by 5 across (55 cells), with the same rule that every cell must
     * pass.
     */
    private static PlazaChoice linearPlazaChoice(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                 BlockPos center, Direction axis) {
        ArrayList<BlockPos> floor = new ArrayList<>();
        Direction side = rightOf(axis);
        for (int forward = -5; forward <= 5; forward++) {
            for (int lateral = -2; lateral <= 2; lateral++) {
                Optional<BlockPos> ground = findSafeInColumn(level, center.relative(axis, forward).relative(side, lateral), hub);
                if (ground.isEmpty() || Math.abs(ground.get().getY() - center.getY()) > 1 || !isBuildableInterior(map, ground.get())) {
                    return null;
                }
                floor.add(ground.get());
            }
        }
        return new PlazaChoice(center, List.copyOf(floor), "5x11_linear", "linear fallback");
    }

    private static ArrayList<ServicePadPlan> assignServicePads(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                               BlockPos plaza, Direction mainAxis, HubMaterialPalette palette) {
        ArrayList<ServicePadPlan> pads = new ArrayList<>();
        ArrayList<ClearanceBox> occupied = new ArrayList<>();
        // Roles claim space in roleOrder; each accepted footprint blocks the roles after it. A
        // role with no valid pad is simply left out.
        for (HubNpcRole role : roleOrder()) {
            Optional<ServicePadPlan> pad = chooseServicePad(level, hub, map, plaza, mainAxis, role, occupied, palette);
            pad.ifPresent(value -> {
                pads.add(value);
                occupied.add(value.footprint());
            });
        }
        return pads;
    }

    private static ArrayList<ServicePadPlan> assignCompactCorePads(PlazaChoice plaza, Direction mainAxis) {
        Direction back = mainAxis.getOpposite();
        Direction right = rightOf(mainAxis);
        Direction left = right.getOpposite();
        // Offsets are taken from the plaza centre and then snapped to the nearest unused floor
        // cell. The stablemaster's 7 steps forward lies outside a 9x9 floor (radius 4), so it
        // lands on the nearest edge cell.
        List<CompactRoleSlot> slots = List.of(
                new CompactRoleSlot(HubNpcRole.MERCHANT, left, 4, back, 2),
                new CompactRoleSlot(HubNpcRole.BLACKSMITH, mainAxis, 4, right, 2),
                new CompactRoleSlot(HubNpcRole.HEALER, right, 4, back, 2),
                new CompactRoleSlot(HubNpcRole.SCHOLAR, back, 4, right, 2),
                new CompactRoleSlot(HubNpcRole.CARTOGRAPHER, mainAxis, 4, left, 2),
                new CompactRoleSlot(HubNpcRole.TASKMASTER, back, 4, left, 2),
                new CompactRoleSlot(HubNpcRole.STABLEMASTER, mainAxis, 7, right, 0)
        );
        ArrayList<ServicePadPlan> pads = new ArrayList<>();
        HashSet<BlockPos> used = new HashSet<>();
        for (CompactRoleSlot slot : slots) {
            Optional<BlockPos> origin = nearestUnusedOnPlaza(plaza.floor(),
                    plaza.center().relative(slot.primary(), slot.primaryDistance()).relative(slot.secondary(), slot.secondaryDistance()), used);
            // If the floor runs out of free cells, the whole compact core is abandoned, not just
            // this role.
            if (origin.isEmpty()) {
                return new ArrayList<>();
            }
            Direction facing = directionToward(origin.get(), plaza.center());
            ServicePadPlan pad = compactPadPlan(slot.role(), origin.get(), facing, "compact mandatory service core fallback");
            pads.add(pad);
            used.add(origin.get());
        }
        return pads;
    }

    private static Optional<BlockPos> nearestUnusedOnPlaza(List<BlockPos> plazaFloor, BlockPos target, Set<BlockPos> used) {
        return plazaFloor.stream()
                .filter(pos -> !used.contains(pos))
                .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, target)));
    }

    private static ServicePadPlan compactPadPlan(HubNpcRole role, BlockPos origin, Direction facing, String reason) {
        // Compact pads are always degraded. Their floor is the single origin cell and they have no
        // decorations.
        return new ServicePadPlan(role, origin, facing, ClearanceBox.around(origin, 0, 0, 1, 3), List.of(origin),
                List.of(), origin, origin.relative(facing.getOpposite()), true, reason);
    }

    private static Optional<ServicePadPlan> chooseServicePad(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                            BlockPos plaza, Direction mainAxis, HubNpcRole role,
                                                            List<ClearanceBox> occupied, HubMaterialPalette palette) {
        List<Integer> structureSizes = serviceStructureSizeAttempts();
        // Slots are tried in order, larger structure first within each slot. The first pad that
        // passes validation wins.
        for (ServiceSlot slot : slotsFor(role, plaza, mainAxis)) {
            Optional<BlockPos> origin = findSafeInColumn(level, slot.origin(), hub);
            if (origin.isEmpty()) {
                continue;
            }
            Direction facing = directionToward(origin.get(), plaza);
            for (Integer integer : structureSizes) {
            int structureSize = integer;
                ServicePadPlan pad = slot.corner()
                        ? buildCornerPadPlan(level, hub, role, origin.get(), plaza, palette, false, "", structureSize)
                        : buildPadPlan(level, hub, map, role, origin.get(), facing, palette, false, "", structureSize);
                if (isValidPad(level, hub, map, pad, occupied)) {
                    return Optional.of(pad);
                }
            }
        }
        // After every slot fails, a 5x5 kiosk is tried at the nearest fallback anchor, then a bare
        // degraded 1x1 there. Empty means this role gets no pad.
        Optional<BlockPos> fallback = nearestFallbackAnchor(level, hub, map, plaza, occupied);
        if (fallback.isEmpty()) {
            return Optional.empty();
        }
        BlockPos origin = fallback.get();
        Direction facing = directionToward(origin, plaza);
        ServicePadPlan kiosk = buildPadPlan(level, hub, map, role, origin, facing, palette, false, "fallback 5x5 service kiosk", 5);
        if (isValidPad(level, hub, map, kiosk, occupied)) {
            return Optional.of(kiosk);
        }
        ServicePadPlan bare = buildPadPlan(level, hub, map, role, origin, facing, palette, true, "fallback near plaza", 1);
        return isValidPad(level, hub, map, bare, occupied) ? Optional.of(bare) : Optional.empty();
    }

    private static ServicePadPlan buildPadPlan(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                               HubNpcRole role, BlockPos origin, Direction facing,
                                               HubMaterialPalette palette, boolean degraded, String degradedReason,
                                               int requestedStructureSize) {
        // Degraded pads are always 1x1 and ignore the requested size. sideRadius and the forward
        // range give 7 -> 7x7 (forward -2..4, side -3..3), 5 -> 5x5 (forward -1..3, side -2..2),
        // anything smaller -> the origin row only. The forward bias pushes the pad toward the
        // facing direction.
        int structureSize = degraded ? 1 : clampServiceStructureSize(requestedStructureSize);
        int sideRadius = structureSize / 2;
        int forwardMin = structureSize >= 7 ? -2 : (structureSize >= 5 ? -1 : 0);
        int forwardMax = structureSize >= 7 ? 4 : (structureSize >= 5 ? 3 : 0);
        Direction right = rightOf(facing);
        ArrayList<BlockPos> floor = new ArrayList<>();
        ArrayList<DecorationPlan> decorations = new ArrayList<>();
        for (int forward = forwardMin; forward <= forwardMax; forward++) {
            for (int side = -sideRadius; side <= sideRadius; side++) {
                // Cells more than one block above or below the origin are left out of the floor,
                // so the pad is still returned, just with a gap.
                Optional<BlockPos> ground = findSafeInColumn(level, origin.relative(facing, forward).relative(right, side), hub);
                if (ground.isPresent() && Math.abs(ground.get().getY() - origin.getY()) <= 1) {
                    floor.add(ground.get());
                }
            }
        }
        if (!degraded) {
            decorations.addAll(roleStructureDecorations(role, origin, facing, palette, structureSize));
        }
        ClearanceBox footprint = ClearanceBox.around(origin, structureSize >= 7 ? 4 : (structureSize >= 5 ? 3 : 1),
                structureSize >= 7 ? 4 : (structureSize >= 5 ? 3 : 1), 1, 4);
        // The interaction cell is one block behind the anchor, opposite its facing.
        BlockPos interaction = origin.relative(facing.getOpposite(), 1);
        return new ServicePadPlan(role, origin, facing, footprint, floor, decorations, origin, interaction, degraded, degradedReason);
    }

    private static ServicePadPlan buildCornerPadPlan(ServerLevel level, HubInstance hub, HubNpcRole role,
                                                    BlockPos origin, BlockPos plaza,
                                                    HubMaterialPalette palette, boolean degraded,
                                                    String degradedReason, int requestedStructureSize) {
        Direction facing = directionToward(origin, plaza);
        // Corner pads recompute the facing toward the plaza and pass no semantic map.
        return buildPadPlan(level, hub, null, role, origin, facing, palette, degraded, degradedReason, requestedStructureSize);
    }

    private static List<Integer> serviceStructureSizeAttempts() {
        int preferred = clampServiceStructureSize(BrabeMexConfig.MAX_SERVICE_PAD_SIZE.get());
        // A preferred size of 7 or more tries 7 and then 5. Any smaller setting still tries 5.
        if (preferred >= 7) {
            return List.of(7, 5);
        }
        return List.of(5);
    }

    private final record VillageSemanticMap(Set<BlockPos> vanillaRoad, Set<BlockPos> vanillaBuildingSolids,
                                            Set<BlockPos> buildingFootprints, Set<BlockPos> vanillaFarmFootprints,
                                            Set<BlockPos> vanillaPoiBlocks, Set<BlockPos> treesAndLargeObstacles,
                                            Set<BlockPos> forbiddenCells, Set<BlockPos> buildableGround,
                                            List<ClearanceBox> buildingBoxes, List<ClearanceBox> roadCorridors) {
    }

    private final record PlazaChoice(BlockPos center, List<BlockPos> floor, String mode, String degradedReason) {
    }

    private final record ServiceSlot(BlockPos origin, boolean corner) {
    }

    private final record CompactRoleSlot(HubNpcRole role, Direction primary, int primaryDistance,
                                         Direction secondary, int secondaryDistance) {
    }

    private final record BoundaryPlan(List<BoundarySegment> segments, List<GatePlan> gates) {
        private static final BoundaryPlan EMPTY = new BoundaryPlan(List.of(), List.of());
    }

    private final record HubMaterialPalette(BlockState coreFloor, BlockState planks, BlockState edge,
                                            BlockState post, BlockState fence, BlockState log,
                                            BlockState slab, BlockState path, BlockState roughPath,
                                            BlockState accentFloor, BlockState trim) {
    }
}
