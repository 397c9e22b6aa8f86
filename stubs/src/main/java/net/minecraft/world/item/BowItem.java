// Stand-in for the host's BowItem: only the members brabemex uses.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
