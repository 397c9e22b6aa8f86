package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcRole;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GroundedHubIntegrator {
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
         * An anchor counts once even if it fails several checks. The height limit is read from
         * config when this runs, not when the report was built.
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

    public record AnchorReport(
            HubNpcRole role,
            BlockPos anchor,
            boolean grounded,
            boolean headroom,
            int heightAboveLocalGround,
            int pathDistance,
            boolean poorPlacement
    ) {
    }

    private record StationPlacement(
            BlockPos anchor,
            boolean nearPath,
            int pathDistance,
            int openScore,
            boolean goodFallback
    ) {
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

    private record StationPlan(
            HubNpcRole role,
            BlockPos anchor,
            boolean nearPath,
            int variant
    ) {
    }

    private record StationIntent(
            HubNpcRole role,
            BlockPos desired,
            StationCluster cluster
    ) {
    }

    private enum StationCluster {
        MARKET,
        KNOWLEDGE,
        CRAFTING,
        CARE,
        STABLE
    }

    private record BoundaryPlan(List<BoundarySegment> segments, List<GatePlan> gates) {
        private static final BoundaryPlan EMPTY = new BoundaryPlan(List.of(), List.of());
    }

    private record HubMaterialPalette(
            BlockState coreFloor,
            BlockState planks,
            BlockState edge,
            BlockState post,
            BlockState fence,
            BlockState log,
            BlockState slab,
            BlockState path,
            BlockState roughPath,
            BlockState accentFloor,
            BlockState trim
    ) {
    }

    /**
     * Order matters here: the config gate and full validation both run before anything is written,
     * so a rejected plan leaves the world and the hub data untouched.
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
        UUID buildRunId = UUID.randomUUID();
        data.beginBuildRun(hub.hubId(), buildRunId);
        // Re-read the hub after starting the build run so the placements below carry the new run
        // id; if no record is found, a copy with the id set is used instead.
        hub = data.findById(hub.hubId()).orElse(hub.withCurrentBuildRunId(buildRunId));
        HubMaterialPalette palette = paletteFor(level, plan.stableCenter());
        int changed = 0;
        changed += applyInteriorPlan(level, hub, plan.interior(), palette);
        for (BlockPos wall : plan.wallPositions()) {
            changed += placePersistedBoundaryColumn(level, hub, wall, palette);
        }
        // Anchors are stored as offsets from the plan's stable center, not from the hub center.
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
        return new HubPlazaBuilder.BuildResult(true, changed, 0, 0, 0,
                "Applied locked layout plan with " + plan.npcAnchors().size() + " service anchors.");
    }

    /**
     * Collects every error instead of stopping at the first. The plan version must be exactly 4,
     * and every role from roleOrder() needs an anchor. Interior changes are planned with the same
     * palette source as applyPlan, so the check covers the same block changes apply would make.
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
        HubMaterialPalette palette = paletteFor(level, plan.stableCenter());
        List<PlannedBlockChange> interiorChanges = planInteriorBlockChanges(plan.interior(), palette);
        LayoutValidationResult interiorValidation = validateInteriorTransaction(level, hub, plan.interior(), interiorChanges);
        errors.addAll(interiorValidation.errors());
        return errors.isEmpty() ? LayoutValidationResult.success() : LayoutValidationResult.failed(errors);
    }

    public static PlazaReport report(ServerLevel level, HubInstance hub) {
        ArrayList<AnchorReport> anchors = new ArrayList<>();
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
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
     * isLoaded is checked first so block states are only read in loaded chunks. An unloaded anchor
     * is never grounded. Air and partial blocks such as slabs do not count as ground.
     */
    public static boolean isGroundedAnchor(ServerLevel level, BlockPos anchor) {
        return level.isLoaded(anchor)
                && !level.getBlockState(anchor.below()).isAir()
                && level.getBlockState(anchor.below()).isCollisionShapeFullBlock(level, anchor.below());
    }

    /**
     * Needs two replaceable or air blocks: the anchor and the block above it.
     */
    public static boolean hasHeadroom(ServerLevel level, BlockPos anchor) {
        return level.isLoaded(anchor)
                && isReplaceableOrAir(level.getBlockState(anchor))
                && isReplaceableOrAir(level.getBlockState(anchor.above()));
    }

    /**
     * Positive means above the local median. For example, an anchor at y 70 over a median of 67
     * gives 3.
     */
    public static int heightAboveLocalGround(ServerLevel level, BlockPos anchor) {
        int localGround = localMedianGroundY(level, anchor);
        return anchor.getY() - localGround;
    }

    /**
     * Searches square rings outward by Chebyshev radius and returns the first radius whose column
     * has a path-like block under any of y+2 to y-2. That means blocks from pos.y+1 down to
     * pos.y-3. Radius 0 is the column itself. If nothing is found it returns maxRadius + 1, so a
     * search with radius 2 yields 3 for "no path".
     */
    public static int distanceToNearestPath(ServerLevel level, BlockPos pos, int maxRadius) {
        int best = maxRadius + 1;
        for (int radius = 0; radius <= maxRadius; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only cells on the ring's edge are tested, so each cell is visited once: ring
                    // r has 8r cells for r > 0.
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                        continue;
                    }
                    BlockPos candidate = pos.offset(x, 0, z);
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
     * The box radius is at most 8 and never more than the station distance limit, and it spans 4
     * below to 6 above. Only the closest bell is tried: ground under it first, then the bell's own
     * position. If neither is safe, the result is empty even when farther bells exist.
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
     * Priority is an existing bell, then path-adjacent ground within min(12, road search radius),
     * then the center itself.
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

    private static GroundedLayoutPlan planGroundedLayout(ServerLevel level, HubInstance hub, BlockPos center, HubMaterialPalette palette) {
        BlockPos marker = findCoreMarkerPosition(level, hub, center);
        // A null role gives the hub-wide variant; stations get their own per-role variant below.
        int hubVariant = deterministicVariant(hub, null);
        int skipped = 0;

        ArrayList<StationPlan> stations = new ArrayList<>();
        ArrayList<HubNpcAnchor> anchors = new ArrayList<>();
        Map<HubNpcRole, BlockPos> stationPositions = new EnumMap<>(HubNpcRole.class);
        Map<StationCluster, List<BlockPos>> clusterStations = new EnumMap<>(StationCluster.class);
        // Intents are placed in order, and each one sees the positions already taken, so changing
        // the intent order can move later stations.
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
            // Planned anchors are relative to hub.center().
            anchors.add(new HubNpcAnchor(role, anchor.subtract(hub.center()), Optional.empty()));
        }

        // Boundary walls are planned after stations so they can take the final anchors into
        // account.
        BoundaryPlan boundaryPlan = planBoundaryWalls(level, hub, marker, palette, anchors);
        Optional<BlockPos> enderChest = planEnderChestNearCore(level, hub, marker);

        return new GroundedLayoutPlan(marker, hubVariant, List.copyOf(stations), List.copyOf(anchors),
                copyClusterStations(clusterStations), boundaryPlan, enderChest, skipped);
    }

    /**
     * Makes both the lists and the map immutable. Map.copyOf does not keep the enum ordering, so
     * iteration order is unspecified afterwards.
     */
    private static Map<StationCluster, List<BlockPos>> copyClusterStations(Map<StationCluster, List<BlockPos>> clusterStations) {
        EnumMap<StationCluster, List<BlockPos>> copy = new EnumMap<>(StationCluster.class);
        for (Map.Entry<StationCluster, List<BlockPos>> entry : clusterStations.entrySet()) {
            copy.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return Map.copyOf(copy);
    }

    /**
     * Candidates are chosen ring by ring. Within the first ring that has any, the one with the
     * smallest squared horizontal distance wins, so an edge midpoint beats that ring's corners.
     * Farm-like ground is refused, and the spot must be within one block of a path.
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
     * Distance is compared squared: a limit of 16 allows 256. The thresholds are at least 4 of 8
     * open neighbours and at least 2 of 4 open sides.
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
     * Counts the 8 horizontal neighbours with two-block clearance and a non-air block below,
     * giving 0 to 8. Unloaded neighbours count as closed.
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
     * Same test as openAreaScore, but only on the 4 cardinal sides, giving 0 to 4.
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
     * Callers pass the block beneath the standing position, not the position itself.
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
     * Lays the floor, then the post, then the bell above it. When the center already holds a bell,
     * neither the post nor a second bell is placed.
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
        int[][] cells = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] cell : cells) {
            Optional<BlockPos> ground = findSafeGroundPosition(level, center.offset(cell[0], 0, cell[1]), hub, 1);
            // Cells more than one block above or below the center are left alone, so the marker
            // never forms steps.
            if (ground.isPresent() && Math.abs(ground.get().getY() - center.getY()) <= 1) {
                changed += placeGroundCell(level, hub, ground.get(), palette.path());
            }
        }
        changed += buildCentralFocalPoint(level, hub, center, palette, variant);
        // The ender chest goes in last, after the focal-point cells, so it is not overwritten by
        // them.
        if (enderChest.isPresent()) {
            changed += setIfEditable(level, hub, enderChest.get(), Blocks.ENDER_CHEST.defaultBlockState());
        }
        return changed;
    }

    private static int buildCentralFocalPoint(ServerLevel level, HubInstance hub, BlockPos center, HubMaterialPalette palette, int variant) {
        int changed = 0;
        // Variant 1 uses the cardinal cells two blocks out, and every other variant uses the
        // diagonals. With variant 1 the trim markers at (0, ±2) share columns with these accent
        // cells.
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

    private static int placeRingPillars(ServerLevel level, HubInstance hub, BlockPos center, HubMaterialPalette palette, int variant) {
        int changed = 0;
        // Variant 1 puts pillars three blocks out on the axes, and other variants put them at (±2,
        // ±2).
        int[][] posts = variant == 1
                ? new int[][]{{3, 0}, {-3, 0}, {0, 3}, {0, -3}}
                : new int[][]{{2, 2}, {-2, 2}, {2, -2}, {-2, -2}};
        for (int[] post : posts) {
            Optional<BlockPos> ground = findSafeGroundPosition(level, center.offset(post[0], 0, post[1]), hub, 1);
            if (ground.isPresent() && Math.abs(ground.get().getY() - center.getY()) <= 1) {
                changed += placeGroundCell(level, hub, ground.get(), palette.edge());
                changed += placeStackedMarker(level, hub, ground.get(), palette.post(), palette.post(), null);
                // The lantern is two blocks above the ground cell and only placed where it has
                // support.
                changed += placeIfSupported(level, hub, ground.get().above(2), Blocks.LANTERN.defaultBlockState(), null);
            }
        }
        return changed;
    }

    private static int placeEnderChestNearCore(ServerLevel level, HubInstance hub, BlockPos center) {
        Optional<BlockPos> planned = planEnderChestNearCore(level, hub, center);
        return planned.map(pos -> setIfEditable(level, hub, pos, Blocks.ENDER_CHEST.defaultBlockState())).orElse(0);
    }

    /**
     * The first pass tries 8 preferred offsets, needing a height within 1 of the center and at
     * least 2 open sides. The fallback scans rings 2 to 4 with a looser height limit of 2 and no
     * side check. Ring 2 repeats the preferred cells.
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

    private static int buildServicePad(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, boolean nearPath, HubMaterialPalette palette, int variant) {
        int changed = 0;
        BlockState floor = padState(role, palette);
        // Pads next to a path use the path block instead of the role floor. The footprint is
        // always built, but district and marker decorations depend on config.
        changed += placeGroundCell(level, hub, anchor, nearPath ? palette.path() : floor);
        changed += placeStationFootprint(level, hub, role, anchor, nearPath, palette);

        if (BrabeMexConfig.HUB_STATION_DECORATIONS_ENABLED.get()) {
            changed += buildServiceDistrict(level, hub, role, anchor, palette, variant);
            changed += stationMarker(level, hub, role, anchor, palette, variant);
        }
        return changed;
    }

}
