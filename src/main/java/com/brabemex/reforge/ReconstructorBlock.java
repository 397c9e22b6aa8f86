/*
 * Defines the reconstructor block: its codec rebuilds it from block properties alone, and it
 * creates a ReconstructorBlockEntity at each position; that entity is what opens the reconstructor
 * menu.
 */
package com.brabemex.reforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class ReconstructorBlock extends ReforgeBlock {
    public static final MapCodec<ReconstructorBlock> CODEC = simpleCodec(ReconstructorBlock::new);

    public ReconstructorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<ReconstructorBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Called per position, so each placed reconstructor gets its own entity.
        return new ReconstructorBlockEntity(pos, state);
    }
}
