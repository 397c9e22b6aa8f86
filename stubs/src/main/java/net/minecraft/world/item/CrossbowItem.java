// Stand-in for the host's CrossbowItem: only the members brabemex uses.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
