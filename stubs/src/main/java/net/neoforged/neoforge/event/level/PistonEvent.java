// Stand-in for the host's PistonEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;
    /**
     * No getPistonMoveType here, unlike NeoForge's; this flag only feeds getStructureHelper.
     */
    private final boolean extending;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, boolean extending) {
        super(level, pos);
        this.direction = direction;
        this.extending = extending;
    }

    public Direction getDirection() {
        return direction;
    }

    public BlockPos getFaceOffsetPos() {
        return getPos().relative(direction);
    }

    public PistonStructureResolver getStructureHelper() {
        return new PistonStructureResolver(getLevel(), getPos(), direction, extending);
    }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, boolean extending) {
            super(level, pos, direction, extending);
        }
    }
}
