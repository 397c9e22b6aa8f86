// Stand-in for the host's Markings: only the members brabemex uses.
package net.minecraft.world.entity.animal.equine;

public enum Markings {
    NONE
}
