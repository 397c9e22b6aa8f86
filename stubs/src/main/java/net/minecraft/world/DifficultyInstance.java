// Stand-in for the host's DifficultyInstance: the local difficulty a spawn is finalized with (nothing reads it).
package net.minecraft.world;

public class DifficultyInstance {
}
