// Stand-in for the host's Inventory: only the members brabemex uses.
package net.minecraft.world.entity.player;

public class Inventory {
}
