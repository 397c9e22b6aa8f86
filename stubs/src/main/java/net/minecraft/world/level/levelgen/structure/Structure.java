// Stand-in for the host's Structure: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
