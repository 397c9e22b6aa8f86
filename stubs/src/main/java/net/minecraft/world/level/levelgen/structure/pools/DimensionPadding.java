// Stand-in for the host's DimensionPadding: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.pools;

public class DimensionPadding {
}
