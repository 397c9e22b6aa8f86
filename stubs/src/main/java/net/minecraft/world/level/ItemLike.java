// Stand-in for the host's ItemLike: only the members brabemex uses.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
