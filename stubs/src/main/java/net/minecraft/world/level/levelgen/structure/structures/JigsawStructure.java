// Stand-in for the host's JigsawStructure: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.structures;

public class JigsawStructure {
}
