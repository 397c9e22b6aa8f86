// Stand-in for the host's Variant: only the members brabemex uses.
package net.minecraft.world.entity.animal.equine;

public enum Variant {
    ;
}
