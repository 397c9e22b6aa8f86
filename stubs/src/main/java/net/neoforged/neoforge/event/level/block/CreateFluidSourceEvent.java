// Stand-in for the host's CreateFluidSourceEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

public class CreateFluidSourceEvent extends Event {
    private final ServerLevel level;
    private final BlockPos pos;
    private boolean canConvert;

    public CreateFluidSourceEvent(ServerLevel level, BlockPos pos, boolean canConvert) {
        this.level = level;
        this.pos = pos;
        this.canConvert = canConvert;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * No getter reads this here, unlike NeoForge's canConvert(), which the game checks.
     */
    public void setCanConvert(boolean canConvert) {
        this.canConvert = canConvert;
    }
}
