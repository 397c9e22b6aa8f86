/*
 * Plans and applies a village hub on existing terrain. computeInitialPlan grounds the center,
 * scans every hub column into a VillageSemanticMap of roads, footprints, POI blocks, obstacles and
 * buildable ground, then picks a plaza, seven role pads, paths and a wall traced on 8-block cells,
 * and returns a version 4 HubLayoutPlan. applyPlan validates that plan again against the live
 * level, opens a build run, checks the interior as one PlannedBlockChange transaction, places it
 * through HubGeneratedBlocks, lays the wall columns and stores anchors. report only reads. The
 * other helpers edit blocks directly, guarded per position, and the cleanup helpers recognise
 * earlier output by block state.
 */
package com.brabemex.hub;
import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcRole;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

// Plans a hub layout that sits on the existing terrain and fits around vanilla village features.
public final class GroundedHubIntegrator {
    private static final int SET_BLOCK_FLAGS = Block.UPDATE_ALL;
    /**
     * Chebyshev ring radius searched for standing ground around a requested hub center; both
     * resolveGroundedHubCenter and computeInitialPlan use it.
     */
    private static final int CENTER_SEARCH_RADIUS = 10;
    private static final int STATION_SEARCH_RADIUS = 10;
    private static final int BOUNDARY_GRID_SIZE = 8;
    private static final int BOUNDARY_DILATION_CELLS = 2;
    private static final int BOUNDARY_CANDIDATE_LINK_CELLS = 3;
    private static final int BOUNDARY_FEATURE_RADIUS_CAP = 96;
    private static final int BOUNDARY_GATE_WIDTH = 5;
    private static final int BOUNDARY_GATE_CONNECTOR_LENGTH = 10;

    /**
     * Unit X/Z steps east, west, south and north. Flood fills, neighbour counts and lip checks
     * walk them in this order, which decides which match is found first.
     */
    private static final int[][] CARDINAL_DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /**
     * Holds static helpers only, so no instance is ever created.
     */
    private GroundedHubIntegrator() {
    }

    /**
     * Searches square rings up to CENTER_SEARCH_RADIUS around the given column with no hub bounds.
     * From the first ring that holds any candidate, findSafeGroundPosition picks the spot whose Y
     * is nearest the local median ground, subject to the station height rule. If no column in
     * range has standing ground, the result is the heightmap surface Y of the approximate column
     * itself.
     */
    public static BlockPos resolveGroundedHubCenter(ServerLevel level, BlockPos approximate) {
        return findSafeGroundPosition(level, approximate, null, CENTER_SEARCH_RADIUS)
                .orElseGet(() -> fallbackSurface(level, approximate));
    }

    /**
     * Hands the whole job to HubPlanApplier.applySavedOrBuild; nothing in this class is consulted
     * before that call.
     */
    public static HubPlazaBuilder.BuildResult build(ServerLevel level, HubInstance hub) {
        return com.brabemex.hub.layout.HubPlanApplier.applySavedOrBuild(level, hub);
    }

    /**
     * Builds the layout plan from scratch. Every step reads the live level, so the same detection
     * can give a different plan once terrain or loaded chunks change. The result carries version
     * 4, the only version validatePlan accepts.
     */
    public static HubLayoutPlan computeInitialPlan(ServerLevel level, VillageDetectionResult detection, int hubRadius) {
        // With grounded integration off, all scanning is skipped. The plan keeps the detection
        // center as given, uses the fixed 5x5 minimal interior and has no walls and no gates.
        // applyPlan refuses to run while the same setting is off.
        if (!BrabeMexConfig.GROUNDED_HUB_INTEGRATION_ENABLED.get()) {
            BlockPos center = detection.effectiveHubCenter().immutable();
            HubBounds bounds = new HubBounds(center, hubRadius);
            HubInteriorPlan interior = minimalInteriorPlan(center, Direction.NORTH, "grounded integration disabled");
            return new HubLayoutPlan(4, center, bounds, List.of(), interior.primaryPaths(), List.of(), interior,
                    npcAnchorPositions(interior), interior.enderChestPos(), interior.markerPos(), 0);
        }

        // The detection center is only a starting column. The plan is anchored to the grounded
        // position found near it, or to the surface height of that column.
        BlockPos requestedCenter = detection.effectiveHubCenter();
        BlockPos stableCenter = findSafeGroundPosition(level, requestedCenter, null, CENTER_SEARCH_RADIUS)
                .orElseGet(() -> fallbackSurface(level, requestedCenter));
        // A planning-only hub instance that gives the scanners below their bounds and containment
        // checks; it is not stored anywhere by this method.
        HubInstance planningHub = new HubInstance(new UUID(0L, 0L), level.dimension(), stableCenter, hubRadius,
                level.getGameTime());
        // The palette is picked once, from the biome at the stable center, and passed to every
        // later planning step so all steps use the same materials.
        HubMaterialPalette palette = paletteFor(level, stableCenter);
        // Must run before the interior plan, because plaza, pads and paths all test candidate
        // cells against the sets in this map.
        VillageSemanticMap semanticMap = scanVanillaVillageSemantics(level, planningHub);
        HubInteriorPlan interior = computeInteriorPlan(level, planningHub, semanticMap, stableCenter, palette);
        // Anchors are rewritten as offsets from the stable center, the same form that saved hub
        // anchors use, so planBoundaryWalls treats planned and saved anchors alike.
        List<HubNpcAnchor> boundaryAnchors = interior.npcAnchors().entrySet().stream()
                .map(entry -> new HubNpcAnchor(entry.getKey(), entry.getValue().pos().subtract(stableCenter), Optional.empty()))
                .toList();
        // The boundary is centred on the chosen plaza center rather than the stable center, and
        // each planned anchor marks its cells as strong features.
        BoundaryPlan boundaryPlan = planBoundaryWalls(level, planningHub, interior.plazaCenter(), palette, boundaryAnchors);
        // Wall positions are resolved now to standing ground. Gate openings are removed, and a
        // column is kept only when its four cells are air or replaceable, so applyPlan can place
        // the walls without planning them again.
        ArrayList<BlockPos> wallPositions = collectBoundaryWallPositions(level, planningHub, boundaryPlan);
        // Each gate is exported with a lowercase side name, the world position of its center on
        // the segment at the stable center's Y, and its width.
        List<com.brabemex.hub.GatePlan> gates = boundaryPlan.gates().stream()
                .map(gate -> new com.brabemex.hub.GatePlan(gate.side().name().toLowerCase(),
                        gate.segment().position(stableCenter.getY(), gate.center()), gate.width()))
                .toList();
        // The exported path list also carries every plaza floor cell, so a consumer of
        // pathPositions sees plaza and paths as one walkable set.
        ArrayList<BlockPos> pathPositions = new ArrayList<>(interior.primaryPaths());
        pathPositions.addAll(interior.plazaFloor());
        // Version 4 is the only version validatePlan accepts; the trailing argument is 0.
        return new HubLayoutPlan(4, stableCenter, planningHub.bounds(), wallPositions, pathPositions, gates, interior,
                npcAnchorPositions(interior), interior.enderChestPos(), interior.markerPos(), 0);
    }

    /**
     * Uses the radius the detection suggests; the three-argument form lets a caller choose
     * another.
     */
    public static HubLayoutPlan computeInitialPlan(ServerLevel level, VillageDetectionResult detection) {
        return computeInitialPlan(level, detection, detection.suggestedHubRadius());
    }

