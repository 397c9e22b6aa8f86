// Stand-in for the host's StructureStart: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
}
