// Stand-in for the host's NeutralMob: only the members brabemex uses.
package net.minecraft.world.entity;

public interface NeutralMob {
}
