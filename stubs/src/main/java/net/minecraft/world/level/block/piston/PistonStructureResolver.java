// Stand-in for the host's PistonStructureResolver: the straight line of blocks a piston moves (no sticky side attachments).
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos start;
    private final Direction pushDirection;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.extending = extending;
        this.start = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection, 2);
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
    }

    // Walks from the block in front along the push direction: replaceable blocks are destroyed,
    // the rest pushed; an unbreakable block or more than MAX_PUSH_DEPTH blocks stop the piston.
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = start;
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                return true;
            }
            if (state.getBlock().properties().destroyTime() < 0) {
                return !extending && pos.equals(start);
            }
            if (state.canBeReplaced()) {
                toDestroy.add(pos);
                return true;
            }
            if (!extending && !toPush.isEmpty()) {
                return true;
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) {
                return false;
            }
            toPush.add(pos);
            pos = pos.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
