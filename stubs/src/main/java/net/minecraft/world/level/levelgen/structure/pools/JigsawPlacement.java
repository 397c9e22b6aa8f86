// Stand-in for the host's JigsawPlacement: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.pools;

public class JigsawPlacement {
}
