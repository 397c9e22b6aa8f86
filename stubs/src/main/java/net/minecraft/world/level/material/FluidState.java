// Stand-in for the host's FluidState: the fluid a block state holds (none for ordinary blocks).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;

public record FluidState(Block source) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean isEmpty() {
        return source == null;
    }
}
