// Stand-in for the host's VillagerData: only the members brabemex uses.
package net.minecraft.world.entity.npc.villager;

public class VillagerData {
}
