// Stand-in for the host's WorldGenerationContext: only the members brabemex uses.
package net.minecraft.world.level.levelgen;

public class WorldGenerationContext {
}
