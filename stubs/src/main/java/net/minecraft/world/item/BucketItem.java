// Stand-in for the host's BucketItem: only the members brabemex uses.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) {
        super(properties);
    }
}
