// Stand-in for the host's BreakBlockEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BreakBlockEvent extends BlockEvent implements ICancellableEvent {
    private final Player player;
    private boolean notifyClient;

    public BreakBlockEvent(Level level, BlockPos pos, Player player) {
        super(level, pos);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setNotifyClient(boolean notifyClient) {
        this.notifyClient = notifyClient;
    }
}
