// Stand-in for the host's PiglinAi: only the members brabemex uses.
package net.minecraft.world.entity.monster.piglin;

public class PiglinAi {
}
