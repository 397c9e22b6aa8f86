// Stand-in for the host's StructureTemplatePool: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
}
