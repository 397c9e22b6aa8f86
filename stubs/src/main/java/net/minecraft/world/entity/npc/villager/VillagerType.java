// Stand-in for the host's VillagerType: only the members brabemex uses.
package net.minecraft.world.entity.npc.villager;

public class VillagerType {
}
