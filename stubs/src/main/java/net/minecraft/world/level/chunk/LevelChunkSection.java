// Stand-in for the host's LevelChunkSection: only the members brabemex uses.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
