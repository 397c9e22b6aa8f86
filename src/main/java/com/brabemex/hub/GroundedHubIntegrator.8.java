package com.brabemex.hub;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Builds a wall with gates around a hub outline made of 8-block grid cells keyed by pack(x, z).
 */
public final class GroundedHubIntegrator {
    private static final int[][] CARDINAL_DIRECTIONS = {
            {1, 0},
            {-1, 0},
            {0, 1},
            {0, -1}
    };

    /**
     * from is a cell of the connected set and to is a cell of component, both as packed grid keys.
     */
    private record BoundaryBridge(long from, long to, Set<Long> component) {
    }

    /**
     * When variesX is true, the run goes along x at z = fixed. start and end are inclusive block
     * coordinates, and outward is a unit step away from the interior.
     */
    private record BoundarySegment(boolean variesX, int fixed, int start, int end, int outwardX, int outwardZ) {
        boolean sameLane(BoundarySegment other) {
            return variesX == other.variesX
                    && fixed == other.fixed
                    && outwardX == other.outwardX
                    && outwardZ == other.outwardZ;
        }

        int length() {
            return end - start + 1;
        }

        int midpoint() {
            // This rounds toward start and avoids overflowing start + end; 10..13 gives 11.
            return start + (end - start) / 2;
        }

        int clampGateCenter(int desiredCenter, int width) {
            int half = width / 2;
            if (length() <= width) {
                return midpoint();
            }
            // This keeps the whole gate inside the segment. For segment 10..30 at width 5, a
            // desired 9 becomes 12 and 40 becomes 28. When the segment is no longer than the gate,
            // the gate is centered and may overhang. Overhanging coordinates are skipped when
            // placing.
            return Math.max(start + half, Math.min(end - half, desiredCenter));
        }

        boolean containsCoordinate(int coordinate) {
            return coordinate >= start && coordinate <= end;
        }

        BlockPos position(int y, int coordinate) {
            return variesX
                    ? new BlockPos(coordinate, y, fixed)
                    : new BlockPos(fixed, y, coordinate);
        }
    }

    private record GatePlan(BoundarySide side, BoundarySegment segment, int center, int width) {
        /**
         * At the odd width 5 used here, start()..end() spans exactly width blocks; an even width
         * would cover width + 1.
         */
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

