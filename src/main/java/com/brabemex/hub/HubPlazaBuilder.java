/*
 * Flattens a square plaza around a hub's centre to one floor height and lays patterned stone
 * across it. It clears three blocks of headroom and adds a centre bell, corner and edge markers,
 * six themed stations and short road connectors. build checks config switches first and may hand
 * the whole job to HubPlanApplier. Otherwise it picks the floor height once and passes it, with
 * the plaza radius, to each placement helper. Writes go through setBlock, so the reported counts
 * are real state changes. neutralizeLootContainers is a separate pass that empties chests and
 * barrels across the hub bounds and replaces them.
 */
package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcLayouts;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class HubPlazaBuilder {
    /**
     * UPDATE_ALL notifies neighbours and sends each change to clients, so placed blocks react and
     * show at once.
     */
    private static final int SET_BLOCK_FLAGS = Block.UPDATE_ALL;

    private HubPlazaBuilder() {
    }

    public static BuildResult build(ServerLevel level, HubInstance hub) {
        if (!BrabeMexConfig.PLAZA_BUILD_ENABLED.get()) {
            return new BuildResult(false, 0, 0, 0, 0, "Plaza building is disabled by config.");
        }
        // With grounded integration on and the legacy builder off, the saved plan applier produces
        // the result and none of the code below runs.
        if (BrabeMexConfig.GROUNDED_HUB_INTEGRATION_ENABLED.get()
                && !BrabeMexConfig.LEGACY_RAISED_PLAZA_BUILDER_ENABLED.get()) {
            return HubPlanApplier.applySavedOrBuild(level, hub);
        }

        int radius = plazaRadius(hub);
        if (radius < 2) {
            return new BuildResult(false, 0, 0, 0, 0, "Hub radius is too small for plaza normalization.");
        }

        // The height is read once from the centre column, and every tile uses it, so uneven ground
        // is cut down or built up to this single level.
        int floorY = findFloorY(level, hub.center(), hub);
        int changed = 0;
        int skippedUnloaded = 0;
        int cleanedBeds = 0;
        int cleanedJobSites = 0;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floorPos = new BlockPos(hub.center().getX() + x, floorY, hub.center().getZ() + z);
                if (!inPlazaFootprint(x, z, radius)) {
                    continue;
                }
                // Tiles outside the hub count here as well as unloaded ones, so skippedUnloaded is
                // really "not editable".
                if (!isEditable(level, hub, floorPos)) {
                    skippedUnloaded++;
                    continue;
                }
                // Foundation blocks fill downward under each floor tile. The bands |x| <= 1 or |z|
                // <= 1 get cobblestone and all other tiles get stone.
                int foundationDepth = BrabeMexConfig.BUILD_LARGE_PLAZA_FOUNDATION.get()
                        ? BrabeMexConfig.PLAZA_FOUNDATION_DEPTH.get()
                        : 0;
                for (int y = 1; y <= foundationDepth; y++) {
                    BlockPos foundationPos = floorPos.below(y);
                    if (isEditable(level, hub, foundationPos)) {
                        changed += setBlock(level, foundationPos, foundationState(x, z));
                    }
                }
                changed += setBlock(level, floorPos, floorState(x, z, radius));
                // Three blocks of headroom are forced to air. Beds and job sites are only counted
                // here, and the air write removes them like any other block.
                for (int y = 1; y <= 3; y++) {
                    BlockPos clearPos = floorPos.above(y);
                    if (!isEditable(level, hub, clearPos)) {
                        continue;
                    }
                    // The state is read before the air write so the bed and job-site checks see
                    // what was there. Counting is per block, so each half of a bed adds one.
                    BlockState existing = level.getBlockState(clearPos);
                    if (BrabeMexConfig.CLEANUP_BEDS_IN_PLAZA.get() && isBed(existing)) {
                        cleanedBeds++;
                    }
                    if (BrabeMexConfig.CLEANUP_JOB_SITES_IN_PLAZA.get() && isJobSite(existing)) {
                        cleanedJobSites++;
                    }
                    changed += setBlock(level, clearPos, Blocks.AIR.defaultBlockState());
                }
            }
        }

        // These two writes have no isEditable check. They replace the polished andesite that
        // floorState gave the centre tile and put a bell on top of it.
        changed += setBlock(level, new BlockPos(hub.center().getX(), floorY, hub.center().getZ()),
                Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        changed += setBlock(level, new BlockPos(hub.center().getX(), floorY + 1, hub.center().getZ()),
                Blocks.BELL.defaultBlockState());
        changed += placeBoundaryMarkers(level, hub, floorY, radius);
        // The vertical offset floorY + 1 - centreY puts anchors at standing height on the new
        // floor. For example, floor 70 and centre 64 give 7.
        List<HubNpcAnchor> anchors = HubNpcLayouts.plazaAnchors(hub.radius(), radius, floorY + 1 - hub.center().getY());
        // Anchors are stored before stations are placed, so they depend only on the radii and
        // floor height, not on what was built.
        HubManager.data(level).setNpcAnchors(hub.hubId(), anchors);
        changed += placeNpcStations(level, hub, floorY, radius);
        changed += connectRoads(level, hub, floorY, radius);

        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Built plaza for hub {} at {}: changed {}, skipped unloaded {}, cleaned beds {}, cleaned job sites {}",
                    hub.hubId(), hub.center().toShortString(), changed, skippedUnloaded, cleanedBeds, cleanedJobSites);
        }

        return new BuildResult(true, changed, skippedUnloaded, cleanedBeds, cleanedJobSites, "Plaza normalized.");
    }

    /**
     * The scan walks every position in the bounds box, and positions the hub does not contain are
     * counted as skipped just like unloaded ones.
     */
    public static LootCleanupResult neutralizeLootContainers(ServerLevel level, HubInstance hub) {
        if (!BrabeMexConfig.NEUTRALIZE_VILLAGE_LOOT_CONTAINERS.get()) {
            return new LootCleanupResult(0, 0, "Loot container neutralization is disabled by config.");
        }

        int neutralized = 0;
        int skippedUnloaded = 0;
        HubBounds bounds = hub.bounds();
        for (BlockPos pos : BlockPos.betweenClosed(bounds.min(), bounds.max())) {
            // betweenClosed reuses one mutable cursor, so a fixed copy is taken before the
            // position is passed to other calls.
            BlockPos immutable = pos.immutable();
            if (!hub.contains(level.dimension(), immutable) || !level.isLoaded(immutable)) {
                skippedUnloaded++;
                continue;
            }
            BlockState state = level.getBlockState(immutable);
            if (isVanillaLootContainer(state)) {
                // Emptied first, so replacing the container drops none of its loot.
                HubSanitizer.clearInventory(level, immutable);
                neutralized += setBlock(level, immutable, lootReplacementState());
            }
        }

        if (BrabeMexConfig.DEBUG_LOGGING.get() && neutralized > 0) {
            BrabeMex.LOGGER.info("Neutralized {} vanilla loot containers for hub {} in {}", neutralized, hub.hubId(), level.dimension().identifier());
        }
        return new LootCleanupResult(neutralized, skippedUnloaded, "Loot containers neutralized.");
    }

    public static int plazaRadius(HubInstance hub) {
        // The result is at least 2 and at most the configured radius, kept one inside the hub
        // radius. Config 8 with hub radius 6 gives min(8, 5) = 5. Hub radius 2 gives max(2, 1) =
        // 2.
        return Math.max(2, Math.min(BrabeMexConfig.PLAZA_RADIUS.get(), Math.max(2, hub.radius() - 1)));
    }

    private static int findFloorY(ServerLevel level, BlockPos center, HubInstance hub) {
        // WORLD_SURFACE gives the first free Y above the top non-air block, so subtracting one
        // gives the top block itself.
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX(), center.getZ()) - 1;
        // A bell left on the centre tile by an earlier build is not counted as ground.
        if (level.getBlockState(new BlockPos(center.getX(), surfaceY, center.getZ())).is(Blocks.BELL)) {
            surfaceY--;
        }
        // The floor is clamped into [centreY - r + 2, centreY + r - 3]. Centre 64 with r 10 gives
        // 56..71, so surface 80 becomes 71. With r 2 the bounds cross (64..63) and the outer max
        // returns 64.
        int minY = hub.center().getY() - hub.radius() + 2;
        int maxY = hub.center().getY() + hub.radius() - 3;
        return Math.max(minY, Math.min(maxY, surfaceY));
    }

    private static int placeBoundaryMarkers(ServerLevel level, HubInstance hub, int floorY, int radius) {
        if (!BrabeMexConfig.PLAZA_BUILD_BOUNDARY_MARKERS.get()) {
            return 0;
        }
        int changed = 0;
        // For radius 5 the offset is 4. Corners sit at (±4, ±4) and axis markers one further out
        // at (0, ±5) and (±5, 0). Each gets cobblestone, a wall and a lantern stacked upward.
        int markerOffset = Math.max(2, radius - 1);
        int[][] markers = {
                {markerOffset, markerOffset},
                {-markerOffset, markerOffset},
                {markerOffset, -markerOffset},
                {-markerOffset, -markerOffset},
                {0, markerOffset + 1},
                {0, -markerOffset - 1},
                {markerOffset + 1, 0},
                {-markerOffset - 1, 0}
        };
        for (int[] marker : markers) {
            BlockPos floor = new BlockPos(hub.center().getX() + marker[0], floorY, hub.center().getZ() + marker[1]);
            if (isEditable(level, hub, floor)) {
                changed += setBlock(level, floor, Blocks.COBBLESTONE.defaultBlockState());
            }
            BlockPos wallPos = floor.above();
            if (isEditable(level, hub, wallPos)) {
                changed += setBlock(level, wallPos, Blocks.COBBLESTONE_WALL.defaultBlockState());
            }
            BlockPos torchPos = wallPos.above();
            if (isEditable(level, hub, torchPos)) {
                changed += setBlock(level, torchPos, Blocks.LANTERN.defaultBlockState());
            }
        }
        return changed;
    }

    private static int placeNpcStations(ServerLevel level, HubInstance hub, int floorY, int radius) {
        if (!BrabeMexConfig.PLAZA_BUILD_NPC_STATIONS.get()) {
            return 0;
        }
        // Cardinal is capped at 5 and diagonal at 4, both by plaza and hub size. Radius 5 with hub
        // radius 6 gives 4 and 3. Radius 8 with hub radius 12 gives 5 and 4, which matches the
        // fixed pads in isServicePad.
        int cardinal = Math.max(1, Math.min(Math.min(5, radius - 1), Math.max(1, hub.radius() - 1)));
        int diagonal = Math.max(1, Math.min(Math.min(4, radius - 2), Math.max(1, hub.radius() - 1)));
        int changed = 0;
        // Negative z is north. Each station puts its blocks on the side of its anchor away from
        // the centre, leaving the anchor tile itself open.
        changed += merchantStation(level, hub, floorY, 0, -cardinal);
        changed += blacksmithStation(level, hub, floorY, cardinal, 0);
        changed += healerStation(level, hub, floorY, 0, cardinal);
        changed += scholarStation(level, hub, floorY, -cardinal, 0);
        changed += cartographerStation(level, hub, floorY, diagonal, -diagonal);
        changed += taskmasterStation(level, hub, floorY, -diagonal, -diagonal);
        return changed;
    }

    private static int merchantStation(ServerLevel level, HubInstance hub, int floorY, int x, int z) {
        int changed = 0;
        changed += setRelative(level, hub, x - 1, floorY + 1, z - 1, Blocks.OAK_FENCE.defaultBlockState());
        changed += setRelative(level, hub, x, floorY + 1, z - 1, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        changed += setRelative(level, hub, x + 1, floorY + 1, z - 1, Blocks.OAK_FENCE.defaultBlockState());
        changed += setRelative(level, hub, x, floorY + 2, z - 1, Blocks.LANTERN.defaultBlockState());
        return changed;
    }

    private static int blacksmithStation(ServerLevel level, HubInstance hub, int floorY, int x, int z) {
        int changed = 0;
        changed += setRelative(level, hub, x + 1, floorY + 1, z, Blocks.ANVIL.defaultBlockState());
        changed += setRelative(level, hub, x + 1, floorY, z + 1, Blocks.IRON_BLOCK.defaultBlockState());
        changed += setRelative(level, hub, x + 1, floorY + 1, z + 1, Blocks.STONE_BRICK_WALL.defaultBlockState());
        changed += setRelative(level, hub, x + 1, floorY + 2, z + 1, Blocks.LANTERN.defaultBlockState());
        return changed;
    }

    private static int healerStation(ServerLevel level, HubInstance hub, int floorY, int x, int z) {
        int changed = 0;
        changed += setRelative(level, hub, x, floorY, z + 1, Blocks.SMOOTH_STONE.defaultBlockState());
        changed += setRelative(level, hub, x, floorY + 1, z + 1, Blocks.AMETHYST_BLOCK.defaultBlockState());
        changed += setRelative(level, hub, x - 1, floorY + 1, z + 1, Blocks.CANDLE.defaultBlockState());
        changed += setRelative(level, hub, x + 1, floorY + 1, z + 1, Blocks.CANDLE.defaultBlockState());
        return changed;
    }

    private static int scholarStation(ServerLevel level, HubInstance hub, int floorY, int x, int z) {
        int changed = 0;
        changed += setRelative(level, hub, x - 1, floorY + 1, z, Blocks.BOOKSHELF.defaultBlockState());
        changed += setRelative(level, hub, x - 1, floorY + 1, z - 1, Blocks.CHISELED_BOOKSHELF.defaultBlockState());
        changed += setRelative(level, hub, x - 1, floorY + 2, z, Blocks.LANTERN.defaultBlockState());
        return changed;
    }

    private static int cartographerStation(ServerLevel level, HubInstance hub, int floorY, int x, int z) {
        int changed = 0;
        changed += setRelative(level, hub, x + 1, floorY + 1, z - 1, Blocks.OAK_PLANKS.defaultBlockState());
        changed += setRelative(level, hub, x, floorY + 1, z - 1, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        changed += setRelative(level, hub, x + 1, floorY + 2, z - 1, Blocks.TORCH.defaultBlockState());
        return changed;
    }

    private static int taskmasterStation(ServerLevel level, HubInstance hub, int floorY, int x, int z) {
        int changed = 0;
        changed += setRelative(level, hub, x - 1, floorY + 1, z - 1, Blocks.STRIPPED_OAK_LOG.defaultBlockState());
        changed += setRelative(level, hub, x + 1, floorY + 1, z - 1, Blocks.STRIPPED_OAK_LOG.defaultBlockState());
        changed += setRelative(level, hub, x, floorY + 1, z - 1, Blocks.OAK_PLANKS.defaultBlockState());
        changed += setRelative(level, hub, x, floorY + 2, z - 1, Blocks.OAK_PLANKS.defaultBlockState());
        return changed;
    }

    /**
     * relX and relZ are offsets from the hub centre, but y is an absolute height.
     */
    private static int setRelative(ServerLevel level, HubInstance hub, int relX, int y, int relZ, BlockState state) {
        BlockPos pos = new BlockPos(hub.center().getX() + relX, y, hub.center().getZ() + relZ);
        return isEditable(level, hub, pos) ? setBlock(level, pos, state) : 0;
    }

    /**
     * Connectors run north, east, south and west in a straight line, starting on the first tile
     * past the plaza edge.
     */
    private static int connectRoads(ServerLevel level, HubInstance hub, int floorY, int radius) {
        if (!BrabeMexConfig.PLAZA_CONNECT_ROADS.get()) {
            return 0;
        }
        int changed = 0;
        int[][] directions = {
                {0, -1},
                {1, 0},
                {0, 1},
                {-1, 0}
        };
        for (int[] direction : directions) {
            int length = connectorLength(level, hub, floorY, radius, direction[0], direction[1]);
            for (int step = radius + 1; step <= radius + length; step++) {
                int x = direction[0] * step;
                int z = direction[1] * step;
                BlockPos floor = new BlockPos(hub.center().getX() + x, floorY, hub.center().getZ() + z);
                if (!isEditable(level, hub, floor)) {
                    continue;
                }
                // Distances 1 and 2 get cobblestone, then 3 gravel, 4 and 5 dirt path, and 6
                // gravel again.
                changed += setBlock(level, floor, connectorState(step - radius));
                for (int y = 1; y <= 2; y++) {
                    BlockPos clear = floor.above(y);
                    if (isEditable(level, hub, clear) && !level.getBlockState(clear).is(Blocks.AIR)) {
                        changed += setBlock(level, clear, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        return changed;
    }

    /**
     * This scans outward along one axis for a road-like block at floor height or just below. The
     * first hit returns its distance from the edge, at least 2. With radius 5, a hit at step 9
     * gives 4, and a hit at step 6 gives 2. Leaving the hub, an unloaded chunk or no hit gives
     * min(6, max).
     */
    private static int connectorLength(ServerLevel level, HubInstance hub, int floorY, int radius, int dx, int dz) {
        int max = Math.min(BrabeMexConfig.PLAZA_MAX_ROAD_CONNECTOR_LENGTH.get(), BrabeMexConfig.PLAZA_ROAD_SEARCH_RADIUS.get());
        for (int step = radius + 1; step <= radius + max; step++) {
            BlockPos pos = new BlockPos(hub.center().getX() + dx * step, floorY, hub.center().getZ() + dz * step);
            if (!hub.contains(level.dimension(), pos) || !level.isLoaded(pos)) {
                break;
            }
            if (isRoadLike(level.getBlockState(pos)) || isRoadLike(level.getBlockState(pos.below()))) {
                return Math.max(2, step - radius);
            }
        }
        return Math.min(6, max);
    }

    private static BlockState connectorState(int distanceFromPlaza) {
        if (distanceFromPlaza <= 2) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        // Beyond distance 2, every third tile is gravel and the rest are dirt path, so the
        // connector looks worn.
        return distanceFromPlaza % 3 == 0 ? Blocks.GRAVEL.defaultBlockState() : Blocks.DIRT_PATH.defaultBlockState();
    }

    /**
     * Checks run in priority order: centre 3x3, then service pads, then axes and diagonals, then
     * the outer edge, then a fill pattern. For example, (3,1) has |x+z| = 4 and gets cobblestone,
     * while (2,3) gives 5 and gets andesite.
     */
    private static BlockState floorState(int x, int z, int radius) {
        if (Math.abs(x) <= 1 && Math.abs(z) <= 1) {
            return Blocks.POLISHED_ANDESITE.defaultBlockState();
        }
        if (isServicePad(x, z)) {
            return Blocks.SMOOTH_STONE.defaultBlockState();
        }
        if (x == 0 || z == 0 || Math.abs(x) == Math.abs(z)) {
            return Blocks.STONE_BRICKS.defaultBlockState();
        }
        if (isOuterEdge(x, z, radius)) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        return Math.abs(x + z) % 4 == 0 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.POLISHED_ANDESITE.defaultBlockState();
    }

    private static BlockState foundationState(int x, int z) {
        return Math.abs(x) > 1 && Math.abs(z) > 1 ? Blocks.STONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState();
    }

    /**
     * The pads are fixed 3x3 squares at offsets 5 and (±4, -4) and do not depend on the radius.
     * They line up with the stations only when placeNpcStations gets cardinal 5 and diagonal 4.
     */
    private static boolean isServicePad(int x, int z) {
        return near(x, z, 0, -5)
                || near(x, z, 5, 0)
                || near(x, z, 0, 5)
                || near(x, z, -5, 0)
                || near(x, z, 4, -4)
                || near(x, z, -4, -4);
    }

    private static boolean near(int x, int z, int anchorX, int anchorZ) {
        return Math.abs(x - anchorX) <= 1 && Math.abs(z - anchorZ) <= 1;
    }

    /**
     * Only the corner zone, where both |x| and |z| exceed radius - 2, is trimmed. Radius 8 allows
     * sums up to 12, so all of 7..8 by 7..8 is dropped. Radius 4 allows sums up to 6, so only (±3,
     * ±3) stays.
     */
    private static boolean inPlazaFootprint(int x, int z, int radius) {
        if (!BrabeMexConfig.PLAZA_IRREGULAR_EDGES.get()) {
            return true;
        }
        int ax = Math.abs(x);
        int az = Math.abs(z);
        if (ax > radius - 2 && az > radius - 2) {
            return ax + az <= radius + Math.max(2, radius / 2);
        }
        return true;
    }

    /**
     * The irregular edge adds a diagonal band. With radius 8, any tile with |x| + |z| >= 12 gets
     * cobblestone, such as (5,7). Diagonal tiles like (6,6) get stone bricks first in floorState.
     */
    private static boolean isOuterEdge(int x, int z, int radius) {
        int ax = Math.abs(x);
        int az = Math.abs(z);
        return ax == radius || az == radius || (BrabeMexConfig.PLAZA_IRREGULAR_EDGES.get() && ax + az >= radius + Math.max(1, radius / 2));
    }

    /**
     * Cobblestone and stone bricks count as road, and the plaza itself places both.
     */
    private static boolean isRoadLike(BlockState state) {
        return state.is(Blocks.DIRT_PATH)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.STONE_BRICKS);
    }

    /**
     * A position is editable only when it is inside the hub in this level's dimension and its
     * chunk is loaded.
     */
    private static boolean isEditable(ServerLevel level, HubInstance hub, BlockPos pos) {
        return hub.contains(level.dimension(), pos) && level.isLoaded(pos);
    }

    /**
     * The full state is compared, properties included, so rebuilding an unchanged plaza reports 0
     * for every untouched block.
     */
    private static int setBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.getBlockState(pos).equals(state)) {
            return 0;
        }
        level.setBlock(pos, state, SET_BLOCK_FLAGS);
        return 1;
    }

    private static boolean isVanillaLootContainer(BlockState state) {
        return state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST) || state.is(Blocks.BARREL);
    }

    /**
     * The mode is matched case-insensitively, and any other value, including unknown ones, falls
     * back to air.
     */
    private static BlockState lootReplacementState() {
        String mode = BrabeMexConfig.LOOT_CONTAINER_NEUTRALIZATION_MODE.get();
        if ("REPLACE_WITH_DECORATIVE_BLOCK".equalsIgnoreCase(mode)) {
            return Blocks.STONE_BRICKS.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    private static boolean isBed(BlockState state) {
        return state.is(BlockTags.BEDS);
    }

    /**
     * Barrel appears here and among the loot containers. Every cauldron variant is matched through
     * the tag.
     */
    private static boolean isJobSite(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.COMPOSTER
                || block == Blocks.BARREL
                || block == Blocks.SMOKER
                || block == Blocks.BLAST_FURNACE
                || block == Blocks.CARTOGRAPHY_TABLE
                || block == Blocks.BREWING_STAND
                || block == Blocks.FLETCHING_TABLE
                || block == Blocks.GRINDSTONE
                || block == Blocks.LECTERN
                || block == Blocks.LOOM
                || block == Blocks.STONECUTTER
                || block == Blocks.SMITHING_TABLE
                || state.is(BlockTags.CAULDRONS);
    }

    /**
     * built is false when the plaza is disabled by config or the radius guard trips. The counts
     * are the totals gathered during one build call.
     */
    public record BuildResult(
            boolean built,
            int blocksChanged,
            int skippedUnloaded,
            int bedsCleaned,
            int jobSitesCleaned,
            String message) {
    }

    /**
     * skippedUnloaded also counts positions in the bounds box that the hub does not contain.
     */
    public record LootCleanupResult(
            int containersNeutralized,
            int skippedUnloaded,
            String message) {
    }
}
