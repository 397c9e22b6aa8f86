package com.brabemex.hub;
import com.brabemex.npc.HubNpcRole;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class GroundedHubIntegrator {

    private record VillageSemanticMap(
            Set<BlockPos> vanillaRoad,
            Set<BlockPos> vanillaBuildingSolids,
            Set<BlockPos> buildingFootprints,
            Set<BlockPos> vanillaFarmFootprints,
            Set<BlockPos> vanillaPoiBlocks,
            Set<BlockPos> treesAndLargeObstacles,
            Set<BlockPos> forbiddenCells,
            Set<BlockPos> buildableGround,
            List<ClearanceBox> buildingBoxes,
            List<ClearanceBox> roadCorridors
    ) {
    }

    private static PlannedBlockChange plannedDecoration(DecorationPlan decoration, PlacementKind kind, String reason) {
        // A SUPPORT is itself what other blocks rest on, so it needs nothing below it. Every other
        // decoration requires the block directly under it.
        Optional<BlockPos> requiredSupport = kind == PlacementKind.SUPPORT
                ? Optional.empty()
                : Optional.of(decoration.pos().below());
        return new PlannedBlockChange(
                decoration.pos(),
                decoration.state(),
                kind,
                PlacementPolicy.ONLY_AIR,
                requiredSupport,
                reason);
    }

    private static PlacementKind placementKindFor(DecorationPlan decoration) {
        // This switch has no default, so adding a GeneratedKind constant will not compile until it
        // is mapped here. Many layout kinds deliberately share SERVICE_PROP.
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

    private static LayoutValidationResult validateInteriorTransaction(
            ServerLevel level,
            HubInstance hub,
            HubInteriorPlan interior,
            List<PlannedBlockChange> changes) {
        // All validators run and append to one list, so one failed transaction reports every
        // problem at once.
        ArrayList<String> errors = new ArrayList<>();
        validateNoContradictoryOperations(changes, errors);
        validateRequiredRoles(interior, errors);
        validatePhysicalCorePlanned(interior, changes, errors);
        validateInteriorFooting(level, hub, interior, errors);
        validatePlazaObjects(level, hub, interior, errors);
        validateServicePads(level, hub, interior, errors);
        validateRoleDistances(interior, errors);
        validatePathConnectivity(interior, errors);
        for (PlannedBlockChange change : changes) {
            validatePlannedChange(level, hub, changes, change, errors);
        }
        return errors.isEmpty() ? LayoutValidationResult.success() : LayoutValidationResult.failed(errors);
    }

    private static void validateRequiredRoles(HubInteriorPlan interior, List<String> errors) {
        // Every role in roleOrder needs both a pad and an NPC anchor. A role missing both adds two
        // errors.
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
        // 49 is a 7x7 square of floor cells. Plaza cells are standing positions, and the planned
        // blocks are counted one below them.
        if (interior.plazaFloor().size() < 49) {
            errors.add("physical plaza requires at least 49 floor cells, found " + interior.plazaFloor().size());
        }
        long plazaChanges = countSurfaceChanges(interior.plazaFloor(), changes, PlacementKind.PLAZA_FLOOR);
        if (plazaChanges < 49) {
            errors.add("physical plaza floor planned blocks below minimum: " + plazaChanges);
        }
        if (interior.primaryPaths().isEmpty()) {
            errors.add("physical path graph is empty");
        }
        long pathChanges = countSurfaceChanges(interior.primaryPaths(), changes, PlacementKind.PATH);
        if (pathChanges == 0) {
            errors.add("physical path graph has no planned surface blocks");
        }
        for (ServicePadPlan pad : interior.servicePads()) {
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
        // Plans list the cell a player stands in, but the surface block goes one below it. A plaza
        // cell at y=64 is matched by a PLAZA_FLOOR change at y=63. A change of a different kind at
        // that spot is not counted.
        Set<BlockPos> supportPositions = standingPositions.stream()
                .map(pos -> pos.below().immutable())
                .collect(java.util.stream.Collectors.toSet());
        return changes.stream()
                .filter(change -> change.kind() == kind && supportPositions.contains(change.pos()))
                .count();
    }

    /**
     * Unlike countSurfaceChanges, any plaza, pad or path surface kind counts. A pad floor laid by
     * a plaza or path change still counts as covered.
     */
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
            // Limits are compared as squares. The stablemaster may stand up to 22 blocks away
            // (484), other roles up to 16 (256).
            int maxDistance = pad.role() == HubNpcRole.STABLEMASTER ? 22 : 16;
            if (horizontalDistanceSqr(pad.npcAnchor(), interior.plazaCenter()) > maxDistance * maxDistance) {
                errors.add(pad.role().serializedName() + " is too far from plaza center at " + pad.npcAnchor().toShortString());
            }
        }
        interior.enderChestPos().ifPresent(pos -> {
            // 9 is 3 squared. The ender chest and notice board must stay within 3 blocks of the
            // center. The marker below uses 4, which is 2 blocks.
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
        // Each repeated position adds one error per extra occurrence. An air target counts as a
        // removal, and transactions may only place blocks.
        HashSet<BlockPos> seen = new HashSet<>();
        for (PlannedBlockChange change : changes) {
            if (!seen.add(change.pos())) {
                errors.add("duplicate planned placement at " + change.pos().toShortString());
            }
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
            if (!hub.bounds().contains(pad.npcAnchor())) {
                errors.add(pad.role().serializedName() + " NPC anchor outside bounds");
            }
            validateStandingSurface(level, hub, pad.npcAnchor(), pad.role().serializedName() + " NPC anchor", errors);
            for (BlockPos floor : pad.floor()) {
                validateStandingSurface(level, hub, floor, pad.role().serializedName() + " pad", errors);
            }
            for (DecorationPlan decoration : pad.decorations()) {
                // Decorations are only checked against the pad footprint, not the floor list.
                if (!pad.footprint().contains(decoration.pos())) {
                    errors.add(pad.role().serializedName() + " decoration outside pad at " + decoration.pos().toShortString());
                }
            }
            validateServiceStructureSupports(pad, errors);
            // Each pad is compared only with earlier pads. Each overlapping pair is therefore
            // reported once, under the later pad's role.
            for (ClearanceBox existing : occupied) {
                if (pad.footprint().overlaps(existing)) {
                    errors.add("service pad overlap for " + pad.role().serializedName());
                }
            }
            occupied.add(pad.footprint());
        }
    }

    /**
     * Degraded pads are built without a canopy, so they skip this check.
     */
    private static void validateServiceStructureSupports(ServicePadPlan pad, List<String> errors) {
        if (pad.degraded()) {
            return;
        }
        // The check only applies when some SUPPORT sits at least two blocks above the anchor, for
        // example at y=66 when the anchor is at y=64.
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
        // A column is a support at the anchor's own height with another support directly above it.
        // With the anchor at y=64, supports at (x,64,z) and (x,65,z) make one column.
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
        // The center is checked again as part of the 3x3 base, so a bad center reports under both
        // labels.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                validateStandingSurface(level, hub, pos.offset(x, 0, z), label + " 3x3 base", errors);
            }
        }
    }

    private static void validateStandingSurface(
            ServerLevel level,
            HubInstance hub,
            BlockPos standing,
            String label,
            List<String> errors) {
        // Containment and loading are checked before any getBlockState call, so the reads below
        // only touch loaded positions. The position above sits in the same chunk column as the
        // standing position.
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
        // The support must be a full collision cube that is not liquid. Slabs, fences and water
        // count as holes.
        if (below.isAir() || below.liquid() || !below.isCollisionShapeFullBlock(level, support)) {
            errors.add(label + " has hole or invalid support at " + standing.toShortString());
        }
        BlockState standingState = level.getBlockState(standing);
        BlockState aboveState = level.getBlockState(standing.above());
        // Headroom cells may be air or blocks this hub generated that still match their recorded
        // state exactly. Anything else blocks the two-block space.
        if ((!standingState.isAir() && !isOwnedGeneratedAt(hub, standing, standingState))
                || (!aboveState.isAir() && !isOwnedGeneratedAt(hub, standing.above(), aboveState))) {
            errors.add(label + " lacks two-block headroom at " + standing.toShortString());
        }
    }

    private static void validatePlannedChange(
            ServerLevel level,
            HubInstance hub,
            List<PlannedBlockChange> changes,
            PlannedBlockChange change,
            List<String> errors) {
        if (!hub.contains(level.dimension(), change.pos()) || !level.isLoaded(change.pos())) {
            errors.add("planned change outside loaded hub at " + change.pos().toShortString());
            return;
        }
        if (isDisabledFragileGeneration(change.newState())) {
            errors.add("fragile decoration disabled at " + change.pos().toShortString());
        }
        if (isPoiState(change.newState())) {
            errors.add("generated job-site/POI block is not allowed at " + change.pos().toShortString());
        }
        if (isForbiddenGeneratedContainerState(change.newState())) {
            errors.add("generated container block is not allowed at " + change.pos().toShortString());
        }
        if (!canPlace(level, hub, change)) {
            errors.add("planned change would overwrite unowned block at " + change.pos().toShortString());
        }
        change.requiredSupport().ifPresent(support -> {
            // Support may come from another non-air change in the same transaction, wherever it
            // appears in the list, or from an existing full solid block.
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
        if (!change.newState().canSurvive(level, change.pos())) {
            errors.add("planned block cannot survive at " + change.pos().toShortString());
        }
    }

    private static boolean canPlace(ServerLevel level, HubInstance hub, PlannedBlockChange change) {
        BlockState current = level.getBlockState(change.pos());
        return switch (change.policy()) {
            case ONLY_AIR, NEVER_OVERWRITE ->
                    current.isAir() || isOwnedGeneratedAt(hub, change.pos(), current);
            case ONLY_REPLACEABLE_GRASS_OR_PLANT ->
                    current.isAir() || isSafeReplaceableVegetation(current);
            case ONLY_SAFE_SURFACE_OR_OWNED_GENERATED ->
                    current.equals(change.newState())
                            || isOwnedGeneratedAt(hub, change.pos(), current)
                            || isSafeConvertibleSurface(current);
            // Requires a hub record at this position. Air or a position with no record fails.
            case ONLY_OWNED_GENERATED_BLOCK ->
                    hub.generatedBlockAt(change.pos())
                            .map(record -> current.equals(record.expectedState()))
                            .orElse(false);
        };
    }

    private static boolean isOwnedGeneratedAt(HubInstance hub, BlockPos pos, BlockState current) {
        // Ownership requires an exact state match with the hub's record. A generated block whose
        // properties have since changed is treated as unowned.
        return hub.generatedBlockAt(pos)
                .map(record -> current.equals(record.expectedState()))
                .orElse(false);
    }

    private static boolean isSafeReplaceableVegetation(BlockState state) {
        // A block needs both conditions: the game must consider it replaceable, and it must be one
        // of these plants.
        return state.canBeReplaced() && (
                state.is(net.minecraft.world.level.block.Blocks.SHORT_GRASS)
                        || state.is(net.minecraft.world.level.block.Blocks.TALL_GRASS)
                        || state.is(net.minecraft.world.level.block.Blocks.FERN)
                        || state.is(net.minecraft.world.level.block.Blocks.LARGE_FERN)
                        || state.is(BlockTags.FLOWERS));
    }

    private static boolean isSafeConvertibleSurface(BlockState state) {
        net.minecraft.world.level.block.Block block = state.getBlock();
        return block == net.minecraft.world.level.block.Blocks.GRASS_BLOCK
                || block == net.minecraft.world.level.block.Blocks.DIRT
                || block == net.minecraft.world.level.block.Blocks.DIRT_PATH
                || block == net.minecraft.world.level.block.Blocks.COARSE_DIRT
                || block == net.minecraft.world.level.block.Blocks.ROOTED_DIRT
                || block == net.minecraft.world.level.block.Blocks.PODZOL
                || block == net.minecraft.world.level.block.Blocks.SAND
                || block == net.minecraft.world.level.block.Blocks.RED_SAND
                || block == net.minecraft.world.level.block.Blocks.GRAVEL;
    }

    private static boolean isDisabledFragileGeneration(BlockState state) {
        return state.is(net.minecraft.world.level.block.Blocks.BELL)
                || state.is(net.minecraft.world.level.block.Blocks.LANTERN)
                || state.is(net.minecraft.world.level.block.Blocks.SOUL_LANTERN)
                || state.is(net.minecraft.world.level.block.Blocks.TORCH)
                || state.is(net.minecraft.world.level.block.Blocks.WALL_TORCH)
                || state.is(net.minecraft.world.level.block.Blocks.SOUL_TORCH)
                || state.is(net.minecraft.world.level.block.Blocks.SOUL_WALL_TORCH)
                || state.is(BlockTags.WOOL_CARPETS)
                || state.is(net.minecraft.world.level.block.Blocks.FLOWER_POT)
                || state.is(BlockTags.BUTTONS)
                || state.is(BlockTags.PRESSURE_PLATES)
                || state.is(BlockTags.TRAPDOORS);
    }

    /**
     * Unlike the validators, this stops at the first failure and returns false without a reason.
     */
    private static boolean isValidPad(
            ServerLevel level,
            HubInstance hub,
            VillageSemanticMap map,
            ServicePadPlan pad,
            List<ClearanceBox> occupied) {
        if (!hub.bounds().contains(pad.npcAnchor()) || !isSafeInteriorStanding(level, hub, pad.npcAnchor())) {
            return false;
        }
        if (pad.floor().isEmpty()) {
            return false;
        }
        // Degraded pads skip the size minimum but still need at least one floor cell.
        if (!pad.degraded() && pad.floor().size() < minimumServiceFloorCells(pad)) {
            return false;
        }
        for (ClearanceBox existing : occupied) {
            if (pad.footprint().overlaps(existing)) {
                return false;
            }
        }
        for (BlockPos floor : pad.floor()) {
            // Every floor cell must be buildable and lie outside building and farm footprints.
            if (!isBuildableInterior(map, floor) || map.buildingFootprints().contains(floor) || map.vanillaFarmFootprints().contains(floor)) {
                return false;
            }
        }
        return true;
    }

    private static int minimumServiceFloorCells(ServicePadPlan pad) {
        // Spans include both ends. A footprint running from x=0 to x=8 spans 9, which requires 49
        // cells (7x7). A widest span of 7 or 8 requires 25 (5x5), and smaller pads need 1.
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

    private static Optional<BlockPos> nearestFallbackAnchor(
            ServerLevel level,
            HubInstance hub,
            VillageSemanticMap map,
            BlockPos plaza,
            List<ClearanceBox> occupied) {
        // Only candidates within 14 blocks (squared 196) that lie outside occupied boxes and are
        // safe to stand on are kept. The result is empty when none qualify. Ties go to whichever
        // the set yields first.
        return map.buildableGround().stream()
                .filter(pos -> horizontalDistanceSqr(pos, plaza) <= 14 * 14)
                .filter(pos -> occupied.stream().noneMatch(box -> box.contains(pos)))
                .filter(pos -> isSafeInteriorStanding(level, hub, pos))
                .min(java.util.Comparator.comparingInt(pos -> horizontalDistanceSqr(pos, plaza)));
    }

    private static Map<HubNpcRole, BlockPos> npcAnchorPositions(HubInteriorPlan interior) {
        EnumMap<HubNpcRole, BlockPos> result = new EnumMap<>(HubNpcRole.class);
        // Only positions are kept; facing and the other anchor fields are dropped.
        interior.npcAnchors().forEach((role, anchor) -> result.put(role, anchor.pos()));
        return result;
    }

    private static HubInteriorPlan minimalInteriorPlan(BlockPos center, Direction axis, String reason) {
        ArrayList<BlockPos> floor = new ArrayList<>();
        // Builds a 5x5 floor of 25 cells around the center.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                floor.add(center.offset(x, 0, z));
            }
        }
        EnumMap<HubNpcRole, NpcAnchorPlan> anchors = new EnumMap<>(HubNpcRole.class);
        ArrayList<ServicePadPlan> pads = new ArrayList<>();
        int index = 0;
        for (HubNpcRole role : roleOrder()) {
            // Roles fill a 3x3 grid with 3-block spacing. Index 0 lands at (-3,-3), index 4 at the
            // center and index 8 at (+3,+3). A tenth role would wrap to (-3,+6).
            BlockPos pos = center.offset((index % 3 - 1) * 3, 0, (index / 3 - 1) * 3);
            Direction facing = directionToward(pos, center);
            // Fallback pads are marked degraded, and each floor is just the anchor cell.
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
}
