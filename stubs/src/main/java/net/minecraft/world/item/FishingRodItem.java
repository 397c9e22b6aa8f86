// Stand-in for the host's FishingRodItem: only the members brabemex uses.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }
}
