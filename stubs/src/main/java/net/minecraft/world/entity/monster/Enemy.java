// Stand-in for the host's Enemy: only the members brabemex uses.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
