// Stand-in for the host's HeightProvider: only the members brabemex uses.
package net.minecraft.world.level.levelgen.heightproviders;

public abstract class HeightProvider {
}
