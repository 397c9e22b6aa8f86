// Stand-in for the host's ShearsItem: only the members brabemex uses.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
