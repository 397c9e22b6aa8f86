// Stand-in for the host's SolidBucketItem: only the members brabemex uses.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class SolidBucketItem extends BlockItem {
    public SolidBucketItem(Block block, Properties properties) {
        super(block, properties);
    }
}
