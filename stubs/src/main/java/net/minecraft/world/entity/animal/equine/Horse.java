// Stand-in for the host's Horse: only the members brabemex uses.
package net.minecraft.world.entity.animal.equine;

public class Horse {
}
