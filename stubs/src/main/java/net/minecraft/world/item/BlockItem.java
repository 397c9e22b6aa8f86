// Stand-in for the host's BlockItem: only the members brabemex uses.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    // An item named like its block shares the block's name key ("block.<namespace>.<path>").
    @Override
    public String getDescriptionId() {
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
        return blockId != null && blockId.equals(BuiltInRegistries.ITEM.getKey(this))
                ? "block." + blockId.getNamespace() + "." + blockId.getPath()
                : super.getDescriptionId();
    }
}
