// Stand-in for the host's RandomState: the seeded noise of world generation, which the stand-in's flat ground does not use.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
