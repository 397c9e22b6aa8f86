// Stand-in for the host's BoundingBox: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
