// Stand-in for the host's Villager: only the members brabemex uses.
package net.minecraft.world.entity.npc.villager;

public class Villager {
}
