// Stand-in for the host's MobCategory: only the members brabemex uses.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
