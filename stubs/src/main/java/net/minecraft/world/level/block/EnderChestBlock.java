// Stand-in for the host's EnderChestBlock: the block that carries an EnderChestBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the host's block, which extends AbstractChestBlock and has facing and waterlogged
 * properties, this one registers no state properties.
 */
public class EnderChestBlock extends BaseEntityBlock {
    public EnderChestBlock(Properties properties) {
        super(properties);
        partialShape = true;
    }

    @Override
    protected MapCodec<? extends EnderChestBlock> codec() {
        return simpleCodec(EnderChestBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnderChestBlockEntity(pos, state);
    }
}
