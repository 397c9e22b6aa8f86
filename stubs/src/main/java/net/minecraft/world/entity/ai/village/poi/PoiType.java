// Stand-in for the host's PoiType: a kind of point of interest, matched by the blocks that make it (its entries live in its registry).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiType {
    private final Set<Block> blocks;

    public PoiType(Set<Block> blocks) {
        this.blocks = blocks;
    }

    public boolean is(BlockState state) {
        return blocks.contains(state.getBlock());
    }
}