    private static ArrayList<Set<Long>> connectedComponents(Set<Long> cells) {
        ArrayList<Set<Long>> components = new ArrayList<>();
        HashSet<Long> remaining = new HashSet<>(cells);
        // This finds 4-connected components by breadth-first fill. Cells leave remaining when
        // queued, so none is visited twice. Empty input gives an empty list.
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
     * Returns the Manhattan-closest pair between the connected set and any remaining component, or
     * null when there is nothing to pair. Ties keep the first pair found. Cost is the connected
     * size times all remaining cells.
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
     * This lays an L-shaped route, along x first and then along z, with both ends included. From
     * (0,0) to (2,1) it adds (0,0), (1,0), (2,0), (2,1).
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
     * This is square dilation clipped to the grid bounds. Radius 1 turns one cell into a 3x3
     * block.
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

    private static Set<Long> smoothGridInterior(Set<Long> interior, int minX, int maxX, int minZ, int maxZ) {
        HashSet<Long> smoothed = new HashSet<>(interior);
        for (int iteration = 0; iteration < 2; iteration++) {
            // Additions are collected first, so each pass only sees cells present before it. There
            // are at most two passes, ending early when nothing is added.
            HashSet<Long> additions = new HashSet<>();
            // The outer ring of the grid is never filled here.
            for (int x = minX + 1; x <= maxX - 1; x++) {
                for (int z = minZ + 1; z <= maxZ - 1; z++) {
                    long key = pack(x, z);
                    if (smoothed.contains(key)) {
                        continue;
                    }
                    // An empty cell with at least three of its four neighbors filled is a notch or
                    // a pinhole.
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
     * This flood-fills from every grid-border cell through non-interior cells. Empty cells
     * enclosed by the interior stay out of the result.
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

    private static void enqueueExterior(Set<Long> interior, Set<Long> exterior, ArrayDeque<Long> queue, int x, int z) {
        long key = pack(x, z);
        // add returns false for a cell already seen, so each cell is queued at most once.
        if (!interior.contains(key) && exterior.add(key)) {
            queue.offer(key);
        }
    }

    // Packs grid x into the high 32 bits and z into the low 32 bits.
    private static long pack(int x, int z) {
        // XOR works as OR here because the shifted x has all-zero low bits. Masking z keeps a
        // negative z from sign-extending over x; unmasked, z = -1 would set all 64 bits.
        return (((long) x) << 32) ^ (z & 0xffffffffL);
    }

    private static int unpackX(long key) {
        // The arithmetic shift restores a negative x, and the z bits are discarded.
        return (int) (key >> 32);
    }

    private static int unpackZ(long key) {
        // Truncating to int keeps the low 32 bits, so a negative z comes back unchanged.
        return (int) key;
    }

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
                || block == Blocks.CAULDRON;
    }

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
            // A cell whose 8x8 footprint lies wholly outside the block bounds adds no edges.
            if (x0 > x1 || z0 > z1) {
                continue;
            }
            for (int[] direction : CARDINAL_DIRECTIONS) {
                int nextX = cellX + direction[0];
                int nextZ = cellZ + direction[1];
                // An edge is emitted where the neighbor is off the grid or in the flood-filled
                // exterior. Enclosed holes, which are neither interior nor exterior, produce no
                // boundary.
                boolean outsideGrid = nextX < minCellX || nextX > maxCellX || nextZ < minCellZ || nextZ > maxCellZ;
                if (!outsideGrid && !exterior.contains(pack(nextX, nextZ))) {
                    continue;
                }
                // Each edge lies on the cell's outermost block row or column on that side, and
                // outward points away from the interior.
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

    private static List<BoundarySegment> mergeBoundarySegments(List<BoundarySegment> raw) {
        if (raw.isEmpty()) {
            return List.of();
        }
        // Sorting groups each lane (orientation, fixed coordinate, outward direction) and orders
        // it by start. It reorders the caller's list in place. Edges on the same line that face
        // opposite ways stay in separate lanes.
        raw.sort(Comparator.comparing(BoundarySegment::variesX)
                .thenComparingInt(BoundarySegment::fixed)
                .thenComparingInt(BoundarySegment::outwardX)
                .thenComparingInt(BoundarySegment::outwardZ)
                .thenComparingInt(BoundarySegment::start));

        ArrayList<BoundarySegment> merged = new ArrayList<>();
        BoundarySegment current = raw.get(0);
        for (int i = 1; i < raw.size(); i++) {
            BoundarySegment next = raw.get(i);
            // Overlapping or touching runs in one lane merge, so 0..7 and 8..15 become 0..15. This
            // relies on the sort above.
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
        int center = nearestInternalPathCoordinate(level, hub, marker, segment.get()).orElseGet(segment.get()::midpoint);
        // Gates are 5 wide. The center prefers an existing inner path and falls back to the
        // segment midpoint.
        gates.add(new GatePlan(side, segment.get(), segment.get().clampGateCenter(center, 5), 5));
    }

    private static Optional<BoundarySegment> boundarySegmentForSide(List<BoundarySegment> segments, BoundarySide side) {
        // Segments passing matches are tried first, then the looser matchesOrientation filter;
        // each takes the minimum under the side's comparator.
        return segments.stream()
                .filter(side::matches)
                .min(side.segmentComparator())
                .or(() -> segments.stream()
                        .filter(side::matchesOrientation)
                        .min(side.segmentComparator()));
    }

    private static Optional<Integer> nearestInternalPathCoordinate(ServerLevel level, HubInstance hub, BlockPos marker, BoundarySegment segment) {
        int inwardX = -segment.outwardX();
        int inwardZ = -segment.outwardZ();
        int bestCoordinate = 0;
        int bestScore = Integer.MAX_VALUE;
        for (int coordinate = segment.start(); coordinate <= segment.end(); coordinate++) {
            BlockPos boundary = segment.position(hub.center().getY(), coordinate);
            // The probe goes up to 20 blocks inward and stops at the hub bounds.
            for (int distance = 1; distance <= 20; distance++) {
                BlockPos probe = boundary.offset(inwardX * distance, 0, inwardZ * distance);
                if (!hub.bounds().containsHorizontal(probe)) {
                    break;
                }
                Optional<BlockPos> path = pathStandingPositionInColumn(level, hub, probe);
                if (path.isPresent()) {
                    // Inward depth dominates because each extra block costs 10000, so marker
                    // distance only decides between equal depths unless it reaches 100 blocks.
                    // Depth 2 at 30 blocks from the marker scores 20900 and beats depth 3 right at
                    // the marker, which scores 30000. Equal scores keep the lower coordinate.
                    int score = distance * 10_000 + horizontalDistanceSqr(path.get(), marker);
                    if (score < bestScore) {
                        bestScore = score;
                        bestCoordinate = coordinate;
                    }
                    // Only the first path column found inward counts for this coordinate.
                    break;
                }
            }
        }
        // MAX_VALUE means nothing was found, so the initial bestCoordinate of 0 is never returned.
        return bestScore == Integer.MAX_VALUE ? Optional.empty() : Optional.of(bestCoordinate);
    }

    private static Optional<BlockPos> pathStandingPositionInColumn(ServerLevel level, HubInstance hub, BlockPos column) {
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ()) + 1;
        // The scan starts one above the surface heightmap and goes down at most 24 more blocks. It
        // stops at minY + 1 so that below() stays inside the world.
        int min = Math.max(level.getMinY() + 1, top - 24);
        for (int y = top; y >= min; y--) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            if (!hub.contains(level.dimension(), pos) || !level.isLoaded(pos)) {
                continue;
            }
            // The result is the position standing on the path block.
            if (isPathLike(level.getBlockState(pos.below()))) {
                return Optional.of(pos);
            }
        }
        return Optional.empty();
    }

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
                // A gate opening still uses up an index, so the light-post spacing continues
                // across gaps. The one-element array carries the count between segments.
                index[0]++;
                continue;
            }
            BlockPos approximate = segment.variesX()
                    ? new BlockPos(coordinate, hub.center().getY(), segment.fixed())
                    : new BlockPos(segment.fixed(), hub.center().getY(), coordinate);
            // The index advances even when the column is skipped below, so a skipped post is lost
            // rather than shifted.
            changed += placeBoundaryWallCell(level, hub, marker, palette, approximate, index[0]++, outward);
        }
        return changed;
    }

    private static boolean isGateOpening(BoundarySegment segment, int coordinate, List<GatePlan> gates) {
        for (GatePlan gate : gates) {
            if (gate.segment().equals(segment) && gate.contains(coordinate)) {
                return true;
            }
        }
        return false;
    }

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
        // Pillars sit one block beyond each gate end and are skipped when that falls outside the
        // segment.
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
            // Up to four blocks above ground, only generated wall blocks, air and replaceable
            // blocks are cleared; anything else stays in the opening.
            if (isGeneratedBoundaryState(state, palette) || state.isAir() || state.canBeReplaced()) {
                changed += setIfEditable(level, hub, target, Blocks.AIR.defaultBlockState());
            }
        }
        // The palette slab one block outward at height 3 is removed only on an exact block-state
        // match.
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
        // Pillars go through setIfEditable, whereas wall columns use setIfReplaceable.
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
        // This walks up to 10 blocks inward from the gate center, since the gate row itself was
        // paved by placeBoundaryGate.
        for (int step = 1; step <= 10; step++) {
            BlockPos approximate = gateGround.get().offset(inwardX * step, 0, inwardZ * step);
            Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
            // A rise or drop of more than 2 from the previous step ends the path.
            if (ground.isEmpty() || Math.abs(ground.get().getY() - previous.getY()) > 2) {
                break;
            }
            // Steps 4 and 8 use rough path.
            BlockState path = step % 4 == 0 ? palette.roughPath() : palette.path();
            changed += placeGroundCell(level, hub, ground.get(), path);
            previous = ground.get();
            // After at least six steps, the path stops once within 3 blocks of the marker (squared
            // distance 9).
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
        // Cell 2 covers blocks 16..23, and cell -1 covers -8..-1.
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
        // Indices 0, 9, 18 and so on become light posts.
        if (index % 9 == 0) {
            return placeBoundaryLightPost(level, hub, pos, palette, outward);
        }
        return placeBoundaryWallColumn(level, hub, pos, palette, outward);
    }

    private static boolean canBuildBoundaryColumn(ServerLevel level, BlockPos pos) {
        // All four levels must be replaceable or air; otherwise the whole column is skipped rather
        // than built partway.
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

}
