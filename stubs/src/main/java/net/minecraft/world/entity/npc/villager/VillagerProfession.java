// Stand-in for the host's VillagerProfession: only the members brabemex uses.
package net.minecraft.world.entity.npc.villager;

public class VillagerProfession {
}
