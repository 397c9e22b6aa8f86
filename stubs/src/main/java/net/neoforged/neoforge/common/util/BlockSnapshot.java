// Stand-in for the host's BlockSnapshot: only the members brabemex uses.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;

    public BlockSnapshot(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos.immutable();
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }
}
