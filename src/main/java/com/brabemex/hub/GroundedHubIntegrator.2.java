package com.brabemex.hub;
import com.brabemex.npc.HubNpcRole;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GroundedHubIntegrator {

    private record VillageSemanticMap(Set<BlockPos> vanillaRoad, Set<BlockPos> vanillaBuildingSolids,
                                      Set<BlockPos> buildingFootprints, Set<BlockPos> vanillaFarmFootprints,
                                      Set<BlockPos> vanillaPoiBlocks, Set<BlockPos> treesAndLargeObstacles,
                                      Set<BlockPos> forbiddenCells, Set<BlockPos> buildableGround,
                                      List<ClearanceBox> buildingBoxes, List<ClearanceBox> roadCorridors) {}

    private record HubMaterialPalette(BlockState coreFloor, BlockState planks, BlockState edge,
                                      BlockState post, BlockState fence, BlockState log,
                                      BlockState slab, BlockState path, BlockState roughPath,
                                      BlockState accentFloor, BlockState trim) {}

    private static int clampServiceStructureSize(int requested) {
        return requested >= 7 ? 7 : 5;
    }

    /**
     * Builds one service structure: the corner frame goes in first, then the role's own blocks,
     * and only the first plan at each position survives. At size 5 the frame corners sit at
     * forward 0 and 2, sides -2 and 2. So a role block placed at forward 2, side -2 or 2 is
     * dropped in favour of the post. This affects, for example, the merchant's hay and gold and
     * the blacksmith's iron bars and lava cauldron. At size 7 the corners move to forward 3 and
     * sides -3 and 3, and those blocks remain.
     */
    private static List<DecorationPlan> roleStructureDecorations(HubNpcRole role, BlockPos origin, Direction facing,
                                                                 HubMaterialPalette palette, int structureSize) {
        // Any request below 7 becomes 5 and anything from 7 up becomes 7, so every later size test
        // only tells 5 from 7.
        int size = clampServiceStructureSize(structureSize);
        if (size < 5) {
            return List.of();
        }
        ArrayList<DecorationPlan> decorations = new ArrayList<>();
        addRoleFrame(decorations, origin, facing, palette, role, size);
        // Roles without a case get only the corner frame.
        switch (role) {
            case MERCHANT -> addMerchantStructure(decorations, origin, facing, palette, size);
            case BLACKSMITH -> addBlacksmithStructure(decorations, origin, facing, palette, size);
            case HEALER -> addHealerStructure(decorations, origin, facing, palette, size);
            case SCHOLAR -> addScholarStructure(decorations, origin, facing, palette, size);
            case CARTOGRAPHER -> addCartographerStructure(decorations, origin, facing, palette, size);
            case TASKMASTER -> addTaskmasterStructure(decorations, origin, facing, palette, size);
            case STABLEMASTER -> addStablemasterStructure(decorations, origin, facing, palette, size);
            default -> {
            }
        }
        return uniqueDecorations(decorations);
    }

    /**
     * Four two-high posts at the corners of the footprint. Size 5 gives sideRadius 2 and back 2;
     * size 7 gives 3 and 3.
     */
    private static void addRoleFrame(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                     HubMaterialPalette palette, HubNpcRole role, int size) {
        int sideRadius = size / 2;
        int back = size >= 7 ? 3 : 2;
        int front = 0;
        // Healers get amethyst posts and stablemasters fence posts; every other role uses the
        // palette post.
        BlockState post = role == HubNpcRole.HEALER ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                : role == HubNpcRole.STABLEMASTER ? palette.fence() : palette.post();
        addPost(decorations, origin, facing, front, -sideRadius, post);
        addPost(decorations, origin, facing, front, sideRadius, post);
        addPost(decorations, origin, facing, back, -sideRadius, post);
        addPost(decorations, origin, facing, back, sideRadius, post);
    }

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

    private static void addScholarStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                            HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, palette.planks(), Blocks.LAPIS_BLOCK.defaultBlockState());
        // At size 5 this wall's end columns, sides -2 and 2, coincide with the frame posts, which
        // were added first and win. The shelves survive only at size 7.
        int back = size >= 7 ? 3 : 2;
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

    private static void addTaskmasterStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                               HubMaterialPalette palette, int size) {
        addCanopy(decorations, origin, facing, size, palette.log(), Blocks.RED_WOOL.defaultBlockState());
        // The board sits one row further out at size 7. Its posts at sides -2 and 2 then stay
        // clear of the size 7 frame corners at -3 and 3.
        int boardForward = size >= 7 ? 2 : 1;
        addPost(decorations, origin, facing, boardForward, -2, palette.log());
        addPost(decorations, origin, facing, boardForward, 2, palette.log());
        addRow(decorations, origin, facing, boardForward, -1, 1, palette.planks(), GeneratedKind.MARKER);
        addRow(decorations, origin, facing, boardForward, -1, 1, 1, Blocks.DARK_OAK_PLANKS.defaultBlockState(),
                GeneratedKind.MARKER);
        addAt(decorations, origin, facing, 1, -2, Blocks.RED_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 2, Blocks.WHITE_WOOL.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
    }

    private static void addStablemasterStructure(List<DecorationPlan> decorations, BlockPos origin, Direction facing,
                                                 HubMaterialPalette palette, int size) {
        // The canopy covers only the front row, sides -2 to 2. The rest is a fence pen along both
        // sides and the back.
        int sideRadius = size / 2;
        int back = size >= 7 ? 3 : 2;
        addCanopyStrip(decorations, origin, facing, 0, -2, 2, Blocks.BROWN_WOOL.defaultBlockState(),
                Blocks.WHITE_WOOL.defaultBlockState());
        for (int forward = 1; forward <= back; forward++) {
            addAt(decorations, origin, facing, forward, -sideRadius, palette.fence(), GeneratedKind.SUPPORT);
            addAt(decorations, origin, facing, forward, sideRadius, palette.fence(), GeneratedKind.SUPPORT);
        }
        for (int side = -sideRadius; side <= sideRadius; side++) {
            // Side 0 of the back fence row stays open. At size 5 that is the spot the cauldron at
            // forward 2 fills.
            if (side != 0) {
                addAt(decorations, origin, facing, back, side, palette.fence(), GeneratedKind.SUPPORT);
            }
        }
        addAt(decorations, origin, facing, 1, -2, Blocks.HAY_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 1, 2, Blocks.HAY_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 0, Blocks.CAULDRON.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, -1, Blocks.HAY_BLOCK.defaultBlockState(), GeneratedKind.DECORATION_SOLID);
        addAt(decorations, origin, facing, 2, 1, palette.slab(), GeneratedKind.MARKER);
    }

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
        for (int side = minSide; side <= maxSide; side++) {
            // floorMod keeps the pattern even for negative sides, where Java's % would give -1
            // instead of 1.
            addAt(decorations, origin, facing, forward, side, 2, Math.floorMod(side, 2) == 0 ? primary : accent,
                    GeneratedKind.SUPPORT);
        }
    }

    private static void addBackWall(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int size,
                                    BlockState primary, BlockState accent) {
        int back = size >= 7 ? 3 : 2;
        // The wall is always five wide, sides -2 to 2, whatever the size. At size 5 its two ends
        // are taken by the frame posts.
        for (int side = -2; side <= 2; side++) {
            addAt(decorations, origin, facing, back, side, Math.floorMod(side, 2) == 0 ? primary : accent,
                    GeneratedKind.DECORATION_SOLID);
        }
    }

    private static void addPost(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                                int side, BlockState state) {
        addAt(decorations, origin, facing, forward, side, state, GeneratedKind.SUPPORT);
        addAt(decorations, origin, facing, forward, side, 1, state, GeneratedKind.SUPPORT);
    }

    private static void addStack(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                                 int side, BlockState lower, BlockState upper) {
        addAt(decorations, origin, facing, forward, side, lower, GeneratedKind.SUPPORT);
        addAt(decorations, origin, facing, forward, side, 1, upper, GeneratedKind.SUPPORT);
    }

    private static void addRow(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                               int minSide, int maxSide, BlockState state, GeneratedKind kind) {
        addRow(decorations, origin, facing, forward, minSide, maxSide, 0, state, kind);
    }

    private static void addRow(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                               int minSide, int maxSide, int yOffset, BlockState state, GeneratedKind kind) {
        for (int side = minSide; side <= maxSide; side++) {
            addAt(decorations, origin, facing, forward, side, yOffset, state, kind);
        }
    }

    private static void addAt(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                              int side, BlockState state, GeneratedKind kind) {
        addAt(decorations, origin, facing, forward, side, 0, state, kind);
    }

    // Offsets are relative to the structure: forward along facing, side toward its right.
    private static void addAt(List<DecorationPlan> decorations, BlockPos origin, Direction facing, int forward,
                              int side, int yOffset, BlockState state, GeneratedKind kind) {
        Direction right = rightOf(facing);
        decorations.add(new DecorationPlan(origin.relative(facing, forward).relative(right, side).above(yOffset), state,
                kind));
    }

    // Keeps the first decoration planned for each position.
    private static List<DecorationPlan> uniqueDecorations(List<DecorationPlan> decorations) {
        LinkedHashMap<BlockPos, DecorationPlan> byPosition = new LinkedHashMap<>();
        for (DecorationPlan decoration : decorations) {
            // putIfAbsent makes insertion order decide overlaps: earlier helpers, the frame first
            // of all, beat later ones. The LinkedHashMap keeps that order in the result.
            byPosition.putIfAbsent(decoration.pos(), decoration);
        }
        return List.copyOf(byPosition.values());
    }

    /**
     * Links the plaza to the nearest vanilla road cell and to every pad's interaction anchor.
     * Shared stretches collapse in the set.
     */
    private static List<BlockPos> computeHubPaths(ServerLevel level, HubInstance hub, VillageSemanticMap map,
                                                  BlockPos plaza, List<ServicePadPlan> pads, Direction mainAxis) {
        HashSet<BlockPos> paths = new HashSet<>();
        Optional<BlockPos> road = map.vanillaRoad().stream()
                .min(Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, plaza)));
        // With no vanilla road at all, the path heads to a point 8 blocks from the plaza along
        // mainAxis.
        connectPath(level, hub, map, plaza, road.orElse(plaza.relative(mainAxis, 8)), paths);
        for (ServicePadPlan pad : pads) {
            connectPath(level, hub, map, plaza, pad.interactionAnchor(), paths);
        }
        // Forbidden cells are dropped only after every path is walked, so a path can end up with
        // gaps where it crossed one.
        paths.removeIf(pos -> map.forbiddenCells().contains(pos));
        // Sorted by x, then y, then z so the result does not depend on HashSet iteration order.
        return paths.stream()
                .sorted(Comparator.comparingInt(Vec3i::getX).thenComparingInt(Vec3i::getY)
                        .thenComparingInt(Vec3i::getZ))
                .toList();
    }

    // Greedy walk toward the target column, stepping along the longer horizontal axis first.
    private static void connectPath(ServerLevel level, HubInstance hub, VillageSemanticMap map, BlockPos from,
                                    BlockPos to, Set<BlockPos> output) {
        BlockPos cursor = from;
        // The step budget is the horizontal Manhattan distance plus 8, with at least 24. For
        // example, a target 10 east and 3 south gives 13 + 8 = 21, which becomes 24. A walk that
        // runs out of steps leaves a partial path.
        int guard = Math.max(24, Math.abs(to.getX() - from.getX()) + Math.abs(to.getZ() - from.getZ()) + 8);
        for (int i = 0; i < guard && !sameColumn(cursor, to); i++) {
            int dx = Integer.compare(to.getX(), cursor.getX());
            int dz = Integer.compare(to.getZ(), cursor.getZ());
            // Ties go to X, so equal remaining distances step along X first.
            boolean stepX = Math.abs(to.getX() - cursor.getX()) >= Math.abs(to.getZ() - cursor.getZ());
            BlockPos next = cursor.offset(stepX ? dx : 0, 0, stepX ? 0 : dz);
            Optional<BlockPos> ground = findSafeInColumn(level, next, hub);
            if (ground.isEmpty()) {
                // A column with no safe ground ends this walk, but the cells already added stay in
                // the output.
                break;
            }
            // Ground inside a building or farm footprint is walked through but never paved. The
            // cursor keeps the unsnapped position and does not follow the ground height there.
            if (!map.buildingFootprints().contains(ground.get()) && !map.vanillaFarmFootprints().contains(ground.get())) {
                output.add(ground.get());
                cursor = ground.get();
            } else {
                cursor = next;
            }
        }
    }

    private static int applyInteriorPlan(ServerLevel level, HubInstance hub, HubInteriorPlan interior,
                                         HubMaterialPalette palette) {
        List<PlannedBlockChange> changes = planInteriorBlockChanges(interior, palette);
        // The whole change list is validated before the first block is placed, so an invalid plan
        // throws with no blocks changed.
        LayoutValidationResult validation = validateInteriorTransaction(level, hub, interior, changes);
        if (!validation.ok()) {
            throw new IllegalStateException("Invalid hub interior layout plan: " + validation.summary());
        }
        int changed = 0;
        for (PlannedBlockChange change : changes) {
            // The return value is the sum of placeGenerated's per-block results.
            changed += HubGeneratedBlocks.placeGenerated(level, hub, change.pos(), change.newState(),
                    generatedKindFor(change), mayOverwriteFor(change), change.requiredSupport(), false, true);
        }
        return changed;
    }

    private static List<PlannedBlockChange> planInteriorBlockChanges(HubInteriorPlan interior,
                                                                     HubMaterialPalette palette) {
        // Paths are merged first, then pad floors, then the plaza. Because of the priority rule in
        // mergeSurfaceChange, each position ends with one change: plaza over pad over path.
        // Between two changes of the same kind, the one merged later wins.
        ArrayList<PlannedBlockChange> surfaceChanges = new ArrayList<>();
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
        // Surfaces are ordered by falling priority (plaza, then pads, then paths), then by x, y,
        // z. They all precede the decorations and the ender chest, whose support is the block
        // below them.
        changes.addAll(surfaceChanges.stream()
                .sorted(Comparator.comparingInt((PlannedBlockChange change) -> -surfacePriority(change.kind()))
                        .thenComparingInt(change -> change.pos().getX())
                        .thenComparingInt(change -> change.pos().getY())
                        .thenComparingInt(change -> change.pos().getZ()))
                .toList());
        for (ServicePadPlan pad : interior.servicePads()) {
            // Degraded pads keep their floor but get none of their structure.
            if (pad.degraded()) {
                continue;
            }
            for (DecorationPlan decoration : pad.decorations()) {
                // Only decorations inside the pad's own footprint are kept. States for which
                // isDisabledFragileGeneration is true are skipped here and for interior
                // decorations alike.
                if (pad.footprint().contains(decoration.pos()) && !isDisabledFragileGeneration(decoration.state())) {
                    changes.add(plannedDecoration(decoration, placementKindFor(decoration),
                            "service pad " + pad.role().serializedName()));
                }
            }
        }
        interior.enderChestPos()
                .ifPresent(pos -> changes.add(new PlannedBlockChange(pos, Blocks.ENDER_CHEST.defaultBlockState(),
                        PlacementKind.ENDER_CHEST, PlacementPolicy.ONLY_AIR, Optional.of(pos.below()), "ender chest")));
        for (DecorationPlan decoration : interior.decorations()) {
            if (!isDisabledFragileGeneration(decoration.state())) {
                // With no notice board position, equals(null) is false and every interior
                // decoration becomes a MARKER.
                PlacementKind kind = decoration.pos().equals(interior.noticeBoardPos().orElse(null))
                        ? PlacementKind.NOTICE_BOARD : PlacementKind.MARKER;
                // The reason string is the lower-cased kind name, such as "notice_board" or
                // "marker".
                changes.add(plannedDecoration(decoration, kind, kind.name().toLowerCase()));
            }
        }
        return List.copyOf(changes);
    }

    // The surface block replaced is the one under the standing position.
    private static PlannedBlockChange plannedSurface(BlockPos standingPos, BlockState floorState, PlacementKind kind,
                                                     String reason) {
        // The policy lets a surface replace only a safe surface block or a block already generated
        // and owned.
        return new PlannedBlockChange(standingPos.below(), floorState, kind,
                PlacementPolicy.ONLY_SAFE_SURFACE_OR_OWNED_GENERATED, Optional.empty(), reason);
    }

    // At a shared position the change with the higher or equal surface priority wins.
    private static void mergeSurfaceChange(List<PlannedBlockChange> changes, PlannedBlockChange candidate) {
        // A linear scan keeps at most one change per position, at the cost of quadratic time in
        // the number of surface cells.
        for (int i = 0; i < changes.size(); i++) {
            PlannedBlockChange existing = changes.get(i);
            if (existing.pos().equals(candidate.pos())) {
                // On equal priority the newer candidate replaces the existing change.
                if (surfacePriority(candidate.kind()) >= surfacePriority(existing.kind())) {
                    changes.set(i, candidate);
                }
                return;
            }
        }
        changes.add(candidate);
    }

    private static int surfacePriority(PlacementKind kind) {
        return switch (kind) {
            case PLAZA_FLOOR -> 3;
            case SERVICE_PAD_FLOOR -> 2;
            case PATH -> 1;
            // Non-surface kinds rank lowest, so any surface kind replaces them at a shared
            // position.
            default -> 0;
        };
    }
}
