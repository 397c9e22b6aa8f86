// Stand-in for the host's SpawnGroupData: what finalizeSpawn passes between mobs spawned together.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
