// Stand-in for the host's ExperienceOrb: only the members brabemex uses.
package net.minecraft.world.entity;

public class ExperienceOrb {
}
