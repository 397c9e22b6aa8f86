package com.brabemex.hub;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcRole;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class GroundedHubIntegrator {

    private record HubMaterialPalette(BlockState coreFloor, BlockState planks, BlockState edge,
            BlockState post, BlockState fence, BlockState log, BlockState slab, BlockState path,
            BlockState roughPath, BlockState accentFloor, BlockState trim) {}

    private static BlockState boundaryWallBlock(HubMaterialPalette palette) {
        return palette.edge();
    }

    private static int placeSpiderLip(ServerLevel level, HubInstance hub, BlockPos pos, HubMaterialPalette palette, BlockPos outward) {
        // The lip sits three blocks above pos, shifted by outward's X and Z. Outward's Y is
        // ignored.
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
        // Along X is checked first, so a diagonal step is treated as a step along X and gets the
        // Z-axis sides.
        if (dx != 0) {
            return new int[][]{{0, 1}, {0, -1}};
        }
        return new int[][]{{1, 0}, {-1, 0}};
    }

    private static boolean tooCloseToPathEndpoint(BlockPos pos, BlockPos from, BlockPos to, int radius) {
        int r2 = radius * radius;
        // The check is inclusive. With radius 2, an offset of (2, 0) is too close, while (2, 1),
        // whose square is 5, is not.
        return horizontalDistanceSqr(pos, from) <= r2 || horizontalDistanceSqr(pos, to) <= r2;
    }
    private static int connectStationClusters(ServerLevel level, HubInstance hub, BlockPos marker,
            Map<StationCluster, List<BlockPos>> stations, HubMaterialPalette palette) {
        int changed = 0;
        for (List<BlockPos> clusterStations : stations.values()) {
            if (clusterStations.isEmpty()) continue;
            // The station nearest the marker becomes the hub link for its cluster, and the other
            // stations in the cluster branch off it.
            BlockPos representative = clusterStations.stream()
                    .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, marker)))
                    .orElse(clusterStations.get(0));
            // The marker is joined to the representative only when distanceToNearestPath reports
            // more than 1. Other stations join only under the same condition, with a smaller
            // search radius.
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
        // Spacing is at least twice the reservation radius. A merchant with radius 3 needs 6
        // blocks even if the config value is lower.
        int minStationSpacing = Math.max(BrabeMexConfig.HUB_STATION_MIN_DISTANCE_BETWEEN_STATIONS.get(), districtReservationRadius(role) * 2);
        // All 11 rings are scanned, not just up to the first hit, so every reachable column
        // competes in the ranking.
        for (int radius = 0; radius <= 10; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    BlockPos column = desired.offset(dx, 0, dz);
                    findSafeInColumn(level, column, hub).ifPresent(pos -> {
                        // Only the distance and height limits reject a spot outright. Spots that
                        // fail the other checks stay as lower-ranked candidates with goodFallback
                        // false.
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
                        // The stored openScore is a composite: open area + 2 × open sides + 2 ×
                        // footprint.
                        candidates.add(new StationPlacement(pos, pathDistance <= 2, pathDistance, openScore + openSides * 2 + footprintScore * 2, goodSafety));
                    });
                }
            }
        }
        // Spots passing every check sort first, then by path distance (only if paths are
        // preferred), then by higher composite score, then by closeness to the desired spot.
        Comparator<StationPlacement> comparator = Comparator
                .comparingInt((StationPlacement c) -> c.goodFallback() ? 0 : 1)
                .thenComparingInt(c -> BrabeMexConfig.HUB_STATION_PREFER_PATHS.get() ? c.pathDistance() : 0)
                .thenComparingInt(c -> -c.openScore())
                .thenComparingInt(c -> horizontalDistanceSqr(c.anchor(), desired));
        return candidates.stream().min(comparator);
    }
    private static int districtReservationRadius(HubNpcRole role) {
        // Larger service pads widen every role. A pad size of 8 gives base 4, so all roles get
        // radius 4.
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
                // This trims the square to a diamond of Manhattan radius r + 1. With r = 3, the
                // 7x7 square loses its 12 corner cells, leaving 37.
                if (Math.abs(dx) + Math.abs(dz) > radius + 1) continue;
                Optional<BlockPos> spot = findSafeInColumn(level, center.offset(dx, 0, dz), hub);
                // A cell counts only when it is standable within one block of the center height,
                // has three clear blocks from the stand up, and is not over crops.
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
            // The search stops at the first ring that has any standable column. Candidates within
            // the height limit are preferred. If none qualify, the one closest to the median is
            // used even though it is too high.
            if (!candidates.isEmpty()) {
                int median = localMedianGroundY(level, desired);
                // When rooftops are allowed, MAX_VALUE makes the height filter pass everything.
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
        // The scan starts one block above the WORLD_SURFACE height and goes down at most 24
        // blocks. It never drops below minY + 1, so the floor below stays inside the world. The
        // first safe stand found is the highest one.
        int from = level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ()) + 1;
        int min = Math.max(level.getMinY() + 1, from - 24);
        for (int y = from; y >= min; y--) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            // A null hub skips the containment check, which lets the median sampler look outside
            // hub bounds.
            if (hub == null || hub.contains(level.dimension(), pos)) {
                if (isSafeGround(level, pos)) return Optional.of(pos);
            }
        }
        return Optional.empty();
    }

    private static boolean isSafeGround(ServerLevel level, BlockPos stand) {
        if (!level.isLoaded(stand) || !hasHeadroom(level, stand)) return false;
        BlockState floor = level.getBlockState(stand.below());
        // The floor must be a full collision block, which rules out slabs, fences and similar
        // shapes as standing surfaces.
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
        // Stairs and slabs count as roof by tag, and only the listed plank types count by block.
        return floor.is(BlockTags.STAIRS) || floor.is(BlockTags.SLABS)
                || block == Blocks.OAK_PLANKS || block == Blocks.SPRUCE_PLANKS || block == Blocks.BIRCH_PLANKS
                || block == Blocks.ACACIA_PLANKS || block == Blocks.DARK_OAK_PLANKS || block == Blocks.JUNGLE_PLANKS
                || block == Blocks.MANGROVE_PLANKS || block == Blocks.CHERRY_PLANKS;
    }

    private static int localMedianGroundY(ServerLevel level, BlockPos center) {
        List<Integer> heights = new ArrayList<>();
        // This samples a 5x5 grid at spacing 2, up to 25 columns. For an even count the upper
        // middle is taken: heights [64, 65, 70, 71] give 70.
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
        // Ring is clamped to 3..8 and diagonal to 3..6. For a hub radius of 20, ring = 6 and
        // diagonal = 5.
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

    /**
     * Y is ignored, so blocks stacked in one column are at distance 0.
     */
    private static int horizontalDistanceSqr(BlockPos a, BlockPos b) {
        int dx = a.getX() - b.getX();
        int dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    private enum StationCluster { MARKET, KNOWLEDGE, CRAFTING, CARE, STABLE }

    private record StationIntent(HubNpcRole role, BlockPos desired, StationCluster cluster) {}

    /**
     * goodFallback is true only for spots that passed every safety check in findStationPosition.
     * nearPath means a path distance of 2 or less.
     */
    private record StationPlacement(BlockPos anchor, boolean nearPath, int pathDistance, int openScore, boolean goodFallback) {}

    private record DirectionalFrame(int forwardX, int forwardZ, int rightX, int rightZ) {
        BlockPos offset(BlockPos center, int forward, int right) {
            return center.offset(
                    forwardX * forward + rightX * right,
                    0,
                    forwardZ * forward + rightZ * right
            );
        }
    }

    private static List<StationIntent> stationIntents(ServerLevel level, HubInstance hub, BlockPos marker, int variant) {
        DirectionalFrame frame = compositionFrame(level, hub, marker, variant);
        // Both distances are clamped. For a hub radius of 24, close = 8 and far = 10. For a radius
        // of 9, close = 4 and far = 5.
        int close = Math.max(4, Math.min(8, hub.radius() / 3));
        int far = Math.max(5, Math.min(10, hub.radius() / 2));

        List<StationIntent> intents = new ArrayList<>();
        // Offsets are (forward, right) in the composition frame. Market roles sit behind the
        // marker, the healer sits ahead, and knowledge roles sit far to the left.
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
        // The marker check keeps frameToward from building the all-zero frame when the nearest
        // path position is the marker's own column.
        if (nearestPath.isPresent() && !nearestPath.get().equals(marker)) {
            return frameToward(marker, nearestPath.get());
        }

        // With no nearby path, the variant picks a fixed facing: 1 faces +X, 2 faces +Z, and
        // anything else faces -Z.
        return switch (variant) {
            case 1 -> new DirectionalFrame(1, 0, 0, 1);
            case 2 -> new DirectionalFrame(0, 1, -1, 0);
            default -> new DirectionalFrame(0, -1, 1, 0);
        };
    }

    private static Optional<BlockPos> nearestPathPosition(ServerLevel level, HubInstance hub, BlockPos marker, int radius) {
        List<BlockPos> candidates = new ArrayList<>();
        // Rings start at 1, so the marker's own column is never a candidate. Each position checked
        // is the block above a path-like block, within two blocks up or down. The search stops at
        // the first ring with any hit.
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
        // The dominant axis decides the facing, and ties go to X. Right is forward turned
        // clockwise seen from above, so facing +X has right +Z. A target equal to the marker gives
        // an all-zero frame that maps every offset onto the center.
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
        // An unbound biome key gives an empty string, which matches nothing and falls through to
        // the default palette.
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

        // Checks run in order and the first match wins. "snowy_taiga" gets this palette before the
        // snow check is reached, and "old_growth_birch_forest" lands here too.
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
        // floorMod keeps the variant in 0..2 even when the hash sum is negative. A null role adds
        // no salt, and the result depends only on the hub id, the center and the role.
        return Math.floorMod(hub.hubId().hashCode() + hub.center().getX() * 13 + hub.center().getZ() * 17 + roleSalt, 3);
    }
}
