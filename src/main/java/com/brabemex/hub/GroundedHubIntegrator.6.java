package com.brabemex.hub;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class GroundedHubIntegrator {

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

    private record DirectionalFrame(int forwardX, int forwardZ, int rightX, int rightZ) {
        /**
         * Maps local forward/side steps onto X and Z and leaves Y unchanged. For example, with
         * forward (0,1) and right (-1,0), offset(origin, 2, 1) moves x by -1 and z by +2.
         */
        BlockPos offset(BlockPos origin, int forward, int side) {
            return origin.offset(
                this.forwardX * forward + this.rightX * side,
                0,
                this.forwardZ * forward + this.rightZ * side
            );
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

    /**
     * Lays out the stable station around the anchor using fixed world-axis offsets, not a
     * DirectionalFrame, so it does not turn with the hub's facing. The row at z+1 is hay between
     * fences at x ±1 and ±2. The row at z-1 holds carpet, a slab and hay. Returns the number of
     * blocks changed.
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
        // Only variant 2 adds the path tile at z+2.
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(0, 0, 2), palette.path());
        }
        return changed;
    }

    /**
     * Every marker helper below shares one rule: the ground found in the column must be within one
     * block vertically of the requested position. Otherwise nothing is placed and 0 is returned.
     * Carpets, torches, candles and lanterns go through the support checks. The null anchor means
     * no headspace is protected here.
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

    private static int placeDecorationAboveMarker(ServerLevel level, HubInstance hub, BlockPos approximateMarker, BlockState decoration, BlockPos anchor) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximateMarker, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximateMarker.getY()) > 1) {
            return 0;
        }
        return placeIfSupported(level, hub, ground.get().above(), decoration, anchor);
    }

    /**
     * The decoration is attempted even when the marker was not placed. In that case it rests on
     * whatever already occupies the ground cell.
     */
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

    private static int placeSupportWithDecoration(ServerLevel level, HubInstance hub, BlockPos approximate, BlockState support, BlockState decoration, BlockPos anchor) {
        Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
        if (ground.isEmpty() || Math.abs(ground.get().getY() - approximate.getY()) > 1) {
            return 0;
        }
        int changed = setIfReplaceable(level, hub, ground.get(), support);
        changed += placeIfSupported(level, hub, ground.get().above(), decoration, anchor);
        return changed;
    }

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
     * Order matters: the two outer blocks at x ±1 go first. That way the centre block, two above
     * the anchor, can count them as side support when nothing is beneath it.
     */
    private static int placeCanopyStrip(ServerLevel level, HubInstance hub, BlockPos anchor, int zOffset, BlockState primary, BlockState accent) {
        int changed = 0;
        changed += placeCanopyBlock(level, hub, anchor.offset(-1, 2, zOffset), primary, anchor);
        changed += placeCanopyBlock(level, hub, anchor.offset(1, 2, zOffset), primary, anchor);
        changed += placeCanopyBlock(level, hub, anchor.offset(0, 2, zOffset), accent, anchor);
        return changed;
    }

    /**
     * Canopy blocks only fill air or replaceable cells. They never fill the anchor cell or the one
     * above it, and they need a non-air block below or beside them.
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
     * Any non-air neighbour counts, including liquids and other decorations, so a canopy can grow
     * sideways from an earlier canopy block.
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

    private static int placeIfSupported(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, BlockPos anchor) {
        BlockState resolved = supportedState(level, pos, state);
        if (!canPlaceGroundedDecoration(level, hub, pos, resolved, anchor)) {
            return 0;
        }
        return setBlock(level, hub, pos, resolved, false);
    }

    /**
     * Only lanterns are adjusted. A standing lantern that cannot survive is retried as a hanging
     * one. If neither survives, the standing state is returned and the placement check rejects it.
     */
    private static BlockState supportedState(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.is(Blocks.LANTERN) || state.canSurvive(level, pos)) {
            return state;
        }

        BlockState hanging = state.setValue(LanternBlock.HANGING, true);
        return hanging.canSurvive(level, pos) ? hanging : state;
    }

    /**
     * Hanging lanterns need a non-air, non-liquid block above. Everything else needs a block below
     * that is not air, liquid or farm-like, and must also pass the block's own survival check.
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
     * A null anchor disables the check, so callers passing null may place into any cell.
     */
    private static boolean isAnchorHeadspace(BlockPos pos, BlockPos anchor) {
        return anchor != null && (pos.equals(anchor) || pos.equals(anchor.above()));
    }

    public static int cleanupFloatingDecorations(ServerLevel level, HubInstance hub) {
        // Deliberately performs no cleanup.
        return 0;
    }

    /**
     * Scan boxes around the core marker and each NPC anchor can overlap. A position is then
     * visited once per box, and an unsupported block inside an overlap adds to the count more than
     * once.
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

    private static List<BlockPos> decorationScanPositions(ServerLevel level, HubInstance hub) {
        ArrayList<BlockPos> centers = new ArrayList<>();
        BlockPos center = resolveGroundedHubCenter(level, hub.center());
        centers.add(findCoreMarkerPosition(level, hub, center));
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
            centers.add(anchor.absolutePos(hub.center()));
        }

        ArrayList<BlockPos> positions = new ArrayList<>();
        for (BlockPos centerPos : centers) {
            // Each box is 7 x 5 x 7 (245 positions), from one below to three above the centre.
            // Only loaded positions inside the hub are kept.
            for (BlockPos pos : BlockPos.betweenClosed(centerPos.offset(-3, -1, -3), centerPos.offset(3, 3, 3))) {
                BlockPos immutable = pos.immutable();
                if (hub.contains(level.dimension(), immutable) && level.isLoaded(immutable)) {
                    positions.add(immutable);
                }
            }
        }
        return positions;
    }

    private static boolean isUnsupportedDecoration(ServerLevel level, BlockPos pos, BlockState state) {
        if (!isFragileDecoration(state)) {
            return false;
        }
        return !state.canSurvive(level, pos);
    }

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
     * Ender chests are cleared across the whole hub bounds first. After that, every marker-like
     * block within an 11 x 6 x 11 box is cleared around the plan marker and around both the hub's
     * current anchors and the plan's anchors. This catches leftovers at old and new anchor spots
     * alike.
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

    private static int cleanupGeneratedDecorationColumns(ServerLevel level, HubInstance hub, HubMaterialPalette palette) {
        int changed = 0;
        HubBounds bounds = hub.bounds();
        for (int x = bounds.min().getX(); x <= bounds.max().getX(); x++) {
            for (int z = bounds.min().getZ(); z <= bounds.max().getZ(); z++) {
                // The upper limit stops two short of maxY because the column test reads two blocks
                // above y.
                for (int y = bounds.minY(); y <= bounds.maxY() - 2; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!isGeneratedDecorationColumn(level, pos, palette)) {
                        continue;
                    }
                    changed += clearGeneratedDecorationColumn(level, hub, pos, palette);
                    // Together with the loop increment this moves y up by 4 past the column just
                    // cleared, so the same stack is not detected again.
                    y += 3;
                }
            }
        }
        return changed;
    }

    /**
     * A column is a marker, boundary base or post with a fragile decoration one or two blocks up,
     * or a post stacked on a post.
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

    private static int clearGeneratedDecorationColumn(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette) {
        int changed = 0;
        // Clears from one below to four above the base. Only recognised generated states and this
        // palette's floor, accent and trim blocks are removed; anything else in the column stays.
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
     * Visits every block in the hub bounds, so its cost grows with the bounds volume. Any loaded
     * ender chest in the hub is removed, whoever placed it.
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
     * Every wool block, carpet and fragile decoration counts as a generated marker. The cleanup
     * passes therefore remove them wherever they fall inside their scan range.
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

    private static int connectGrounded(ServerLevel level, HubInstance hub, BlockPos from, BlockPos to, HubMaterialPalette palette) {
        int maxLength = BrabeMexConfig.PLAZA_MAX_ROAD_CONNECTOR_LENGTH.get();
        // Compared as squares to avoid a square root. A configured length of 24, for example,
        // allows targets up to 576 squared blocks away.
        if (horizontalDistanceSqr(from, to) > maxLength * maxLength) {
            // Targets beyond the configured connector length get no path.
            return 0;
        }
        int changed = 0;
        BlockPos cursor = from;
        BlockPos previousGround = from;
        // At most maxLength steps. The path stops at the first cell with no ground or with ground
        // more than three blocks from the cursor, leaving it unfinished.
        for (int steps = 0; !cursor.equals(to) && steps < maxLength; steps++) {
            cursor = nextPathCursor(cursor, to, steps);
            Optional<BlockPos> ground = findSafeGroundPosition(level, cursor, hub, 1);
            if (ground.isEmpty() || Math.abs(ground.get().getY() - cursor.getY()) > 3) {
                break;
            }

            BlockPos currentGround = ground.get();
            changed += placeGroundCell(level, hub, currentGround, connectorState(steps, previousGround, currentGround, palette));
            changed += placePathShoulders(level, hub, from, to, previousGround, currentGround, steps, palette);
            changed += placePathLight(level, hub, from, to, previousGround, currentGround, steps, palette);
            // The cursor follows the found ground height, so the path climbs and descends with the
            // terrain.
            cursor = ground.get();
            previousGround = currentGround;
        }
        return changed;
    }

    /**
     * Moves one block on X or Z toward the target and favours the axis with more distance left.
     * Ties go by the parity of x + z + steps. When both axes still have distance, every step where
     * steps % 4 == 2 flips the choice, which breaks long diagonals into a staircase.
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
        return cursor.offset(dx, 0, 0);
    }

    /**
     * Rules are checked in order: a climb of more than one block uses the edge block. Otherwise
     * step 3, 10, 17, ... is rough path, and step 0, 4, 8, ... is accent. Step 24 matches both and
     * stays rough.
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

    private static int placePathShoulders(ServerLevel level, HubInstance hub, BlockPos from, BlockPos to, BlockPos previous, BlockPos current, int steps, HubMaterialPalette palette) {
        // Shoulders appear on steps 1, 4, 7, ... Step 4 and 10 use rough path, while step 1 and 7
        // use the accent block.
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
            // Skips cells sitting on path-like blocks so shoulders do not cover an existing path.
            if (isPathLike(level.getBlockState(ground.get().below()))) {
                continue;
            }

            BlockState shoulder = steps % 2 == 0 ? palette.roughPath() : palette.accentFloor();
            changed += placeGroundCell(level, hub, ground.get(), shoulder);
        }
        return changed;
    }

    private static int placePathLight(ServerLevel level, HubInstance hub, BlockPos from, BlockPos to, BlockPos previous, BlockPos current, int steps, HubMaterialPalette palette) {
        // Lights go on steps 6, 12, 18, ...; the steps < 3 test excludes step 0.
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
            // Stops at the first side that changed anything, so each eligible step gets at most
            // one post and lantern.
            if (changed > 0) {
                return changed;
            }
        }
        return 0;
    }

    private static int buildBoundaryWalls(ServerLevel level, HubInstance hub, BlockPos marker, HubMaterialPalette palette, List<HubNpcAnchor> anchors) {
        // Cleanup runs before planning, so the plan is computed from the world after old boundary
        // walls are removed.
        int changed = cleanupBoundaryWalls(level, hub, palette);
        return changed + applyBoundaryPlan(level, hub, marker, palette, planBoundaryWalls(level, hub, marker, palette, anchors));
    }

}
