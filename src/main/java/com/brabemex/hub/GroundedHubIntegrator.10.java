package com.brabemex.hub;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcRole;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GroundedHubIntegrator {

    /**
     * HEALER uses smooth stone whatever the palette. A role with no case here throws, so every
     * role in roleOrder needs a case.
     */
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

    /**
     * Four roles get a slot 7 blocks from the plaza on one side; the other three sit diagonally.
     * Example: with mainAxis NORTH, left is WEST, so MERCHANT starts 7 blocks west. A role with no
     * case gets an empty list.
     */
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
        // The last fallback is measured from the plaza, not from the preferred spot. It is 12
        // along primary for side slots, or 8 along primary plus 8 along secondary for corners.
        slots.add(new ServiceSlot(plaza.relative(primary, corner ? 8 : 12).relative(secondary, corner ? 8 : 0), corner));
    }

    /**
     * Turns clockwise seen from above. UP and DOWN have no horizontal right and fall back to EAST.
     */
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

    /**
     * Ties with equal |dx| and |dz| go to the x axis. Identical columns return EAST.
     */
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

    /**
     * The axis points from the stable toward its nearest vanilla road cell; with no road cells it
     * is NORTH.
     */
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

    /**
     * With an empty floor the target itself is returned, so callers always get a position.
     */
    private static BlockPos nearestOnPlaza(List<BlockPos> plazaFloor, BlockPos target) {
        return plazaFloor.stream().min(Comparator.comparingInt((pos) -> {
            return horizontalDistanceSqr(pos, target);
        })).orElse(target);
    }

    /**
     * Higher is better. Example: centre horizontalDistanceSqr 100 from the stable gives 1000 - 200
     * = 800; nearest road at 25 adds 135; a 49-cell floor adds 147; total 1082. With no road cells
     * the road term is 160 - 64 = 96.
     */
    private static int plazaScore(VillageSemanticMap map, BlockPos stableCenter, PlazaChoice choice) {
        int score = 1000 - horizontalDistanceSqr(stableCenter, choice.center()) * 2;
        int nearestRoad = map.vanillaRoad().stream().mapToInt((pos) -> {
            return horizontalDistanceSqr(pos, choice.center());
        }).min().orElse(64);
        score += Math.max(0, 160 - nearestRoad);
        score += choice.floor().size() * 3;

        // Each floor cell lying on a building or farm footprint costs 500, which outweighs most of
        // the other terms, so such a plaza ranks below almost any clear one.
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
        // Hub containment is checked first and isLoaded before any getBlockState, so no position
        // outside the hub or in an unloaded chunk is read. The rule is a full-collision, non-air
        // block below, with air at feet and head height.
        return !hub.contains(level.dimension(), standing) ? false : level.isLoaded(standing) && !level.getBlockState(standing.below()).isAir() && level.getBlockState(standing.below()).isCollisionShapeFullBlock(level, standing.below()) && level.getBlockState(standing).isAir() && level.getBlockState(standing.above()).isAir();
    }

    /**
     * Adds (2r+1)^2 cells at the centre's y. A radius of 0 adds only the centre, and a negative
     * one adds nothing.
     */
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

    /**
     * Barrel, blast furnace, smoker and brewing stand are also in isPoiState, so a cell can match
     * both tests.
     */
    private static boolean isForbiddenGeneratedContainerState(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.CHEST || block == Blocks.TRAPPED_CHEST || block == Blocks.BARREL || block == Blocks.HOPPER || block == Blocks.DISPENSER || block == Blocks.DROPPER || block == Blocks.FURNACE || block == Blocks.BLAST_FURNACE || block == Blocks.SMOKER || block == Blocks.BREWING_STAND;
    }

    /**
     * The floor block is written whenever the position is editable, even over a solid block. Feet
     * and head cells are only cleared when they are air or replaceable, so solid blocks there
     * stay. Returns the number of positions changed.
     */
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

    /**
     * Positions that isAnchorHeadspace reports for the anchor are never filled, even if they are
     * replaceable.
     */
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

    /**
     * The generated kind comes from the placed state, not from a planned change, so the same block
     * type is always recorded with the same kind.
     */
    private static int setBlock(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, boolean mayOverwrite) {
        GeneratedKind kind = generatedKindFor(state);
        return HubGeneratedBlocks.placeGenerated(level, hub, pos, state, kind, mayOverwrite);
    }

    /**
     * Only these two policies allow overwriting; every other policy places only where nothing
     * would be overwritten.
     */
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
            default -> throw new MatchException((String) null, (Throwable) null);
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

    /**
     * Scans the plaza square through the full hub height from top to bottom. It removes legacy
     * plaza blocks that sit more than the configured maximum above the column's median ground.
     * Example: median 64 and a limit of 3 clear y 68 and up.
     */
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
                    // Any block type in isLegacyPlazaBlock above the threshold is cleared,
                    // including plain stone and cobblestone.
                    if (isEditable(level, hub, pos) && y - median > (Integer) BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get() && isLegacyPlazaBlock(level.getBlockState(pos))) {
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

    public record PlazaReport(BlockPos groundedCenter, BlockPos centralMarker, List<AnchorReport> anchors,
                              int unsupportedDecorations, boolean legacyRaisedPlazaEnabled,
                              boolean groundedIntegrationEnabled, boolean npcLookAtEnabled) {
        /**
         * An anchor counts once if any check fails: not grounded, no headroom, too high above
         * local ground, or a poor placement.
         */
        public long invalidAnchorCount() {
            return this.anchors.stream().filter((anchor) -> {
                return !anchor.grounded() || !anchor.headroom() || anchor.heightAboveLocalGround() > (Integer) BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get() || anchor.poorPlacement();
            }).count();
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

    private record DirectionalFrame(int forwardX, int forwardZ, int rightX, int rightZ) {
        /**
         * Example: forward (0,-1) and right (1,0) turn offset(origin, 2, 3) into x + 3 and z - 2.
         */
        BlockPos offset(BlockPos origin, int forward, int side) {
            return origin.offset(this.forwardX * forward + this.rightX * side, 0, this.forwardZ * forward + this.rightZ * side);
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
        /**
         * One shared plan with no segments or gates, for use when nothing is planned.
         */
        private static final BoundaryPlan EMPTY = new BoundaryPlan(List.of(), List.of());
    }

    private enum BoundarySide {
        NORTH,
        SOUTH,
        WEST,
        EAST;

        /**
         * NORTH matches a segment running along x whose outward side faces negative z; the others
         * follow the same pattern.
         */
        boolean matches(BoundarySegment segment) {
            boolean matches;
            switch (this) {
                case NORTH -> matches = segment.variesX() && segment.outwardZ() < 0;
                case SOUTH -> matches = segment.variesX() && segment.outwardZ() > 0;
                case WEST -> matches = !segment.variesX() && segment.outwardX() < 0;
                case EAST -> matches = !segment.variesX() && segment.outwardX() > 0;
                default -> throw new MatchException((String) null, (Throwable) null);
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
                    throw new MatchException((String) null, (Throwable) null);
            }

            return matches;
        }

        /**
         * North and west sort by ascending fixed coordinate, south and east by descending. Either
         * way the segment furthest toward that side comes first, and the longer one wins a tie.
         */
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
                    throw new MatchException((String) null, (Throwable) null);
            }

            return comparator;
        }
    }

    private record GatePlan(BoundarySide side, BoundarySegment segment, int center, int width) {
        /**
         * Start and end are both inclusive, so an even width spans one extra cell. Example: centre
         * 10, width 4 covers 8 to 12.
         */
        int start() {
            return this.center - this.width / 2;
        }

        int end() {
            return this.center + this.width / 2;
        }

        boolean contains(int coordinate) {
            return coordinate >= this.start() && coordinate <= this.end();
        }
    }

    private record BoundarySegment(boolean variesX, int fixed, int start, int end, int outwardX, int outwardZ) {
        /**
         * Start and end are ignored; segments on one line facing the same way share a lane even
         * when they do not overlap.
         */
        boolean sameLane(BoundarySegment other) {
            return this.variesX == other.variesX && this.fixed == other.fixed && this.outwardX == other.outwardX && this.outwardZ == other.outwardZ;
        }

        /**
         * Both ends are inclusive, so start 3 and end 3 has length 1.
         */
        int length() {
            return this.end - this.start + 1;
        }

        /**
         * Rounds toward start. Example: start 2 and end 5 give 3.
         */
        int midpoint() {
            return this.start + (this.end - this.start) / 2;
        }

        /**
         * Keeps the whole gate inside the segment. Example: segment 0 to 20 with width 5 clamps
         * the centre to 2 to 18. A segment no longer than the gate just uses its midpoint.
         */
        int clampGateCenter(int desiredCenter, int width) {
            int half = width / 2;
            if (this.length() <= width) {
                return this.midpoint();
            } else {
                int min = this.start + half;
                int max = this.end - half;
                return Math.max(min, Math.min(max, desiredCenter));
            }
        }

        boolean containsCoordinate(int coordinate) {
            return coordinate >= this.start && coordinate <= this.end;
        }

        /**
         * For a segment along x the moving coordinate is x and fixed is z; otherwise fixed is x
         * and the moving one is z.
         */
        BlockPos position(int y, int coordinate) {
            return this.variesX ? new BlockPos(coordinate, y, this.fixed) : new BlockPos(this.fixed, y, coordinate);
        }
    }

    private record HubMaterialPalette(BlockState coreFloor, BlockState planks, BlockState edge, BlockState post,
                                      BlockState fence, BlockState log, BlockState slab, BlockState path,
                                      BlockState roughPath, BlockState accentFloor, BlockState trim) {
    }
}
