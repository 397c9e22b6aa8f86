// Stand-in for the host's BlockEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    protected BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockState placedBlock;
        private final Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placedBlock, Entity entity) {
            super(level, pos);
            this.placedBlock = placedBlock;
            this.entity = entity;
        }

        public BlockState getPlacedBlock() {
            return placedBlock;
        }

        public Entity getEntity() {
            return entity;
        }
    }

    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> replacedBlockSnapshots;

        public EntityMultiPlaceEvent(Level level, List<BlockSnapshot> replacedBlockSnapshots, Entity entity) {
            super(level, replacedBlockSnapshots.getFirst().getPos(), replacedBlockSnapshots.getFirst().getCurrentState(), entity);
            this.replacedBlockSnapshots = List.copyOf(replacedBlockSnapshots);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() {
            return replacedBlockSnapshots;
        }
    }

    /**
     * Has no final state here, unlike NeoForge's, where setFinalState picks the block the tool
     * turns the target into.
     */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;
        private final boolean simulated;

        public BlockToolModificationEvent(Level level, BlockPos pos, Player player, boolean simulated) {
            super(level, pos);
            this.player = player;
            this.simulated = simulated;
        }

        public Player getPlayer() {
            return player;
        }

        public boolean isSimulated() {
            return simulated;
        }
    }

    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public FarmlandTrampleEvent(Level level, BlockPos pos, Entity entity) {
            super(level, pos);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }

    /**
     * Has no new state here, unlike NeoForge's, where setNewState changes the block the fluid
     * places.
     */
    public static class FluidPlaceBlockEvent extends BlockEvent implements ICancellableEvent {
        private final BlockPos liquidPos;

        public FluidPlaceBlockEvent(Level level, BlockPos pos, BlockPos liquidPos) {
            super(level, pos);
            this.liquidPos = liquidPos;
        }

        public BlockPos getLiquidPos() {
            return liquidPos;
        }
    }

    public static class PortalSpawnEvent extends BlockEvent implements ICancellableEvent {
        public PortalSpawnEvent(Level level, BlockPos pos) {
            super(level, pos);
        }
    }
}