    /**
     * Visits each column of the hub bounds once and every Y of the bounds inside it, so the cost
     * grows with the whole bounding volume. An expanded footprint is a square set of standing
     * positions at the standing Y of the column that produced it.
     */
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
                // Only X and Z of this position matter here, because findSafeInColumn starts from
                // the heightmap and not from this Y.
                BlockPos column = new BlockPos(x, hub.center().getY(), z);
                if (!level.isLoaded(column)) {
                    continue;
                }
                // Features found anywhere in the column are recorded against its standing ground.
                Optional<BlockPos> standing = findSafeInColumn(level, column, hub);
                // Every block in the vertical range is classified, and one column can add to
                // several sets; a log, for example, counts both as building material and as a
                // tree.
                for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.isLoaded(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    // Roads are recorded as standing positions, not as the positions of the path
                    // blocks, so they compare directly with the other standing-cell sets.
                    if (isPathLike(state)) {
                        standing.ifPresent(vanillaRoad::add);
                    }
                    // Solid building blocks are kept at their own positions, while the footprint
                    // grows by two around the standing cell, which makes a 5x5 square for each
                    // matching column.
                    if (isVillageBuildingState(state)) {
                        buildingSolids.add(pos.immutable());
                        standing.ifPresent(ground -> addExpanded2D(buildingFootprints, ground, 2));
                    }
                    // Farmland, crops and composters mark a 5x5 farm footprint around the standing
                    // cell. A column with no standing ground adds nothing.
                    if (isFarmLike(state) || isCropLike(state) || state.is(Blocks.COMPOSTER)) {
                        standing.ifPresent(ground -> addExpanded2D(farmFootprints, ground, 2));
                    }
                    // A POI block forbids only the 3x3 square around its column's standing cell, a
                    // smaller margin than buildings or farms get.
                    if (isPoiState(state)) {
                        poiBlocks.add(pos.immutable());
                        standing.ifPresent(ground -> addExpanded2D(forbiddenCells, ground, 1));
                    }
                    // Logs and leaves mark a 5x5 obstacle square, so a tree canopy also blocks the
                    // ground under and around it.
                    if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                        standing.ifPresent(ground -> addExpanded2D(treesAndLargeObstacles, ground, 2));
                    }
                    // Any water or lava found in the column forbids the 3x3 square around its
                    // standing cell.
                    if (state.is(Blocks.WATER) || state.is(Blocks.LAVA)) {
                        standing.ifPresent(ground -> addExpanded2D(forbiddenCells, ground, 1));
                    }
                }
                // These merges run after each column, so the buildable test just below sees only
                // the forbidden cells added so far. isBuildableInterior later checks the final
                // forbiddenCells again, so cells forbidden by later columns are still excluded
                // there.
                buildingFootprints.forEach(forbiddenCells::add);
                farmFootprints.forEach(forbiddenCells::add);
                treesAndLargeObstacles.forEach(forbiddenCells::add);
                // Buildable ground uses the stricter isSafeInteriorStanding, which needs both
                // standing cells to be pure air. A column topped with short grass stands inside
                // the grass cell, so it is never buildable.
                if (standing.isPresent() && isSafeInteriorStanding(level, hub, standing.get()) && !forbiddenCells.contains(standing.get())) {
                    buildableGround.add(standing.get());
                }
            }
        }

        // The two box lists stay empty; only the position sets are filled.
        return new VillageSemanticMap(vanillaRoad, buildingSolids, buildingFootprints, farmFootprints, poiBlocks,
                treesAndLargeObstacles, forbiddenCells, buildableGround, List.of(), List.of());
    }

    /**
     * Chains axis, plaza, pads and paths in that order. Each later step is measured against the
     * plaza center and axis chosen before it.
     */
    private static HubInteriorPlan computeInteriorPlan(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                      BlockPos stableCenter, HubMaterialPalette palette) {
        // The main axis points from the stable center toward the nearest vanilla road cell, or
        // NORTH when the scan found no road.
        Direction mainAxis = chooseMainAxis(stableCenter, map);
        PlazaChoice plaza = choosePlazaCenter(level, hub, map, stableCenter, mainAxis);
        // If no plaza was found at all, not even the 5x5 last resort, the whole interior becomes
        // the fixed minimal plan around the stable center.
        if (plaza == null) {
            return minimalInteriorPlan(stableCenter, mainAxis, "no valid plaza candidate found");
        }
        // Roles are served in roleOrder, and each one claims its footprint before the next, so
        // earlier roles get the better slots.
        ArrayList<ServicePadPlan> pads = assignServicePads(level, hub, map, plaza.center(), mainAxis, palette);
        // Compact pads replace the searched pads only when they cover all seven roles. Otherwise
        // the partial set is kept, and validateRequiredRoles later reports the roles that are
        // missing.
        if (!hasAllRequiredRoles(pads)) {
            ArrayList<ServicePadPlan> compactPads = assignCompactCorePads(plaza, mainAxis);
            if (hasAllRequiredRoles(compactPads)) {
                pads = compactPads;
                plaza = new PlazaChoice(plaza.center(), plaza.floor(), plaza.mode(), "compact mandatory service core fallback");
            }
        }
        // Anchors and reserved boxes mirror the final pad list, whichever source of pads won.
        EnumMap<HubNpcRole, NpcAnchorPlan> anchors = new EnumMap<>(HubNpcRole.class);
        ArrayList<ClearanceBox> reserved = new ArrayList<>();
        for (ServicePadPlan pad : pads) {
            anchors.put(pad.role(), new NpcAnchorPlan(pad.npcAnchor(), pad.facing(), pad.degraded(), pad.degradedReason()));
            reserved.add(pad.footprint());
        }

        // Paths run from the plaza center to the nearest road and to the interaction anchor of
        // each pad.
        List<BlockPos> primaryPaths = computeHubPaths(level, hub, map, plaza.center(), pads, mainAxis);
        // Marker, ender chest and notice board are each snapped to the nearest plaza floor cell,
        // which also gives them the floor's Y.
        BlockPos marker = nearestOnPlaza(plaza.floor(), plaza.center());
        // The ender chest target is one step right of the axis and one step back. With axis NORTH,
        // right is EAST and back is SOUTH, so the target is center plus (1, 0, 1).
        BlockPos enderChest = nearestOnPlaza(plaza.floor(), plaza.center().relative(rightOf(mainAxis), 1).relative(mainAxis.getOpposite(), 1));
        // The notice board mirrors the ender chest on the left side; with axis NORTH its target is
        // center plus (-1, 0, 1).
        BlockPos noticeBoard = nearestOnPlaza(plaza.floor(), plaza.center().relative(rightOf(mainAxis).getOpposite(), 1).relative(mainAxis.getOpposite(), 1));
        ArrayList<DecorationPlan> decorations = new ArrayList<>();
        // Only these two decorations belong to the plaza itself. The ender chest is planned
        // separately from its own position.
        decorations.add(new DecorationPlan(marker, palette.post(), GeneratedKind.MARKER));
        decorations.add(new DecorationPlan(noticeBoard, palette.planks(), GeneratedKind.MARKER));
        return new HubInteriorPlan(plaza.center(), mainAxis, plaza.floor(), primaryPaths, pads, anchors,
                Optional.of(enderChest), Optional.of(noticeBoard), Optional.of(marker), decorations, reserved,
                plaza.mode(), plaza.degradedReason());
    }

    /**
     * True only when every role in roleOrder has at least one pad; extra or duplicate pads make no
     * difference.
     */
    private static boolean hasAllRequiredRoles(List<ServicePadPlan> pads) {
        return roleOrder().stream().allMatch(role -> pads.stream().anyMatch(pad -> pad.role() == role));
    }

    /**
     * Returns the highest scoring plaza within 18 rings. Failing that, it tries a 5x5 around a
     * nearby grounded spot, and it returns null when even that fails.
     */
    private static PlazaChoice choosePlazaCenter(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                 BlockPos stableCenter, Direction mainAxis) {
        PlazaChoice best = null;
        // Walk outward ring by ring and keep the best scoring plaza.
        for (int radius = 0; radius <= 18; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Skips inner points so each ring visits only its perimeter; ring 2, for
                    // example, visits 16 columns.
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                        continue;
                    }
                    Optional<BlockPos> candidate = findSafeInColumn(level, stableCenter.offset(x, 0, z), hub);
                    // A candidate center must itself be buildable interior before any plaza shape
                    // is tried on it.
                    if (candidate.isEmpty() || !isBuildableInterior(map, candidate.get())) {
                        continue;
                    }
                    // Shapes are tried largest first: a 9x9 square, then a 7x7, then an 11 by 5
                    // strip along the main axis.
                    PlazaChoice choice = plazaChoiceAt(level, hub, map, candidate.get(), 4, "9x9", "");
                    if (choice == null) {
                        choice = plazaChoiceAt(level, hub, map, candidate.get(), 3, "7x7", "fallback 7x7");
                    }
                    if (choice == null) {
                        choice = linearPlazaChoice(level, hub, map, candidate.get(), mainAxis);
                    }
                    if (choice != null) {
                        // A later candidate replaces the best only when its score is strictly
                        // higher, so ties keep the earlier and nearer ring.
                        int score = plazaScore(map, stableCenter, choice);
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
        // Last resort: ground within 8 blocks of the stable center, or the stable center itself,
        // must hold a full 5x5. Its 25-cell floor is below the 49 cells that interior validation
        // requires.
        BlockPos fallback = findSafeGroundPosition(level, stableCenter, hub, 8).orElse(stableCenter);
        return plazaChoiceAt(level, hub, map, fallback, 2, "5x5_minimal", "minimal fallback; no full free plaza found");
    }

    /**
     * All-or-nothing. It returns null as soon as one column of the (2r+1) square has no ground,
     * sits more than one block off the center Y, or is not buildable. Radius 4 gives 81 floor
     * cells, radius 3 gives 49 and radius 2 gives 25.
     */
    private static PlazaChoice plazaChoiceAt(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                             BlockPos center, int radius, String mode, String degradedReason) {
        ArrayList<BlockPos> floor = new ArrayList<>();
        // The allowed floor Y band is the center Y plus or minus one.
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
        // The floor is copied into an unmodifiable list, so the plan cannot be changed through the
        // local list.
        return new PlazaChoice(center, List.copyOf(floor), mode, degradedReason);
    }

    /**
     * Covers 11 cells along the axis and 5 across, 55 cells in all. Each column must be within one
     * block of the center Y and buildable, and any failure rejects the whole strip.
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

    /**
     * Returns only the pads that could be placed. A role with no valid slot and no fallback is
     * simply missing from the list.
     */
    private static ArrayList<ServicePadPlan> assignServicePads(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                               BlockPos plaza, Direction mainAxis, HubMaterialPalette palette) {
        ArrayList<ServicePadPlan> pads = new ArrayList<>();
        ArrayList<ClearanceBox> occupied = new ArrayList<>();
        for (HubNpcRole role : roleOrder()) {
            Optional<ServicePadPlan> pad = chooseServicePad(level, hub, map, plaza, mainAxis, role, occupied, palette);
            pad.ifPresent(value -> {
                pads.add(value);
                // Recording the footprint here makes every later role reject a pad that overlaps
                // it.
                occupied.add(value.footprint());
            });
        }
        return pads;
    }

    /**
     * Places every role on the existing plaza floor instead of searching outside it. It is
     * all-or-nothing: if any role cannot get an unused floor cell, it returns an empty list.
     */
    private static ArrayList<ServicePadPlan> assignCompactCorePads(PlazaChoice plaza, Direction mainAxis) {
        Direction back = mainAxis.getOpposite();
        Direction right = rightOf(mainAxis);
        Direction left = right.getOpposite();
        // Each slot is a distance along primary, then along secondary, from the plaza center.
        // MERCHANT sits 4 left and 2 back; STABLEMASTER sits 7 ahead, which on a 9x9 floor snaps
        // to the nearest edge cell.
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
            // Snapping to the nearest unused floor cell keeps two roles off the same cell even
            // when their targets coincide.
            Optional<BlockPos> origin = nearestUnusedOnPlaza(plaza.floor(),
                    plaza.center().relative(slot.primary(), slot.primaryDistance()).relative(slot.secondary(), slot.secondaryDistance()), used);
            if (origin.isEmpty()) {
                return new ArrayList<>();
            }
            // Each compact pad faces the plaza center.
            Direction facing = directionToward(origin.get(), plaza.center());
            ServicePadPlan pad = compactPadPlan(slot.role(), origin.get(), facing, "compact mandatory service core fallback");
            pads.add(pad);
            used.add(origin.get());
        }
        return pads;
    }

    /**
     * Picks by horizontal distance only, ignoring Y, and returns empty once every floor cell is in
     * use.
     */
    private static Optional<BlockPos> nearestUnusedOnPlaza(List<BlockPos> plazaFloor, BlockPos target, Set<BlockPos> used) {
        return plazaFloor.stream()
                .filter(pos -> !used.contains(pos))
                .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, target)));
    }

    /**
     * Compact pads are degraded. Each has a single floor cell, no decorations, its anchor on the
     * origin and its interaction spot one step behind the facing, on the side away from the plaza.
     */
    private static ServicePadPlan compactPadPlan(HubNpcRole role, BlockPos origin, Direction facing, String reason) {
        return new ServicePadPlan(role, origin, facing, ClearanceBox.around(origin, 0, 0, 1, 3), List.of(origin),
                List.of(), origin, origin.relative(facing.getOpposite()), true, reason);
    }

    /**
     * Tries each slot in slotsFor order, and for each slot every structure size, largest first;
     * the first pad that passes isValidPad wins. Only when every slot fails does it fall back to
     * buildable ground near the plaza, first as a size 5 kiosk and then as a bare degraded pad.
     */
    private static Optional<ServicePadPlan> chooseServicePad(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                            BlockPos plaza, Direction mainAxis, HubNpcRole role,
                                                            List<ClearanceBox> occupied, HubMaterialPalette palette) {
        List<Integer> structureSizes = serviceStructureSizeAttempts();
        for (ServiceSlot slot : slotsFor(role, plaza, mainAxis)) {
            // A slot whose column has no standing ground is skipped entirely.
            Optional<BlockPos> origin = findSafeInColumn(level, slot.origin(), hub);
            if (origin.isEmpty()) {
                continue;
            }
            // Facing points from the pad origin toward the plaza, so positive forward offsets
            // inside the pad lie on the plaza side.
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
        // The fallback anchor is the nearest buildable cell within 14 blocks of the plaza that is
        // not inside any claimed footprint.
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
        // The bare pad is degraded: size 1, one floor row, no decorations, and isValidPad skips
        // its floor-size minimum.
        ServicePadPlan bare = buildPadPlan(level, hub, map, role, origin, facing, palette, true, "fallback near plaza", 1);
        return isValidPad(level, hub, map, bare, occupied) ? Optional.of(bare) : Optional.empty();
    }

    /**
     * Collects floor cells in a forward by side rectangle around the origin, keeping only columns
     * whose standing ground lies within one block of the origin Y; missing columns just shrink the
     * floor. Size 7 spans forward -2..4 and side -3..3, size 5 spans -1..3 and -2..2, and size 1
     * is the origin alone.
     */
    private static ServicePadPlan buildPadPlan(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                               HubNpcRole role, BlockPos origin, Direction facing,
                                               HubMaterialPalette palette, boolean degraded, String degradedReason,
                                               int requestedStructureSize) {
        // A degraded pad always uses size 1, whatever was requested. Any other request is forced
        // to 5 or 7.
        int structureSize = degraded ? 1 : clampServiceStructureSize(requestedStructureSize);
        int sideRadius = structureSize / 2;
        int forwardMin = structureSize >= 7 ? -2 : (structureSize >= 5 ? -1 : 0);
        int forwardMax = structureSize >= 7 ? 4 : (structureSize >= 5 ? 3 : 0);
        Direction right = rightOf(facing);
        ArrayList<BlockPos> floor = new ArrayList<>();
        ArrayList<DecorationPlan> decorations = new ArrayList<>();
        for (int forward = forwardMin; forward <= forwardMax; forward++) {
            for (int side = -sideRadius; side <= sideRadius; side++) {
                Optional<BlockPos> ground = findSafeInColumn(level, origin.relative(facing, forward).relative(right, side), hub);
                if (ground.isPresent() && Math.abs(ground.get().getY() - origin.getY()) <= 1) {
                    floor.add(ground.get());
                }
            }
        }
        // Degraded pads get no structure, which also exempts them from the canopy support check.
        if (!degraded) {
            decorations.addAll(roleStructureDecorations(role, origin, facing, palette, structureSize));
        }
        // The footprint grows with the size and drives both the overlap tests and
        // minimumServiceFloorCells.
        ClearanceBox footprint = ClearanceBox.around(origin, structureSize >= 7 ? 4 : (structureSize >= 5 ? 3 : 1),
                structureSize >= 7 ? 4 : (structureSize >= 5 ? 3 : 1), 1, 4);
        // The interaction spot is one block behind the facing, on the side away from the plaza,
        // and it is the point that paths connect to.
        BlockPos interaction = origin.relative(facing.getOpposite(), 1);
        return new ServicePadPlan(role, origin, facing, footprint, floor, decorations, origin, interaction, degraded, degradedReason);
    }

    /**
     * Works out the facing toward the plaza on its own, then builds the pad exactly as a side slot
     * would.
     */
    private static ServicePadPlan buildCornerPadPlan(ServerLevel level, HubInstance hub, HubNpcRole role,
                                                    BlockPos origin, BlockPos plaza,
                                                    HubMaterialPalette palette, boolean degraded,
                                                    String degradedReason, int requestedStructureSize) {
        Direction facing = directionToward(origin, plaza);
        return buildPadPlan(level, hub, null, role, origin, facing, palette, degraded, degradedReason, requestedStructureSize);
    }

    /**
     * A preferred size of 7 or more tries 7 and then 5. Anything lower tries only 5, because
     * clamping never gives a smaller size.
     */
    private static List<Integer> serviceStructureSizeAttempts() {
        int preferred = clampServiceStructureSize(BrabeMexConfig.MAX_SERVICE_PAD_SIZE.get());
        if (preferred >= 7) {
            return List.of(7, 5);
        }
        return List.of(5);
    }

    /**
     * Only two sizes exist. Requests of 7 or more become 7; everything else, including 1 or a
     * negative number, becomes 5.
     */
    private static int clampServiceStructureSize(int requested) {
        return requested >= 7 ? 7 : 5;
    }

    /**
     * Frame posts go in first, and uniqueDecorations keeps the first plan at each position, so a
     * post wins any clash with a role block. On a size 5 pad the back-wall or bookshelf cells at
     * side plus or minus 2 lose to the back posts there.
     */
    private static List<DecorationPlan> roleStructureDecorations(HubNpcRole role, BlockPos origin, Direction facing,
                                                                 HubMaterialPalette palette, int structureSize) {
        int size = clampServiceStructureSize(structureSize);
        if (size < 5) {
            return List.of();
        }
        ArrayList<DecorationPlan> decorations = new ArrayList<>();
        addRoleFrame(decorations, origin, facing, palette, role, size);
        switch (role) {
            case MERCHANT -> addMerchantStructure(decorations, origin, facing, palette, size);
            case BLACKSMITH -> addBlacksmithStructure(decorations, origin, facing, palette, size);
            case HEALER -> addHealerStructure(decorations, origin, facing, palette, size);
            case SCHOLAR -> addScholarStructure(decorations, origin, facing, palette, size);
            case CARTOGRAPHER -> addCartographerStructure(decorations, origin, facing, palette, size);
            case TASKMASTER -> addTaskmasterStructure(decorations, origin, facing, palette, size);
            case STABLEMASTER -> addStablemasterStructure(decorations, origin, facing, palette, size);
            // Any role outside the seven listed gets only the frame.
            default -> {
            }
        }
        return uniqueDecorations(decorations);
    }

    /**
     * Four posts, each two SUPPORT blocks high, at forward 0 and at the back row (3 for size 7, 2
     * for size 5) on the outer sides. These are the support columns that
     * validateServiceStructureSupports counts.
     */
    private static void addRoleFrame(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                     HubMaterialPalette palette, HubNpcRole role, int size) {
        int sideRadius = size / 2;
        int back = size >= 7 ? 3 : 2;
        int front = 0;
        // Healer posts are amethyst and stablemaster posts are the palette fence; every other role
        // uses the palette post.
        BlockState post = role == HubNpcRole.HEALER ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                : role == HubNpcRole.STABLEMASTER ? palette.fence() : palette.post();
        addPost(decorations, origin, facing, front, -sideRadius, post);
        addPost(decorations, origin, facing, front, sideRadius, post);
        addPost(decorations, origin, facing, back, -sideRadius, post);
        addPost(decorations, origin, facing, back, sideRadius, post);
    }

    /**
     * Merchant: a canopy, a plank counter across forward 1, goods on forward 2 and wool on forward
     * 3. On a size 5 pad, forward 3 lies beyond the canopy's back row.
     */
    private static void addMerchantStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                             HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, Blocks.YELLOW_WOOL.defaultBlockState(),
                Blocks.WHITE_WOOL.defaultBlockState());
        addRow(decorations, origin, facing, 1, -2, 2, palette.planks(), GeneratedKind.MARKER);
        addAt(decorations, origin, facing, 2, -2, Blocks.HAY_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 0, Blocks.EMERALD_BLOCK.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 2, Blocks.GOLD_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 3, -1, Blocks.RED_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 3, 1, Blocks.ORANGE_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
    }

    /**
     * Blacksmith: a stone canopy and chiselled back wall, an anvil flanked by iron and coal at
     * forward 1, and a lava cauldron and a two-high iron bars stack at forward 2.
     */
    private static void addBlacksmithStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                               HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), palette.edge());
        addBackWall(decorations, origin, facing, size, Blocks.CHISELED_STONE_BRICKS.defaultBlockState(),
                Blocks.SMOOTH_STONE.defaultBlockState());
        addAt(decorations, origin, facing, 1, 0, Blocks.ANVIL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, -1, Blocks.IRON_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 1, Blocks.COAL_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 2, Blocks.LAVA_CAULDRON.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
        addStack(decorations, origin, facing, 2, -2, Blocks.IRON_BARS.defaultBlockState(),
                Blocks.IRON_BARS.defaultBlockState());
    }

    /**
     * Healer: a wool canopy and back wall, amethyst, moss and a cauldron at forward 1, and wool
     * and redstone at forward 2.
     */
    private static void addHealerStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                           HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, Blocks.WHITE_WOOL.defaultBlockState(),
                Blocks.PINK_WOOL.defaultBlockState());
        addBackWall(decorations, origin, facing, size, Blocks.WHITE_WOOL.defaultBlockState(),
                Blocks.PINK_WOOL.defaultBlockState());
        addAt(decorations, origin, facing, 1, 0, Blocks.AMETHYST_BLOCK.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, -1, Blocks.MOSS_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 1, Blocks.CAULDRON.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, -2, Blocks.WHITE_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 2, Blocks.REDSTONE_BLOCK.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
    }

    /**
     * Scholar: a two-high shelf wall on the back row, chiselled in the middle at ground level,
     * with an enchanting table, lapis and a slab at forward 1.
     */
    private static void addScholarStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                            HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, palette.planks(), Blocks.LAPIS_BLOCK.defaultBlockState());
        int back = size >= 7 ? 3 : 2;
        // The shelf row spans sides -2..2 on both sizes. On size 5 its ends fall on the back
        // posts, which were planned first and are the ones kept.
        for (int side = -2; side <= 2; side++) {
            addAt(decorations, origin, facing, back, side,
                    side == 0 ? Blocks.CHISELED_BOOKSHELF.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState(),
                    GeneratedKind.DECORATION_SOLID);
            addAt(decorations, origin, facing, back, side, 1, Blocks.BOOKSHELF.defaultBlockState(),
                    GeneratedKind.DECORATION_SOLID);
        }
        addAt(decorations, origin, facing, 1, 0, Blocks.ENCHANTING_TABLE.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, -1, Blocks.LAPIS_BLOCK.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 1, palette.slab(), GeneratedKind.MARKER);
    }

    /**
     * Cartographer: a blue and white canopy, a sandstone back wall, a plank table with wool at
     * forward 1, and sandstone accents at forward 2.
     */
    private static void addCartographerStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                                 HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, Blocks.LIGHT_BLUE_WOOL.defaultBlockState(),
                Blocks.WHITE_WOOL.defaultBlockState());
        addBackWall(decorations, origin, facing, size, Blocks.SANDSTONE.defaultBlockState(),
                Blocks.SMOOTH_SANDSTONE.defaultBlockState());
        addAt(decorations, origin, facing, 1, 0, palette.planks(), GeneratedKind.MARKER);
        addAt(decorations, origin, facing, 1, -1, Blocks.LIGHT_BLUE_WOOL.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 1, Blocks.BLUE_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, -2, Blocks.CHISELED_SANDSTONE.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 2, Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                GeneratedKind.DECORATION_SOLID);
    }

    /**
     * Taskmaster: a log and red canopy, plus a board two rows high between log posts, at forward 2
     * on size 7 and forward 1 on size 5.
     */
    private static void addTaskmasterStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                               HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, palette.log(), Blocks.RED_WOOL.defaultBlockState());
        int boardForward = size >= 7 ? 2 : 1;
        addPost(decorations, origin, facing, boardForward, -2, palette.log());
        addPost(decorations, origin, facing, boardForward, 2, palette.log());
        addRow(decorations, origin, facing, boardForward, -1, 1, palette.planks(), GeneratedKind.MARKER);
        addRow(decorations, origin, facing, boardForward, -1, 1, 1, Blocks.DARK_OAK_PLANKS.defaultBlockState(),
                GeneratedKind.MARKER);
        // On size 5 these cells are the board posts at forward 1, side plus or minus 2, so the
        // posts are kept and the wool is dropped.
        addAt(decorations, origin, facing, 1, -2, Blocks.RED_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 2, Blocks.WHITE_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
    }

    /**
     * Stablemaster: a five-wide canopy strip over forward 0 only, fences along both sides and
     * across the back except for a middle gap, and hay, a cauldron and a slab inside.
     */
    private static void addStablemasterStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                                 HubMaterialPalette palette, int size) {
        int sideRadius = size / 2;
        int back = size >= 7 ? 3 : 2;
        addCanopyStrip(decorations, origin, facing, 0, -2, 2, Blocks.BROWN_WOOL.defaultBlockState(),
                Blocks.WHITE_WOOL.defaultBlockState());
        // Side fences run from forward 1 to the back row, at the pad's outer sides.
        for (int forward = 1; forward <= back; forward++) {
            addAt(decorations, origin, facing, forward, -sideRadius, palette.fence(), GeneratedKind.SUPPORT);
            addAt(decorations, origin, facing, forward, sideRadius, palette.fence(), GeneratedKind.SUPPORT);
        }
        for (int side = -sideRadius; side <= sideRadius; side++) {
            // The middle of the back fence is left open.
            if (side != 0) {
                addAt(decorations, origin, facing, back, side, palette.fence(), GeneratedKind.SUPPORT);
            }
        }
        // On size 5 the side fences at side plus or minus 2 were planned first, so these hay cells
        // are dropped. On size 7 the fences stand at plus or minus 3, and the hay stays.
        addAt(decorations, origin, facing, 1, -2, Blocks.HAY_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 2, Blocks.HAY_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 0, Blocks.CAULDRON.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, -1, Blocks.HAY_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 1, palette.slab(), GeneratedKind.MARKER);
    }

    /**
     * Covers forward 0 through the back row across the full pad width, two above the origin; a
     * size 7 pad gets 4 rows of 7 blocks.
     */
    private static void addCanopy(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int size,
                                  BlockState primary, BlockState accent) {
        int sideRadius = size / 2;
        int back = size >= 7 ? 3 : 2;
        for (int forward = 0; forward <= back; forward++) {
            addCanopyStrip(decorations, origin, facing, forward, -sideRadius, sideRadius, primary, accent);
        }
    }

    // Roof strip two blocks up, alternating primary and accent by side parity.
    private static void addCanopyStrip(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                                       int minSide, int maxSide, BlockState primary, BlockState accent) {
        // floorMod keeps the pattern regular across zero: sides -2, 0 and 2 take primary, and -1
        // and 1 take accent.
        for (int side = minSide; side <= maxSide; side++) {
            addAt(decorations, origin, facing, forward, side, 2, Math.floorMod(side, 2) == 0 ? primary : accent,
                    GeneratedKind.SUPPORT);
        }
    }

    /**
     * Always five wide, sides -2..2 on the back row, whatever the pad size.
     */
    private static void addBackWall(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int size,
                                    BlockState primary, BlockState accent) {
        int back = size >= 7 ? 3 : 2;
        for (int side = -2; side <= 2; side++) {
            addAt(decorations, origin, facing, back, side, Math.floorMod(side, 2) == 0 ? primary : accent,
                    GeneratedKind.DECORATION_SOLID);
        }
    }

    /**
     * A post is two SUPPORT blocks, one at origin height and one above it.
     */
    private static void addPost(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                                int side, BlockState state) {
        addAt(decorations, origin, facing, forward, side, state, GeneratedKind.SUPPORT);
        addAt(decorations, origin, facing, forward, side, 1, state, GeneratedKind.SUPPORT);
    }

    /**
     * Like addPost, except the two blocks may differ.
     */
    private static void addStack(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                                 int side, BlockState lower, BlockState upper) {
        addAt(decorations, origin, facing, forward, side, lower, GeneratedKind.SUPPORT);
        addAt(decorations, origin, facing, forward, side, 1, upper, GeneratedKind.SUPPORT);
    }

    private static void addRow(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                               int minSide, int maxSide, BlockState state, GeneratedKind kind) {
        addRow(decorations, origin, facing, forward, minSide, maxSide, 0, state, kind);
    }

    /**
     * Places one block per side from minSide to maxSide inclusive, at the given forward row and
     * height.
     */
    private static void addRow(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                               int minSide, int maxSide, int yOffset, BlockState state, GeneratedKind kind) {
        for (int side = minSide; side <= maxSide; side++) {
            addAt(decorations, origin, facing, forward, side, yOffset, state, kind);
        }
    }

    /**
     * Ground-level form of addAt.
     */
    private static void addAt(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                              int side, BlockState state, GeneratedKind kind) {
        addAt(decorations, origin, facing, forward, side, 0, state, kind);
    }

    // Offsets are relative to the structure: forward along facing, side toward its right.
    private static void addAt(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                              int side, int yOffset, BlockState state, GeneratedKind kind) {
        // With facing NORTH, right is EAST, so forward 2, side 1, height 0 maps to origin plus (1,
        // 0, -2).
        Direction right = rightOf(facing);
        decorations.add(new DecorationPlan(origin.relative(facing, forward).relative(right, side).above(yOffset), state,
                kind));
    }

    // Keeps the first decoration planned for each position.
    private static List<DecorationPlan> uniqueDecorations(List<DecorationPlan> decorations) {
        // Insertion order is kept, so the result lists decorations in the order they were first
        // planned.
        LinkedHashMap<BlockPos, DecorationPlan> byPosition = new LinkedHashMap<>();
        for (DecorationPlan decoration : decorations) {
            byPosition.putIfAbsent(decoration.pos(), decoration);
        }
        return List.copyOf(byPosition.values());
    }

    /**
     * Connects the plaza to the nearest road, or to a point 8 blocks along the axis when there is
     * none, and then to every pad's interaction anchor. All connectors share one set, so
     * overlapping runs merge.
     */
    private static List<BlockPos> computeHubPaths(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                  BlockPos plaza, List<ServicePadPlan> pads, Direction mainAxis) {
        HashSet<BlockPos> paths = new HashSet<>();
        Optional<BlockPos> road = map.vanillaRoad().stream()
                .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, plaza)));
        connectPath(level, hub, map, plaza, road.orElse(plaza.relative(mainAxis, 8)), paths);
        for (ServicePadPlan pad : pads) {
            connectPath(level, hub, map, plaza, pad.interactionAnchor(), paths);
        }
        // Forbidden cells are dropped after routing, which can leave gaps in a route that crossed
        // them.
        paths.removeIf(pos -> map.forbiddenCells().contains(pos));
        // Sorting by X, Y and Z makes the list order independent of hash-set iteration.
        return paths.stream()
                .sorted(Comparator.comparingInt(Vec3i::getX).thenComparingInt(Vec3i::getY)
                        .thenComparingInt(Vec3i::getZ))
                .toList();
    }

    // Greedy walk toward the target column, stepping along the longer horizontal axis first.
    private static void connectPath(ServerLevel level, HubInstance hub, VillageSemanticMap map, BlockPos from,
                                    BlockPos to, Set<BlockPos> output) {
        BlockPos cursor = from;
        // Limits the walk to the Manhattan distance plus 8 steps, and at least 24, so a stalled
        // route cannot loop forever.
        int guard = Math.max(24, Math.abs(to.getX() - from.getX()) + Math.abs(to.getZ() - from.getZ()) + 8);
        for (int i = 0; i < guard && !sameColumn(cursor, to); i++) {
            int dx = Integer.compare(to.getX(), cursor.getX());
            int dz = Integer.compare(to.getZ(), cursor.getZ());
            // Ties go to X. From (0,0) to (5,-3) the steps are X, X, X, Z, X, Z, X, Z, ending on
            // column (5,-3).
            boolean stepX = Math.abs(to.getX() - cursor.getX()) >= Math.abs(to.getZ() - cursor.getZ());
            BlockPos next = cursor.offset(stepX ? dx : 0, 0, stepX ? 0 : dz);
            Optional<BlockPos> ground = findSafeInColumn(level, next, hub);
            // A column without standing ground ends the route where it stands, and the target is
            // then not reached.
            if (ground.isEmpty()) {
                break;
            }
            // Cells on building or farm footprints are crossed without being recorded, so the
            // route walks through them but leaves a gap there.
            if (!map.buildingFootprints().contains(ground.get()) && !map.vanillaFarmFootprints().contains(ground.get())) {
                output.add(ground.get());
                // The cursor takes the grounded Y, though only its X and Z steer the next step.
                cursor = ground.get();
            } else {
                cursor = next;
            }
        }
    }

    /**
     * Plans every interior block, validates all of them as one transaction against the live level,
     * and places them only after that, so any validation error throws before the first block
     * changes.
     */
    private static int applyInteriorPlan(ServerLevel level, HubInstance hub, HubInteriorPlan interior,
                                         HubMaterialPalette palette) {
        List<PlannedBlockChange> changes = planInteriorBlockChanges(interior, palette);
        LayoutValidationResult validation = validateInteriorTransaction(level, hub, interior, changes);
        if (!validation.ok()) {
            // A failed validation here throws IllegalStateException instead of returning a failed
            // result.
            throw new IllegalStateException("Invalid hub interior layout plan: " + validation.summary());
        }
        int changed = 0;
        for (PlannedBlockChange change : changes) {
            // Each change passes its own generated kind, its required support and an overwrite
            // permission taken from its policy to HubGeneratedBlocks; the count adds up what
            // placeGenerated reports.
            changed += HubGeneratedBlocks.placeGenerated(level, hub, change.pos(), change.newState(),
                    generatedKindFor(change), mayOverwriteFor(change), change.requiredSupport(), false, true);
        }
        return changed;
    }

    /**
     * Surfaces come first, sorted by priority and then by X, Y and Z, so floors exist before the
     * decorations that may rest on them. Pad decorations, the ender chest and plaza decorations
     * follow in that order.
     */
    private static List<PlannedBlockChange> planInteriorBlockChanges(HubInteriorPlan interior,
                                                                     HubMaterialPalette palette) {
        ArrayList<PlannedBlockChange> surfaceChanges = new ArrayList<>();
        // Paths are merged first, pads next and plaza last. Ties also go to the newcomer, so each
        // shared cell ends with the highest priority kind.
        for (BlockPos path : interior.primaryPaths()) {
            mergeSurfaceChange(surfaceChanges,
                    plannedSurface(path, palette.path(), PlacementKind.PATH, "primary hub path"));
        }
        for (ServicePadPlan pad : interior.servicePads()) {
            for (BlockPos floor : pad.floor()) {
                mergeSurfaceChange(surfaceChanges,
                        plannedSurface(floor, padState(pad.role(), palette), PlacementKind.SERVICE_PAD_FLOOR,
                                "service pad floor " + pad.role().serializedName()));
            }
        }
        for (BlockPos plaza : interior.plazaFloor()) {
            mergeSurfaceChange(surfaceChanges,
                    plannedSurface(plaza, palette.coreFloor(), PlacementKind.PLAZA_FLOOR, "plaza floor"));
        }
        ArrayList<PlannedBlockChange> changes = new ArrayList<>();
        changes.addAll(surfaceChanges.stream()
                .sorted(Comparator.comparingInt((PlannedBlockChange change) -> -surfacePriority(change.kind()))
                        .thenComparingInt(change -> change.pos().getX())
                        .thenComparingInt(change -> change.pos().getY())
                        .thenComparingInt(change -> change.pos().getZ()))
                .toList());
        for (ServicePadPlan pad : interior.servicePads()) {
            if (pad.degraded()) {
                continue;
            }
            for (DecorationPlan decoration : pad.decorations()) {
                // Only decorations inside the pad footprint and outside the disabled fragile set
                // become changes; degraded pads add none.
                if (pad.footprint().contains(decoration.pos()) && !isDisabledFragileGeneration(decoration.state())) {
                    changes.add(plannedDecoration(decoration, placementKindFor(decoration),
                            "service pad " + pad.role().serializedName()));
                }
            }
        }
        // The ender chest may go only into air or into its own generated record, and it needs the
        // block under it to exist or be planned.
        interior.enderChestPos()
                .ifPresent(pos -> changes.add(new PlannedBlockChange(pos, Blocks.ENDER_CHEST.defaultBlockState(),
                        PlacementKind.ENDER_CHEST, PlacementPolicy.ONLY_AIR, Optional.of(pos.below()), "ender chest")));
        for (DecorationPlan decoration : interior.decorations()) {
            if (!isDisabledFragileGeneration(decoration.state())) {
                // The decoration at the notice board position is tagged NOTICE_BOARD; every other
                // plaza decoration is a MARKER.
                PlacementKind kind = decoration.pos().equals(interior.noticeBoardPos().orElse(null))
                        ? PlacementKind.NOTICE_BOARD : PlacementKind.MARKER;
                changes.add(plannedDecoration(decoration, kind, kind.name().toLowerCase(Locale.ROOT)));
            }
        }
        return List.copyOf(changes);
    }

    // The surface block replaced is the one under the standing position.
    private static PlannedBlockChange plannedSurface(BlockPos standingPos, BlockState floorState, PlacementKind kind,
                                                     String reason) {
        // Surface changes need no separate support. They may replace natural ground, an identical
        // block or this hub's own generated block.
        return new PlannedBlockChange(standingPos.below(), floorState, kind,
                PlacementPolicy.ONLY_SAFE_SURFACE_OR_OWNED_GENERATED, Optional.empty(), reason);
    }

    // At a shared position the change with the higher or equal surface priority wins.
    private static void mergeSurfaceChange(List<PlannedBlockChange> changes, PlannedBlockChange candidate) {
        // The linear scan keeps the first list slot for each position, so only the later sort
        // decides the final order.
        for (int i = 0; i < changes.size(); i++) {
            PlannedBlockChange existing = changes.get(i);
            if (existing.pos().equals(candidate.pos())) {
                if (surfacePriority(candidate.kind()) >= surfacePriority(existing.kind())) {
                    changes.set(i, candidate);
                }
                return;
            }
        }
        changes.add(candidate);
    }

    /**
     * Plaza floor 3, service pad floor 2, path 1. Every other kind scores 0 and never wins a
     * surface merge against these.
     */
    private static int surfacePriority(PlacementKind kind) {
        return switch (kind) {
            case PLAZA_FLOOR -> 3;
            case SERVICE_PAD_FLOOR -> 2;
            case PATH -> 1;
            default -> 0;
        };
    }

    /**
     * Every decoration except SUPPORT needs the block below to be present or planned. Posts and
     * canopy pieces tagged SUPPORT are exempt, so a canopy two above the origin is not rejected
     * for the air beneath it.
     */
    private static PlannedBlockChange plannedDecoration(DecorationPlan decoration, PlacementKind kind, String reason) {
        Optional<BlockPos> requiredSupport = kind == PlacementKind.SUPPORT
                ? Optional.empty()
                : Optional.of(decoration.pos().below());
        // Decorations go only into air or into a matching generated record of this hub.
        return new PlannedBlockChange(
                decoration.pos(),
                decoration.state(),
                kind,
                PlacementPolicy.ONLY_AIR,
                requiredSupport,
                reason);
    }

    /**
     * A switch expression with no default must cover every GeneratedKind constant, so adding a
     * constant stops compilation here until it is mapped. Fragile, light, wall, path and floor
     * kinds all fall back to SERVICE_PROP.
     */
    private static PlacementKind placementKindFor(DecorationPlan decoration) {
        return switch (decoration.kind()) {
            case SUPPORT -> PlacementKind.SUPPORT;
            case DECORATION_SOLID -> PlacementKind.DECORATION_SOLID;
            case MARKER -> PlacementKind.MARKER;
            case SERVICE_PROP, NPC_DECORATION, FRAGILE_ATTACHED,
                    FRAGILE_HANGING, FRAGILE_STANDING, LIGHT -> PlacementKind.SERVICE_PROP;
            case ENDER_CHEST -> PlacementKind.ENDER_CHEST;
            case WALL, WALL_CAP, GATE, PATH, LEGACY_PLAZA_LEFTOVER,
                    FOUNDATION, FLOOR, NPC_PAD -> PlacementKind.SERVICE_PROP;
        };
    }

    /**
     * Runs every check and gathers all messages instead of stopping at the first; the order of the
     * checks only sets the order of the messages.
     */
    private static LayoutValidationResult validateInteriorTransaction(
            ServerLevel level,
            HubInstance hub,
            HubInteriorPlan interior,
            List<PlannedBlockChange> changes) {
        ArrayList<String> errors = new ArrayList<>();
        validateNoContradictoryOperations(changes, errors);
        validateRequiredRoles(interior, errors);
        validatePhysicalCorePlanned(interior, changes, errors);
        validateInteriorFooting(level, hub, interior, errors);
        validatePlazaObjects(level, hub, interior, errors);
        validateServicePads(level, hub, interior, errors);
        validateRoleDistances(interior, errors);
        validatePathConnectivity(interior, errors);
        // Per-change checks see the full change list, so one planned block can count as support
        // for another.
        for (PlannedBlockChange change : changes) {
            validatePlannedChange(level, hub, changes, change, errors);
        }
        return errors.isEmpty() ? LayoutValidationResult.success() : LayoutValidationResult.failed(errors);
    }

    /**
     * Each role needs both a pad and an anchor, so one role can add two messages.
     */
    private static void validateRequiredRoles(HubInteriorPlan interior, List<String> errors) {
        for (HubNpcRole role : roleOrder()) {
            boolean hasPad = interior.servicePads().stream().anyMatch(pad -> pad.role() == role);
            if (!hasPad) {
                errors.add("missing required service pad for " + role.serializedName());
            }
            if (!interior.npcAnchors().containsKey(role)) {
                errors.add("missing required NPC anchor for " + role.serializedName());
            }
        }
    }

    private static void validatePhysicalCorePlanned(
            HubInteriorPlan interior,
            List<PlannedBlockChange> changes,
            List<String> errors) {
        // 49 is a full 7x7. A 9x9 plaza plans 81 cells and the linear strip 55, while the 5x5
        // fallbacks plan 25 and fail here.
        if (interior.plazaFloor().size() < 49) {
            errors.add("physical plaza requires at least 49 floor cells, found " + interior.plazaFloor().size());
        }
        // Counts plaza-floor changes lying under plaza standing cells. Plaza floor wins every
        // surface merge, so each distinct plaza cell yields one such change.
        long plazaChanges = countSurfaceChanges(interior.plazaFloor(), changes, PlacementKind.PLAZA_FLOOR);
        if (plazaChanges < 49) {
            errors.add("physical plaza floor planned blocks below minimum: " + plazaChanges);
        }
        if (interior.primaryPaths().isEmpty()) {
            errors.add("physical path graph is empty");
        }
        // Only path cells not also under plaza or pad floor keep the PATH kind, so a path graph
        // lying wholly on the plaza or pads counts zero here.
        long pathChanges = countSurfaceChanges(interior.primaryPaths(), changes, PlacementKind.PATH);
        if (pathChanges == 0) {
            errors.add("physical path graph has no planned surface blocks");
        }
        for (ServicePadPlan pad : interior.servicePads()) {
            // Pad coverage accepts any surface kind, so a pad floor that is fully overlaid by
            // plaza floor still passes.
            long padFloorCoverage = countSurfaceCoverage(pad.floor(), changes);
            if (padFloorCoverage == 0) {
                errors.add(pad.role().serializedName() + " has no physical service pad floor planned");
            }
        }
    }

    private static long countSurfaceChanges(
            List<BlockPos> standingPositions,
            List<PlannedBlockChange> changes,
            PlacementKind kind) {
        // Standing positions are turned into the support blocks below them, because that is where
        // surface changes are planned.
        Set<BlockPos> supportPositions = standingPositions.stream()
                .map(pos -> pos.below().immutable())
                .collect(java.util.stream.Collectors.toSet());
        return changes.stream()
                .filter(change -> change.kind() == kind && supportPositions.contains(change.pos()))
                .count();
    }

    private static long countSurfaceCoverage(
            List<BlockPos> standingPositions,
            List<PlannedBlockChange> changes) {
        Set<BlockPos> supportPositions = standingPositions.stream()
                .map(pos -> pos.below().immutable())
                .collect(java.util.stream.Collectors.toSet());
        return changes.stream()
                .filter(change -> isPhysicalSurfaceKind(change.kind()) && supportPositions.contains(change.pos()))
                .count();
    }

    private static boolean isPhysicalSurfaceKind(PlacementKind kind) {
        return kind == PlacementKind.PLAZA_FLOOR
                || kind == PlacementKind.SERVICE_PAD_FLOOR
                || kind == PlacementKind.PATH;
    }

    private static void validateRoleDistances(HubInteriorPlan interior, List<String> errors) {
        for (ServicePadPlan pad : interior.servicePads()) {
            // Limits are squared horizontal distances from the plaza center: 16 blocks for most
            // roles and 22 for the stablemaster.
            int maxDistance = pad.role() == HubNpcRole.STABLEMASTER ? 22 : 16;
            if (horizontalDistanceSqr(pad.npcAnchor(), interior.plazaCenter()) > maxDistance * maxDistance) {
                errors.add(pad.role().serializedName() + " is too far from plaza center at " + pad.npcAnchor().toShortString());
            }
        }
        interior.enderChestPos().ifPresent(pos -> {
            // The ender chest and notice board must lie within 3 blocks of the plaza center
            // (squared distance 9), and the marker within 2. The offset (1, 1) gives a squared
            // distance of 2 and passes.
            if (horizontalDistanceSqr(pos, interior.plazaCenter()) > 9) {
                errors.add("ender chest is outside plaza core");
            }
        });
        interior.markerPos().ifPresent(pos -> {
            if (horizontalDistanceSqr(pos, interior.plazaCenter()) > 4) {
                errors.add("marker is outside plaza core");
            }
        });
        interior.noticeBoardPos().ifPresent(pos -> {
            if (horizontalDistanceSqr(pos, interior.plazaCenter()) > 9) {
                errors.add("notice board is outside plaza core");
            }
        });
    }

    private static void validatePathConnectivity(HubInteriorPlan interior, List<String> errors) {
        for (ServicePadPlan pad : interior.servicePads()) {
            // A pad counts as connected when some path cell lies in its interaction column or one
            // of the eight columns around it, a squared distance of at most 2; Y is ignored.
            boolean connected = interior.primaryPaths().stream()
                    .anyMatch(path -> horizontalDistanceSqr(path, pad.interactionAnchor()) <= 2);
            if (!connected) {
                errors.add(pad.role().serializedName() + " interaction anchor is not connected to primary path graph");
            }
        }
    }

    private static void validateNoContradictoryOperations(
            List<PlannedBlockChange> changes,
            List<String> errors) {
        HashSet<BlockPos> seen = new HashSet<>();
        for (PlannedBlockChange change : changes) {
            // HashSet.add returns false when a second change targets the same position.
            if (!seen.add(change.pos())) {
                errors.add("duplicate planned placement at " + change.pos().toShortString());
            }
            // The interior transaction only adds blocks, so air planned at any position is
            // reported as a removal.
            if (change.newState().isAir()) {
                errors.add("transaction contains removal at " + change.pos().toShortString());
            }
        }
    }

    private static void validateInteriorFooting(
            ServerLevel level,
            HubInstance hub,
            HubInteriorPlan interior,
            List<String> errors) {
        // Every plaza and path standing cell needs full-block support and two cells of headroom in
        // the current level.
        for (BlockPos plaza : interior.plazaFloor()) {
            validateStandingSurface(level, hub, plaza, "plaza", errors);
        }
        for (BlockPos path : interior.primaryPaths()) {
            validateStandingSurface(level, hub, path, "path", errors);
        }
    }

    private static void validateServicePads(
            ServerLevel level,
            HubInstance hub,
            HubInteriorPlan interior,
            List<String> errors) {
        ArrayList<ClearanceBox> occupied = new ArrayList<>();
        for (ServicePadPlan pad : interior.servicePads()) {
            // Anchors must lie inside the hub bounds; standing cells, decorations, supports and
            // overlaps are checked as well.
            if (!hub.bounds().contains(pad.npcAnchor())) {
                errors.add(pad.role().serializedName() + " NPC anchor outside bounds");
            }
            validateStandingSurface(level, hub, pad.npcAnchor(), pad.role().serializedName() + " NPC anchor", errors);
            for (BlockPos floor : pad.floor()) {
                validateStandingSurface(level, hub, floor, pad.role().serializedName() + " pad", errors);
            }
            // A decoration beyond the footprint is an error here, even though
            // planInteriorBlockChanges would drop it.
            for (DecorationPlan decoration : pad.decorations()) {
                if (!pad.footprint().contains(decoration.pos())) {
                    errors.add(pad.role().serializedName() + " decoration outside pad at " + decoration.pos().toShortString());
                }
            }
            validateServiceStructureSupports(pad, errors);
            // Each pad is checked only against the pads before it, so one overlapping pair gives
            // one message, on the later pad.
            for (ClearanceBox existing : occupied) {
                if (pad.footprint().overlaps(existing)) {
                    errors.add("service pad overlap for " + pad.role().serializedName());
                }
            }
            occupied.add(pad.footprint());
        }
    }

    /**
     * Only non-degraded pads with a SUPPORT block two or more above the anchor are checked. Such a
     * pad needs at least two support columns, each a SUPPORT block at anchor Y with another
     * directly above; the four frame posts give four such columns.
     */
    private static void validateServiceStructureSupports(ServicePadPlan pad, List<String> errors) {
        if (pad.degraded()) {
            return;
        }
        boolean hasElevatedCanopy = pad.decorations().stream()
                .anyMatch(decoration -> decoration.kind() == GeneratedKind.SUPPORT
                        && decoration.pos().getY() >= pad.npcAnchor().getY() + 2);
        if (!hasElevatedCanopy) {
            return;
        }
        Set<BlockPos> supportPositions = pad.decorations().stream()
                .filter(decoration -> decoration.kind() == GeneratedKind.SUPPORT)
                .map(DecorationPlan::pos)
                .collect(java.util.stream.Collectors.toSet());
        long columns = supportPositions.stream()
                .filter(pos -> pos.getY() == pad.npcAnchor().getY()
                        && supportPositions.contains(pos.above()))
                .count();
        if (columns < 2) {
            errors.add(pad.role().serializedName() + " structure canopy has fewer than two planned support columns");
        }
    }

    private static void validatePlazaObjects(
            ServerLevel level,
            HubInstance hub,
            HubInteriorPlan interior,
            List<String> errors) {
        interior.enderChestPos().ifPresent(pos -> validateObjectBase(level, hub, interior, pos, "ender chest", errors));
        interior.markerPos().ifPresent(pos -> validateObjectBase(level, hub, interior, pos, "marker", errors));
        interior.noticeBoardPos().ifPresent(pos -> validateObjectBase(level, hub, interior, pos, "notice board", errors));
    }

    /**
     * An object must sit on an exact plaza floor cell, and that cell plus the eight around it must
     * each pass validateStandingSurface. An object at the plaza edge therefore still needs solid
     * ground beyond the floor.
     */
    private static void validateObjectBase(
            ServerLevel level,
            HubInstance hub,
            HubInteriorPlan interior,
            BlockPos pos,
            String label,
            List<String> errors) {
        if (!interior.plazaFloor().contains(pos)) {
            errors.add(label + " is not on the physical plaza at " + pos.toShortString());
        }
        validateStandingSurface(level, hub, pos, label, errors);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                validateStandingSurface(level, hub, pos.offset(x, 0, z), label + " 3x3 base", errors);
            }
        }
    }

    /**
     * Reports at most three problems for one cell: outside or unloaded, a bad support block, and
     * missing headroom. A cell that is outside or unloaded stops after the first message.
     */
    private static void validateStandingSurface(
            ServerLevel level,
            HubInstance hub,
            BlockPos standing,
            String label,
            List<String> errors) {
        if (!hub.contains(level.dimension(), standing) || !level.isLoaded(standing)) {
            errors.add(label + " outside loaded hub at " + standing.toShortString());
            return;
        }
        BlockPos support = standing.below();
        if (!level.isLoaded(support)) {
            errors.add(label + " unloaded support at " + support.toShortString());
            return;
        }
        BlockState below = level.getBlockState(support);
        // The support must be non-air, non-liquid and a full collision cube, so a bottom slab,
        // stairs or a fence underfoot fails.
        if (below.isAir() || below.liquid() || !below.isCollisionShapeFullBlock(level, support)) {
            errors.add(label + " has hole or invalid support at " + standing.toShortString());
        }
        BlockState standingState = level.getBlockState(standing);
        BlockState aboveState = level.getBlockState(standing.above());
        // Headroom cells may be air, replaceable blocks, or blocks this hub generated that still
        // match their recorded state exactly. Anything else blocks the two-block space.
        if ((!isReplaceableOrAir(standingState) && !isOwnedGeneratedAt(hub, standing, standingState))
                || (!isReplaceableOrAir(aboveState) && !isOwnedGeneratedAt(hub, standing.above(), aboveState))) {
            errors.add(label + " lacks two-block headroom at " + standing.toShortString());
        }
    }

    private static void validatePlannedChange(
            ServerLevel level,
            HubInstance hub,
            List<PlannedBlockChange> changes,
            PlannedBlockChange change,
            List<String> errors) {
        // A change outside the hub or in an unloaded chunk skips all later checks.
        if (!hub.contains(level.dimension(), change.pos()) || !level.isLoaded(change.pos())) {
            errors.add("planned change outside loaded hub at " + change.pos().toShortString());
            return;
        }
        if (isDisabledFragileGeneration(change.newState())) {
            errors.add("fragile decoration disabled at " + change.pos().toShortString());
        }
        // Any planned state that isPoiState matches, such as a bell, composter or bed, is an
        // error.
        if (isPoiState(change.newState())) {
            errors.add("generated job-site/POI block is not allowed at " + change.pos().toShortString());
        }
        // Containers such as chests, barrels and furnaces are errors in any planned change.
        if (isForbiddenGeneratedContainerState(change.newState())) {
            errors.add("generated container block is not allowed at " + change.pos().toShortString());
        }
        if (!canPlace(level, hub, change)) {
            errors.add("planned change would overwrite unowned block at " + change.pos().toShortString());
        }
        // Support is met either by any non-air planned change at that position, or by an existing
        // loaded block that is solid, non-liquid and a full cube.
        change.requiredSupport().ifPresent(support -> {
            boolean plannedSupport = changes.stream()
                    .anyMatch(other -> other.pos().equals(support) && !other.newState().isAir());
            boolean existingSupport = level.isLoaded(support)
                    && !level.getBlockState(support).isAir()
                    && !level.getBlockState(support).liquid()
                    && level.getBlockState(support).isCollisionShapeFullBlock(level, support);
            if (!plannedSupport && !existingSupport) {
                errors.add("planned change lacks support at " + change.pos().toShortString());
            }
        });
        // canSurvive is evaluated against the level as it is now, before any planned block is
        // placed.
        if (!change.newState().canSurvive(level, change.pos())) {
            errors.add("planned block cannot survive at " + change.pos().toShortString());
        }
    }

    /**
     * Tests each policy against the block currently in the level. The switch covers every
     * PlacementPolicy constant and has no default.
     */
    private static boolean canPlace(ServerLevel level, HubInstance hub, PlannedBlockChange change) {
        BlockState current = level.getBlockState(change.pos());
        return switch (change.policy()) {
            case ONLY_AIR, NEVER_OVERWRITE ->
                    current.isAir() || isOwnedGeneratedAt(hub, change.pos(), current);
            case ONLY_REPLACEABLE_GRASS_OR_PLANT ->
                    current.isAir() || isSafeReplaceableVegetation(current);
            // A surface change may go over the same block, this hub's unchanged generated block,
            // or one of the natural ground blocks listed in isSafeConvertibleSurface.
            case ONLY_SAFE_SURFACE_OR_OWNED_GENERATED ->
                    current.equals(change.newState())
                            || isOwnedGeneratedAt(hub, change.pos(), current)
                            || isSafeConvertibleSurface(current);
            case ONLY_OWNED_GENERATED_BLOCK ->
                    hub.generatedBlockAt(change.pos())
                            .map(record -> current.equals(record.expectedState()))
                            .orElse(false);
        };
    }

    /**
     * Ownership needs a generated record at the position whose expected state equals the current
     * state exactly, properties included. A block changed since placement no longer counts as
     * owned.
     */
    private static boolean isOwnedGeneratedAt(HubInstance hub, BlockPos pos, BlockState current) {
        return hub.generatedBlockAt(pos)
                .map(record -> current.equals(record.expectedState()))
                .orElse(false);
    }

    /**
     * The state must both be marked replaceable by the game and be one of the listed grasses,
     * ferns or flowers.
     */
    private static boolean isSafeReplaceableVegetation(BlockState state) {
        return state.canBeReplaced() && (
                state.is(Blocks.SHORT_GRASS)
                        || state.is(Blocks.TALL_GRASS)
                        || state.is(Blocks.FERN)
                        || state.is(Blocks.LARGE_FERN)
                        || state.is(BlockTags.FLOWERS));
    }

    /**
     * Natural ground blocks that a surface change may overwrite: grass, dirt variants, podzol,
     * sand, red sand and gravel.
     */
    private static boolean isSafeConvertibleSurface(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.GRASS_BLOCK
                || block == Blocks.DIRT
                || block == Blocks.DIRT_PATH
                || block == Blocks.COARSE_DIRT
                || block == Blocks.ROOTED_DIRT
                || block == Blocks.PODZOL
                || block == Blocks.SAND
                || block == Blocks.RED_SAND
                || block == Blocks.GRAVEL;
    }

    /**
     * States the interior plan never generates: planInteriorBlockChanges filters them out, and
     * validatePlannedChange flags any that remain. Lanterns and torches are in this set, so
     * planned pads carry no lights.
     */
    private static boolean isDisabledFragileGeneration(BlockState state) {
        return state.is(Blocks.BELL)
                || state.is(Blocks.LANTERN)
                || state.is(Blocks.SOUL_LANTERN)
                || state.is(Blocks.TORCH)
                || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.SOUL_TORCH)
                || state.is(Blocks.SOUL_WALL_TORCH)
                || state.is(BlockTags.WOOL_CARPETS)
                || state.is(Blocks.FLOWER_POT)
                || state.is(BlockTags.BUTTONS)
                || state.is(BlockTags.PRESSURE_PLATES)
                || state.is(BlockTags.TRAPDOORS);
    }

    private static boolean isValidPad(
            ServerLevel level,
            HubInstance hub,
            VillageSemanticMap map,
            ServicePadPlan pad,
            List<ClearanceBox> occupied) {
        // The anchor must lie inside the bounds and stand on a full block with both of its cells
        // pure air.
        if (!hub.bounds().contains(pad.npcAnchor()) || !isSafeInteriorStanding(level, hub, pad.npcAnchor())) {
            return false;
        }
        if (pad.floor().isEmpty()) {
            return false;
        }
        // A non-degraded pad must reach a floor size set by its footprint width; a degraded pad
        // needs only one cell.
        if (!pad.degraded() && pad.floor().size() < minimumServiceFloorCells(pad)) {
            return false;
        }
        // Overlapping any claimed footprint rejects the pad.
        for (ClearanceBox existing : occupied) {
            if (pad.footprint().overlaps(existing)) {
                return false;
            }
        }
        for (BlockPos floor : pad.floor()) {
            // Every floor cell must be buildable interior and outside building and farm
            // footprints; one bad cell rejects the pad.
            if (!isBuildableInterior(map, floor) || map.buildingFootprints().contains(floor) || map.vanillaFarmFootprints().contains(floor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The threshold comes from the wider of the footprint's X and Z spans. A span of 9 or more
     * needs 49 floor cells, 7 or 8 needs 25, and anything narrower needs 1.
     */
    private static int minimumServiceFloorCells(ServicePadPlan pad) {
        int xSpan = pad.footprint().max().getX() - pad.footprint().min().getX() + 1;
        int zSpan = pad.footprint().max().getZ() - pad.footprint().min().getZ() + 1;
        int widest = Math.max(xSpan, zSpan);
        if (widest >= 9) {
            return 49;
        }
        if (widest >= 7) {
            return 25;
        }
        return 1;
    }

    /**
     * A squared radius of 196 limits the search to 14 blocks. Positions inside any claimed box, or
     * failing isSafeInteriorStanding, are excluded, and the one nearest the plaza wins.
     */
    private static Optional<BlockPos> nearestFallbackAnchor(
            ServerLevel level,
            HubInstance hub,
            VillageSemanticMap map,
            BlockPos plaza,
            List<ClearanceBox> occupied) {
        return map.buildableGround().stream()
                .filter(pos -> horizontalDistanceSqr(pos, plaza) <= 14 * 14)
                .filter(pos -> occupied.stream().noneMatch(box -> box.contains(pos)))
                .filter(pos -> isSafeInteriorStanding(level, hub, pos))
                .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, plaza)));
    }

    /**
     * Drops facing and degradation data and keeps only each role's anchor position.
     */
    private static Map<HubNpcRole, BlockPos> npcAnchorPositions(HubInteriorPlan interior) {
        EnumMap<HubNpcRole, BlockPos> result = new EnumMap<>(HubNpcRole.class);
        interior.npcAnchors().forEach((role, anchor) -> result.put(role, anchor.pos()));
        return result;
    }

    /**
     * A fixed layout built without reading the level: a 5x5 floor at the center's Y, degraded
     * single-cell pads and no paths. Its floor and empty path list fall short of
     * validatePhysicalCorePlanned, so validatePlan reports errors for this plan.
     */
    private static HubInteriorPlan minimalInteriorPlan(BlockPos center, Direction axis, String reason) {
        ArrayList<BlockPos> floor = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                floor.add(center.offset(x, 0, z));
            }
        }
        EnumMap<HubNpcRole, NpcAnchorPlan> anchors = new EnumMap<>(HubNpcRole.class);
        ArrayList<ServicePadPlan> pads = new ArrayList<>();
        int index = 0;
        for (HubNpcRole role : roleOrder()) {
            // Roles fill a 3 by 3 grid spaced 3 apart, in roleOrder. Index 0 goes to (-3, -3),
            // index 4 (CARTOGRAPHER) to (0, 0), which is the center itself, and index 6
            // (STABLEMASTER) to (-3, 3).
            BlockPos pos = center.offset((index % 3 - 1) * 3, 0, (index / 3 - 1) * 3);
            // At the center both offsets are zero, so directionToward returns EAST.
            Direction facing = directionToward(pos, center);
            ServicePadPlan pad = new ServicePadPlan(
                    role,
                    pos,
                    facing,
                    ClearanceBox.around(pos, 1, 1, 1, 2),
                    List.of(pos),
                    List.of(),
                    pos,
                    pos.relative(facing.getOpposite()),
                    true,
                    reason);
            pads.add(pad);
            anchors.put(role, new NpcAnchorPlan(pos, facing, true, reason));
            index++;
        }
        // The ender chest, notice board and marker use the fixed offsets (1,0,1), (-1,0,1) and the
        // center, not snapped to ground.
        return new HubInteriorPlan(
                center,
                axis,
                floor,
                List.of(),
                pads,
                anchors,
                Optional.of(center.offset(1, 0, 1)),
                Optional.of(center.offset(-1, 0, 1)),
                Optional.of(center),
                List.of(),
                pads.stream().map(ServicePadPlan::footprint).toList(),
                "minimal",
                reason);
    }

    /**
     * Validates first and returns a failed result without touching the level if any check fails.
     * Otherwise it writes the interior, then the walls, then the anchors, all under a new build
     * run id.
     */
    public static HubPlazaBuilder.BuildResult applyPlan(ServerLevel level, HubInstance hub, HubLayoutPlan plan) {
        if (!BrabeMexConfig.GROUNDED_HUB_INTEGRATION_ENABLED.get()) {
            return new HubPlazaBuilder.BuildResult(false, 0, 0, 0, 0, "Grounded hub integration is disabled by config.");
        }
        LayoutValidationResult validation = validatePlan(level, hub, plan);
        if (!validation.ok()) {
            return new HubPlazaBuilder.BuildResult(false, 0, 0, 0, 0, "Locked layout plan failed pre-apply validation: " + validation.summary());
        }

        HubData data = HubManager.data(level);
        // A new run id is made for each call. beginBuildRun is told before any block is placed,
        // and the hub is read again so that later placements see the run.
        UUID buildRunId = UUID.randomUUID();
        data.beginBuildRun(hub.hubId(), buildRunId);
        // If the stored hub cannot be found, a copy of the passed hub carrying the new run id is
        // used instead.
        hub = data.findById(hub.hubId()).orElse(hub.withCurrentBuildRunId(buildRunId));
        HubMaterialPalette palette = paletteFor(level, plan.stableCenter());
        int changed = 0;
        // applyInteriorPlan repeats validation with the refreshed hub and throws
        // IllegalStateException if that fails.
        changed += applyInteriorPlan(level, hub, plan.interior(), palette);
        // Wall columns come from the plan as standing positions. Each gets three edge blocks and a
        // slab top, placed only into air or replaceable cells.
        for (BlockPos wall : plan.wallPositions()) {
            changed += placePersistedBoundaryColumn(level, hub, wall, palette);
        }
        // Anchors are saved as offsets from the plan's stable center, with the third field empty.
        data.setNpcAnchors(hub.hubId(), plan.npcAnchors().entrySet().stream()
                .map(entry -> new HubNpcAnchor(entry.getKey(), entry.getValue().subtract(plan.stableCenter()), Optional.empty()))
                .toList());
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info(
                    "Applied locked hub layout plan for hub {} at {}: changed {}, anchors {}, generated records {}",
                    hub.hubId(),
                    plan.stableCenter().toShortString(),
                    changed,
                    plan.npcAnchors().size(),
                    data.findById(hub.hubId()).map(value -> value.generatedBlocks().size()).orElse(0));
        }
        // Only the changed count is reported; the other three counters are zero on this path.
        return new HubPlazaBuilder.BuildResult(true, changed, 0, 0, 0,
                "Applied locked layout plan with " + plan.npcAnchors().size() + " service anchors.");
    }

    /**
     * Checks the version, that the plan's anchor map holds all seven roles, and the interior as a
     * transaction. Wall positions and gates are not checked here.
     */
    public static LayoutValidationResult validatePlan(ServerLevel level, HubInstance hub, HubLayoutPlan plan) {
        ArrayList<String> errors = new ArrayList<>();
        if (plan.version() != 4) {
            errors.add("layout plan version " + plan.version() + " is obsolete; expected 4");
        }
        for (HubNpcRole role : roleOrder()) {
            if (!plan.npcAnchors().containsKey(role)) {
                errors.add("layout plan missing required NPC anchor for " + role.serializedName());
            }
        }
        // The palette is rebuilt from the biome at the stable center, so changes are planned with
        // the same materials that applyPlan will use.
        HubMaterialPalette palette = paletteFor(level, plan.stableCenter());
        List<PlannedBlockChange> interiorChanges = planInteriorBlockChanges(plan.interior(), palette);
        LayoutValidationResult interiorValidation = validateInteriorTransaction(level, hub, plan.interior(), interiorChanges);
        errors.addAll(interiorValidation.errors());
        return errors.isEmpty() ? LayoutValidationResult.success() : LayoutValidationResult.failed(errors);
    }

    /**
     * Read-only snapshot: for each anchor its grounding, headroom, height and path distance, plus
     * the marker, the count of unsupported decorations and the config flags in force.
     */
    public static PlazaReport report(ServerLevel level, HubInstance hub) {
        ArrayList<AnchorReport> anchors = new ArrayList<>();
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
            // Anchors are resolved against the hub's saved center.
            BlockPos absolute = anchor.absolutePos(hub.center());
            anchors.add(new AnchorReport(
                    anchor.role(),
                    absolute,
                    isGroundedAnchor(level, absolute),
                    hasHeadroom(level, absolute),
                    heightAboveLocalGround(level, absolute),
                    distanceToNearestPath(level, absolute, BrabeMexConfig.PLAZA_ROAD_SEARCH_RADIUS.get()),
                    isPoorStationPosition(level, hub, absolute)
            ));
        }
        // The reported center is worked out again from the hub center at this moment, not read
        // from a stored plan.
        BlockPos center = resolveGroundedHubCenter(level, hub.center());
        BlockPos marker = findCoreMarkerPosition(level, hub, center);
        return new PlazaReport(
                center,
                marker,
                anchors,
                countUnsupportedDecorations(level, hub),
                BrabeMexConfig.LEGACY_RAISED_PLAZA_BUILDER_ENABLED.get(),
                BrabeMexConfig.GROUNDED_HUB_INTEGRATION_ENABLED.get(),
                BrabeMexConfig.HUB_NPC_LOOK_AT_PLAYERS.get()
        );
    }

    /**
     * Grounded means the block under the anchor is non-air and has a full collision cube; the
     * anchor's own cells are not checked here.
     */
    public static boolean isGroundedAnchor(ServerLevel level, BlockPos anchor) {
        return level.isLoaded(anchor)
                && !level.getBlockState(anchor.below()).isAir()
                && level.getBlockState(anchor.below()).isCollisionShapeFullBlock(level, anchor.below());
    }

    /**
     * Both the anchor cell and the cell above must be air or replaceable, so short grass still
     * counts as headroom.
     */
    public static boolean hasHeadroom(ServerLevel level, BlockPos anchor) {
        return level.isLoaded(anchor)
                && isReplaceableOrAir(level.getBlockState(anchor))
                && isReplaceableOrAir(level.getBlockState(anchor.above()));
    }

    /**
     * Positive when the anchor stands above the median of the ground sampled around it.
     */
    public static int heightAboveLocalGround(ServerLevel level, BlockPos anchor) {
        int localGround = localMedianGroundY(level, anchor);
        return anchor.getY() - localGround;
    }

    /**
     * Returns the Chebyshev ring of the first path-like block found under a standing Y within two
     * blocks of pos, or maxRadius + 1 when none is found. A path block directly under pos gives 0.
     */
    public static int distanceToNearestPath(ServerLevel level, BlockPos pos, int maxRadius) {
        int best = maxRadius + 1;
        for (int radius = 0; radius <= maxRadius; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                        continue;
                    }
                    BlockPos candidate = pos.offset(x, 0, z);
                    // Each column is probed from two above to two below, so paths on gentle slopes
                    // still count.
                    for (int y = 2; y >= -2; y--) {
                        BlockPos shifted = candidate.offset(0, y, 0);
                        if (level.isLoaded(shifted) && isPathLike(level.getBlockState(shifted.below()))) {
                            return radius;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Looks for a bell in a box reaching min(8, config) blocks out, 4 down and 6 up. The bell
     * nearest horizontally wins, and the marker is standing ground within 2 blocks of the cell
     * under it, or else within 2 blocks of the bell itself.
     */
    private static Optional<BlockPos> findExistingBellMarker(ServerLevel level, HubInstance hub, BlockPos around) {
        int searchRadius = Math.min(8, BrabeMexConfig.HUB_STATION_MAX_DISTANCE_FROM_CENTER.get());
        return BlockPos.betweenClosedStream(
                        around.offset(-searchRadius, -4, -searchRadius),
                        around.offset(searchRadius, 6, searchRadius))
                .map(BlockPos::immutable)
                .filter(pos -> hub.contains(level.dimension(), pos))
                .filter(pos -> level.isLoaded(pos) && level.getBlockState(pos).is(Blocks.BELL))
                .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, around)))
                .flatMap(pos -> findSafeGroundPosition(level, pos.below(), hub, 2)
                        .or(() -> findSafeGroundPosition(level, pos, hub, 2)));
    }

    /**
     * Priority order: an existing bell, then path-adjacent ground within min(12, config) blocks,
     * then the center unchanged.
     */
    private static BlockPos findCoreMarkerPosition(ServerLevel level, HubInstance hub, BlockPos center) {
        Optional<BlockPos> bell = findExistingBellMarker(level, hub, center);
        if (bell.isPresent()) {
            return bell.get();
        }

        Optional<BlockPos> pathCenter = findNearestPathAdjacentGround(level, hub, center,
                Math.min(12, BrabeMexConfig.PLAZA_ROAD_SEARCH_RADIUS.get()));
        if (pathCenter.isPresent()) {
            return pathCenter.get();
        }

        return center;
    }

    /**
     * Stations are placed in stationIntents order, and each must keep its spacing from the
     * stations already placed. A station with no candidate is counted in skipped, logged when
     * debug logging is on, and left out of anchors and clusters.
     */
    private static GroundedLayoutPlan planGroundedLayout(ServerLevel level, HubInstance hub, BlockPos center, HubMaterialPalette palette) {
        BlockPos marker = findCoreMarkerPosition(level, hub, center);
        int hubVariant = deterministicVariant(hub, null);
        int skipped = 0;

        ArrayList<StationPlan> stations = new ArrayList<>();
        ArrayList<HubNpcAnchor> anchors = new ArrayList<>();
        Map<HubNpcRole, BlockPos> stationPositions = new EnumMap<>(HubNpcRole.class);
        Map<StationCluster, List<BlockPos>> clusterStations = new EnumMap<>(StationCluster.class);
        for (StationIntent intent : stationIntents(level, hub, marker, hubVariant)) {
            HubNpcRole role = intent.role();
            Optional<StationPlacement> station = findStationPosition(level, hub, marker, intent.desired(),
                    stationPositions.values().stream().toList(), role);
            if (station.isEmpty()) {
                skipped++;
                if (BrabeMexConfig.DEBUG_LOGGING.get()) {
                    BrabeMex.LOGGER.warn("Skipped grounded {} station for hub {} near {}; no safe ground found",
                            role.serializedName(), hub.hubId(), intent.desired().toShortString());
                }
                continue;
            }
            BlockPos anchor = station.get().anchor();
            stationPositions.put(role, anchor);
            clusterStations.computeIfAbsent(intent.cluster(), ignored -> new ArrayList<>()).add(anchor);
            stations.add(new StationPlan(role, anchor, station.get().nearPath(), deterministicVariant(hub, role)));
            // Anchors are stored relative to the hub center, the same form saved hub data uses.
            anchors.add(new HubNpcAnchor(role, anchor.subtract(hub.center()), Optional.empty()));
        }

        // Walls and the ender chest are planned after the stations, so the planned anchors mark
        // strong boundary cells.
        BoundaryPlan boundaryPlan = planBoundaryWalls(level, hub, marker, palette, anchors);
        Optional<BlockPos> enderChest = planEnderChestNearCore(level, hub, marker);

        return new GroundedLayoutPlan(marker, hubVariant, List.copyOf(stations), List.copyOf(anchors),
                copyClusterStations(clusterStations), boundaryPlan, enderChest, skipped);
    }

    /**
     * Makes a deep copy so callers cannot change the plan. Map.copyOf does not keep the EnumMap
     * key order, so iterating the copy gives no defined cluster order.
     */
    private static Map<StationCluster, List<BlockPos>> copyClusterStations(Map<StationCluster, List<BlockPos>> clusterStations) {
        EnumMap<StationCluster, List<BlockPos>> copy = new EnumMap<>(StationCluster.class);
        for (Map.Entry<StationCluster, List<BlockPos>> entry : clusterStations.entrySet()) {
            copy.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return Map.copyOf(copy);
    }

    /**
     * Searches rings outward and returns from the first ring holding any candidate, choosing the
     * one nearest the center in that ring. A candidate must not stand on farmland and must have a
     * path block within ring 1.
     */
    private static Optional<BlockPos> findNearestPathAdjacentGround(ServerLevel level, HubInstance hub, BlockPos center, int radius) {
        ArrayList<BlockPos> candidates = new ArrayList<>();
        for (int r = 0; r <= radius; r++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != r) {
                        continue;
                    }
                    BlockPos column = center.offset(x, 0, z);
                    findSafeInColumn(level, column, hub).ifPresent(candidate -> {
                        if (!isFarmLike(level.getBlockState(candidate.below()))
                                && distanceToNearestPath(level, candidate, 2) <= 1) {
                            candidates.add(candidate);
                        }
                    });
                }
            }
            if (!candidates.isEmpty()) {
                return candidates.stream()
                        .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, center)));
            }
        }
        return Optional.empty();
    }

    /**
     * Poor when any one test fails: grounded, headroom, height within the configured limit,
     * horizontal distance from the hub center within the configured maximum, at least 4 of 8 open
     * neighbours, and at least 2 of 4 open sides.
     */
    private static boolean isPoorStationPosition(ServerLevel level, HubInstance hub, BlockPos anchor) {
        return !isGroundedAnchor(level, anchor)
                || !hasHeadroom(level, anchor)
                || heightAboveLocalGround(level, anchor) > BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get()
                || horizontalDistanceSqr(anchor, hub.center()) > BrabeMexConfig.HUB_STATION_MAX_DISTANCE_FROM_CENTER.get()
                * BrabeMexConfig.HUB_STATION_MAX_DISTANCE_FROM_CENTER.get()
                || openAreaScore(level, anchor) < 4
                || openSideCount(level, anchor) < 2;
    }

    /**
     * Counts, out of the 8 surrounding columns at the same Y, those with two air-or-replaceable
     * cells over non-air ground; the range is 0 to 8.
     */
    private static int openAreaScore(ServerLevel level, BlockPos anchor) {
        int score = 0;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }
                BlockPos candidate = anchor.offset(x, 0, z);
                if (level.isLoaded(candidate)
                        && isReplaceableOrAir(level.getBlockState(candidate))
                        && isReplaceableOrAir(level.getBlockState(candidate.above()))
                        && !level.getBlockState(candidate.below()).isAir()) {
                    score++;
                }
            }
        }
        return score;
    }

    /**
     * The same test as openAreaScore, applied to the four cardinal neighbours only; the range is 0
     * to 4.
     */
    private static int openSideCount(ServerLevel level, BlockPos anchor) {
        int score = 0;
        int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] side : sides) {
            BlockPos pos = anchor.offset(side[0], 0, side[1]);
            if (level.isLoaded(pos)
                    && isReplaceableOrAir(level.getBlockState(pos))
                    && isReplaceableOrAir(level.getBlockState(pos.above()))
                    && !level.getBlockState(pos.below()).isAir()) {
                score++;
            }
        }
        return score;
    }

    /**
     * Road materials. Cobblestone, mossy cobblestone and stone bricks are included, so standing on
     * them counts as being on a path.
     */
    private static boolean isPathLike(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.DIRT_PATH
                || block == Blocks.GRAVEL
                || block == Blocks.COARSE_DIRT
                || block == Blocks.COBBLESTONE
                || block == Blocks.MOSSY_COBBLESTONE
                || block == Blocks.STONE_BRICKS;
    }

    /**
     * If the center already holds a bell, neither a post nor a new bell is placed. Otherwise the
     * post goes in first, so the second test sees the post rather than a bell, and a bell is added
     * on top.
     */
    private static int buildCentralMarker(ServerLevel level, HubInstance hub, BlockPos center, HubMaterialPalette palette, int variant, Optional<BlockPos> enderChest) {
        int changed = 0;
        changed += placeGroundCell(level, hub, center, palette.coreFloor());
        if (isEditable(level, hub, center) && !level.getBlockState(center).is(Blocks.BELL)) {
            changed += setBlock(level, hub, center, palette.post(), true);
        }
        BlockPos bellPos = center.above();
        if (isEditable(level, hub, bellPos) && !level.getBlockState(center).is(Blocks.BELL)) {
            changed += setBlock(level, hub, bellPos, Blocks.BELL.defaultBlockState(), true);
        }
        // The four cardinal neighbours get path floor only where ground is found within one block
        // of the center Y.
        int[][] cells = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] cell : cells) {
            Optional<BlockPos> ground = findSafeGroundPosition(level, center.offset(cell[0], 0, cell[1]), hub, 1);
            if (ground.isPresent() && Math.abs(ground.get().getY() - center.getY()) <= 1) {
                changed += placeGroundCell(level, hub, ground.get(), palette.path());
            }
        }
        changed += buildCentralFocalPoint(level, hub, center, palette, variant);
        if (enderChest.isPresent()) {
            changed += setIfEditable(level, hub, enderChest.get(), Blocks.ENDER_CHEST.defaultBlockState());
        }
        return changed;
    }

    /**
     * Variant 1 puts an accent ring two blocks out on the axes; any other variant uses the four
     * diagonals. Trim markers go two blocks out on X for variant 2 and on Z otherwise.
     */
    private static int buildCentralFocalPoint(ServerLevel level, HubInstance hub, BlockPos center, HubMaterialPalette palette, int variant) {
        int changed = 0;
        int[][] ring = variant == 1
                ? new int[][]{{2, 0}, {-2, 0}, {0, 2}, {0, -2}}
                : new int[][]{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}};
        for (int[] cell : ring) {
            Optional<BlockPos> ground = findSafeGroundPosition(level, center.offset(cell[0], 0, cell[1]), hub, 1);
            if (ground.isPresent() && Math.abs(ground.get().getY() - center.getY()) <= 1) {
                changed += placeGroundCell(level, hub, ground.get(), palette.accentFloor());
            }
        }
        if (variant == 2) {
            changed += setMarker(level, hub, center.offset(2, 0, 0), palette.trim());
            changed += setMarker(level, hub, center.offset(-2, 0, 0), palette.trim());
        } else {
            changed += setMarker(level, hub, center.offset(0, 0, 2), palette.trim());
            changed += setMarker(level, hub, center.offset(0, 0, -2), palette.trim());
        }
        return changed;
    }

    /**
     * Each pillar is edge floor, a two-high post and a lantern two above the ground, which
     * placeIfSupported keeps only if it can stand on the upper post. Variant 1 puts the pillars 3
     * out on the axes; other variants use the diagonals at (±2, ±2).
     */
    private static int placeRingPillars(ServerLevel level, HubInstance hub, BlockPos center, HubMaterialPalette palette, int variant) {
        int changed = 0;
        int[][] posts = variant == 1
                ? new int[][]{{3, 0}, {-3, 0}, {0, 3}, {0, -3}}
                : new int[][]{{2, 2}, {-2, 2}, {2, -2}, {-2, -2}};
        for (int[] post : posts) {
            Optional<BlockPos> ground = findSafeGroundPosition(level, center.offset(post[0], 0, post[1]), hub, 1);
            if (ground.isPresent() && Math.abs(ground.get().getY() - center.getY()) <= 1) {
                changed += placeGroundCell(level, hub, ground.get(), palette.edge());
                changed += placeStackedMarker(level, hub, ground.get(), palette.post(), palette.post(), null);
                changed += placeIfSupported(level, hub, ground.get().above(2), Blocks.LANTERN.defaultBlockState(), null);
            }
        }
        return changed;
    }

    /**
     * Places the chest at the planned spot through setIfEditable, which does not test the current
     * block.
     */
    private static int placeEnderChestNearCore(ServerLevel level, HubInstance hub, BlockPos center) {
        Optional<BlockPos> planned = planEnderChestNearCore(level, hub, center);
        return planned.map(pos -> setIfEditable(level, hub, pos, Blocks.ENDER_CHEST.defaultBlockState())).orElse(0);
    }

    /**
     * First tries eight fixed offsets, the diagonals and then the axes at distance 2, needing
     * ground within one block of the center Y and at least 2 open sides. Then rings 2 to 4 accept
     * any ground within two blocks of the center Y. The first match in that order wins.
     */
    private static Optional<BlockPos> planEnderChestNearCore(ServerLevel level, HubInstance hub, BlockPos center) {
        int[][] offsets = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        for (int[] offset : offsets) {
            Optional<BlockPos> ground = findSafeGroundPosition(level, center.offset(offset[0], 0, offset[1]), hub, 1);
            if (ground.isPresent()
                    && Math.abs(ground.get().getY() - center.getY()) <= 1
                    && openSideCount(level, ground.get()) >= 2) {
                return Optional.of(ground.get());
            }
        }
        for (int radius = 2; radius <= 4; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                        continue;
                    }
                    Optional<BlockPos> ground = findSafeGroundPosition(level, center.offset(x, 0, z), hub, 1);
                    if (ground.isPresent() && Math.abs(ground.get().getY() - center.getY()) <= 2) {
                        return Optional.of(ground.get());
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The anchor cell gets path floor when the station is near a path, or the role's pad floor
     * otherwise. Decorations are added only when station decorations are enabled.
     */
    private static int buildServicePad(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, boolean nearPath, HubMaterialPalette palette, int variant) {
        int changed = 0;
        BlockState floor = padState(role, palette);
        changed += placeGroundCell(level, hub, anchor, nearPath ? palette.path() : floor);
        changed += placeStationFootprint(level, hub, role, anchor, nearPath, palette);

        if (BrabeMexConfig.HUB_STATION_DECORATIONS_ENABLED.get()) {
            changed += buildServiceDistrict(level, hub, role, anchor, palette, variant);
            changed += stationMarker(level, hub, role, anchor, palette, variant);
        }
        return changed;
    }

    /**
     * The radius is min(3, maxSize / 2), and sizes below 3 place nothing. Radius 1 gives a plus of
     * 4 cells, radius 2 a diamond of 12, and radius 3 the full 7x7 minus the anchor, 48 cells.
     */
    private static int placeStationFootprint(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, boolean nearPath, HubMaterialPalette palette) {
        int maxSize = BrabeMexConfig.MAX_SERVICE_PAD_SIZE.get();
        if (maxSize < 3) {
            return 0;
        }
        int radius = Math.min(3, maxSize / 2);
        int changed = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }
                if (radius == 1 && Math.abs(x) + Math.abs(z) > 1) {
                    continue;
                }
                if (radius == 2 && Math.abs(x) + Math.abs(z) > 2) {
                    continue;
                }
                Optional<BlockPos> ground = findSafeInColumn(level, anchor.offset(x, 0, z), hub);
                if (ground.isEmpty() || Math.abs(ground.get().getY() - anchor.getY()) > 1) {
                    continue;
                }
                changed += placeGroundCell(level, hub, ground.get(), stationFloorState(role, x, z, nearPath, palette));
            }
        }
        return changed;
    }

    /**
     * Near a path, the four cells touching the anchor become path, so the station joins the road.
     */
    private static BlockState stationFloorState(HubNpcRole role, int x, int z, boolean nearPath, HubMaterialPalette palette) {
        if (nearPath && Math.abs(x) + Math.abs(z) == 1) {
            return palette.path();
        }
        return padState(role, palette);
    }

    /**
     * The frame's forward points from the hub center toward the anchor, so negative forward
     * offsets lie back toward the center.
     */
    private static int buildServiceDistrict(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, HubMaterialPalette palette, int variant) {
        DirectionalFrame frame = directionalFrame(hub, anchor);
        int changed = 0;
        changed += placeDistrictBase(level, hub, role, anchor, palette, frame, variant);
        changed += switch (role) {
            case MERCHANT -> merchantDistrict(level, hub, anchor, palette, frame, variant);
            case BLACKSMITH -> blacksmithDistrict(level, hub, anchor, palette, frame, variant);
            case HEALER -> healerDistrict(level, hub, anchor, palette, frame, variant);
            case SCHOLAR -> scholarDistrict(level, hub, anchor, palette, frame, variant);
            case CARTOGRAPHER -> cartographerDistrict(level, hub, anchor, palette, frame, variant);
            case TASKMASTER -> taskmasterDistrict(level, hub, anchor, palette, frame, variant);
            case STABLEMASTER -> stablemasterDistrict(level, hub, anchor, palette, frame, variant);
        };
        return changed;
    }

    /**
     * Corners are skipped unless the variant is 2. At radius 3 the Manhattan limit of 5 removes
     * the corners anyway, so only a radius 2 base ever fills them.
     */
    private static int placeDistrictBase(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int maxSize = BrabeMexConfig.MAX_SERVICE_PAD_SIZE.get();
        if (maxSize < 5) {
            return 0;
        }
        int radius = Math.min(3, maxSize / 2);
        int changed = 0;
        for (int forward = -radius; forward <= radius; forward++) {
            for (int side = -radius; side <= radius; side++) {
                if (forward == 0 && side == 0) {
                    continue;
                }
                if (Math.abs(forward) == radius && Math.abs(side) == radius && variant != 2) {
                    continue;
                }
                if (radius == 3 && Math.abs(forward) + Math.abs(side) > 5) {
                    continue;
                }
                BlockPos approximate = frame.offset(anchor, forward, side);
                Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
                if (ground.isEmpty() || Math.abs(ground.get().getY() - anchor.getY()) > 1) {
                    continue;
                }
                changed += placeGroundCell(level, hub, ground.get(), districtFloorState(role, palette, forward, side, radius));
            }
        }
        return changed;
    }

    /**
     * Checked in order: a three-wide lane behind the anchor, toward the hub center, is path; the
     * outer rim is rough path; cells whose Manhattan distance divides by 3 are accent; the rest
     * are pad floor. Forward 1, side 2 at radius 3 sums to 3 and gets accent.
     */
    private static BlockState districtFloorState(HubNpcRole role, HubMaterialPalette palette, int forward, int side, int radius) {
        if (forward < 0 && Math.abs(side) <= 1) {
            return palette.path();
        }
        if (Math.abs(forward) == radius || Math.abs(side) == radius) {
            return palette.roughPath();
        }
        if ((Math.abs(forward) + Math.abs(side)) % 3 == 0) {
            return palette.accentFloor();
        }
        return padState(role, palette);
    }

    /**
     * Station markers use fixed world X/Z offsets from the anchor and do not turn with the
     * district frame.
     */
    private static int stationMarker(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, HubMaterialPalette palette, int variant) {
        return switch (role) {
            case MERCHANT -> merchantStation(level, hub, anchor, palette, variant);
            case BLACKSMITH -> blacksmithStation(level, hub, anchor, palette, variant);
            case HEALER -> healerStation(level, hub, anchor, palette, variant);
            case SCHOLAR -> scholarStation(level, hub, anchor, palette, variant);
            case CARTOGRAPHER -> cartographerStation(level, hub, anchor, palette, variant);
            case TASKMASTER -> taskmasterStation(level, hub, anchor, palette, variant);
            case STABLEMASTER -> stablemasterStation(level, hub, anchor, palette, variant);
        };
    }

    /**
     * Two fence posts at forward 2, side ±2, then a five-block canopy two above the anchor, placed
     * from side -2 upward. Each canopy block needs a non-air block below or beside it when it is
     * placed, so this order lets each piece lean on the one before.
     */
    private static int merchantDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -2, palette.fence());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 2, palette.fence());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -2, 2, variant == 1 ? Blocks.ORANGE_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -1, 2, Blocks.WHITE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 0, 2, variant == 2 ? Blocks.RED_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 1, 2, Blocks.WHITE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 2, 2, variant == 1 ? Blocks.ORANGE_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -2), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 2), palette.slab());
        return changed;
    }

    /**
     * Posts stand at side ±2, but the canopy covers only sides -1..1. A canopy block there stays
     * only if something already sits below or beside it.
     */
    private static int blacksmithDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -2, palette.post());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 2, palette.post());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -1, 2, palette.edge());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 0, 2, palette.edge());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 1, 2, palette.edge());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.IRON_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.IRON_BARS.defaultBlockState());
        changed += placeSupportWithDecoration(level, hub, frame.offset(anchor, -1, 2), palette.post(), Blocks.TORCH.defaultBlockState(), anchor);
        if (variant == 2) {
            changed += setMarker(level, hub, frame.offset(anchor, 2, 0), Blocks.IRON_BARS.defaultBlockState());
        }
        return changed;
    }

    /**
     * Amethyst posts at side ±1 with lanterns two above them, and wool and potted flowers at
     * forward 1.
     */
    private static int healerDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -1, Blocks.AMETHYST_BLOCK.defaultBlockState());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 1, Blocks.AMETHYST_BLOCK.defaultBlockState());
        changed += placeIfSupported(level, hub, frame.offset(anchor, 2, -1).above(2), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += placeIfSupported(level, hub, frame.offset(anchor, 2, 1).above(2), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += setMarker(level, hub, frame.offset(anchor, 1, 0), variant == 1 ? Blocks.PINK_WOOL.defaultBlockState() : Blocks.WHITE_WOOL.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -2), Blocks.POTTED_POPPY.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 2), Blocks.POTTED_AZURE_BLUET.defaultBlockState());
        return changed;
    }

    /**
     * Five two-high shelf stacks across forward 2. The upper block is skipped where it would fill
     * the anchor's headspace.
     */
    private static int scholarDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        for (int side = -2; side <= 2; side++) {
            changed += placeStackedMarker(
                    level,
                    hub,
                    frame.offset(anchor, 2, side),
                    side == 0 ? Blocks.CHISELED_BOOKSHELF.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState(),
                    Blocks.BOOKSHELF.defaultBlockState(),
                    anchor);
        }
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.LIGHT_BLUE_CARPET.defaultBlockState());
        if (variant == 2) {
            changed += placeSupportWithDecoration(level, hub, frame.offset(anchor, -1, -2), palette.fence(), Blocks.LANTERN.defaultBlockState(), anchor);
        }
        return changed;
    }

    /**
     * Fence posts at side ±2 carrying a three-block blue and white canopy, with a slab and carpets
     * at forward 1.
     */
    private static int cartographerDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -2, palette.fence());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 2, palette.fence());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -1, 2, Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 0, 2, Blocks.WHITE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 1, 2, Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 0), palette.slab());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.LIGHT_BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.BLUE_CARPET.defaultBlockState());
        return changed;
    }

    /**
     * Log posts and a two-high plank board across forward 2, with carpets in front of it.
     */
    private static int taskmasterDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeStackedMarker(level, hub, frame.offset(anchor, 2, -2), palette.log(), palette.log(), anchor);
        changed += placeStackedMarker(level, hub, frame.offset(anchor, 2, 2), palette.log(), palette.log(), anchor);
        for (int side = -1; side <= 1; side++) {
            changed += placeStackedMarker(level, hub, frame.offset(anchor, 2, side), palette.planks(), palette.planks(), anchor);
        }
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.RED_CARPET.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.WHITE_CARPET.defaultBlockState());
        return changed;
    }

    /**
     * A fence row across forward 2 from side -3 to 3, leaving the middle open, with hay at the
     * sides and a lantern post behind the anchor.
     */
    private static int stablemasterDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        for (int side = -3; side <= 3; side++) {
            if (side == 0) {
                continue;
            }
            changed += setMarker(level, hub, frame.offset(anchor, 2, side), palette.fence());
        }
        changed += setMarker(level, hub, frame.offset(anchor, 1, -2), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 2), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 2, 0), variant == 1 ? Blocks.YELLOW_CARPET.defaultBlockState() : Blocks.BROWN_CARPET.defaultBlockState());
        changed += placeSupportWithDecoration(level, hub, frame.offset(anchor, -1, -2), palette.fence(), Blocks.LANTERN.defaultBlockState(), anchor);
        return changed;
    }

    /**
     * Offsets are fixed in world space, so the merchant stall always lies on the negative Z side
     * of the anchor, whatever the frame.
     */
    private static int merchantStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += setMarker(level, hub, anchor.offset(0, 0, -1), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(-1, 0, -1), Blocks.YELLOW_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), Blocks.WHITE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(0, 0, -2), palette.slab());
        changed += placeTallSupport(level, hub, anchor.offset(-1, 0, -2), palette.fence(), anchor);
        changed += placeTallSupport(level, hub, anchor.offset(1, 0, -2), palette.fence(), anchor);
        changed += placeCanopyStrip(level, hub, anchor, -2, variant == 1 ? Blocks.ORANGE_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState(), Blocks.WHITE_WOOL.defaultBlockState());
        changed += placeIfSupported(level, hub, anchor.offset(0, 1, -2), Blocks.LANTERN.defaultBlockState(), anchor);
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(2, 0, -1), palette.accentFloor());
        }
        return changed;
    }

    /**
     * Anvil east of the anchor, iron with a torch on top to the south-east, a post with a torch to
     * the south, and iron bars two east.
     */
    private static int blacksmithStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += setMarker(level, hub, anchor.offset(1, 0, 0), Blocks.ANVIL.defaultBlockState());
        changed += placeMarkerWithTopDecoration(level, hub, anchor.offset(1, 0, 1), Blocks.IRON_BLOCK.defaultBlockState(), Blocks.TORCH.defaultBlockState(), anchor);
        changed += placeSupportWithDecoration(level, hub, anchor.offset(0, 0, 1), palette.post(), Blocks.TORCH.defaultBlockState(), anchor);
        changed += setMarker(level, hub, anchor.offset(2, 0, 0), Blocks.IRON_BARS.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), variant == 1 ? Blocks.SMOOTH_STONE.defaultBlockState() : palette.coreFloor());
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(2, 0, 1), palette.edge());
        }
        return changed;
    }

    /**
     * Amethyst topped with a lantern south of the anchor, between two carpets, with potted flowers
     * east and west that change with the variant.
     */
    private static int healerStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += placeMarkerWithTopDecoration(level, hub, anchor.offset(0, 0, 1), Blocks.AMETHYST_BLOCK.defaultBlockState(), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += setMarker(level, hub, anchor.offset(-1, 0, 1), Blocks.WHITE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 1), Blocks.PINK_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(-1, 0, 0), variant == 1 ? Blocks.POTTED_DANDELION.defaultBlockState() : Blocks.POTTED_POPPY.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 0), variant == 2 ? Blocks.POTTED_OXEYE_DAISY.defaultBlockState() : Blocks.POTTED_AZURE_BLUET.defaultBlockState());
        return changed;
    }

    /**
     * A bookshelf topped with a lantern to the west, a chiselled shelf to the north-west, and a
     * carpet and slab to the north.
     */
    private static int scholarStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += placeMarkerWithTopDecoration(level, hub, anchor.offset(-1, 0, 0), Blocks.BOOKSHELF.defaultBlockState(), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += setMarker(level, hub, anchor.offset(-1, 0, -1), Blocks.CHISELED_BOOKSHELF.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(0, 0, -1), Blocks.BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), palette.slab());
        changed += setMarker(level, hub, anchor.offset(-2, 0, 0), variant == 1 ? Blocks.LIGHT_BLUE_WOOL.defaultBlockState() : Blocks.BLUE_WOOL.defaultBlockState());
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(-2, 0, -1), palette.trim());
        }
        return changed;
    }

    /**
     * Planks, a stone slab and blue wool north and north-east of the anchor, with a lantern post
     * two north.
     */
    private static int cartographerStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), palette.planks());
        changed += setMarker(level, hub, anchor.offset(0, 0, -1), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 0), Blocks.LIGHT_BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(2, 0, -1), Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
        changed += placeSupportWithDecoration(level, hub, anchor.offset(0, 0, -2), palette.fence(), Blocks.LANTERN.defaultBlockState(), anchor);
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(2, 0, 0), palette.accentFloor());
        }
        return changed;
    }

    /**
     * Two-high log and plank stacks in a row north of the anchor, with carpets in a row south of
     * it.
     */
    private static int taskmasterStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += placeStackedMarker(level, hub, anchor.offset(-1, 0, -1), palette.log(), palette.log(), anchor);
        changed += placeStackedMarker(level, hub, anchor.offset(1, 0, -1), palette.log(), palette.log(), anchor);
        changed += placeStackedMarker(level, hub, anchor.offset(0, 0, -1), palette.planks(), palette.planks(), anchor);
        changed += setMarker(level, hub, anchor.offset(0, 0, 1), Blocks.RED_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(-1, 0, 1), Blocks.WHITE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 1), Blocks.RED_CARPET.defaultBlockState());
        if (variant == 1) {
            changed += setMarker(level, hub, anchor.offset(0, 0, -2), palette.trim());
        }
        return changed;
    }

    /**
     * A fence line with hay one row south of the anchor, and carpet, slab and hay one row north.
     */
    private static int stablemasterStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += setMarker(level, hub, anchor.offset(0, 0, 1), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 1), palette.fence());
        changed += setMarker(level, hub, anchor.offset(-1, 0, 1), palette.fence());
        changed += setMarker(level, hub, anchor.offset(2, 0, 1), palette.fence());
        changed += setMarker(level, hub, anchor.offset(-2, 0, 1), palette.fence());
        changed += setMarker(level, hub, anchor.offset(0, 0, -1), Blocks.BROWN_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), palette.slab());
        changed += setMarker(level, hub, anchor.offset(-1, 0, -1), Blocks.HAY_BLOCK.defaultBlockState());
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(0, 0, 2), palette.path());
        }
        return changed;
    }

    /**
     * Snaps to standing ground in the column and gives up when it lies more than one block off the
     * requested Y. Fragile states must pass placeIfSupported; others only fill air or replaceable
     * cells.
     */
    private static int setMarker(ServerLevel level, HubInstance hub, BlockPos approximate, BlockState state) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximate.getY()) > 1) {
            return 0;
        }
        return isFragileDecoration(state)
            ? placeIfSupported(level, hub, ground.get(), state, null)
            : setIfReplaceable(level, hub, ground.get(), state);
    }

    /**
     * Places only the decoration, on the cell above the standing ground found, and places no
     * marker under it.
     */
    private static int placeDecorationAboveMarker(ServerLevel level, HubInstance hub, BlockPos approximateMarker, BlockState decoration, BlockPos anchor) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximateMarker, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximateMarker.getY()) > 1) {
            return 0;
        }
        return placeIfSupported(level, hub, ground.get().above(), decoration, anchor);
    }

    private static int placeMarkerWithTopDecoration(ServerLevel level, HubInstance hub, BlockPos approximate, BlockState marker, BlockState decoration, BlockPos anchor) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximate.getY()) > 1) {
            return 0;
        }
        int changed = isFragileDecoration(marker)
            ? placeIfSupported(level, hub, ground.get(), marker, anchor)
            : setIfReplaceable(level, hub, ground.get(), marker);
        changed += placeIfSupported(level, hub, ground.get().above(), decoration, anchor);
        return changed;
    }

    /**
     * The support is tried first, and the decoration above is judged on its own. If the support
     * could not be placed, the decoration may still go on whatever block is there.
     */
    private static int placeSupportWithDecoration(ServerLevel level, HubInstance hub, BlockPos approximate, BlockState support, BlockState decoration, BlockPos anchor) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximate.getY()) > 1) {
            return 0;
        }
        int changed = setIfReplaceable(level, hub, ground.get(), support);
        changed += placeIfSupported(level, hub, ground.get().above(), decoration, anchor);
        return changed;
    }

    /**
     * The upper half is skipped when it would take the anchor cell or the cell above it.
     */
    private static int placeTallSupport(ServerLevel level, HubInstance hub, BlockPos approximate, BlockState support, BlockPos anchor) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximate.getY()) > 1) {
            return 0;
        }
        int changed = setIfReplaceable(level, hub, ground.get(), support);
        changed += setIfReplaceableAwayFromAnchor(level, hub, ground.get().above(), support, anchor);
        return changed;
    }

    private static int placeStackedMarker(
        ServerLevel level,
        HubInstance hub,
        BlockPos approximate,
        BlockState lower,
        BlockState upper,
        BlockPos anchor
    ) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximate.getY()) > 1) {
            return 0;
        }
        int changed = isFragileDecoration(lower)
            ? placeIfSupported(level, hub, ground.get(), lower, anchor)
            : setIfReplaceable(level, hub, ground.get(), lower);
        changed += setIfReplaceableAwayFromAnchor(level, hub, ground.get().above(), upper, anchor);
        return changed;
    }

    /**
     * The primary blocks at X minus 1 and plus 1 are placed before the accent in the middle, so
     * the middle piece finds a side neighbour.
     */
    private static int placeCanopyStrip(ServerLevel level, HubInstance hub, BlockPos anchor, int zOffset, BlockState primary, BlockState accent) {
        int changed = 0;
        changed += placeCanopyBlock(level, hub, anchor.offset(-1, 2, zOffset), primary, anchor);
        changed += placeCanopyBlock(level, hub, anchor.offset(1, 2, zOffset), primary, anchor);
        changed += placeCanopyBlock(level, hub, anchor.offset(0, 2, zOffset), accent, anchor);
        return changed;
    }

    /**
     * A canopy block needs an editable, air-or-replaceable cell outside the anchor's headspace,
     * plus support from hasCanopySupport; it never overwrites.
     */
    private static int placeCanopyBlock(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, BlockPos anchor) {
        if (!isEditable(level, hub, pos)
            || !isReplaceableOrAir(level.getBlockState(pos))
            || isAnchorHeadspace(pos, anchor)
            || !hasCanopySupport(level, pos)) {
            return 0;
        }
        return setBlock(level, hub, pos, state, false);
    }

    /**
     * Any non-air block directly below or at one of the four sides counts. It is read from the
     * live level, so pieces placed just before count too.
     */
    private static boolean hasCanopySupport(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos.below()).isAir()) {
            return true;
        }
        int[][] sides = new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] side : sides) {
            if (!level.getBlockState(pos.offset(side[0], 0, side[1])).isAir()) {
                return true;
            }
        }
        return false;
    }

    private static int placeTallSupportLocal(ServerLevel level, HubInstance hub, BlockPos anchor, DirectionalFrame frame, int forward, int side, BlockState support) {
        return placeTallSupport(level, hub, frame.offset(anchor, forward, side), support, anchor);
    }

    private static int placeCanopyBlockLocal(ServerLevel level, HubInstance hub, BlockPos anchor, DirectionalFrame frame, int forward, int side, int yOffset, BlockState state) {
        return placeCanopyBlock(level, hub, frame.offset(anchor, forward, side).offset(0, yOffset, 0), state, anchor);
    }

    /**
     * Resolves the state first, so a lantern that cannot stand is tried again as a hanging
     * lantern.
     */
    private static int placeIfSupported(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, BlockPos anchor) {
        BlockState resolved = supportedState(level, pos, state);
        if (!canPlaceGroundedDecoration(level, hub, pos, resolved, anchor)) {
            return 0;
        }
        return setBlock(level, hub, pos, resolved, false);
    }

    /**
     * Only lanterns are adjusted: standing if that survives, else hanging if that survives, else
     * the standing state, which canPlaceGroundedDecoration then rejects.
     */
    private static BlockState supportedState(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.is(Blocks.LANTERN) || state.canSurvive(level, pos)) {
            return state;
        }

        BlockState hanging = state.setValue(LanternBlock.HANGING, true);
        return hanging.canSurvive(level, pos) ? hanging : state;
    }

    /**
     * A hanging lantern needs a non-air, non-liquid block above it. Other states need a block
     * below that is not air, liquid or farm-like. Both must pass canSurvive.
     */
    private static boolean canPlaceGroundedDecoration(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, BlockPos anchor) {
        if (!isEditable(level, hub, pos) || !isReplaceableOrAir(level.getBlockState(pos))) {
            return false;
        }
        if (isAnchorHeadspace(pos, anchor)) {
            return false;
        }
        if (isHangingLantern(state)) {
            BlockState above = level.getBlockState(pos.above());
            return !above.isAir() && !above.liquid() && state.canSurvive(level, pos);
        }

        BlockState below = level.getBlockState(pos.below());
        if (below.isAir()
            || isFarmLike(below)
            || below.liquid()) {
            return false;
        }
        return state.canSurvive(level, pos);
    }

    private static boolean isHangingLantern(BlockState state) {
        return state.is(Blocks.LANTERN) && state.getValue(LanternBlock.HANGING);
    }

    /**
     * A null anchor turns the check off; otherwise the anchor cell and the cell above are kept
     * free.
     */
    private static boolean isAnchorHeadspace(BlockPos pos, BlockPos anchor) {
        return anchor != null && (pos.equals(anchor) || pos.equals(anchor.above()));
    }

    /**
     * Returns 0 whatever its arguments are and changes nothing in the level.
     */
    public static int cleanupFloatingDecorations(ServerLevel level, HubInstance hub) {
        // Deliberately performs no cleanup.
        return 0;
    }

    /**
     * The scan boxes around the marker and the anchors can overlap, and a position inside two
     * boxes is counted once for each box.
     */
    public static int countUnsupportedDecorations(ServerLevel level, HubInstance hub) {
        int count = 0;
        for (BlockPos pos : decorationScanPositions(level, hub)) {
            if (isUnsupportedDecoration(level, pos, level.getBlockState(pos))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each center gives a 7 by 5 by 7 box, from one below to three above, up to 245 positions,
     * limited to loaded cells inside the hub.
     */
    private static List<BlockPos> decorationScanPositions(ServerLevel level, HubInstance hub) {
        ArrayList<BlockPos> centers = new ArrayList<>();
        BlockPos center = resolveGroundedHubCenter(level, hub.center());
        centers.add(findCoreMarkerPosition(level, hub, center));
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
            centers.add(anchor.absolutePos(hub.center()));
        }

        ArrayList<BlockPos> positions = new ArrayList<>();
        for (BlockPos centerPos : centers) {
            for (BlockPos pos : BlockPos.betweenClosed(centerPos.offset(-3, -1, -3), centerPos.offset(3, 3, 3))) {
                BlockPos immutable = pos.immutable();
                if (hub.contains(level.dimension(), immutable) && level.isLoaded(immutable)) {
                    positions.add(immutable);
                }
            }
        }
        return positions;
    }

    /**
     * Only fragile states are judged, and only on whether they could survive where they now stand.
     */
    private static boolean isUnsupportedDecoration(ServerLevel level, BlockPos pos, BlockState state) {
        if (!isFragileDecoration(state)) {
            return false;
        }
        return !state.canSurvive(level, pos);
    }

    /**
     * Torches, lanterns, carpets and candles. This set has candles, which
     * isDisabledFragileGeneration lacks, and lacks the bells, pots, buttons, plates and trapdoors
     * that it has.
     */
    private static boolean isFragileDecoration(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.TORCH
            || block == Blocks.WALL_TORCH
            || block == Blocks.SOUL_TORCH
            || block == Blocks.SOUL_WALL_TORCH
            || state.is(BlockTags.LANTERNS)
            || state.is(BlockTags.WOOL_CARPETS)
            || state.is(BlockTags.CANDLES);
    }

    /**
     * Removes every ender chest in the bounds, then generated decoration columns, then any block
     * in a marker state within 5 blocks horizontally, and from one below to four above, of the
     * marker and of both saved and newly planned anchors. Blocks are recognised by state only,
     * with no look at generated records.
     */
    private static int cleanupGeneratedLayoutMarkers(ServerLevel level, HubInstance hub, GroundedLayoutPlan plan, HubMaterialPalette palette) {
        int changed = 0;
        changed += cleanupGeneratedEnderChests(level, hub);
        changed += cleanupGeneratedDecorationColumns(level, hub, palette);
        ArrayList<BlockPos> centers = new ArrayList<>();
        centers.add(plan.marker());
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
            centers.add(anchor.absolutePos(hub.center()));
        }
        for (HubNpcAnchor anchor : plan.anchors()) {
            centers.add(anchor.absolutePos(hub.center()));
        }

        for (BlockPos center : centers) {
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-5, -1, -5), center.offset(5, 4, 5))) {
                BlockPos immutable = pos.immutable();
                if (!hub.contains(level.dimension(), immutable) || !level.isLoaded(immutable)) {
                    continue;
                }
                BlockState state = level.getBlockState(immutable);
                if (!isGeneratedLayoutMarkerState(state)) {
                    continue;
                }
                changed += setBlock(level, hub, immutable, Blocks.AIR.defaultBlockState(), true);
            }
        }
        return changed;
    }

    /**
     * After a column is cleared, Y jumps ahead four, so the same column is not matched again by
     * its upper blocks.
     */
    private static int cleanupGeneratedDecorationColumns(ServerLevel level, HubInstance hub, HubMaterialPalette palette) {
        int changed = 0;
        HubBounds bounds = hub.bounds();
        for (int x = bounds.min().getX(); x <= bounds.max().getX(); x++) {
            for (int z = bounds.min().getZ(); z <= bounds.max().getZ(); z++) {
                for (int y = bounds.minY(); y <= bounds.maxY() - 2; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!isGeneratedDecorationColumn(level, pos, palette)) {
                        continue;
                    }
                    changed += clearGeneratedDecorationColumn(level, hub, pos, palette);
                    y += 3;
                }
            }
        }
        return changed;
    }

    /**
     * A base in a marker, boundary or post state counts as a column when a fragile block sits one
     * or two above it, or when a post sits on a post.
     */
    private static boolean isGeneratedDecorationColumn(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockState base = level.getBlockState(pos);
        if (!isGeneratedLayoutMarkerState(base)
            && !isBoundaryColumnBaseState(base, palette)
            && !base.equals(palette.post())) {
            return false;
        }

        BlockState above = level.getBlockState(pos.above());
        BlockState twoAbove = level.getBlockState(pos.above(2));
        return isFragileDecoration(above)
            || isFragileDecoration(twoAbove)
            || (isBoundaryColumnBaseState(above, palette) && isFragileDecoration(twoAbove))
            || (base.equals(palette.post()) && above.equals(palette.post()));
    }

    /**
     * Clears the six cells from one below the base to four above, but only states in the generated
     * marker, boundary, floor, accent or trim sets; any other block in the column stays.
     */
    private static int clearGeneratedDecorationColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette) {
        int changed = 0;
        for (int y = -1; y <= 4; y++) {
            BlockPos target = pos.above(y);
            BlockState state = level.getBlockState(target);
            if (!isGeneratedLayoutMarkerState(state)
                && !isBoundaryColumnBaseState(state, palette)
                && !isGeneratedBoundaryTopState(state, palette)
                && !state.equals(palette.coreFloor())
                && !state.equals(palette.accentFloor())
                && !state.equals(palette.trim())) {
                continue;
            }
            changed += setIfEditable(level, hub, target, Blocks.AIR.defaultBlockState());
        }
        return changed;
    }

    /**
     * Scans the whole bounds volume and removes every ender chest it finds, with no ownership test
     * here.
     */
    private static int cleanupGeneratedEnderChests(ServerLevel level, HubInstance hub) {
        int changed = 0;
        HubBounds bounds = hub.bounds();
        for (int x = bounds.min().getX(); x <= bounds.max().getX(); x++) {
            for (int z = bounds.min().getZ(); z <= bounds.max().getZ(); z++) {
                for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.isLoaded(pos) && level.getBlockState(pos).is(Blocks.ENDER_CHEST)) {
                        changed += setBlock(level, hub, pos, Blocks.AIR.defaultBlockState(), true);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * States the cleanup helpers treat as generated layout output. Any wool, any carpet and every
     * fragile decoration match.
     */
    private static boolean isGeneratedLayoutMarkerState(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.ENDER_CHEST
            || block == Blocks.ANVIL
            || block == Blocks.IRON_BLOCK
            || block == Blocks.IRON_BARS
            || block == Blocks.AMETHYST_BLOCK
            || block == Blocks.BOOKSHELF
            || block == Blocks.CHISELED_BOOKSHELF
            || block == Blocks.HAY_BLOCK
            || block == Blocks.POTTED_POPPY
            || block == Blocks.POTTED_AZURE_BLUET
            || block == Blocks.POTTED_DANDELION
            || block == Blocks.POTTED_OXEYE_DAISY
            || state.is(BlockTags.WOOL)
            || state.is(BlockTags.WOOL_CARPETS)
            || isFragileDecoration(state);
    }

    /**
     * Walks at most the configured connector length, paving each grounded step and adding
     * shoulders and lights on set step counts. It stops early when a step finds no ground, or
     * ground more than three blocks off the cursor Y. It also stops when the cursor equals the
     * target position exactly, Y included.
     */
    private static int connectGrounded(ServerLevel level, HubInstance hub, BlockPos from, BlockPos to, HubMaterialPalette palette) {
        int maxLength = BrabeMexConfig.PLAZA_MAX_ROAD_CONNECTOR_LENGTH.get();
        if (horizontalDistanceSqr(from, to) > maxLength * maxLength) {
            // Targets beyond the configured connector length get no path.
            return 0;
        }
        int changed = 0;
        BlockPos cursor = from;
        BlockPos previousGround = from;
        for (int steps = 0; !cursor.equals(to) && steps < maxLength; steps++) {
            cursor = nextPathCursor(cursor, to, steps);
            // Ground is searched within one block around the cursor, so a step can drift sideways
            // by one column.
            Optional<BlockPos> ground = findSafeGroundPosition(level, cursor, hub, 1);
            if (ground.isEmpty() || Math.abs(ground.get().getY() - cursor.getY()) > 3) {
                break;
            }

            BlockPos currentGround = ground.get();
            changed += placeGroundCell(level, hub, currentGround, connectorState(steps, previousGround, currentGround, palette));
            changed += placePathShoulders(level, hub, from, to, previousGround, currentGround, steps, palette);
            changed += placePathLight(level, hub, from, to, previousGround, currentGround, steps, palette);
            cursor = ground.get();
            previousGround = currentGround;
        }
        return changed;
    }

    /**
     * Steps along the axis with more distance left. Ties go by the parity of x + z + steps, and
     * every fourth step from step 2 flips the choice while both axes still have distance, which
     * gives a zigzag. From (0,0) to (3,3): step 0 moves to (1,0), step 1 to (1,1), and step 2
     * ties, picks X by parity, flips to Z and moves to (1,2).
     */
    private static BlockPos nextPathCursor(BlockPos cursor, BlockPos to, int steps) {
        int dx = Integer.compare(to.getX(), cursor.getX());
        int dz = Integer.compare(to.getZ(), cursor.getZ());
        int remainingX = Math.abs(to.getX() - cursor.getX());
        int remainingZ = Math.abs(to.getZ() - cursor.getZ());
        boolean preferX = remainingX > remainingZ || (remainingX == remainingZ && ((cursor.getX() + cursor.getZ() + steps) & 1) == 0);
        if (remainingX > 0 && remainingZ > 0 && steps % 4 == 2) {
            preferX = !preferX;
        }

        if (preferX && remainingX > 0) {
            return cursor.offset(dx, 0, 0);
        }
        if (remainingZ > 0) {
            return cursor.offset(0, 0, dz);
        }
        // With nothing left on either axis, the cursor stays where it is.
        return cursor.offset(dx, 0, 0);
    }

    /**
     * Checked in order: a climb of more than one block gets edge; step 3 and every 7th step after
     * get rough path; steps divisible by 4 get accent; all others get path. Step 24 is 3 mod 7, so
     * it gets rough path before the mod 4 rule applies.
     */
    private static BlockState connectorState(int steps, BlockPos previous, BlockPos current, HubMaterialPalette palette) {
        int yDelta = Math.abs(current.getY() - previous.getY());
        if (yDelta > 1) {
            return palette.edge();
        }
        if (steps % 7 == 3) {
            return palette.roughPath();
        }
        if (steps % 4 == 0) {
            return palette.accentFloor();
        }
        return palette.path();
    }

    /**
     * On steps 1, 4, 7 and so on, fills both sides of the path, with rough path on even steps and
     * accent on odd ones. It skips cells within 2 blocks of either endpoint, cells more than one Y
     * off, and cells already path-like.
     */
    private static int placePathShoulders(ServerLevel level, HubInstance hub, BlockPos from, BlockPos to, BlockPos previous, BlockPos current, int steps, HubMaterialPalette palette) {
        if (steps % 3 != 1) {
            return 0;
        }

        int[][] offsets = perpendicularOffsets(previous, current);
        int changed = 0;
        for (int[] offset : offsets) {
            BlockPos approximate = current.offset(offset[0], 0, offset[1]);
            if (tooCloseToPathEndpoint(approximate, from, to, 2)) {
                continue;
            }

            Optional<BlockPos> ground = findSafeGroundPosition(level, approximate, hub, 1);
            if (ground.isEmpty() || Math.abs(ground.get().getY() - current.getY()) > 1) {
                continue;
            }
            if (isPathLike(level.getBlockState(ground.get().below()))) {
                continue;
            }

            BlockState shoulder = steps % 2 == 0 ? palette.roughPath() : palette.accentFloor();
            changed += placeGroundCell(level, hub, ground.get(), shoulder);
        }
        return changed;
    }

    /**
     * Every 6th step from step 6, tries a lantern post on one side and then the other, keeping
     * only the first that places anything and staying 3 blocks from both endpoints.
     */
    private static int placePathLight(ServerLevel level, HubInstance hub, BlockPos from, BlockPos to, BlockPos previous, BlockPos current, int steps, HubMaterialPalette palette) {
        if (steps < 3 || steps % 6 != 0) {
            return 0;
        }

        int[][] offsets = perpendicularOffsets(previous, current);
        for (int[] offset : offsets) {
            BlockPos approximate = current.offset(offset[0], 0, offset[1]);
            if (tooCloseToPathEndpoint(approximate, from, to, 3)) {
                continue;
            }

            int changed = placeSupportWithDecoration(level, hub, approximate, palette.post(), Blocks.LANTERN.defaultBlockState(), null);
            if (changed > 0) {
                return changed;
            }
        }
        return 0;
    }

    /**
     * Clears recognised wall columns anywhere in the bounds before planning and placing new ones,
     * so the plan sees the terrain without the old walls.
     */
    private static int buildBoundaryWalls(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, List<HubNpcAnchor> anchors) {
        int changed = cleanupBoundaryWalls(level, hub, palette);
        return changed + applyBoundaryPlan(level, hub, marker, palette, planBoundaryWalls(level, hub, marker, palette, anchors));
    }

    /**
     * The hub center's Y is only a starting point; findSafeInColumn picks the real standing Y.
     * Gate openings and columns without four clear cells are left out.
     */
    private static ArrayList<BlockPos> collectBoundaryWallPositions(ServerLevel level, HubInstance hub, BoundaryPlan plan) {
        ArrayList<BlockPos> positions = new ArrayList<>();
        for (BoundarySegment segment : plan.segments()) {
            for (int coordinate = segment.start(); coordinate <= segment.end(); coordinate++) {
                if (isGateOpening(segment, coordinate, plan.gates())) {
                    continue;
                }

                BlockPos approximate = segment.variesX()
                        ? new BlockPos(coordinate, hub.center().getY(), segment.fixed())
                        : new BlockPos(segment.fixed(), hub.center().getY(), coordinate);
                findSafeInColumn(level, approximate, hub)
                        .ifPresent(pos -> {
                            if (canBuildBoundaryColumn(level, pos)) {
                                positions.add(pos);
                            }
                        });
            }
        }
        return positions;
    }

    /**
     * A persisted column is three edge blocks with a slab on top, placed only into air or
     * replaceable cells. Unlike placeBoundaryWallColumn, it adds no outward lip and no light
     * posts.
     */
    private static int placePersistedBoundaryColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette) {
        int changed = 0;
        changed += setIfReplaceable(level, hub, pos, boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(), boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(2), boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(3), palette.slab());
        return changed;
    }

    /**
     * Returns EMPTY when walls are disabled or the hub radius is under 8. Otherwise it marks the
     * 8-block cells that hold village features, joins them into one region around the marker,
     * grows and smooths that region, and traces walls along the edges that face outside.
     */
    private static BoundaryPlan planBoundaryWalls(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, List<HubNpcAnchor> anchors) {
        if (!BrabeMexConfig.HUB_BOUNDARY_WALLS_ENABLED.get() || hub.radius() < 8) {
            return BoundaryPlan.EMPTY;
        }

        HubBounds bounds = hub.bounds();
        // Wall reach is the hub radius minus 2, kept between 6 and 96, and the block rectangle is
        // clipped to one block inside the bounds.
        int boundaryRadius = Math.min(Math.max(6, hub.radius() - 2), 96);
        int minBlockX = Math.max(bounds.min().getX() + 1, marker.getX() - boundaryRadius);
        int maxBlockX = Math.min(bounds.max().getX() - 1, marker.getX() + boundaryRadius);
        int minBlockZ = Math.max(bounds.min().getZ() + 1, marker.getZ() - boundaryRadius);
        int maxBlockZ = Math.min(bounds.max().getZ() - 1, marker.getZ() + boundaryRadius);
        // The boundary is planned on a grid of 8x8 block cells.
        int minCellX = Math.floorDiv(minBlockX, 8);
        int maxCellX = Math.floorDiv(maxBlockX, 8);
        int minCellZ = Math.floorDiv(minBlockZ, 8);
        int maxCellZ = Math.floorDiv(maxBlockZ, 8);

        Set<Long> features = boundaryFeatureCells(level, hub, marker, palette, anchors, minCellX, maxCellX, minCellZ, maxCellZ);
        // With no features, the plan falls back to a square around the hub center.
        if (features.isEmpty()) {
            List<BoundarySegment> segments = fallbackBoundarySegments(hub);
            return new BoundaryPlan(segments, planBoundaryGates(level, hub, marker, segments));
        }

        // The marker's cell decides which feature group is kept as the main region.
        long markerCell = pack(Math.floorDiv(marker.getX(), 8), Math.floorDiv(marker.getZ(), 8));
        Set<Long> connectedFeatures = connectFeatureComponents(features, markerCell);
        // Growing by 2 cells turns each feature cell into a 5 by 5 block of cells, 40 blocks
        // across, clipped to the grid.
        Set<Long> interior = dilateGridCells(connectedFeatures, 2, minCellX, maxCellX, minCellZ, maxCellZ);
        interior = smoothGridInterior(interior, minCellX, maxCellX, minCellZ, maxCellZ);
        // Exterior is whatever the grid border can reach; enclosed holes are neither exterior nor
        // walled.
        Set<Long> exterior = exteriorCells(interior, minCellX, maxCellX, minCellZ, maxCellZ);
        List<BoundarySegment> segments = boundarySegments(interior, exterior, minCellX, maxCellX, minCellZ, maxCellZ, minBlockX, maxBlockX, minBlockZ, maxBlockZ);
        return new BoundaryPlan(segments, planBoundaryGates(level, hub, marker, segments));
    }

    /**
     * One index runs across all segments and counts gate cells too, so light posts fall on every
     * 9th position along the whole boundary.
     */
    private static int applyBoundaryPlan(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, BoundaryPlan plan) {
        if (plan.segments().isEmpty()) {
            return 0;
        }

        int changed = 0;
        int[] index = {0};
        for (BoundarySegment segment : plan.segments()) {
            changed += placeBoundarySegment(level, hub, marker, palette, segment, plan.gates(), index);
        }
        for (GatePlan gate : plan.gates()) {
            changed += placeBoundaryGate(level, hub, marker, palette, gate);
        }
        return changed;
    }

    /**
     * Scans every column, one block inside the bounds, for stacked wall columns. After clearing
     * one, Y jumps ahead four. Stray lips and slabs are cleared afterwards.
     */
    private static int cleanupBoundaryWalls(ServerLevel level, HubInstance hub, HubMaterialPalette palette) {
        int changed = 0;
        HubBounds bounds = hub.bounds();
        for (int x = bounds.min().getX() + 1; x <= bounds.max().getX() - 1; x++) {
            for (int z = bounds.min().getZ() + 1; z <= bounds.max().getZ() - 1; z++) {
                for (int y = bounds.minY(); y <= bounds.maxY() - 3; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.isLoaded(pos) || !isGeneratedBoundaryWallColumn(level, pos, palette)) {
                        continue;
                    }
                    changed += clearGeneratedBoundaryWallColumn(level, hub, pos, palette);
                    y += 3;
                }
            }
        }
        changed += cleanupOrphanBoundarySlabs(level, hub, palette);
        return changed;
    }

    /**
     * Needs two base-state blocks stacked, plus one of: a slab or log two or three up, a slab lip
     * beside the top, or three stacked wall blocks. Recognition is by state alone, so natural or
     * village blocks of the same states are treated the same way.
     */
    private static boolean isGeneratedBoundaryWallColumn(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        BlockState first = level.getBlockState(pos);
        BlockState second = level.getBlockState(pos.above());
        if (!isBoundaryColumnBaseState(first, palette) || !isBoundaryColumnBaseState(second, palette)) {
            return false;
        }

        BlockState third = level.getBlockState(pos.above(2));
        BlockState fourth = level.getBlockState(pos.above(3));
        boolean hasGeneratedTop = isGeneratedBoundaryTopState(third, palette)
                || isGeneratedBoundaryTopState(fourth, palette)
                || hasBoundaryLipNear(level, pos, palette);
        return hasGeneratedTop || (isBoundaryWallBlockState(first) && isBoundaryWallBlockState(second) && isBoundaryWallBlockState(third));
    }

    private static boolean isGeneratedBoundaryState(BlockState state, HubMaterialPalette palette) {
        return isBoundaryColumnBaseState(state, palette) || isGeneratedBoundaryTopState(state, palette) || state.is(Blocks.LANTERN);
    }

    /**
     * The palette edge or post, or any block in a fixed list of stone, sandstone and wall blocks
     * drawn from every palette.
     */
    private static boolean isBoundaryColumnBaseState(BlockState state, HubMaterialPalette palette) {
        Block block = state.getBlock();
        return state.equals(boundaryWallBlock(palette))
                || state.equals(palette.post())
                || block == Blocks.COBBLESTONE
                || block == Blocks.MOSSY_COBBLESTONE
                || block == Blocks.STONE_BRICKS
                || block == Blocks.MOSSY_STONE_BRICKS
                || block == Blocks.CHISELED_STONE_BRICKS
                || block == Blocks.SMOOTH_STONE
                || block == Blocks.SANDSTONE
                || block == Blocks.SMOOTH_SANDSTONE
                || block == Blocks.CUT_SANDSTONE
                || block == Blocks.COBBLESTONE_WALL
                || block == Blocks.MOSSY_COBBLESTONE_WALL
                || block == Blocks.STONE_BRICK_WALL
                || block == Blocks.SANDSTONE_WALL;
    }

    private static boolean isBoundaryWallBlockState(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.COBBLESTONE_WALL
                || block == Blocks.MOSSY_COBBLESTONE_WALL
                || block == Blocks.STONE_BRICK_WALL
                || block == Blocks.SANDSTONE_WALL;
    }

    private static boolean isGeneratedBoundaryTopState(BlockState state, HubMaterialPalette palette) {
        return isGeneratedBoundarySlabState(state, palette) || isGeneratedBoundaryLogState(state, palette);
    }

    /**
     * The palette slab, or any block in a fixed list of wooden, sandstone and stone slabs.
     */
    private static boolean isGeneratedBoundarySlabState(BlockState state, HubMaterialPalette palette) {
        Block block = state.getBlock();
        return state.equals(palette.slab())
                || block == Blocks.OAK_SLAB
                || block == Blocks.SPRUCE_SLAB
                || block == Blocks.ACACIA_SLAB
                || block == Blocks.CUT_SANDSTONE_SLAB
                || block == Blocks.STONE_SLAB;
    }

    private static boolean isGeneratedBoundaryLogState(BlockState state, HubMaterialPalette palette) {
        Block block = state.getBlock();
        return state.equals(palette.log())
                || block == Blocks.STRIPPED_OAK_LOG
                || block == Blocks.STRIPPED_SPRUCE_LOG
                || block == Blocks.STRIPPED_ACACIA_LOG;
    }

    /**
     * A lip is a slab three above the column base and one block out in a cardinal direction, where
     * placeSpiderLip puts it.
     */
    private static boolean hasBoundaryLipNear(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        for (int[] direction : CARDINAL_DIRECTIONS) {
            if (isGeneratedBoundarySlabState(level.getBlockState(pos.offset(direction[0], 3, direction[1])), palette)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears wall states from the base up to four above, then any slab lip on all four sides at
     * the top.
     */
    private static int clearGeneratedBoundaryWallColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette) {
        int changed = 0;
        for (int y = 0; y <= 4; y++) {
            BlockPos target = pos.above(y);
            BlockState state = level.getBlockState(target);
            if (isGeneratedBoundaryState(state, palette)) {
                changed += setIfEditable(level, hub, target, Blocks.AIR.defaultBlockState());
            }
        }
        for (int[] direction : CARDINAL_DIRECTIONS) {
            BlockPos lip = pos.offset(direction[0], 3, direction[1]);
            if (isGeneratedBoundarySlabState(level.getBlockState(lip), palette)) {
                changed += setIfEditable(level, hub, lip, Blocks.AIR.defaultBlockState());
            }
        }
        return changed;
    }

    /**
     * Scans the full bounds, one block inside them horizontally.
     */
    private static int cleanupOrphanBoundarySlabs(ServerLevel level, HubInstance hub, HubMaterialPalette palette) {
        int changed = 0;
        HubBounds bounds = hub.bounds();
        for (int x = bounds.min().getX() + 1; x <= bounds.max().getX() - 1; x++) {
            for (int z = bounds.min().getZ() + 1; z <= bounds.max().getZ() - 1; z++) {
                for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!isOrphanBoundarySlab(level, pos, palette)) {
                        continue;
                    }
                    changed += setIfEditable(level, hub, pos, Blocks.AIR.defaultBlockState());
                }
            }
        }
        return changed;
    }

    /**
     * A slab counts as orphaned when it sits 3 to 6 above solid support, does not rest on a wall
     * block, log or palette slab, and then either a neighbour slab floats over air, a neighbour
     * cell sits on a wall block or log, or the slab has air both below and above. A slab at Y 68
     * over solid ground at 64 is 4 up and goes on to those tests.
     */
    private static boolean isOrphanBoundarySlab(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        if (!level.isLoaded(pos) || !isGeneratedBoundarySlabState(level.getBlockState(pos), palette)) {
            return false;
        }

        int supportDelta = pos.getY() - nearestSolidSupportYBelow(level, pos, palette);
        if (supportDelta < 3 || supportDelta > 6) {
            return false;
        }

        BlockState below = level.getBlockState(pos.below());
        if (below.equals(boundaryWallBlock(palette)) || below.equals(palette.log()) || below.equals(palette.slab())) {
            return false;
        }

        for (int[] direction : CARDINAL_DIRECTIONS) {
            BlockPos neighbor = pos.offset(direction[0], 0, direction[1]);
            BlockState neighborState = level.getBlockState(neighbor);
            BlockState neighborBelow = level.getBlockState(neighbor.below());
            if ((isGeneratedBoundarySlabState(neighborState, palette) && neighborBelow.isAir())
                    || neighborBelow.equals(boundaryWallBlock(palette))
                    || neighborBelow.equals(palette.log())) {
                return true;
            }
        }

        return below.isAir() && level.getBlockState(pos.above()).isAir();
    }

    /**
     * Looks down at most 8 blocks, skipping air, the palette slab, fragile blocks and replaceable
     * blocks. If nothing is found it returns the search floor, usually 8 below, which puts the
     * slab outside the 3 to 6 band.
     */
    private static int nearestSolidSupportYBelow(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        int minY = Math.max(level.getMinY(), pos.getY() - 8);
        for (int y = pos.getY() - 1; y >= minY; y--) {
            BlockState state = level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (!state.isAir() && !state.equals(palette.slab()) && !isFragileDecoration(state) && !state.canBeReplaced()) {
                return y;
            }
        }
        return minY;
    }

    /**
     * Plans a square wall with gates around the hub center and places it at once, without the
     * feature scan.
     */
    private static int buildFallbackBoundaryWalls(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette) {
        int changed = 0;
        int[] index = {0};
        List<BoundarySegment> segments = fallbackBoundarySegments(hub);
        List<GatePlan> gates = planBoundaryGates(level, hub, marker, segments);
        for (BoundarySegment segment : segments) {
            changed += placeBoundarySegment(level, hub, marker, palette, segment, gates, index);
        }
        for (GatePlan gate : gates) {
            changed += placeBoundaryGate(level, hub, marker, palette, gate);
        }
        return changed;
    }

    /**
     * A square around the hub center, not around the marker, with reach max(6, radius - 2). North
     * and south run the full width; west and east stop one short of each end, so corners are not
     * doubled. Radius 20 gives reach 18: 37 columns north and south, 35 west and east.
     */
    private static List<BoundarySegment> fallbackBoundarySegments(HubInstance hub) {
        int wallRadius = Math.max(6, hub.radius() - 2);
        int west = hub.center().getX() - wallRadius;
        int east = hub.center().getX() + wallRadius;
        int north = hub.center().getZ() - wallRadius;
        int south = hub.center().getZ() + wallRadius;
        return List.of(
                new BoundarySegment(true, north, west, east, 0, -1),
                new BoundarySegment(true, south, west, east, 0, 1),
                new BoundarySegment(false, west, north + 1, south - 1, -1, 0),
                new BoundarySegment(false, east, north + 1, south - 1, 1, 0)
        );
    }

    /**
     * Strong cells come from the block scans plus a 5 by 5 cell area around the marker and a 3 by
     * 3 area around each anchor. Candidate cells are kept only within 3 cells of a strong one.
     */
    private static Set<Long> boundaryFeatureCells(
            ServerLevel level,
            HubInstance hub,
            BlockPos marker,
            HubMaterialPalette palette,
            List<HubNpcAnchor> anchors,
            int minCellX,
            int maxCellX,
            int minCellZ,
            int maxCellZ
    ) {
        HashSet<Long> strong = new HashSet<>();
        HashSet<Long> candidate = new HashSet<>();

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                BoundaryFeature feature = boundaryFeatureCell(level, hub, palette, cellX, cellZ);
                if (feature == BoundaryFeature.STRONG) {
                    strong.add(pack(cellX, cellZ));
                } else if (feature == BoundaryFeature.CANDIDATE) {
                    candidate.add(pack(cellX, cellZ));
                }
            }
        }

        addBoundaryStrongArea(strong, marker, 2, minCellX, maxCellX, minCellZ, maxCellZ);
        // Planned anchors come first; the hub's saved anchors are used only when none are passed
        // in.
        List<HubNpcAnchor> anchorSource = anchors.isEmpty() ? hub.npcAnchors() : anchors;
        for (HubNpcAnchor anchor : anchorSource) {
            addBoundaryStrongArea(strong, anchor.absolutePos(hub.center()), 1, minCellX, maxCellX, minCellZ, maxCellZ);
        }

        HashSet<Long> features = new HashSet<>(strong);
        for (long key : candidate) {
            // Checked after the marker and anchor areas are added, so those areas can also pull
            // nearby candidates in.
            if (hasNearbyCell(key, strong, 3)) {
                features.add(key);
            }
        }
        return features;
    }

    /**
     * Stops at the first STRONG column. Otherwise the result is CANDIDATE if any column was one,
     * and NONE if none was.
     */
    private static BoundaryFeature boundaryFeatureCell(ServerLevel level, HubInstance hub, HubMaterialPalette palette, int cellX, int cellZ) {
        BoundaryFeature best = BoundaryFeature.NONE;
        int startX = Math.max(hub.bounds().min().getX() + 1, cellMinBlock(cellX));
        int endX = Math.min(hub.bounds().max().getX() - 1, cellMaxBlock(cellX));
        int startZ = Math.max(hub.bounds().min().getZ() + 1, cellMinBlock(cellZ));
        int endZ = Math.min(hub.bounds().max().getZ() - 1, cellMaxBlock(cellZ));

        for (int x = startX; x <= endX; x++) {
            for (int z = startZ; z <= endZ; z++) {
                BoundaryFeature feature = boundaryFeatureColumn(level, new BlockPos(x, hub.center().getY(), z), palette);
                if (feature == BoundaryFeature.STRONG) {
                    return BoundaryFeature.STRONG;
                }
                if (feature == BoundaryFeature.CANDIDATE) {
                    best = BoundaryFeature.CANDIDATE;
                }
            }
        }
        return best;
    }

    /**
     * A column near an existing generated wall counts as NONE, so old walls do not pull the
     * boundary outward. Otherwise the nine blocks from the surface height downward are checked,
     * ignoring layout marker states.
     */
    private static BoundaryFeature boundaryFeatureColumn(ServerLevel level, BlockPos column, HubMaterialPalette palette) {
        if (!level.isLoaded(column)) {
            return BoundaryFeature.NONE;
        }

        // WORLD_SURFACE gives the Y just above the highest non-air block, so the scans start in
        // the first air cell.
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ());
        for (int y = 0; y <= 5; y++) {
            if (isGeneratedBoundaryWallColumn(level, new BlockPos(column.getX(), surfaceY - y, column.getZ()), palette)) {
                return BoundaryFeature.NONE;
            }
        }

        boolean candidate = false;
        for (int y = 0; y <= 8; y++) {
            BlockState state = level.getBlockState(new BlockPos(column.getX(), surfaceY - y, column.getZ()));
            if (isGeneratedLayoutMarkerState(state)) {
                continue;
            }
            if (isStrongBoundaryFeatureState(state)) {
                return BoundaryFeature.STRONG;
            }
            if (isCandidateBoundaryFeatureState(state)) {
                candidate = true;
            }
        }
        return candidate ? BoundaryFeature.CANDIDATE : BoundaryFeature.NONE;
    }

    /**
     * Adds a square of cells of the given radius around the cell that holds center, clipped to the
     * grid.
     */
    private static void addBoundaryStrongArea(Set<Long> strong, BlockPos center, int radiusCells, int minCellX, int maxCellX, int minCellZ, int maxCellZ) {
        int centerCellX = Math.floorDiv(center.getX(), 8);
        int centerCellZ = Math.floorDiv(center.getZ(), 8);
        for (int x = Math.max(minCellX, centerCellX - radiusCells); x <= Math.min(maxCellX, centerCellX + radiusCells); x++) {
            for (int z = Math.max(minCellZ, centerCellZ - radiusCells); z <= Math.min(maxCellZ, centerCellZ + radiusCells); z++) {
                strong.add(pack(x, z));
            }
        }
    }

    /**
     * A Chebyshev test: radius 3 looks at the 7 by 7 cells around key.
     */
    private static boolean hasNearbyCell(long key, Set<Long> cells, int radius) {
        int x = unpackX(key);
        int z = unpackZ(key);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (cells.contains(pack(x + dx, z + dz))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the component that holds the preferred cell, or the largest one, and attaches every
     * other component by its shortest Manhattan bridge, nearest first, so the result is one
     * connected region.
     */
    private static Set<Long> connectFeatureComponents(Set<Long> features, long preferredCell) {
        ArrayList<Set<Long>> components = connectedComponents(features);
        if (components.size() <= 1) {
            return features;
        }

        Set<Long> main = components.stream()
                .filter(component -> component.contains(preferredCell))
                .findFirst()
                .orElseGet(() -> components.stream()
                        .max(Comparator.comparingInt(Set::size))
                        .orElse(Set.of()));
        HashSet<Long> connected = new HashSet<>(main);
        ArrayList<Set<Long>> remaining = new ArrayList<>(components);
        // Sets compare by content and the components are disjoint, so only the main component is
        // removed.
        remaining.remove(main);

        while (!remaining.isEmpty()) {
            BoundaryBridge best = nearestBridge(connected, remaining);
            if (best == null) {
                break;
            }
            addBridgeCells(connected, best.from(), best.to());
            connected.addAll(best.component());
            remaining.remove(best.component());
        }
        return connected;
    }

    /**
     * A breadth-first flood over 4-neighbours; each cell ends up in exactly one component.
     */
    private static ArrayList<Set<Long>> connectedComponents(Set<Long> cells) {
        ArrayList<Set<Long>> components = new ArrayList<>();
        HashSet<Long> remaining = new HashSet<>(cells);
        while (!remaining.isEmpty()) {
            long start = remaining.iterator().next();
            HashSet<Long> component = new HashSet<>();
            ArrayDeque<Long> queue = new ArrayDeque<>();
            queue.offer(start);
            remaining.remove(start);
            while (!queue.isEmpty()) {
                long key = queue.poll();
                component.add(key);
                int x = unpackX(key);
                int z = unpackZ(key);
                for (int[] direction : CARDINAL_DIRECTIONS) {
                    long neighbor = pack(x + direction[0], z + direction[1]);
                    if (remaining.remove(neighbor)) {
                        queue.offer(neighbor);
                    }
                }
            }
            components.add(component);
        }
        return components;
    }

    /**
     * Tries every pair of a connected cell and a component cell, so the cost grows with the
     * product of their sizes. The first shortest pair found is kept.
     */
    private static BoundaryBridge nearestBridge(Set<Long> connected, List<Set<Long>> remaining) {
        BoundaryBridge best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Set<Long> component : remaining) {
            for (long from : connected) {
                int fromX = unpackX(from);
                int fromZ = unpackZ(from);
                for (long to : component) {
                    int distance = Math.abs(fromX - unpackX(to)) + Math.abs(fromZ - unpackZ(to));
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new BoundaryBridge(from, to, component);
                    }
                }
            }
        }
        return best;
    }

    /**
     * Walks X first and then Z, adding every cell including both ends. From (0,0) to (2,-1) it
     * adds (0,0), (1,0), (2,0) and (2,-1).
     */
    private static void addBridgeCells(Set<Long> cells, long from, long to) {
        int x = unpackX(from);
        int z = unpackZ(from);
        int targetX = unpackX(to);
        int targetZ = unpackZ(to);
        while (x != targetX) {
            cells.add(pack(x, z));
            x += Integer.compare(targetX, x);
        }
        while (z != targetZ) {
            cells.add(pack(x, z));
            z += Integer.compare(targetZ, z);
        }
        cells.add(pack(targetX, targetZ));
    }

    /**
     * Each cell becomes the square within the radius around it, clipped to the grid; radius 2
     * gives 5 by 5.
     */
    private static Set<Long> dilateGridCells(Set<Long> cells, int radius, int minX, int maxX, int minZ, int maxZ) {
        HashSet<Long> interior = new HashSet<>();
        for (long key : cells) {
            int centerX = unpackX(key);
            int centerZ = unpackZ(key);
            for (int x = Math.max(minX, centerX - radius); x <= Math.min(maxX, centerX + radius); x++) {
                for (int z = Math.max(minZ, centerZ - radius); z <= Math.min(maxZ, centerZ + radius); z++) {
                    interior.add(pack(x, z));
                }
            }
        }
        return interior;
    }

    /**
     * Up to two passes fill any empty cell that has at least 3 filled cardinal neighbours, which
     * closes one-cell notches. Border rows and columns are never filled here.
     */
    private static Set<Long> smoothGridInterior(Set<Long> interior, int minX, int maxX, int minZ, int maxZ) {
        HashSet<Long> smoothed = new HashSet<>(interior);
        for (int iteration = 0; iteration < 2; iteration++) {
            // Additions are applied only after each pass, so a pass reads only the cells from the
            // pass before.
            HashSet<Long> additions = new HashSet<>();
            for (int x = minX + 1; x <= maxX - 1; x++) {
                for (int z = minZ + 1; z <= maxZ - 1; z++) {
                    long key = pack(x, z);
                    if (smoothed.contains(key)) {
                        continue;
                    }
                    if (cardinalNeighborCount(smoothed, x, z) >= 3) {
                        additions.add(key);
                    }
                }
            }
            if (additions.isEmpty()) {
                break;
            }
            smoothed.addAll(additions);
        }
        return smoothed;
    }

    private static int cardinalNeighborCount(Set<Long> cells, int x, int z) {
        int count = 0;
        for (int[] direction : CARDINAL_DIRECTIONS) {
            if (cells.contains(pack(x + direction[0], z + direction[1]))) {
                count++;
            }
        }
        return count;
    }

    /**
     * A flood fill from every non-interior border cell, kept inside the grid.
     */
    private static Set<Long> exteriorCells(Set<Long> interior, int minX, int maxX, int minZ, int maxZ) {
        HashSet<Long> exterior = new HashSet<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        for (int x = minX; x <= maxX; x++) {
            enqueueExterior(interior, exterior, queue, x, minZ);
            enqueueExterior(interior, exterior, queue, x, maxZ);
        }
        for (int z = minZ; z <= maxZ; z++) {
            enqueueExterior(interior, exterior, queue, minX, z);
            enqueueExterior(interior, exterior, queue, maxX, z);
        }
        while (!queue.isEmpty()) {
            long key = queue.poll();
            int x = unpackX(key);
            int z = unpackZ(key);
            for (int[] direction : CARDINAL_DIRECTIONS) {
                int nextX = x + direction[0];
                int nextZ = z + direction[1];
                if (nextX < minX || nextX > maxX || nextZ < minZ || nextZ > maxZ) {
                    continue;
                }
                enqueueExterior(interior, exterior, queue, nextX, nextZ);
            }
        }
        return exterior;
    }

    /**
     * exterior.add returns false for a cell already seen, so no cell is queued twice.
     */
    private static void enqueueExterior(Set<Long> interior, Set<Long> exterior, ArrayDeque<Long> queue, int x, int z) {
        long key = pack(x, z);
        if (!interior.contains(key) && exterior.add(key)) {
            queue.offer(key);
        }
    }

    // Packs grid x into the high 32 bits and z into the low 32 bits.
    private static long pack(int x, int z) {
        // z is masked to 32 unsigned bits, so a negative z does not spread sign bits into x:
        // pack(1, -1) is 0x00000001FFFFFFFF.
        return (((long) x) << 32) ^ (z & 0xffffffffL);
    }

    private static int unpackX(long key) {
        // The arithmetic shift brings back the sign of x.
        return (int) (key >> 32);
    }

    private static int unpackZ(long key) {
        // The cast keeps the low 32 bits and so brings back z with its sign: 0x00000001FFFFFFFF
        // gives -1.
        return (int) key;
    }

    /**
     * Farm blocks, beds, bells, job-site blocks and cauldrons; any one of them in a column makes
     * its cell a strong feature.
     */
    private static boolean isStrongBoundaryFeatureState(BlockState state) {
        Block block = state.getBlock();
        return isFarmLike(state)
                || state.is(BlockTags.BEDS)
                || block == Blocks.BELL
                || block == Blocks.BARREL
                || block == Blocks.BLAST_FURNACE
                || block == Blocks.BREWING_STAND
                || block == Blocks.CARTOGRAPHY_TABLE
                || block == Blocks.COMPOSTER
                || block == Blocks.FLETCHING_TABLE
                || block == Blocks.GRINDSTONE
                || block == Blocks.LECTERN
                || block == Blocks.LOOM
                || block == Blocks.SMITHING_TABLE
                || block == Blocks.SMOKER
                || block == Blocks.STONECUTTER
                || state.is(BlockTags.CAULDRONS);
    }

    /**
     * Roofing, logs and common village stone and terracotta. These alone count only when near
     * strong cells.
     */
    private static boolean isCandidateBoundaryFeatureState(BlockState state) {
        Block block = state.getBlock();
        return isRoofLike(state)
                || state.is(BlockTags.LOGS)
                || block == Blocks.COBBLESTONE
                || block == Blocks.MOSSY_COBBLESTONE
                || block == Blocks.STONE_BRICKS
                || block == Blocks.SANDSTONE
                || block == Blocks.SMOOTH_SANDSTONE
                || block == Blocks.CUT_SANDSTONE
                || block == Blocks.TERRACOTTA
                || block == Blocks.ORANGE_TERRACOTTA
                || block == Blocks.YELLOW_TERRACOTTA;
    }

    /**
     * For each interior cell and each side facing the exterior or the grid edge, emits that cell's
     * edge as a segment clipped to the block rectangle. Cell (7, -8) spans X 56..63 and Z
     * -64..-57, so its north edge runs along Z -64 over X 56..63 with outward (0, -1).
     */
    private static List<BoundarySegment> boundarySegments(
            Set<Long> interior,
            Set<Long> exterior,
            int minCellX,
            int maxCellX,
            int minCellZ,
            int maxCellZ,
            int minBlockX,
            int maxBlockX,
            int minBlockZ,
            int maxBlockZ
    ) {
        ArrayList<BoundarySegment> raw = new ArrayList<>();
        for (long key : interior) {
            int cellX = unpackX(key);
            int cellZ = unpackZ(key);
            int x0 = Math.max(minBlockX, cellMinBlock(cellX));
            int x1 = Math.min(maxBlockX, cellMaxBlock(cellX));
            int z0 = Math.max(minBlockZ, cellMinBlock(cellZ));
            int z1 = Math.min(maxBlockZ, cellMaxBlock(cellZ));
            // A cell lying wholly outside the clipped rectangle emits nothing.
            if (x0 > x1 || z0 > z1) {
                continue;
            }
            for (int[] direction : CARDINAL_DIRECTIONS) {
                int nextX = cellX + direction[0];
                int nextZ = cellZ + direction[1];
                boolean outsideGrid = nextX < minCellX || nextX > maxCellX || nextZ < minCellZ || nextZ > maxCellZ;
                if (!outsideGrid && !exterior.contains(pack(nextX, nextZ))) {
                    continue;
                }
                if (direction[0] < 0) {
                    raw.add(new BoundarySegment(false, x0, z0, z1, -1, 0));
                } else if (direction[0] > 0) {
                    raw.add(new BoundarySegment(false, x1, z0, z1, 1, 0));
                } else if (direction[1] < 0) {
                    raw.add(new BoundarySegment(true, z0, x0, x1, 0, -1));
                } else {
                    raw.add(new BoundarySegment(true, z1, x0, x1, 0, 1));
                }
            }
        }
        return mergeBoundarySegments(raw);
    }

    /**
     * Sorts so that segments on one line facing the same way sit next to each other by start, then
     * joins runs that touch or overlap; 56..63 and 64..71 merge into 56..71. The input list is
     * sorted in place.
     */
    private static List<BoundarySegment> mergeBoundarySegments(List<BoundarySegment> raw) {
        if (raw.isEmpty()) {
            return List.of();
        }
        raw.sort(Comparator.comparing(BoundarySegment::variesX)
                .thenComparingInt(BoundarySegment::fixed)
                .thenComparingInt(BoundarySegment::outwardX)
                .thenComparingInt(BoundarySegment::outwardZ)
                .thenComparingInt(BoundarySegment::start));

        ArrayList<BoundarySegment> merged = new ArrayList<>();
        BoundarySegment current = raw.get(0);
        for (int i = 1; i < raw.size(); i++) {
            BoundarySegment next = raw.get(i);
            if (current.sameLane(next) && next.start() <= current.end() + 1) {
                current = new BoundarySegment(
                        current.variesX(),
                        current.fixed(),
                        current.start(),
                        Math.max(current.end(), next.end()),
                        current.outwardX(),
                        current.outwardZ()
                );
            } else {
                merged.add(current);
                current = next;
            }
        }
        merged.add(current);
        return List.copyOf(merged);
    }

    /**
     * At most one gate per side, planned in the order north, south, west, east.
     */
    private static List<GatePlan> planBoundaryGates(ServerLevel level, HubInstance hub, BlockPos marker, List<BoundarySegment> segments) {
        if (segments.isEmpty()) {
            return List.of();
        }
        ArrayList<GatePlan> gates = new ArrayList<>();
        addGatePlan(level, hub, marker, segments, BoundarySide.NORTH, gates);
        addGatePlan(level, hub, marker, segments, BoundarySide.SOUTH, gates);
        addGatePlan(level, hub, marker, segments, BoundarySide.WEST, gates);
        addGatePlan(level, hub, marker, segments, BoundarySide.EAST, gates);
        return List.copyOf(gates);
    }

    private static void addGatePlan(
            ServerLevel level,
            HubInstance hub,
            BlockPos marker,
            List<BoundarySegment> segments,
            BoundarySide side,
            List<GatePlan> gates
    ) {
        Optional<BoundarySegment> segment = boundarySegmentForSide(segments, side);
        if (segment.isEmpty()) {
            return;
        }
        // The gate center is the nearest inward path crossing, or else the segment midpoint, then
        // clamped so the full width stays on the segment.
        int center = nearestInternalPathCoordinate(level, hub, marker, segment.get()).orElseGet(segment.get()::midpoint);
        gates.add(new GatePlan(side, segment.get(), segment.get().clampGateCenter(center, 5), 5));
    }

    /**
     * Prefers segments facing the side, choosing the outermost and then the longest. With none, it
     * falls back to any segment running the same way, even one facing the other side.
     */
    private static Optional<BoundarySegment> boundarySegmentForSide(List<BoundarySegment> segments, BoundarySide side) {
        return segments.stream()
                .filter(side::matches)
                .min(side.segmentComparator())
                .or(() -> segments.stream()
                        .filter(side::matchesOrientation)
                        .min(side.segmentComparator()));
    }

    /**
     * For each coordinate, probes inward up to 20 blocks and stops at the first path found there.
     * The score is distance times 10,000 plus the squared distance to the marker. A path 2 in at
     * squared distance 40 from the marker scores 20,040 and beats one 3 in at the marker, which
     * scores 30,000.
     */
    private static Optional<Integer> nearestInternalPathCoordinate(ServerLevel level, HubInstance hub, BlockPos marker, BoundarySegment segment) {
        int inwardX = -segment.outwardX();
        int inwardZ = -segment.outwardZ();
        int bestCoordinate = 0;
        int bestScore = Integer.MAX_VALUE;
        for (int coordinate = segment.start(); coordinate <= segment.end(); coordinate++) {
            BlockPos boundary = segment.position(hub.center().getY(), coordinate);
            for (int distance = 1; distance <= 20; distance++) {
                BlockPos probe = boundary.offset(inwardX * distance, 0, inwardZ * distance);
                // Leaving the bounds ends the probe for this coordinate.
                if (!hub.bounds().containsHorizontal(probe)) {
                    break;
                }
                Optional<BlockPos> path = pathStandingPositionInColumn(level, hub, probe);
                if (path.isPresent()) {
                    int score = distance * 10_000 + horizontalDistanceSqr(path.get(), marker);
                    if (score < bestScore) {
                        bestScore = score;
                        bestCoordinate = coordinate;
                    }
                    break;
                }
            }
        }
        return bestScore == Integer.MAX_VALUE ? Optional.empty() : Optional.of(bestCoordinate);
    }

    /**
     * Works top-down from just above the surface height through 25 cells, returning the first
     * loaded cell inside the hub that stands on a path-like block.
     */
    private static Optional<BlockPos> pathStandingPositionInColumn(ServerLevel level, HubInstance hub, BlockPos column) {
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ()) + 1;
        int min = Math.max(level.getMinY() + 1, top - 24);
        for (int y = top; y >= min; y--) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            if (!hub.contains(level.dimension(), pos) || !level.isLoaded(pos)) {
                continue;
            }
            if (isPathLike(level.getBlockState(pos.below()))) {
                return Optional.of(pos);
            }
        }
        return Optional.empty();
    }

    /**
     * Gate openings still advance the index, so post spacing is counted along the wall including
     * its gaps.
     */
    private static int placeBoundarySegment(
            ServerLevel level,
            HubInstance hub,
            BlockPos marker,
            HubMaterialPalette palette,
            BoundarySegment segment,
            List<GatePlan> gates,
            int[] index
    ) {
        int changed = 0;
        BlockPos outward = new BlockPos(segment.outwardX(), 0, segment.outwardZ());
        for (int coordinate = segment.start(); coordinate <= segment.end(); coordinate++) {
            if (isGateOpening(segment, coordinate, gates)) {
                index[0]++;
                continue;
            }
            BlockPos approximate = segment.variesX()
                    ? new BlockPos(coordinate, hub.center().getY(), segment.fixed())
                    : new BlockPos(segment.fixed(), hub.center().getY(), coordinate);
            changed += placeBoundaryWallCell(level, hub, marker, palette, approximate, index[0]++, outward);
        }
        return changed;
    }

    /**
     * Gates are matched to segments by record equality, so a gate opens only the segment it was
     * planned on.
     */
    private static boolean isGateOpening(BoundarySegment segment, int coordinate, List<GatePlan> gates) {
        for (GatePlan gate : gates) {
            if (gate.segment().equals(segment) && gate.contains(coordinate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears and paves each opening column on the segment, puts pillars just outside both ends,
     * then paves a short run inward. A gate centred at 20 with width 5 opens 18..22, with pillars
     * at 17 and 23.
     */
    private static int placeBoundaryGate(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, GatePlan gate) {
        int changed = 0;
        BoundarySegment segment = gate.segment();
        BlockPos outward = new BlockPos(segment.outwardX(), 0, segment.outwardZ());
        for (int coordinate = gate.start(); coordinate <= gate.end(); coordinate++) {
            if (!segment.containsCoordinate(coordinate)) {
                continue;
            }
            BlockPos approximate = segment.position(hub.center().getY(), coordinate);
            Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
            if (ground.isPresent()) {
                changed += clearBoundaryGateColumn(level, hub, ground.get(), palette, outward);
                changed += placeGroundCell(level, hub, ground.get(), palette.path());
            }
        }
        changed += placeGatePillar(level, hub, palette, segment, gate.start() - 1, outward);
        changed += placeGatePillar(level, hub, palette, segment, gate.end() + 1, outward);
        changed += connectGateToInteriorPath(level, hub, marker, palette, gate);
        return changed;
    }

    private static int clearBoundaryGateColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette, BlockPos outward) {
        int changed = 0;
        for (int y = 0; y <= 4; y++) {
            BlockPos target = pos.above(y);
            BlockState state = level.getBlockState(target);
            if (isGeneratedBoundaryState(state, palette) || state.isAir() || state.canBeReplaced()) {
                changed += setIfEditable(level, hub, target, Blocks.AIR.defaultBlockState());
            }
        }
        BlockPos lip = pos.offset(outward.getX(), 3, outward.getZ());
        if (level.getBlockState(lip).equals(palette.slab())) {
            changed += setIfEditable(level, hub, lip, Blocks.AIR.defaultBlockState());
        }
        return changed;
    }

    private static int placeGatePillar(ServerLevel level, HubInstance hub, HubMaterialPalette palette, BoundarySegment segment, int coordinate, BlockPos outward) {
        if (!segment.containsCoordinate(coordinate)) {
            return 0;
        }
        BlockPos approximate = segment.position(hub.center().getY(), coordinate);
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty()) {
            return 0;
        }
        BlockPos pos = ground.get();
        int changed = 0;
        changed += setIfEditable(level, hub, pos, boundaryWallBlock(palette));
        changed += setIfEditable(level, hub, pos.above(), boundaryWallBlock(palette));
        changed += setIfEditable(level, hub, pos.above(2), palette.log());
        changed += setIfEditable(level, hub, pos.above(3), palette.log());
        changed += placeSpiderLip(level, hub, pos, palette, outward);
        changed += placeIfSupported(level, hub, pos.above(4), Blocks.LANTERN.defaultBlockState(), null);
        return changed;
    }

    private static int connectGateToInteriorPath(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, GatePlan gate) {
        BoundarySegment segment = gate.segment();
        int inwardX = -segment.outwardX();
        int inwardZ = -segment.outwardZ();
        Optional<BlockPos> gateGround = findSafeInColumn(level, segment.position(hub.center().getY(), gate.center()), hub);
        if (gateGround.isEmpty()) {
            return 0;
        }
        int changed = 0;
        BlockPos previous = gateGround.get();
        for (int step = 1; step <= 10; step++) {
            BlockPos approximate = gateGround.get().offset(inwardX * step, 0, inwardZ * step);
            Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
            if (ground.isEmpty() || Math.abs(ground.get().getY() - previous.getY()) > 2) {
                break;
            }
            BlockState path = step % 4 == 0 ? palette.roughPath() : palette.path();
            changed += placeGroundCell(level, hub, ground.get(), path);
            previous = ground.get();
            if (step >= 6 && horizontalDistanceSqr(ground.get(), marker) <= 9) {
                break;
            }
        }
        return changed;
    }

    // Grid cells are 8 blocks wide.
    private static int cellMinBlock(int cell) {
        return cell * 8;
    }

    private static int cellMaxBlock(int cell) {
        return cellMinBlock(cell) + 8 - 1;
    }

    private static int placeBoundaryWallCell(
            ServerLevel level,
            HubInstance hub,
            BlockPos marker,
            HubMaterialPalette palette,
            BlockPos approximate,
            int index,
            BlockPos outward
    ) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty()) {
            return 0;
        }
        BlockPos pos = ground.get();
        if (!canBuildBoundaryColumn(level, pos)) {
            return 0;
        }
        if (index % 9 == 0) {
            return placeBoundaryLightPost(level, hub, pos, palette, outward);
        }
        return placeBoundaryWallColumn(level, hub, pos, palette, outward);
    }

    private static boolean canBuildBoundaryColumn(ServerLevel level, BlockPos pos) {
        return isReplaceableOrAir(level.getBlockState(pos))
                && isReplaceableOrAir(level.getBlockState(pos.above()))
                && isReplaceableOrAir(level.getBlockState(pos.above(2)))
                && isReplaceableOrAir(level.getBlockState(pos.above(3)));
    }

    private static int placeBoundaryWallColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette, BlockPos outward) {
        int changed = 0;
        changed += setIfReplaceable(level, hub, pos, boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(), boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(2), boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(3), palette.slab());
        changed += placeSpiderLip(level, hub, pos, palette, outward);
        return changed;
    }

    private static int placeBoundaryLightPost(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette, BlockPos outward) {
        int changed = 0;
        changed += setIfReplaceable(level, hub, pos, boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(), boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(2), palette.log());
        changed += setIfReplaceable(level, hub, pos.above(3), palette.log());
        changed += placeSpiderLip(level, hub, pos, palette, outward);
        changed += placeIfSupported(level, hub, pos.above(4), Blocks.LANTERN.defaultBlockState(), null);
        return changed;
    }

    private static BlockState boundaryWallBlock(HubMaterialPalette palette) {
        return palette.edge();
    }

    private static int placeSpiderLip(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette, BlockPos outward) {
        BlockPos lip = pos.offset(outward.getX(), 3, outward.getZ());
        return setIfReplaceable(level, hub, lip, palette.slab());
    }

    // Horizontal offsets to either side of the step from previous to current; X-axis sides when there is no step.
    private static int[][] perpendicularOffsets(BlockPos previous, BlockPos current) {
        int dx = Integer.compare(current.getX(), previous.getX());
        int dz = Integer.compare(current.getZ(), previous.getZ());
        if (dx == 0 && dz == 0) {
            return new int[][]{{1, 0}, {-1, 0}};
        }
        if (dx != 0) {
            return new int[][]{{0, 1}, {0, -1}};
        }
        return new int[][]{{1, 0}, {-1, 0}};
    }

    private static boolean tooCloseToPathEndpoint(BlockPos pos, BlockPos from, BlockPos to, int radius) {
        int r2 = radius * radius;
        return horizontalDistanceSqr(pos, from) <= r2 || horizontalDistanceSqr(pos, to) <= r2;
    }
    private static int connectStationClusters(ServerLevel level, HubInstance hub, BlockPos marker,
            Map<StationCluster, List<BlockPos>> stations, HubMaterialPalette palette) {
        int changed = 0;
        for (List<BlockPos> clusterStations : stations.values()) {
            if (clusterStations.isEmpty()) continue;
            BlockPos representative = clusterStations.stream()
                    .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, marker)))
                    .orElse(clusterStations.get(0));
            if (distanceToNearestPath(level, representative, 3) > 1) {
                changed += connectGrounded(level, hub, marker, representative, palette);
            }
            for (BlockPos station : clusterStations) {
                if (!station.equals(representative) && distanceToNearestPath(level, station, 2) > 1) {
                    changed += connectGrounded(level, hub, representative, station, palette);
                }
            }
        }
        return changed;
    }
    private static Optional<StationPlacement> findStationPosition(ServerLevel level, HubInstance hub, BlockPos center,
            BlockPos desired, List<BlockPos> existing, HubNpcRole role) {
        List<StationPlacement> candidates = new ArrayList<>();
        int maxFromCenter = BrabeMexConfig.HUB_STATION_MAX_DISTANCE_FROM_CENTER.get();
        int minStationSpacing = Math.max(BrabeMexConfig.HUB_STATION_MIN_DISTANCE_BETWEEN_STATIONS.get(), districtReservationRadius(role) * 2);
        for (int radius = 0; radius <= 10; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    BlockPos column = desired.offset(dx, 0, dz);
                    findSafeInColumn(level, column, hub).ifPresent(pos -> {
                        if (horizontalDistanceSqr(center, pos) > maxFromCenter * maxFromCenter) return;
                        if (!BrabeMexConfig.ALLOW_ROOFTOP_NPC_STATIONS.get()) {
                            int allowedHeight = BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get();
                            if (pos.getY() - localMedianGroundY(level, pos) > allowedHeight) return;
                        }
                        int pathDistance = distanceToNearestPath(level, pos, BrabeMexConfig.PLAZA_ROAD_SEARCH_RADIUS.get());
                        int openScore = openAreaScore(level, pos);
                        int openSides = openSideCount(level, pos);
                        boolean farEnough = existing.stream().allMatch(other -> horizontalDistanceSqr(other, pos) >= minStationSpacing * minStationSpacing);
                        int footprintScore = districtFootprintScore(level, hub, pos, role);
                        boolean goodSafety = openScore >= 4 && openSides >= 2 && farEnough
                                && footprintScore >= districtMinimumFootprintScore(role)
                                && !isFarmLike(level.getBlockState(pos.below()));
                        candidates.add(new StationPlacement(pos, pathDistance <= 2, pathDistance, openScore + openSides * 2 + footprintScore * 2, goodSafety));
                    });
                }
            }
        }
        Comparator<StationPlacement> comparator = Comparator
                .comparingInt((StationPlacement c) -> c.goodFallback() ? 0 : 1)
                .thenComparingInt(c -> BrabeMexConfig.HUB_STATION_PREFER_PATHS.get() ? c.pathDistance() : 0)
                .thenComparingInt(c -> -c.openScore())
                .thenComparingInt(c -> horizontalDistanceSqr(c.anchor(), desired));
        return candidates.stream().min(comparator);
    }
    private static int districtReservationRadius(HubNpcRole role) {
        int base = Math.max(1, BrabeMexConfig.MAX_SERVICE_PAD_SIZE.get() / 2);
        return Math.max(base, role == HubNpcRole.STABLEMASTER || role == HubNpcRole.MERCHANT || role == HubNpcRole.TASKMASTER ? 3 : 2);
    }

    private static int districtMinimumFootprintScore(HubNpcRole role) {
        return role == HubNpcRole.STABLEMASTER
                || role == HubNpcRole.MERCHANT
                || role == HubNpcRole.TASKMASTER ? 22 : 16;
    }

    private static int districtFootprintScore(ServerLevel level, HubInstance hub, BlockPos center, HubNpcRole role) {
        int radius = districtReservationRadius(role);
        int score = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (Math.abs(dx) + Math.abs(dz) > radius + 1) continue;
                Optional<BlockPos> spot = findSafeInColumn(level, center.offset(dx, 0, dz), hub);
                if (spot.isEmpty()
                        || Math.abs(spot.get().getY() - center.getY()) > 1
                        || !isReplaceableOrAir(level.getBlockState(spot.get()))
                        || !isReplaceableOrAir(level.getBlockState(spot.get().above()))
                        || !isReplaceableOrAir(level.getBlockState(spot.get().above(2)))) continue;
                if (isFarmLike(level.getBlockState(spot.get().below()))) continue;
                score++;
            }
        }
        return score;
    }

    private static Optional<BlockPos> findSafeGroundPosition(ServerLevel level, BlockPos desired, HubInstance hub, int searchRadius) {
        List<BlockPos> candidates = new ArrayList<>();
        for (int radius = 0; radius <= searchRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    BlockPos column = desired.offset(dx, 0, dz);
                    if (hub != null && !hub.bounds().containsHorizontal(column)) continue;
                    findSafeInColumn(level, column, hub).ifPresent(candidates::add);
                }
            }
            if (!candidates.isEmpty()) {
                int median = localMedianGroundY(level, desired);
                int allowedHeight = BrabeMexConfig.ALLOW_ROOFTOP_NPC_STATIONS.get()
                        ? Integer.MAX_VALUE
                        : BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get();
                return candidates.stream()
                        .filter(pos -> pos.getY() - median <= allowedHeight)
                        .min(Comparator.comparingInt(pos -> Math.abs(pos.getY() - median)))
                        .or(() -> candidates.stream().min(Comparator.comparingInt(pos -> Math.abs(pos.getY() - median))));
            }
        }
        return Optional.empty();
    }

    private static Optional<BlockPos> findSafeInColumn(ServerLevel level, BlockPos column, HubInstance hub) {
        int from = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ()) + 1;
        int min = Math.max(level.getMinY() + 1, from - 24);
        for (int y = from; y >= min; y--) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            if (hub == null || hub.contains(level.dimension(), pos)) {
                if (isSafeGround(level, pos)) return Optional.of(pos);
            }
        }
        return Optional.empty();
    }

    private static boolean isSafeGround(ServerLevel level, BlockPos stand) {
        if (!level.isLoaded(stand) || !hasHeadroom(level, stand)) return false;
        BlockState floor = level.getBlockState(stand.below());
        if (floor.isAir() || !floor.isCollisionShapeFullBlock(level, stand.below())) return false;
        if (!BrabeMexConfig.ALLOW_ROOFTOP_NPC_STATIONS.get() && isRoofLike(floor)) return false;
        if (isFarmLike(floor)) return false;
        return true;
    }

    private static boolean isFarmLike(BlockState floor) {
        Block block = floor.getBlock();
        return block == Blocks.FARMLAND || block == Blocks.WHEAT || block == Blocks.CARROTS || block == Blocks.POTATOES
                || block == Blocks.BEETROOTS || block == Blocks.MELON_STEM || block == Blocks.PUMPKIN_STEM
                || block == Blocks.ATTACHED_MELON_STEM || block == Blocks.ATTACHED_PUMPKIN_STEM;
    }

    private static boolean isRoofLike(BlockState floor) {
        Block block = floor.getBlock();
        return floor.is(BlockTags.STAIRS) || floor.is(BlockTags.SLABS)
                || block == Blocks.OAK_PLANKS || block == Blocks.SPRUCE_PLANKS || block == Blocks.BIRCH_PLANKS
                || block == Blocks.ACACIA_PLANKS || block == Blocks.DARK_OAK_PLANKS || block == Blocks.JUNGLE_PLANKS
                || block == Blocks.MANGROVE_PLANKS || block == Blocks.CHERRY_PLANKS;
    }

    private static int localMedianGroundY(ServerLevel level, BlockPos center) {
        List<Integer> heights = new ArrayList<>();
        for (int x = -4; x <= 4; x += 2) {
            for (int z = -4; z <= 4; z += 2) {
                Optional<BlockPos> ground = findSafeInColumn(level, center.offset(x, 0, z), null);
                ground.ifPresent(pos -> heights.add(pos.getY()));
            }
        }
        if (heights.isEmpty()) return fallbackSurface(level, center).getY();
        heights.sort(Integer::compareTo);
        return heights.get(heights.size() / 2);
    }

    private static BlockPos fallbackSurface(ServerLevel level, BlockPos center) {
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX(), center.getZ());
        return new BlockPos(center.getX(), y, center.getZ());
    }

    private static BlockPos stationOffset(HubNpcRole role, int hubRadius) {
        int ring = Math.max(3, Math.min(8, hubRadius / 3));
        int diagonal = Math.max(3, Math.min(6, hubRadius / 4));
        return switch (role) {
            case MERCHANT -> new BlockPos(0, 0, -ring);
            case BLACKSMITH -> new BlockPos(ring, 0, 0);
            case HEALER -> new BlockPos(0, 0, ring);
            case SCHOLAR -> new BlockPos(-ring, 0, 0);
            case CARTOGRAPHER -> new BlockPos(diagonal, 0, -diagonal);
            case TASKMASTER -> new BlockPos(-diagonal, 0, -diagonal);
            case STABLEMASTER -> new BlockPos(diagonal, 0, diagonal);
        };
    }

    private static int horizontalDistanceSqr(BlockPos a, BlockPos b) {
        int dx = a.getX() - b.getX();
        int dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    private static List<StationIntent> stationIntents(ServerLevel level, HubInstance hub, BlockPos marker, int variant) {
        DirectionalFrame frame = compositionFrame(level, hub, marker, variant);
        int close = Math.max(4, Math.min(8, hub.radius() / 3));
        int far = Math.max(5, Math.min(10, hub.radius() / 2));

        List<StationIntent> intents = new ArrayList<>();
        intents.add(new StationIntent(HubNpcRole.MERCHANT, frame.offset(marker, -close, -2), StationCluster.MARKET));
        intents.add(new StationIntent(HubNpcRole.TASKMASTER, frame.offset(marker, -close, 2), StationCluster.MARKET));
        intents.add(new StationIntent(HubNpcRole.SCHOLAR, frame.offset(marker, 2, -far), StationCluster.KNOWLEDGE));
        intents.add(new StationIntent(HubNpcRole.CARTOGRAPHER, frame.offset(marker, -1, -far), StationCluster.KNOWLEDGE));
        intents.add(new StationIntent(HubNpcRole.BLACKSMITH, frame.offset(marker, 1, far), StationCluster.CRAFTING));
        intents.add(new StationIntent(HubNpcRole.HEALER, frame.offset(marker, close, -2), StationCluster.CARE));
        intents.add(new StationIntent(HubNpcRole.STABLEMASTER, frame.offset(marker, far, far), StationCluster.STABLE));
        return List.copyOf(intents);
    }

    private static DirectionalFrame compositionFrame(ServerLevel level, HubInstance hub, BlockPos marker, int variant) {
        var nearestPath = nearestPathPosition(level, hub, marker,
                Math.min(10, BrabeMexConfig.PLAZA_ROAD_SEARCH_RADIUS.get()));
        if (nearestPath.isPresent() && !nearestPath.get().equals(marker)) {
            return frameToward(marker, nearestPath.get());
        }

        return switch (variant) {
            case 1 -> new DirectionalFrame(1, 0, 0, 1);
            case 2 -> new DirectionalFrame(0, 1, -1, 0);
            default -> new DirectionalFrame(0, -1, 1, 0);
        };
    }

    private static Optional<BlockPos> nearestPathPosition(ServerLevel level, HubInstance hub, BlockPos marker, int radius) {
        List<BlockPos> candidates = new ArrayList<>();
        for (int ring = 1; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos column = marker.offset(dx, 0, dz);
                    for (int dy = 2; dy >= -2; dy--) {
                        BlockPos pos = column.offset(0, dy, 0);
                        if (!hub.contains(level.dimension(), pos) || !level.isLoaded(pos)) continue;
                        if (isPathLike(level.getBlockState(pos.below()))) candidates.add(pos);
                    }
                }
            }
            if (!candidates.isEmpty()) {
                return candidates.stream().min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, marker)));
            }
        }
        return Optional.empty();
    }

    private static DirectionalFrame frameToward(BlockPos marker, BlockPos target) {
        int dx = target.getX() - marker.getX();
        int dz = target.getZ() - marker.getZ();
        if (Math.abs(dx) >= Math.abs(dz)) {
            int forward = Integer.compare(dx, 0);
            return new DirectionalFrame(forward, 0, 0, forward);
        }
        int forward = Integer.compare(dz, 0);
        return new DirectionalFrame(0, forward, -forward, 0);
    }

    private static DirectionalFrame directionalFrame(HubInstance hub, BlockPos pos) {
        return frameToward(hub.center(), pos);
    }

    private static HubMaterialPalette paletteFor(ServerLevel level, BlockPos center) {
        String biome = level.getBiome(center).unwrapKey()
                .map(Object::toString)
                .orElse("");

        if (biome.contains("desert") || biome.contains("badlands")) {
            return new HubMaterialPalette(
                    Blocks.SANDSTONE.defaultBlockState(),
                    Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                    Blocks.CUT_SANDSTONE.defaultBlockState(),
                    Blocks.SANDSTONE_WALL.defaultBlockState(),
                    Blocks.ACACIA_FENCE.defaultBlockState(),
                    Blocks.STRIPPED_ACACIA_LOG.defaultBlockState(),
                    Blocks.CUT_SANDSTONE_SLAB.defaultBlockState(),
                    Blocks.DIRT_PATH.defaultBlockState(),
                    Blocks.RED_SAND.defaultBlockState(),
                    Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
                    Blocks.YELLOW_TERRACOTTA.defaultBlockState()
            );
        }

        if (biome.contains("savanna")) {
            return new HubMaterialPalette(
                    Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
                    Blocks.ACACIA_PLANKS.defaultBlockState(),
                    Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
                    Blocks.COBBLESTONE_WALL.defaultBlockState(),
                    Blocks.ACACIA_FENCE.defaultBlockState(),
                    Blocks.STRIPPED_ACACIA_LOG.defaultBlockState(),
                    Blocks.ACACIA_SLAB.defaultBlockState(),
                    Blocks.DIRT_PATH.defaultBlockState(),
                    Blocks.COARSE_DIRT.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState(),
                    Blocks.YELLOW_TERRACOTTA.defaultBlockState()
            );
        }

        if (biome.contains("taiga") || biome.contains("grove") || biome.contains("old_growth")) {
            return new HubMaterialPalette(
                    Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
                    Blocks.SPRUCE_PLANKS.defaultBlockState(),
                    Blocks.STONE_BRICKS.defaultBlockState(),
                    Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState(),
                    Blocks.SPRUCE_FENCE.defaultBlockState(),
                    Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState(),
                    Blocks.SPRUCE_SLAB.defaultBlockState(),
                    Blocks.DIRT_PATH.defaultBlockState(),
                    Blocks.PODZOL.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState(),
                    Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
            );
        }

        if (biome.contains("snow") || biome.contains("ice") || biome.contains("frozen")) {
            return new HubMaterialPalette(
                    Blocks.STONE_BRICKS.defaultBlockState(),
                    Blocks.SPRUCE_PLANKS.defaultBlockState(),
                    Blocks.SMOOTH_STONE.defaultBlockState(),
                    Blocks.STONE_BRICK_WALL.defaultBlockState(),
                    Blocks.SPRUCE_FENCE.defaultBlockState(),
                    Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState(),
                    Blocks.SPRUCE_SLAB.defaultBlockState(),
                    Blocks.DIRT_PATH.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState(),
                    Blocks.SNOW_BLOCK.defaultBlockState(),
                    Blocks.PACKED_ICE.defaultBlockState()
            );
        }

        return new HubMaterialPalette(
                Blocks.CHISELED_STONE_BRICKS.defaultBlockState(),
                Blocks.OAK_PLANKS.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.COBBLESTONE_WALL.defaultBlockState(),
                Blocks.OAK_FENCE.defaultBlockState(),
                Blocks.STRIPPED_OAK_LOG.defaultBlockState(),
                Blocks.OAK_SLAB.defaultBlockState(),
                Blocks.DIRT_PATH.defaultBlockState(),
                Blocks.COARSE_DIRT.defaultBlockState(),
                Blocks.GRAVEL.defaultBlockState(),
                Blocks.MOSSY_COBBLESTONE.defaultBlockState()
        );
    }

    private static int deterministicVariant(HubInstance hub, HubNpcRole role) {
        int roleSalt = role == null ? 0 : role.ordinal() * 31;
        return Math.floorMod(hub.hubId().hashCode() + hub.center().getX() * 13 + hub.center().getZ() * 17 + roleSalt, 3);
    }

    private static BlockState padState(HubNpcRole role, HubMaterialPalette palette) {
        BlockState state;
        switch (role) {
            case MERCHANT:
            case TASKMASTER:
            case STABLEMASTER:
                state = palette.path();
                return state;
            case BLACKSMITH:
                state = palette.edge();
                return state;
            case HEALER:
                state = Blocks.SMOOTH_STONE.defaultBlockState();
                return state;
            case SCHOLAR:
                state = palette.planks();
                return state;
            case CARTOGRAPHER:
                state = palette.accentFloor();
                return state;
            default:
                throw new MatchException(null, null);
        }

    }

    private static List<HubNpcRole> roleOrder() {
        return List.of(HubNpcRole.MERCHANT, HubNpcRole.BLACKSMITH, HubNpcRole.HEALER, HubNpcRole.SCHOLAR, HubNpcRole.CARTOGRAPHER, HubNpcRole.TASKMASTER, HubNpcRole.STABLEMASTER);
    }

    private static List<ServiceSlot> slotsFor(HubNpcRole role, BlockPos plaza, Direction mainAxis) {
        Direction back = mainAxis.getOpposite();
        Direction right = rightOf(mainAxis);
        Direction left = right.getOpposite();
        ArrayList<ServiceSlot> slots = new ArrayList<>();
        switch (role) {
            case MERCHANT:
                addSlotRings(slots, plaza.relative(left, 7), plaza, left, back, false);
                break;
            case BLACKSMITH:
                addSlotRings(slots, plaza.relative(mainAxis, 7), plaza, mainAxis, right, false);
                break;
            case HEALER:
                addSlotRings(slots, plaza.relative(right, 7), plaza, right, back, false);
                break;
            case SCHOLAR:
                addSlotRings(slots, plaza.relative(back, 7), plaza, back, right, false);
                break;
            case CARTOGRAPHER:
                addSlotRings(slots, plaza.relative(mainAxis, 6).relative(left, 6), plaza, mainAxis, left, true);
                break;
            case TASKMASTER:
                addSlotRings(slots, plaza.relative(back, 6).relative(left, 6), plaza, back, left, true);
                break;
            case STABLEMASTER:
                addSlotRings(slots, plaza.relative(mainAxis, 8).relative(right, 8), plaza, mainAxis, right, true);
                break;
            default:
                break;
        }

        return slots;
    }

    // Preferred spot first, then nearby offsets around it, then a fallback further out from the plaza.
    private static void addSlotRings(List<ServiceSlot> slots, BlockPos preferred, BlockPos plaza, Direction primary, Direction secondary, boolean corner) {
        slots.add(new ServiceSlot(preferred, corner));
        slots.add(new ServiceSlot(preferred.relative(secondary, 3), corner));
        slots.add(new ServiceSlot(preferred.relative(secondary.getOpposite(), 3), corner));
        slots.add(new ServiceSlot(preferred.relative(primary, 3), corner));
        slots.add(new ServiceSlot(preferred.relative(primary.getOpposite(), 3), corner));
        slots.add(new ServiceSlot(preferred.relative(secondary, 5), corner));
        slots.add(new ServiceSlot(preferred.relative(primary, 5), corner));
        slots.add(new ServiceSlot(plaza.relative(primary, corner ? 8 : 12).relative(secondary, corner ? 8 : 0), corner));
    }

    private static Direction rightOf(Direction direction) {
        Direction right;
        switch (direction) {
            case NORTH -> right = Direction.EAST;
            case EAST -> right = Direction.SOUTH;
            case SOUTH -> right = Direction.WEST;
            case WEST -> right = Direction.NORTH;
            default -> right = Direction.EAST;
        }

        return right;
    }

    private static Direction directionToward(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dz = to.getZ() - from.getZ();
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        } else {
            return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
        }
    }

    private static Optional<Direction> xDirectionToward(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        if (dx == 0) {
            return Optional.empty();
        } else {
            Direction direction = dx > 0 ? Direction.EAST : Direction.WEST;

            return Optional.of(direction);
        }
    }

    private static Optional<Direction> zDirectionToward(BlockPos from, BlockPos to) {
        int dz = to.getZ() - from.getZ();
        if (dz == 0) {
            return Optional.empty();
        } else {
            Direction direction = dz > 0 ? Direction.SOUTH : Direction.NORTH;

            return Optional.of(direction);
        }
    }

    private static Direction chooseMainAxis(BlockPos stableCenter, VillageSemanticMap map) {
        Optional<BlockPos> nearestRoad = map.vanillaRoad().stream().min(Comparator.comparingInt((pos) -> {
            return horizontalDistanceSqr(pos, stableCenter);
        }));
        return nearestRoad.map((road) -> {
            return directionToward(stableCenter, road);
        }).orElse(Direction.NORTH);
    }

    private static boolean sameColumn(BlockPos left, BlockPos right) {
        return left.getX() == right.getX() && left.getZ() == right.getZ();
    }

    private static BlockPos nearestOnPlaza(List<BlockPos> plazaFloor, BlockPos target) {
        return plazaFloor.stream().min(Comparator.comparingInt((pos) -> {
            return horizontalDistanceSqr(pos, target);
        })).orElse(target);
    }

    private static int plazaScore(VillageSemanticMap map, BlockPos stableCenter, PlazaChoice choice) {
        int score = 1000 - horizontalDistanceSqr(stableCenter, choice.center()) * 2;
        int nearestRoad = map.vanillaRoad().stream().mapToInt((pos) -> {
            return horizontalDistanceSqr(pos, choice.center());
        }).min().orElse(64);
        score += Math.max(0, 160 - nearestRoad);
        score += choice.floor().size() * 3;

        for (BlockPos pos : choice.floor()) {
            if (!map.buildingFootprints().contains(pos) && !map.vanillaFarmFootprints().contains(pos)) {
                continue;
            }
            score -= 500;
        }

        return score;
    }

    private static boolean isBuildableInterior(VillageSemanticMap map, BlockPos pos) {
        return map.buildableGround().contains(pos) && !map.forbiddenCells().contains(pos);
    }

    private static boolean isSafeInteriorStanding(ServerLevel level, HubInstance hub, BlockPos standing) {
        return !hub.contains(level.dimension(), standing) ? false : level.isLoaded(standing) && !level.getBlockState(standing.below()).isAir() && level.getBlockState(standing.below()).isCollisionShapeFullBlock(level, standing.below()) && level.getBlockState(standing).isAir() && level.getBlockState(standing.above()).isAir();
    }

    private static void addExpanded2D(Set<BlockPos> target, BlockPos center, int radius) {
        for (int x = -radius; x <= radius; ++x) {
            for (int z = -radius; z <= radius; ++z) {
                target.add(center.offset(x, 0, z));
            }
        }

    }

    private static boolean isVillageBuildingState(BlockState state) {
        Block block = state.getBlock();
        return state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS) || state.is(BlockTags.STAIRS) || state.is(BlockTags.SLABS) || state.is(BlockTags.FENCES) || state.is(BlockTags.DOORS) || state.is(BlockTags.WOOL) || block == Blocks.COBBLESTONE || block == Blocks.MOSSY_COBBLESTONE || block == Blocks.STONE_BRICKS || block == Blocks.SANDSTONE || block == Blocks.SMOOTH_SANDSTONE || block == Blocks.CUT_SANDSTONE || block == Blocks.TERRACOTTA || block == Blocks.GLASS || block == Blocks.GLASS_PANE || block == Blocks.TORCH || block == Blocks.LANTERN;
    }

    private static boolean isCropLike(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.WHEAT || block == Blocks.CARROTS || block == Blocks.POTATOES || block == Blocks.BEETROOTS || block == Blocks.MELON_STEM || block == Blocks.PUMPKIN_STEM || block == Blocks.MELON || block == Blocks.PUMPKIN;
    }

    private static boolean isPoiState(BlockState state) {
        Block block = state.getBlock();
        return state.is(BlockTags.BEDS) || block == Blocks.BELL || block == Blocks.COMPOSTER || block == Blocks.BARREL || block == Blocks.SMOKER || block == Blocks.BLAST_FURNACE || block == Blocks.CARTOGRAPHY_TABLE || block == Blocks.BREWING_STAND || block == Blocks.FLETCHING_TABLE || block == Blocks.GRINDSTONE || block == Blocks.LECTERN || block == Blocks.LOOM || block == Blocks.STONECUTTER || block == Blocks.SMITHING_TABLE;
    }

    private static boolean isForbiddenGeneratedContainerState(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.CHEST || block == Blocks.TRAPPED_CHEST || block == Blocks.BARREL || block == Blocks.HOPPER || block == Blocks.DISPENSER || block == Blocks.DROPPER || block == Blocks.FURNACE || block == Blocks.BLAST_FURNACE || block == Blocks.SMOKER || block == Blocks.BREWING_STAND;
    }

    private static int placeGroundCell(ServerLevel level, HubInstance hub, BlockPos standingPos, BlockState floorState) {
        int changed = 0;
        changed += setIfEditable(level, hub, standingPos.below(), floorState);
        changed += clearIfEditable(level, hub, standingPos);
        changed += clearIfEditable(level, hub, standingPos.above());
        return changed;
    }

    private static int setIfEditable(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state) {
        return isEditable(level, hub, pos) ? setBlock(level, hub, pos, state, true) : 0;
    }

    private static int setIfReplaceable(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state) {
        return isEditable(level, hub, pos) && isReplaceableOrAir(level.getBlockState(pos)) ? setBlock(level, hub, pos, state, false) : 0;
    }

    private static int setIfReplaceableAwayFromAnchor(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, BlockPos anchor) {
        return !isAnchorHeadspace(pos, anchor) && isEditable(level, hub, pos) && isReplaceableOrAir(level.getBlockState(pos)) ? setBlock(level, hub, pos, state, false) : 0;
    }

    private static int clearIfEditable(ServerLevel level, HubInstance hub, BlockPos pos) {
        return isEditable(level, hub, pos) && isReplaceableOrAir(level.getBlockState(pos)) ? setBlock(level, hub, pos, Blocks.AIR.defaultBlockState(), true) : 0;
    }

    private static boolean isReplaceableOrAir(BlockState state) {
        return state.isAir() || state.canBeReplaced();
    }

    private static boolean isEditable(ServerLevel level, HubInstance hub, BlockPos pos) {
        return hub.contains(level.dimension(), pos) && level.isLoaded(pos);
    }

    private static int setBlock(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, boolean mayOverwrite) {
        GeneratedKind kind = generatedKindFor(state);
        return HubGeneratedBlocks.placeGenerated(level, hub, pos, state, kind, mayOverwrite);
    }

    private static boolean mayOverwriteFor(PlannedBlockChange change) {
        return change.policy() == PlacementPolicy.ONLY_SAFE_SURFACE_OR_OWNED_GENERATED || change.policy() == PlacementPolicy.ONLY_OWNED_GENERATED_BLOCK;
    }

    private static GeneratedKind generatedKindFor(PlannedBlockChange change) {
        GeneratedKind kind;
        switch (change.kind()) {
            case PLAZA_FLOOR -> kind = GeneratedKind.FLOOR;
            case SERVICE_PAD_FLOOR -> kind = GeneratedKind.NPC_PAD;
            case PATH -> kind = GeneratedKind.PATH;
            case ENDER_CHEST -> kind = GeneratedKind.ENDER_CHEST;
            case MARKER, NOTICE_BOARD -> kind = GeneratedKind.MARKER;
            case SERVICE_PROP -> kind = GeneratedKind.SERVICE_PROP;
            case DECORATION_SOLID -> kind = GeneratedKind.DECORATION_SOLID;
            case SUPPORT -> kind = GeneratedKind.SUPPORT;
            default -> throw new MatchException(null, null);
        }

        return kind;
    }

    private static GeneratedKind generatedKindFor(BlockState state) {
        if (state.isAir()) {
            return GeneratedKind.NPC_DECORATION;
        } else if (state.is(Blocks.ENDER_CHEST)) {
            return GeneratedKind.ENDER_CHEST;
        } else if (state.is(Blocks.BELL)) {
            return GeneratedKind.FRAGILE_ATTACHED;
        } else if (!state.is(Blocks.DIRT_PATH) && !state.is(Blocks.GRAVEL) && !state.is(Blocks.COARSE_DIRT)) {
            if (!state.is(Blocks.LANTERN) && !state.is(Blocks.SOUL_LANTERN)) {
                if (isFragileDecoration(state)) {
                    return GeneratedKind.FRAGILE_STANDING;
                } else if (state.is(Blocks.COBBLESTONE_WALL) || state.is(Blocks.STONE_BRICK_WALL) || state.is(Blocks.SANDSTONE_WALL)) {
                    return GeneratedKind.WALL;
                } else if (state.is(BlockTags.WOOL_CARPETS)) {
                    return GeneratedKind.FRAGILE_STANDING;
                } else if (!state.is(BlockTags.FENCES) && !state.is(BlockTags.WALLS)) {
                    if (!state.is(BlockTags.SLABS) && !state.is(BlockTags.STAIRS)) {
                        return GeneratedKind.NPC_DECORATION;
                    } else {
                        return GeneratedKind.FLOOR;
                    }
                } else {
                    return GeneratedKind.SUPPORT;
                }
            } else {
                return GeneratedKind.FRAGILE_HANGING;
            }
        } else {
            return GeneratedKind.PATH;
        }
    }

    private static int cleanupLegacyRaisedPlatform(ServerLevel level, HubInstance hub) {
        int changed = 0;
        int radius = HubPlazaBuilder.plazaRadius(hub);
        HubBounds bounds = hub.bounds();
        int yMin = bounds.minY();
        int yMax = bounds.maxY();

        for (int x = -radius; x <= radius; ++x) {
            for (int z = -radius; z <= radius; ++z) {
                BlockPos column = new BlockPos(hub.center().getX() + x, hub.center().getY(), hub.center().getZ() + z);
                int median = localMedianGroundY(level, column);

                for (int y = yMax; y >= yMin; --y) {
                    BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
                    if (isEditable(level, hub, pos) && y - median > BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get() && isLegacyPlazaBlock(level.getBlockState(pos))) {
                        changed += setBlock(level, hub, pos, Blocks.AIR.defaultBlockState(), true);
                    }
                }
            }
        }

        return changed;
    }

    private static boolean isLegacyPlazaBlock(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.POLISHED_ANDESITE || block == Blocks.STONE_BRICKS || block == Blocks.SMOOTH_STONE || block == Blocks.COBBLESTONE || block == Blocks.STONE || block == Blocks.COBBLESTONE_WALL || block == Blocks.STONE_BRICK_WALL || block == Blocks.LANTERN || block == Blocks.TORCH;
    }

    public record PlazaReport(
            BlockPos groundedCenter,
            BlockPos centralMarker,
            List<AnchorReport> anchors,
            int unsupportedDecorations,
            boolean legacyRaisedPlazaEnabled,
            boolean groundedIntegrationEnabled,
            boolean npcLookAtEnabled
    ) {
        /**
         * An anchor counts once if any check fails: not grounded, no headroom, too high above
         * local ground, or a poor placement, even if it fails several. The height limit is read
         * from config when this runs, not when the report was built.
         */
        public long invalidAnchorCount() {
            return anchors.stream()
                    .filter(anchor -> !anchor.grounded()
                            || !anchor.headroom()
                            || anchor.heightAboveLocalGround() > BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get()
                            || anchor.poorPlacement())
                    .count();
        }
    }

    public record AnchorReport(HubNpcRole role, BlockPos anchor, boolean grounded, boolean headroom,
                               int heightAboveLocalGround, int pathDistance, boolean poorPlacement) {
    }

    private record VillageSemanticMap(Set<BlockPos> vanillaRoad, Set<BlockPos> vanillaBuildingSolids,
                                      Set<BlockPos> buildingFootprints, Set<BlockPos> vanillaFarmFootprints,
                                      Set<BlockPos> vanillaPoiBlocks, Set<BlockPos> treesAndLargeObstacles,
                                      Set<BlockPos> forbiddenCells, Set<BlockPos> buildableGround,
                                      List<ClearanceBox> buildingBoxes, List<ClearanceBox> roadCorridors) {
    }

    private record PlazaChoice(BlockPos center, List<BlockPos> floor, String mode, String degradedReason) {
    }

    private record ServiceSlot(BlockPos origin, boolean corner) {
    }

    private record CompactRoleSlot(HubNpcRole role, Direction primary, int primaryDistance, Direction secondary,
                                   int secondaryDistance) {
    }

    private record StationPlacement(BlockPos anchor, boolean nearPath, int pathDistance, int openScore,
                                    boolean goodFallback) {
    }

    private record GroundedLayoutPlan(
            BlockPos marker,
            int hubVariant,
            List<StationPlan> stations,
            List<HubNpcAnchor> anchors,
            Map<StationCluster, List<BlockPos>> clusterStations,
            BoundaryPlan boundaryPlan,
            Optional<BlockPos> enderChest,
            int skipped
    ) {
    }

    private record StationPlan(HubNpcRole role, BlockPos anchor, boolean nearPath, int variant) {
    }

    private record StationIntent(HubNpcRole role, BlockPos desired, StationCluster cluster) {
    }

    private enum StationCluster {
        MARKET,
        KNOWLEDGE,
        CRAFTING,
        CARE,
        STABLE
    }

    // Maps local (forward, side) coordinates onto world X/Z offsets from an origin.
    private record DirectionalFrame(int forwardX, int forwardZ, int rightX, int rightZ) {
        BlockPos offset(BlockPos origin, int forward, int side) {
            return origin.offset(
                    forwardX * forward + rightX * side,
                    0,
                    forwardZ * forward + rightZ * side);
        }
    }

    private enum BoundaryFeature {
        NONE,
        CANDIDATE,
        STRONG
    }

    private record BoundaryBridge(long from, long to, Set<Long> component) {
    }

    private record BoundaryPlan(List<BoundarySegment> segments, List<GatePlan> gates) {
        private static final BoundaryPlan EMPTY = new BoundaryPlan(List.of(), List.of());
    }

    private enum BoundarySide {
        NORTH,
        SOUTH,
        WEST,
        EAST;

        boolean matches(BoundarySegment segment) {
            boolean matches;
            switch (this) {
                case NORTH -> matches = segment.variesX() && segment.outwardZ() < 0;
                case SOUTH -> matches = segment.variesX() && segment.outwardZ() > 0;
                case WEST -> matches = !segment.variesX() && segment.outwardX() < 0;
                case EAST -> matches = !segment.variesX() && segment.outwardX() > 0;
                default -> throw new MatchException(null, null);
            }

            return matches;
        }

        boolean matchesOrientation(BoundarySegment segment) {
            boolean matches;
            switch (this) {
                case NORTH:
                case SOUTH:
                    matches = segment.variesX();
                    break;
                case WEST:
                case EAST:
                    matches = !segment.variesX();
                    break;
                default:
                    throw new MatchException(null, null);
            }

            return matches;
        }

        Comparator<BoundarySegment> segmentComparator() {
            Comparator<BoundarySegment> comparator;
            switch (this) {
                case NORTH:
                case WEST:
                    comparator = Comparator.comparingInt(BoundarySegment::fixed).thenComparingInt((segment) -> {
                        return -segment.length();
                    });
                    break;
                case SOUTH:
                case EAST:
                    comparator = Comparator.comparingInt((BoundarySegment segment) -> {
                        return -segment.fixed();
                    }).thenComparingInt((segment) -> {
                        return -segment.length();
                    });
                    break;
                default:
                    throw new MatchException(null, null);
            }

            return comparator;
        }
    }

    private record GatePlan(BoundarySide side, BoundarySegment segment, int center, int width) {
        int start() {
            return center - width / 2;
        }

        int end() {
            return center + width / 2;
        }

        boolean contains(int coordinate) {
            return coordinate >= start() && coordinate <= end();
        }
    }

    private record BoundarySegment(boolean variesX, int fixed, int start, int end, int outwardX, int outwardZ) {

        boolean sameLane(BoundarySegment other) {
            return variesX == other.variesX && fixed == other.fixed && outwardX == other.outwardX && outwardZ == other.outwardZ;
        }

        int length() {
            return end - start + 1;
        }

        int midpoint() {
            return start + (end - start) / 2;
        }

        int clampGateCenter(int desiredCenter, int width) {
            int half = width / 2;
            if (length() <= width) {
                return midpoint();
            }
            return Math.max(start + half, Math.min(end - half, desiredCenter));
        }

        boolean containsCoordinate(int coordinate) {
            return coordinate >= start && coordinate <= end;
        }

        BlockPos position(int y, int coordinate) {
            return variesX ? new BlockPos(coordinate, y, fixed) : new BlockPos(fixed, y, coordinate);
        }
    }

    private record HubMaterialPalette(BlockState coreFloor, BlockState planks, BlockState edge, BlockState post,
                                      BlockState fence, BlockState log, BlockState slab, BlockState path,
                                      BlockState roughPath, BlockState accentFloor, BlockState trim) {
    }
}
