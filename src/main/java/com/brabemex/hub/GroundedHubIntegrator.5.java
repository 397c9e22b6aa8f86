package com.brabemex.hub;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcRole;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lays the floor pads and role-specific decorations around hub NPC anchors. Each method returns
 * the sum of the counts reported by the placement helpers it calls.
 */
public final class GroundedHubIntegrator {

    // Maps local (forward, side) coordinates onto world X/Z offsets from an origin.
    private record DirectionalFrame(int forwardX, int forwardZ, int rightX, int rightZ) {
        /**
         * Example: with forward (0, −1) and right (1, 0), forward 2 and side −1 give an offset of
         * (−1, 0, −2). Y is never changed here; callers such as placeDistrictBase find the ground
         * height themselves.
         */
        BlockPos offset(BlockPos origin, int forward, int side) {
            return origin.offset(
                    forwardX * forward + rightX * side,
                    0,
                    forwardZ * forward + rightZ * side);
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
            BlockState trim) {
    }

    private static int placeStationFootprint(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, boolean nearPath, HubMaterialPalette palette) {
        int maxSize = BrabeMexConfig.MAX_SERVICE_PAD_SIZE.get();
        if (maxSize < 3) {
            return 0;
        }
        // Pad size maps to radius as follows: 3 gives 1, 4 or 5 give 2, and 6 or more give 3. The
        // footprint never reaches more than three blocks from the anchor, whatever the config
        // allows.
        int radius = Math.min(3, maxSize / 2);
        int changed = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // The anchor cell itself is never changed.
                if (x == 0 && z == 0) {
                    continue;
                }
                // Radius 1 and 2 give a diamond of Manhattan distance up to the radius, which is 4
                // and 12 cells. Radius 3 passes both checks and covers the full 7×7 square minus
                // the centre, 48 cells.
                if (radius == 1 && Math.abs(x) + Math.abs(z) > 1) {
                    continue;
                }
                if (radius == 2 && Math.abs(x) + Math.abs(z) > 2) {
                    continue;
                }
                Optional<BlockPos> ground = findSafeInColumn(level, anchor.offset(x, 0, z), hub);
                // Columns with no ground position, or with ground more than one block above or
                // below the anchor, are skipped. The pad follows gentle slopes but leaves gaps at
                // steps and drops.
                if (ground.isEmpty() || Math.abs(ground.get().getY() - anchor.getY()) > 1) {
                    continue;
                }
                changed += placeGroundCell(level, hub, ground.get(), stationFloorState(role, x, z, nearPath, palette));
            }
        }
        return changed;
    }

    private static BlockState stationFloorState(HubNpcRole role, int x, int z, boolean nearPath, HubMaterialPalette palette) {
        // Only the four cells orthogonally next to the anchor become path, and only when the
        // station is near a path.
        if (nearPath && Math.abs(x) + Math.abs(z) == 1) {
            return palette.path();
        }
        return padState(role, palette);
    }

    private static int buildServiceDistrict(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, HubMaterialPalette palette, int variant) {
        // District pieces are placed in the frame's local forward/side axes, so they turn with the
        // frame. The station methods below use fixed world X/Z offsets instead.
        DirectionalFrame frame = directionalFrame(hub, anchor);
        int changed = 0;
        // The base floor is laid before the role's structures within the same call.
        changed += placeDistrictBase(level, hub, role, anchor, palette, frame, variant);
        // A switch expression over the enum with no default must list every HubNpcRole constant.
        // Adding a role will not compile until it has a case here and in stationMarker.
        changed += switch (role) {
            case MERCHANT -> merchantDistrict(level, hub, anchor, palette, frame, variant);
            case BLACKSMITH -> blacksmithDistrict(level, hub, anchor, palette, frame, variant);
            case HEALER -> healerDistrict(level, hub, anchor, palette, frame, variant);
            case SCHOLAR -> scholarDistrict(level, hub, anchor, palette, frame, variant);
            case CARTOGRAPHER -> cartographerDistrict(level, hub, anchor, palette, frame, variant);
            case TASKMASTER -> taskmasterDistrict(level, hub, anchor, palette, frame, variant);
            case STABLEMASTER -> stablemasterDistrict(level, hub, anchor, palette, frame, variant);
        };
        return changed;
    }

    private static int placeDistrictBase(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int maxSize = BrabeMexConfig.MAX_SERVICE_PAD_SIZE.get();
        // A pad size of at least 5 is required, so the radius here is 2 or 3. Smaller configs get
        // no district base, while placeStationFootprint still works from a size of 3.
        if (maxSize < 5) {
            return 0;
        }
        int radius = Math.min(3, maxSize / 2);
        int changed = 0;
        for (int forward = -radius; forward <= radius; forward++) {
            for (int side = -radius; side <= radius; side++) {
                if (forward == 0 && side == 0) {
                    continue;
                }
                if (Math.abs(forward) == radius && Math.abs(side) == radius && variant != 2) {
                    continue;
                }
                // For radius 3 this removes only the four (±3, ±3) corners, because 3 + 3 = 6 is
                // the only sum above 5. So at radius 3 those corners are cut for every variant,
                // and variant 2 keeps its corners only when the radius is 2.
                if (radius == 3 && Math.abs(forward) + Math.abs(side) > 5) {
                    continue;
                }
                BlockPos approximate = frame.offset(anchor, forward, side);
                Optional<BlockPos> ground = findSafeInColumn(level, approximate, hub);
                if (ground.isEmpty() || Math.abs(ground.get().getY() - anchor.getY()) > 1) {
                    continue;
                }
                changed += placeGroundCell(level, hub, ground.get(), districtFloorState(role, palette, forward, side, radius));
            }
        }
        return changed;
    }

    private static BlockState districtFloorState(HubNpcRole role, HubMaterialPalette palette, int forward, int side, int radius) {
        // This check comes first, so the three-wide strip behind the anchor (forward < 0, side
        // −1..1) stays path even where it crosses the outer ring.
        if (forward < 0 && Math.abs(side) <= 1) {
            return palette.path();
        }
        // Outer ring: cells with either coordinate at ±radius.
        if (Math.abs(forward) == radius || Math.abs(side) == radius) {
            return palette.roughPath();
        }
        // Cells whose Manhattan distance is a multiple of 3, for example (1, 2) or (2, −1), get
        // the accent floor. A cell like (0, 3) at radius 3 has already become rough path on the
        // ring.
        if ((Math.abs(forward) + Math.abs(side)) % 3 == 0) {
            return palette.accentFloor();
        }
        return padState(role, palette);
    }

    private static int stationMarker(ServerLevel level, HubInstance hub, HubNpcRole role, BlockPos anchor, HubMaterialPalette palette, int variant) {
        return switch (role) {
            case MERCHANT -> merchantStation(level, hub, anchor, palette, variant);
            case BLACKSMITH -> blacksmithStation(level, hub, anchor, palette, variant);
            case HEALER -> healerStation(level, hub, anchor, palette, variant);
            case SCHOLAR -> scholarStation(level, hub, anchor, palette, variant);
            case CARTOGRAPHER -> cartographerStation(level, hub, anchor, palette, variant);
            case TASKMASTER -> taskmasterStation(level, hub, anchor, palette, variant);
            case STABLEMASTER -> stablemasterStation(level, hub, anchor, palette, variant);
        };
    }

    private static int merchantDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        // Posts stand at both ends of the row two blocks forward, and the canopy spans side −2..2
        // between them. Variant 1 turns the end blocks orange; variant 2 turns the centre block
        // red.
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -2, palette.fence());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 2, palette.fence());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -2, 2, variant == 1 ? Blocks.ORANGE_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -1, 2, Blocks.WHITE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 0, 2, variant == 2 ? Blocks.RED_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 1, 2, Blocks.WHITE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 2, 2, variant == 1 ? Blocks.ORANGE_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -2), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 2), palette.slab());
        return changed;
    }

    private static int blacksmithDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -2, palette.post());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 2, palette.post());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -1, 2, palette.edge());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 0, 2, palette.edge());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 1, 2, palette.edge());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.IRON_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.IRON_BARS.defaultBlockState());
        changed += placeSupportWithDecoration(level, hub, frame.offset(anchor, -1, 2), palette.post(), Blocks.TORCH.defaultBlockState(), anchor);
        if (variant == 2) {
            changed += setMarker(level, hub, frame.offset(anchor, 2, 0), Blocks.IRON_BARS.defaultBlockState());
        }
        return changed;
    }

    private static int healerDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -1, Blocks.AMETHYST_BLOCK.defaultBlockState());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 1, Blocks.AMETHYST_BLOCK.defaultBlockState());
        // Each lantern goes two blocks above the amethyst support in the same forward/side column,
        // and is placed after that support.
        changed += placeIfSupported(level, hub, frame.offset(anchor, 2, -1).above(2), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += placeIfSupported(level, hub, frame.offset(anchor, 2, 1).above(2), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += setMarker(level, hub, frame.offset(anchor, 1, 0), variant == 1 ? Blocks.PINK_WOOL.defaultBlockState() : Blocks.WHITE_WOOL.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -2), Blocks.POTTED_POPPY.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 2), Blocks.POTTED_AZURE_BLUET.defaultBlockState());
        return changed;
    }

    private static int scholarDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        // Five shelves run across side −2..2, with the centre one chiseled.
        for (int side = -2; side <= 2; side++) {
            changed += placeStackedMarker(
                    level,
                    hub,
                    frame.offset(anchor, 2, side),
                    side == 0 ? Blocks.CHISELED_BOOKSHELF.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState(),
                    Blocks.BOOKSHELF.defaultBlockState(),
                    anchor);
        }
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.LIGHT_BLUE_CARPET.defaultBlockState());
        if (variant == 2) {
            changed += placeSupportWithDecoration(level, hub, frame.offset(anchor, -1, -2), palette.fence(), Blocks.LANTERN.defaultBlockState(), anchor);
        }
        return changed;
    }

    private static int cartographerDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, -2, palette.fence());
        changed += placeTallSupportLocal(level, hub, anchor, frame, 2, 2, palette.fence());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, -1, 2, Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 0, 2, Blocks.WHITE_WOOL.defaultBlockState());
        changed += placeCanopyBlockLocal(level, hub, anchor, frame, 2, 1, 2, Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 0), palette.slab());
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.LIGHT_BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.BLUE_CARPET.defaultBlockState());
        return changed;
    }

    private static int taskmasterDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        // Logs stand at the two ends and planks fill side −1..1 between them, all at forward 2.
        changed += placeStackedMarker(level, hub, frame.offset(anchor, 2, -2), palette.log(), palette.log(), anchor);
        changed += placeStackedMarker(level, hub, frame.offset(anchor, 2, 2), palette.log(), palette.log(), anchor);
        for (int side = -1; side <= 1; side++) {
            changed += placeStackedMarker(level, hub, frame.offset(anchor, 2, side), palette.planks(), palette.planks(), anchor);
        }
        changed += setMarker(level, hub, frame.offset(anchor, 1, -1), Blocks.RED_CARPET.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 1), Blocks.WHITE_CARPET.defaultBlockState());
        return changed;
    }

    private static int stablemasterDistrict(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, DirectionalFrame frame, int variant) {
        int changed = 0;
        // The fence row at forward 2 runs from side −3 to 3 but leaves side 0 open. The carpet set
        // below fills that gap.
        for (int side = -3; side <= 3; side++) {
            if (side == 0) {
                continue;
            }
            changed += setMarker(level, hub, frame.offset(anchor, 2, side), palette.fence());
        }
        changed += setMarker(level, hub, frame.offset(anchor, 1, -2), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 1, 2), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, frame.offset(anchor, 2, 0), variant == 1 ? Blocks.YELLOW_CARPET.defaultBlockState() : Blocks.BROWN_CARPET.defaultBlockState());
        changed += placeSupportWithDecoration(level, hub, frame.offset(anchor, -1, -2), palette.fence(), Blocks.LANTERN.defaultBlockState(), anchor);
        return changed;
    }

    /**
     * Most merchant pieces sit on the negative Z side of the anchor, at Z −1 and −2, in world
     * axes.
     */
    private static int merchantStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += setMarker(level, hub, anchor.offset(0, 0, -1), Blocks.HAY_BLOCK.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(-1, 0, -1), Blocks.YELLOW_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), Blocks.WHITE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(0, 0, -2), palette.slab());
        changed += placeTallSupport(level, hub, anchor.offset(-1, 0, -2), palette.fence(), anchor);
        changed += placeTallSupport(level, hub, anchor.offset(1, 0, -2), palette.fence(), anchor);
        changed += placeCanopyStrip(level, hub, anchor, -2, variant == 1 ? Blocks.ORANGE_WOOL.defaultBlockState() : Blocks.YELLOW_WOOL.defaultBlockState(), Blocks.WHITE_WOOL.defaultBlockState());
        // The lantern sits directly above the slab at (0, 0, −2), which is placed earlier in this
        // method.
        changed += placeIfSupported(level, hub, anchor.offset(0, 1, -2), Blocks.LANTERN.defaultBlockState(), anchor);
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(2, 0, -1), palette.accentFloor());
        }
        return changed;
    }

    private static int blacksmithStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += setMarker(level, hub, anchor.offset(1, 0, 0), Blocks.ANVIL.defaultBlockState());
        changed += placeMarkerWithTopDecoration(level, hub, anchor.offset(1, 0, 1), Blocks.IRON_BLOCK.defaultBlockState(), Blocks.TORCH.defaultBlockState(), anchor);
        changed += placeSupportWithDecoration(level, hub, anchor.offset(0, 0, 1), palette.post(), Blocks.TORCH.defaultBlockState(), anchor);
        changed += setMarker(level, hub, anchor.offset(2, 0, 0), Blocks.IRON_BARS.defaultBlockState());
        // Variant 1 uses smooth stone; all other variants use the palette's core floor.
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), variant == 1 ? Blocks.SMOOTH_STONE.defaultBlockState() : palette.coreFloor());
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(2, 0, 1), palette.edge());
        }
        return changed;
    }

    private static int healerStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += placeMarkerWithTopDecoration(level, hub, anchor.offset(0, 0, 1), Blocks.AMETHYST_BLOCK.defaultBlockState(), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += setMarker(level, hub, anchor.offset(-1, 0, 1), Blocks.WHITE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 1), Blocks.PINK_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(-1, 0, 0), variant == 1 ? Blocks.POTTED_DANDELION.defaultBlockState() : Blocks.POTTED_POPPY.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 0), variant == 2 ? Blocks.POTTED_OXEYE_DAISY.defaultBlockState() : Blocks.POTTED_AZURE_BLUET.defaultBlockState());
        return changed;
    }

    private static int scholarStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += placeMarkerWithTopDecoration(level, hub, anchor.offset(-1, 0, 0), Blocks.BOOKSHELF.defaultBlockState(), Blocks.LANTERN.defaultBlockState(), anchor);
        changed += setMarker(level, hub, anchor.offset(-1, 0, -1), Blocks.CHISELED_BOOKSHELF.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(0, 0, -1), Blocks.BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), palette.slab());
        changed += setMarker(level, hub, anchor.offset(-2, 0, 0), variant == 1 ? Blocks.LIGHT_BLUE_WOOL.defaultBlockState() : Blocks.BLUE_WOOL.defaultBlockState());
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(-2, 0, -1), palette.trim());
        }
        return changed;
    }

    private static int cartographerStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += setMarker(level, hub, anchor.offset(1, 0, -1), palette.planks());
        changed += setMarker(level, hub, anchor.offset(0, 0, -1), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 0), Blocks.LIGHT_BLUE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(2, 0, -1), Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
        changed += placeSupportWithDecoration(level, hub, anchor.offset(0, 0, -2), palette.fence(), Blocks.LANTERN.defaultBlockState(), anchor);
        if (variant == 2) {
            changed += setMarker(level, hub, anchor.offset(2, 0, 0), palette.accentFloor());
        }
        return changed;
    }

    private static int taskmasterStation(ServerLevel level, HubInstance hub, BlockPos anchor, HubMaterialPalette palette, int variant) {
        int changed = 0;
        changed += placeStackedMarker(level, hub, anchor.offset(-1, 0, -1), palette.log(), palette.log(), anchor);
        changed += placeStackedMarker(level, hub, anchor.offset(1, 0, -1), palette.log(), palette.log(), anchor);
        changed += placeStackedMarker(level, hub, anchor.offset(0, 0, -1), palette.planks(), palette.planks(), anchor);
        changed += setMarker(level, hub, anchor.offset(0, 0, 1), Blocks.RED_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(-1, 0, 1), Blocks.WHITE_CARPET.defaultBlockState());
        changed += setMarker(level, hub, anchor.offset(1, 0, 1), Blocks.RED_CARPET.defaultBlockState());
        if (variant == 1) {
            changed += setMarker(level, hub, anchor.offset(0, 0, -2), palette.trim());
        }
        return changed;
    }

}
