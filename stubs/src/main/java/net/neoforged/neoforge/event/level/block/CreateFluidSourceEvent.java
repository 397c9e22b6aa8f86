// Stand-in for the host's CreateFluidSourceEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.BlockEvent;

public class CreateFluidSourceEvent extends BlockEvent {
    private boolean canConvert;

    public CreateFluidSourceEvent(Level level, BlockPos pos, boolean canConvert) {
        super(level, pos);
        this.canConvert = canConvert;
    }

    public boolean canConvert() {
        return canConvert;
    }

    public void setCanConvert(boolean canConvert) {
        this.canConvert = canConvert;
    }
}
