// Stand-in for the host's Player: only the members brabemex uses.
package net.minecraft.world.entity.player;

public abstract class Player {
}
