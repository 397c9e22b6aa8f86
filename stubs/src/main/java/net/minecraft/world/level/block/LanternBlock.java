// Stand-in for the host's LanternBlock: only the members brabemex uses.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(Map.of(HANGING, false));
        partialShape = true;
    }

    // A hanging lantern needs a sturdy face above it, a standing one a sturdy face below it.
    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        BlockPos support = state.getValue(HANGING) ? pos.above() : pos.below();
        return level.getBlockState(support).isFaceSturdy(level, support, state.getValue(HANGING) ? Direction.DOWN : Direction.UP);
    }
}
