// Stand-in for the host's ItemEntity: only the members brabemex uses.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
