/*
 * Finds the nearest village around a position and reports a raw center, a suggested hub center, a
 * suggested hub radius and counts of what it found. detectNearest gathers the village POIs and the
 * living non-hub villagers once, tallies them, and then tries three strategies in order: a
 * meeting-point bell, the centroid of at least three POIs, and the nearest of at least two
 * villagers. The first non-null result wins, and null is returned when none applies. Every hit
 * goes through result, which may move the center to a weighted, grounded point and widens the
 * radius to cover every POI, villager and surface footprint column, within a config-driven cap.
 * Calling it during a rebuild of a hub that already has a layout plan throws.
 */
package com.brabemex.hub;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class VillageDetector {
    /**
     * Half-height of the villager search box. Horizontally the box extends scanRadius on each
     * side.
     */
    private static final int VERTICAL_SCAN_RADIUS = 48;
    private static final int POI_CLUSTER_MIN_COUNT = 3;
    private static final int VILLAGER_CLUSTER_MIN_COUNT = 2;
    /**
     * Added to every measured distance so the radius reaches past the outermost village feature
     * instead of stopping on it.
     */
    private static final int VILLAGE_RADIUS_PADDING = 12;
    /**
     * Floor for the suggested radius. It is also the lowest value the config cap can pull the
     * radius down to.
     */
    private static final int MIN_CONVERTED_RADIUS = 48;

    private VillageDetector() {
    }

    public static VillageDetectionResult detectNearest(ServerLevel level, BlockPos origin, int scanRadius, int suggestedHubRadius) {
        // The guard only trips when both conditions hold: a rebuild is in progress and the origin
        // lies horizontally inside a hub that already has a layout plan.
        if (HubLayoutOperations.currentOperation() == HubLayoutOperations.Operation.REBUILD
                && HubManager.data(level).findContainingHorizontal(level.dimension(), origin).filter(HubInstance::hasLayoutPlan).isPresent()) {
            throw new IllegalStateException("VillageDetector must not run during rebuild of an existing planned hub");
        }
        // Both lists are gathered once and shared by every strategy, so all results carry the same
        // stats whichever strategy matches.
        List<BlockPos> villagePois = villagePois(level, origin, scanRadius);
        List<Villager> villagers = villagers(level, origin, scanRadius);
        VillageStats stats = stats(level, villagePois, villagers);
        VillageDetectionResult bell = detectNearestBell(level, origin, scanRadius, suggestedHubRadius, villagePois, villagers, stats);
        if (bell != null) {
            return bell;
        }
        VillageDetectionResult poiCluster = detectPoiCluster(level, origin, scanRadius, suggestedHubRadius, villagePois, villagers, stats);
        if (poiCluster != null) {
            return poiCluster;
        }
        return detectVillagerCluster(level, origin, scanRadius, suggestedHubRadius, villagePois, villagers, stats);
    }

    /**
     * Takes the closest MEETING POI whose block is loaded and is still a bell. The count is forced
     * to at least 1, so a bell hit never reports zero even if stats counted none.
     */
    private static VillageDetectionResult detectNearestBell(ServerLevel level, BlockPos origin, int scanRadius, int suggestedHubRadius, List<BlockPos> villagePois, List<Villager> villagers, VillageStats stats) {
        return level.getPoiManager()
                .findClosest(
                        holder -> holder.is(PoiTypes.MEETING),
                        pos -> level.isLoaded(pos) && level.getBlockState(pos).is(Blocks.BELL),
                        origin,
                        scanRadius,
                        PoiManager.Occupancy.ANY
                )
                .map(pos -> result(
                        level,
                        pos.immutable(),
                        origin,
                        suggestedHubRadius,
                        scanRadius,
                        VillageDetectionResult.DetectionType.BELL,
                        Math.max(1, stats.bellCount()),
                        villagePois,
                        villagers,
                        stats
                ))
                .orElse(null);
    }

    /**
     * Needs at least three village POIs. The center is their plain unweighted average.
     */
    private static VillageDetectionResult detectPoiCluster(ServerLevel level, BlockPos origin, int scanRadius, int suggestedHubRadius, List<BlockPos> villagePois, List<Villager> villagers, VillageStats stats) {
        if (villagePois.size() < POI_CLUSTER_MIN_COUNT) {
            return null;
        }
        BlockPos center = average(villagePois);
        return result(level, center, origin, suggestedHubRadius, scanRadius, VillageDetectionResult.DetectionType.POI_CLUSTER, villagePois.size(), villagePois, villagers, stats);
    }

    /**
     * Needs at least two villagers. The raw center is the nearest villager's position by squared
     * distance, not the group average; the average is used only if no nearest one is found.
     */
    private static VillageDetectionResult detectVillagerCluster(ServerLevel level, BlockPos origin, int scanRadius, int suggestedHubRadius, List<BlockPos> villagePois, List<Villager> villagers, VillageStats stats) {
        if (villagers.size() < VILLAGER_CLUSTER_MIN_COUNT) {
            return null;
        }
        Villager nearest = villagers.stream()
                .min(Comparator.comparingDouble(villager -> villager.blockPosition().distSqr(origin)))
                .orElse(null);
        BlockPos center = average(villagers.stream().map(villager -> villager.blockPosition().immutable()).toList());
        BlockPos raw = nearest == null ? center : nearest.blockPosition().immutable();
        return result(level, raw, origin, suggestedHubRadius, scanRadius, VillageDetectionResult.DetectionType.VILLAGER_CLUSTER, villagers.size(), villagePois, villagers, stats);
    }

    /**
     * Collects every loaded POI in the village tag within scanRadius, occupied or not, as
     * immutable positions.
     */
    private static List<BlockPos> villagePois(ServerLevel level, BlockPos origin, int scanRadius) {
        return level.getPoiManager()
                .findAll(holder -> holder.is(PoiTypeTags.VILLAGE), pos -> level.isLoaded(pos), origin, scanRadius, PoiManager.Occupancy.ANY)
                .map(BlockPos::immutable)
                .toList();
    }

    /**
     * The box spans scanRadius horizontally and 48 blocks up and down around the origin. Hub NPCs
     * and dead villagers are excluded, so hub staff never make a place look like a village.
     */
    private static List<Villager> villagers(ServerLevel level, BlockPos origin, int scanRadius) {
        AABB search = new AABB(origin).inflate(scanRadius, VERTICAL_SCAN_RADIUS, scanRadius);
        return level.getEntitiesOfClass(
                Villager.class,
                search,
                villager -> !HubNpcManager.isHubNpc(villager) && villager.isAlive()
        );
    }

    /**
     * Keeps both centers. The radius is measured around the suggested center, while the reported
     * distance is the squared distance from the raw center to the origin.
     */
    private static VillageDetectionResult result(ServerLevel level, BlockPos rawCenter, BlockPos origin, int suggestedHubRadius, int scanRadius, VillageDetectionResult.DetectionType type, int count, List<BlockPos> villagePois, List<Villager> villagers, VillageStats stats) {
        BlockPos suggested = BrabeMexConfig.USE_IMPROVED_VILLAGE_CENTER.get() ? suggestedCenter(level, rawCenter, villagePois, villagers) : rawCenter;
        int effectiveRadius = suggestedRadius(level, suggested, suggestedHubRadius, scanRadius, villagePois, villagers);
        return new VillageDetectionResult(
                rawCenter,
                suggested,
                type,
                count,
                rawCenter.distSqr(origin),
                effectiveRadius,
                stats.poiCount(),
                stats.bellCount(),
                stats.bedCount(),
                stats.jobSiteCount(),
                stats.villagerCount()
        );
    }

    /**
     * Takes the largest of the configured radius (at least 48), each POI or villager distance plus
     * 12, and the footprint radius plus 12, then caps it. Example: configured 32 gives 48; a POI
     * 50 blocks out gives 62; a footprint of 40 gives 52; the radius becomes 62. If the config cap
     * for 62 were 40, the cap is raised to 48 and the result is 48.
     */
    private static int suggestedRadius(ServerLevel level, BlockPos center, int configuredRadius, int scanRadius, List<BlockPos> villagePois, List<Villager> villagers) {
        int radius = Math.max(configuredRadius, MIN_CONVERTED_RADIUS);
        for (BlockPos pos : villagePois) {
            radius = Math.max(radius, horizontalDistance(center, pos) + VILLAGE_RADIUS_PADDING);
        }
        for (Villager villager : villagers) {
            radius = Math.max(radius, horizontalDistance(center, villager.blockPosition()) + VILLAGE_RADIUS_PADDING);
        }
        radius = Math.max(radius, villageFootprintRadius(level, center, scanRadius) + VILLAGE_RADIUS_PADDING);
        return Math.min(radius, Math.max(MIN_CONVERTED_RADIUS, BrabeMexConfig.effectiveMaxSnapshotRadiusFor(radius)));
    }

    /**
     * Visits every column in a square of side 2*cappedScan+1 around the center, skipping unloaded
     * ones. It returns the Chebyshev distance of the farthest footprint column, or 0 when none is
     * found. The cost grows with the square of the capped radius.
     */
    private static int villageFootprintRadius(ServerLevel level, BlockPos center, int scanRadius) {
        int radius = 0;
        int cappedScan = Math.min(scanRadius, BrabeMexConfig.MAX_VILLAGE_SCAN_RADIUS.get());
        for (int x = -cappedScan; x <= cappedScan; x++) {
            for (int z = -cappedScan; z <= cappedScan; z++) {
                BlockPos column = center.offset(x, 0, z);
                if (!level.isLoaded(column)) {
                    continue;
                }
                // Checks the heightmap y and the three blocks below it. This catches crops on
                // farmland, and beds or job sites just under the surface.
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ());
                if (isVillageFootprintColumn(level, new BlockPos(column.getX(), surfaceY, column.getZ()))) {
                    radius = Math.max(radius, Math.max(Math.abs(x), Math.abs(z)));
                }
            }
        }
        return radius;
    }

    private static boolean isVillageFootprintColumn(ServerLevel level, BlockPos surface) {
        for (int y = 0; y <= 3; y++) {
            BlockState state = level.getBlockState(surface.below(y));
            if (isVillageFootprintState(state)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVillageFootprintState(BlockState state) {
        Block block = state.getBlock();
        return state.is(BlockTags.BEDS)
                || state.is(Blocks.BELL)
                || isJobSite(state)
                || state.is(Blocks.FARMLAND)
                || block == Blocks.WHEAT
                || block == Blocks.CARROTS
                || block == Blocks.POTATOES
                || block == Blocks.BEETROOTS
                || block == Blocks.MELON_STEM
                || block == Blocks.PUMPKIN_STEM
                || block == Blocks.ATTACHED_MELON_STEM
                || block == Blocks.ATTACHED_PUMPKIN_STEM;
    }

    /**
     * Chebyshev distance that ignores Y. For example, (0,0) to (3,-7) gives 7, matching the square
     * scan in villageFootprintRadius.
     */
    private static int horizontalDistance(BlockPos a, BlockPos b) {
        int dx = Math.abs(a.getX() - b.getX());
        int dz = Math.abs(a.getZ() - b.getZ());
        return Math.max(dx, dz);
    }

    /**
     * Tries the weighted POI centroid first if the config allows it and POIs exist. Otherwise it
     * uses the villager average, and finally the given fallback. Each choice is grounded through
     * surface.
     */
    private static BlockPos suggestedCenter(ServerLevel level, BlockPos fallback, List<BlockPos> villagePois, List<Villager> villagers) {
        if (BrabeMexConfig.PLAZA_PREFER_POI_CENTROID.get() && !villagePois.isEmpty()) {
            return surface(level, weightedPoiAverage(level, villagePois));
        }
        if (!villagers.isEmpty()) {
            return surface(level, average(villagers.stream().map(villager -> villager.blockPosition().immutable()).toList()));
        }
        return surface(level, fallback);
    }

    /**
     * Weighted mean of positions, with bells at 6, beds at 3, job sites at 2 and other POIs at 1.
     * Example: a bell at x=0 and a plain POI at x=14 give 14/7 = 2. Every weight is at least 1, so
     * the total is zero only for an empty list, which yields 0,0,0.
     */
    private static BlockPos weightedPoiAverage(ServerLevel level, List<BlockPos> positions) {
        long x = 0L;
        long y = 0L;
        long z = 0L;
        int weightTotal = 0;
        for (BlockPos pos : positions) {
            int weight = poiWeight(level.getBlockState(pos));
            x += (long) pos.getX() * weight;
            y += (long) pos.getY() * weight;
            z += (long) pos.getZ() * weight;
            weightTotal += weight;
        }
        int count = Math.max(1, weightTotal);
        return new BlockPos(Math.round((float) x / count), Math.round((float) y / count), Math.round((float) z / count));
    }

    /**
     * Uses the grounded position only when it is loaded. Otherwise it returns the input unchanged.
     */
    private static BlockPos surface(ServerLevel level, BlockPos pos) {
        BlockPos grounded = HubPlanBuilder.resolveGroundedCenter(level, pos);
        return level.isLoaded(grounded) ? grounded : pos;
    }

    /**
     * Checks run in priority order, so a block matching several groups gets the first weight that
     * applies.
     */
    private static int poiWeight(BlockState state) {
        if (state.is(Blocks.BELL)) {
            return 6;
        }
        if (state.is(BlockTags.BEDS)) {
            return 3;
        }
        if (isJobSite(state)) {
            return 2;
        }
        return 1;
    }

    /**
     * Each POI lands in at most one bucket, checked as bell, then bed, then job site. POIs
     * matching none still count toward poiCount.
     */
    private static VillageStats stats(ServerLevel level, List<BlockPos> villagePois, List<Villager> villagers) {
        int bells = 0;
        int beds = 0;
        int jobSites = 0;
        for (BlockPos pos : villagePois) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.BELL)) {
                bells++;
            } else if (state.is(BlockTags.BEDS)) {
                beds++;
            } else if (isJobSite(state)) {
                jobSites++;
            }
        }
        return new VillageStats(villagePois.size(), bells, beds, jobSites, villagers.size());
    }

    /**
     * Unweighted mean, rounded per axis. Example: x values 10 and 11 average to 10.5, which rounds
     * to 11. An empty list gives 0,0,0.
     */
    private static BlockPos average(List<BlockPos> positions) {
        long x = 0L;
        long y = 0L;
        long z = 0L;
        for (BlockPos pos : positions) {
            x += pos.getX();
            y += pos.getY();
            z += pos.getZ();
        }
        int count = Math.max(1, positions.size());
        return new BlockPos(Math.round((float) x / count), Math.round((float) y / count), Math.round((float) z / count));
    }

    /**
     * The fixed job-site set, including every block in the cauldrons tag. It is used for counting,
     * weighting and footprint detection.
     */
    private static boolean isJobSite(BlockState state) {
        return state.is(Blocks.COMPOSTER)
                || state.is(Blocks.BARREL)
                || state.is(Blocks.SMOKER)
                || state.is(Blocks.BLAST_FURNACE)
                || state.is(Blocks.CARTOGRAPHY_TABLE)
                || state.is(Blocks.BREWING_STAND)
                || state.is(Blocks.FLETCHING_TABLE)
                || state.is(Blocks.GRINDSTONE)
                || state.is(Blocks.LECTERN)
                || state.is(Blocks.LOOM)
                || state.is(Blocks.STONECUTTER)
                || state.is(Blocks.SMITHING_TABLE)
                || state.is(BlockTags.CAULDRONS);
    }

    /**
     * Counts taken once per detectNearest call and copied into the result.
     */
    private record VillageStats(int poiCount, int bellCount, int bedCount, int jobSiteCount, int villagerCount) {
    }
}
