// Stand-in for the host's StructureType: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure;

public class StructureType<S extends Structure> {
}
