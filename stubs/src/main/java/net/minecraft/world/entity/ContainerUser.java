// Stand-in for the host's ContainerUser: only the members brabemex uses.
package net.minecraft.world.entity;

public interface ContainerUser {
}
