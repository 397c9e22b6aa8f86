// Stand-in for the host's PistonStructureResolver: only the members brabemex uses.
package net.minecraft.world.level.block.piston;

public class PistonStructureResolver {
}
