/*
 * Decides whether a crop block in a hub counts as editable farm content, by requiring a crop from
 * a fixed list of crop blocks sitting on loaded farmland directly below.
 */
package com.brabemex.hub;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class HubFarmlandAccess {
    private HubFarmlandAccess() {
    }

    /**
     * Checks the block already in the world, such as a crop being broken.
     */
    public static boolean isEditableFarmPlant(ServerLevel level, BlockPos pos) {
        return isFarmPlant(level.getBlockState(pos)) && isFarmland(level, pos.below());
    }

    /**
     * Checks the state about to be placed rather than what is there now, so planting can be judged
     * before it happens.
     */
    public static boolean isEditableFarmPlantPlacement(ServerLevel level, BlockPos pos, BlockState placedState) {
        return isFarmPlant(placedState) && isFarmland(level, pos.below());
    }

    /**
     * A difference counts as ignorable only on farmland and when either side is a crop or the spot
     * is now air, such as a crop that has grown or been harvested.
     */
    public static boolean isIgnorableFarmPlantMismatch(ServerLevel level, BlockPos pos, BlockState expectedState, BlockState currentState) {
        return isFarmland(level, pos.below())
                && (isFarmPlant(expectedState) || isFarmPlant(currentState) || currentState.isAir());
    }

    private static boolean isFarmland(ServerLevel level, BlockPos pos) {
        // An unloaded position is never treated as farmland, so nothing is allowed while the chunk
        // below is not loaded.
        return level.isLoaded(pos) && level.getBlockState(pos).is(Blocks.FARMLAND);
    }

    private static boolean isFarmPlant(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.WHEAT
                || block == Blocks.CARROTS
                || block == Blocks.POTATOES
                || block == Blocks.BEETROOTS
                || block == Blocks.MELON_STEM
                || block == Blocks.PUMPKIN_STEM
                || block == Blocks.ATTACHED_MELON_STEM
                || block == Blocks.ATTACHED_PUMPKIN_STEM
                || block == Blocks.TORCHFLOWER_CROP
                || block == Blocks.PITCHER_CROP;
    }
}
