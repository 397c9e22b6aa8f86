package com.brabemex.hub;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class GroundedHubIntegrator {

    private static final int[][] CARDINAL_DIRECTIONS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}
    };

    /**
     * A straight wall run. With variesX, the coordinate is X and fixed is Z; otherwise the
     * reverse. start and end are inclusive. outwardX and outwardZ point away from the enclosed
     * area.
     */
    private record BoundarySegment(boolean variesX, int fixed, int start, int end, int outwardX, int outwardZ) {

        /**
         * Compares axis, line and facing only; start and end are ignored, so two pieces of one
         * wall with a gap between them still match.
         */
        boolean sameLane(BoundarySegment other) {
            return variesX == other.variesX && fixed == other.fixed && outwardX == other.outwardX && outwardZ == other.outwardZ;
        }

        int length() {
            // Inclusive count: start 10, end 12 gives 3.
            return end - start + 1;
        }

        int midpoint() {
            // Rounds toward start: 10..13 gives 11.
            return start + (end - start) / 2;
        }

        /**
         * Keeps the gate's half-width inside the segment. With start 0, end 20 and width 5, half
         * is 2 and the centre is limited to 2..18, so 25 becomes 18. A segment no longer than the
         * width gets its midpoint.
         */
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

    private static ArrayList<BlockPos> collectBoundaryWallPositions(ServerLevel level, HubInstance hub, BoundaryPlan plan) {
        ArrayList<BlockPos> positions = new ArrayList<>();
        for (BoundarySegment segment : plan.segments()) {
            for (int coordinate = segment.start(); coordinate <= segment.end(); coordinate++) {
                if (isGateOpening(segment, coordinate, plan.gates())) {
                    continue;
                }

                // The search starts at the hub centre's Y, and findSafeInColumn picks the height.
                // Columns with no result, or rejected by canBuildBoundaryColumn, are left out.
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

    private static int placePersistedBoundaryColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette) {
        int changed = 0;
        changed += setIfReplaceable(level, hub, pos, boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(), boundaryWallBlock(palette));
        changed += setIfReplaceable(level, hub, pos.above(2), boundaryWallBlock(palette));
        // Three wall blocks with a slab on top is the shape isGeneratedBoundaryWallColumn
        // recognises, so cleanup can find columns placed here.
        changed += setIfReplaceable(level, hub, pos.above(3), palette.slab());
        return changed;
    }

    private static BoundaryPlan planBoundaryWalls(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, List<HubNpcAnchor> anchors) {
        // When walls are off or the radius is under 8, the plan has no segments and applying it
        // changes nothing.
        if (!BrabeMexConfig.HUB_BOUNDARY_WALLS_ENABLED.get() || hub.radius() < 8) {
            return BoundaryPlan.EMPTY;
        }

        HubBounds bounds = hub.bounds();
        // Two blocks inside the hub radius, kept within 6..96. Radius 8 gives 6, radius 20 gives
        // 18 and radius 200 gives 96. The block window also stays one block inside the hub bounds.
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
        if (features.isEmpty()) {
            // With no features, the plan falls back to the square around the hub centre rather
            // than the marker, and without the 96 cap.
            List<BoundarySegment> segments = fallbackBoundarySegments(hub);
            return new BoundaryPlan(segments, planBoundaryGates(level, hub, marker, segments));
        }

        // The marker's cell chooses the main component when features are joined.
        long markerCell = pack(Math.floorDiv(marker.getX(), 8), Math.floorDiv(marker.getZ(), 8));
        Set<Long> connectedFeatures = connectFeatureComponents(features, markerCell);
        Set<Long> interior = dilateGridCells(connectedFeatures, 2, minCellX, maxCellX, minCellZ, maxCellZ);
        interior = smoothGridInterior(interior, minCellX, maxCellX, minCellZ, maxCellZ);
        // Order matters: the exterior is derived from the smoothed interior, and the segments are
        // derived from both.
        Set<Long> exterior = exteriorCells(interior, minCellX, maxCellX, minCellZ, maxCellZ);
        List<BoundarySegment> segments = boundarySegments(interior, exterior, minCellX, maxCellX, minCellZ, maxCellZ, minBlockX, maxBlockX, minBlockZ, maxBlockZ);
        return new BoundaryPlan(segments, planBoundaryGates(level, hub, marker, segments));
    }

    private static int applyBoundaryPlan(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, BoundaryPlan plan) {
        if (plan.segments().isEmpty()) {
            return 0;
        }

        int changed = 0;
        // A single-element array lets each placeBoundarySegment call advance a counter that
        // carries over to the next segment.
        int[] index = {0};
        for (BoundarySegment segment : plan.segments()) {
            changed += placeBoundarySegment(level, hub, marker, palette, segment, plan.gates(), index);
        }
        // Gates are placed only after every segment.
        for (GatePlan gate : plan.gates()) {
            changed += placeBoundaryGate(level, hub, marker, palette, gate);
        }
        return changed;
    }

    private static int cleanupBoundaryWalls(ServerLevel level, HubInstance hub, HubMaterialPalette palette) {
        int changed = 0;
        HubBounds bounds = hub.bounds();
        for (int x = bounds.min().getX() + 1; x <= bounds.max().getX() - 1; x++) {
            for (int z = bounds.min().getZ() + 1; z <= bounds.max().getZ() - 1; z++) {
                // Stops three below maxY so the four blocks read from pos up to pos.above(3) stay
                // within the hub's vertical bounds.
                for (int y = bounds.minY(); y <= bounds.maxY() - 3; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.isLoaded(pos) || !isGeneratedBoundaryWallColumn(level, pos, palette)) {
                        continue;
                    }
                    changed += clearGeneratedBoundaryWallColumn(level, hub, pos, palette);
                    // After a match, this plus the loop increment moves y past the four blocks
                    // just cleared, so the same column is not matched again part-way up.
                    y += 3;
                }
            }
        }
        // Runs after the columns are cleared, so slabs left beside or above the removed columns
        // are found.
        changed += cleanupOrphanBoundarySlabs(level, hub, palette);
        return changed;
    }

    private static boolean isGeneratedBoundaryWallColumn(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        BlockState first = level.getBlockState(pos);
        BlockState second = level.getBlockState(pos.above());
        if (!isBoundaryColumnBaseState(first, palette) || !isBoundaryColumnBaseState(second, palette)) {
            return false;
        }

        BlockState third = level.getBlockState(pos.above(2));
        BlockState fourth = level.getBlockState(pos.above(3));
        // A column counts as generated if it has a slab or stripped log at +2 or +3, a slab lip on
        // a neighbour at +3, or three wall-type blocks stacked with no top. Any two base blocks
        // capped this way match, whoever placed them.
        boolean hasGeneratedTop = isGeneratedBoundaryTopState(third, palette)
                || isGeneratedBoundaryTopState(fourth, palette)
                || hasBoundaryLipNear(level, pos, palette);
        return hasGeneratedTop || (isBoundaryWallBlockState(first) && isBoundaryWallBlockState(second) && isBoundaryWallBlockState(third));
    }

    private static boolean isGeneratedBoundaryState(BlockState state, HubMaterialPalette palette) {
        // Lanterns count here so they are removed along with a cleared column.
        return isBoundaryColumnBaseState(state, palette) || isGeneratedBoundaryTopState(state, palette) || state.is(net.minecraft.world.level.block.Blocks.LANTERN);
    }

    private static boolean isBoundaryColumnBaseState(BlockState state, HubMaterialPalette palette) {
        Block block = state.getBlock();
        // The palette wall and post must match the exact state. The listed blocks match in any
        // state, so their connection or shape properties do not matter.
        return state.equals(boundaryWallBlock(palette))
                || state.equals(palette.post())
                || block == net.minecraft.world.level.block.Blocks.COBBLESTONE
                || block == net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE
                || block == net.minecraft.world.level.block.Blocks.STONE_BRICKS
                || block == net.minecraft.world.level.block.Blocks.MOSSY_STONE_BRICKS
                || block == net.minecraft.world.level.block.Blocks.CHISELED_STONE_BRICKS
                || block == net.minecraft.world.level.block.Blocks.SMOOTH_STONE
                || block == net.minecraft.world.level.block.Blocks.SANDSTONE
                || block == net.minecraft.world.level.block.Blocks.SMOOTH_SANDSTONE
                || block == net.minecraft.world.level.block.Blocks.CUT_SANDSTONE
                || block == net.minecraft.world.level.block.Blocks.COBBLESTONE_WALL
                || block == net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE_WALL
                || block == net.minecraft.world.level.block.Blocks.STONE_BRICK_WALL
                || block == net.minecraft.world.level.block.Blocks.SANDSTONE_WALL;
    }

    private static boolean isBoundaryWallBlockState(BlockState state) {
        Block block = state.getBlock();
        return block == net.minecraft.world.level.block.Blocks.COBBLESTONE_WALL
                || block == net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE_WALL
                || block == net.minecraft.world.level.block.Blocks.STONE_BRICK_WALL
                || block == net.minecraft.world.level.block.Blocks.SANDSTONE_WALL;
    }

    private static boolean isGeneratedBoundaryTopState(BlockState state, HubMaterialPalette palette) {
        return isGeneratedBoundarySlabState(state, palette) || isGeneratedBoundaryLogState(state, palette);
    }

    private static boolean isGeneratedBoundarySlabState(BlockState state, HubMaterialPalette palette) {
        Block block = state.getBlock();
        return state.equals(palette.slab())
                || block == net.minecraft.world.level.block.Blocks.OAK_SLAB
                || block == net.minecraft.world.level.block.Blocks.SPRUCE_SLAB
                || block == net.minecraft.world.level.block.Blocks.ACACIA_SLAB
                || block == net.minecraft.world.level.block.Blocks.CUT_SANDSTONE_SLAB
                || block == net.minecraft.world.level.block.Blocks.STONE_SLAB;
    }

    private static boolean isGeneratedBoundaryLogState(BlockState state, HubMaterialPalette palette) {
        Block block = state.getBlock();
        return state.equals(palette.log())
                || block == net.minecraft.world.level.block.Blocks.STRIPPED_OAK_LOG
                || block == net.minecraft.world.level.block.Blocks.STRIPPED_SPRUCE_LOG
                || block == net.minecraft.world.level.block.Blocks.STRIPPED_ACACIA_LOG;
    }

    private static boolean hasBoundaryLipNear(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        for (int[] direction : CARDINAL_DIRECTIONS) {
            if (isGeneratedBoundarySlabState(level.getBlockState(pos.offset(direction[0], 3, direction[1])), palette)) {
                return true;
            }
        }
        return false;
    }

    private static int clearGeneratedBoundaryWallColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette) {
        int changed = 0;
        // Clears five blocks from the base, one above the slab slot, removing only generated
        // states.
        for (int y = 0; y <= 4; y++) {
            BlockPos target = pos.above(y);
            BlockState state = level.getBlockState(target);
            if (isGeneratedBoundaryState(state, palette)) {
                changed += setIfEditable(level, hub, target, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
            }
        }
        // Also clears slab lips beside the column at slab height.
        for (int[] direction : CARDINAL_DIRECTIONS) {
            BlockPos lip = pos.offset(direction[0], 3, direction[1]);
            if (isGeneratedBoundarySlabState(level.getBlockState(lip), palette)) {
                changed += setIfEditable(level, hub, lip, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
            }
        }
        return changed;
    }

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
                    changed += setIfEditable(level, hub, pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                }
            }
        }
        return changed;
    }

    private static boolean isOrphanBoundarySlab(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        if (!level.isLoaded(pos) || !isGeneratedBoundarySlabState(level.getBlockState(pos), palette)) {
            return false;
        }

        // A generated slab sits three above the column base. Once the column is gone, the nearest
        // support is the ground under the old base, four below. Deltas of 3 to 6 allow for uneven
        // terrain. A slab still on its column finds support one below and is kept.
        int supportDelta = pos.getY() - nearestSolidSupportYBelow(level, pos, palette);
        if (supportDelta < 3 || supportDelta > 6) {
            return false;
        }

        BlockState below = level.getBlockState(pos.below());
        // A slab resting directly on a wall block, the palette log or the palette slab belongs to
        // a standing column and is kept.
        if (below.equals(boundaryWallBlock(palette)) || below.equals(palette.log()) || below.equals(palette.slab())) {
            return false;
        }

        for (int[] direction : CARDINAL_DIRECTIONS) {
            BlockPos neighbor = pos.offset(direction[0], 0, direction[1]);
            BlockState neighborState = level.getBlockState(neighbor);
            BlockState neighborBelow = level.getBlockState(neighbor.below());
            // A slab is an orphan if a neighbour is a slab over air, or if a neighbour stands on a
            // wall block or the palette log (the top slot of a column).
            if ((isGeneratedBoundarySlabState(neighborState, palette) && neighborBelow.isAir())
                    || neighborBelow.equals(boundaryWallBlock(palette))
                    || neighborBelow.equals(palette.log())) {
                return true;
            }
        }

        // Otherwise only a slab with air directly below and directly above counts as an orphan.
        return below.isAir() && level.getBlockState(pos.above()).isAir();
    }

    private static int nearestSolidSupportYBelow(ServerLevel level, BlockPos pos, HubMaterialPalette palette) {
        int minY = Math.max(level.getMinY(), pos.getY() - 8);
        for (int y = pos.getY() - 1; y >= minY; y--) {
            BlockState state = level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (!state.isAir() && !state.equals(palette.slab()) && !isFragileDecoration(state) && !state.canBeReplaced()) {
                return y;
            }
        }
        // With nothing solid in the eight blocks below, minY is returned, giving a delta of 8 that
        // fails the range test. Near the world floor the clamp to getMinY can give a smaller
        // delta.
        return minY;
    }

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

    private static List<BoundarySegment> fallbackBoundarySegments(HubInstance hub) {
        // The half-side is radius minus two, at least 6, with no upper cap. Radius 10 centred at
        // (0, 0) gives 8. North z=-8 and south z=8 run x -8..8. West x=-8 and east x=8 run z
        // -7..7, so each corner is built once.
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

        // The marker adds a 5x5-cell strong area (40x40 blocks) and each anchor a 3x3-cell one,
        // clipped to the window. These are added before candidates are tested, so they count as
        // strong for that test.
        addBoundaryStrongArea(strong, marker, 2, minCellX, maxCellX, minCellZ, maxCellZ);
        // Anchors passed in take precedence. The hub's own anchors are used only when that list is
        // empty.
        List<HubNpcAnchor> anchorSource = anchors.isEmpty() ? hub.npcAnchors() : anchors;
        for (HubNpcAnchor anchor : anchorSource) {
            addBoundaryStrongArea(strong, anchor.absolutePos(hub.center()), 1, minCellX, maxCellX, minCellZ, maxCellZ);
        }

        HashSet<Long> features = new HashSet<>(strong);
        for (long key : candidate) {
            // A candidate cell is kept only if a strong cell lies within three cells on both axes,
            // a 7x7-cell square.
            if (hasNearbyCell(key, strong, 3)) {
                features.add(key);
            }
        }
        return features;
    }

    private static BoundaryFeature boundaryFeatureCell(ServerLevel level, HubInstance hub, HubMaterialPalette palette, int cellX, int cellZ) {
        BoundaryFeature best = BoundaryFeature.NONE;
        // Only the part of the cell one block inside the hub bounds is scanned. A cell entirely
        // outside scans nothing and stays NONE.
        int startX = Math.max(hub.bounds().min().getX() + 1, cellMinBlock(cellX));
        int endX = Math.min(hub.bounds().max().getX() - 1, cellMaxBlock(cellX));
        int startZ = Math.max(hub.bounds().min().getZ() + 1, cellMinBlock(cellZ));
        int endZ = Math.min(hub.bounds().max().getZ() - 1, cellMaxBlock(cellZ));

        for (int x = startX; x <= endX; x++) {
            for (int z = startZ; z <= endZ; z++) {
                BoundaryFeature feature = boundaryFeatureColumn(level, new BlockPos(x, hub.center().getY(), z), palette);
                if (feature == BoundaryFeature.STRONG) {
                    // Stops at the first strong column. A candidate column only records that one
                    // was seen.
                    return BoundaryFeature.STRONG;
                }
                if (feature == BoundaryFeature.CANDIDATE) {
                    best = BoundaryFeature.CANDIDATE;
                }
            }
        }
        return best;
    }

    private static BoundaryFeature boundaryFeatureColumn(ServerLevel level, BlockPos column, HubMaterialPalette palette) {
        // Unloaded columns score NONE, so unloaded terrain never adds features.
        if (!level.isLoaded(column)) {
            return BoundaryFeature.NONE;
        }

        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ());
        for (int y = 0; y <= 5; y++) {
            // If the column already holds a generated wall within six blocks of the surface, it
            // scores NONE, so earlier walls are not treated as features to enclose.
            if (isGeneratedBoundaryWallColumn(level, new BlockPos(column.getX(), surfaceY - y, column.getZ()), palette)) {
                return BoundaryFeature.NONE;
            }
        }

        boolean candidate = false;
        // Scans surfaceY and the eight blocks below it. Layout marker states are skipped, and the
        // first strong state ends the scan.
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

    private static void addBoundaryStrongArea(Set<Long> strong, BlockPos center, int radiusCells, int minCellX, int maxCellX, int minCellZ, int maxCellZ) {
        int centerCellX = Math.floorDiv(center.getX(), 8);
        int centerCellZ = Math.floorDiv(center.getZ(), 8);
        for (int x = Math.max(minCellX, centerCellX - radiusCells); x <= Math.min(maxCellX, centerCellX + radiusCells); x++) {
            for (int z = Math.max(minCellZ, centerCellZ - radiusCells); z <= Math.min(maxCellZ, centerCellZ + radiusCells); z++) {
                strong.add(pack(x, z));
            }
        }
    }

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

    private static Set<Long> connectFeatureComponents(Set<Long> features, long preferredCell) {
        ArrayList<Set<Long>> components = connectedComponents(features);
        // With zero or one component, the input set itself is returned.
        if (components.size() <= 1) {
            return features;
        }

        // The main component is the one holding the preferred cell, or else the largest.
        Set<Long> main = components.stream()
                .filter(component -> component.contains(preferredCell))
                .findFirst()
                .orElseGet(() -> components.stream()
                        .max(Comparator.comparingInt(Set::size))
                        .orElse(Set.of()));
        HashSet<Long> connected = new HashSet<>(main);
        ArrayList<Set<Long>> remaining = new ArrayList<>(components);
        remaining.remove(main);

        // Components are joined greedily, each through the bridge nearestBridge picks, with its
        // cells added. A null bridge ends the loop and leaves the remaining components out.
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

    private record BoundaryPlan(List<BoundarySegment> segments, List<GatePlan> gates) {
        private static final BoundaryPlan EMPTY = new BoundaryPlan(List.of(), List.of());
    }

    private enum BoundaryFeature {
        NONE,
        CANDIDATE,
        STRONG
    }

    private record BoundaryBridge(long from, long to, Set<Long> component) {
    }

    /**
     * start and end are inclusive, using width / 2 on each side. Centre 10 with width 5 covers
     * 8..12, and width 4 covers the same 8..12.
     */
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

}
