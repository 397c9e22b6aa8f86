// Stand-in for the host's EntitySpawnReason: only the members brabemex uses.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    MOB_SUMMONED,
    COMMAND
}
