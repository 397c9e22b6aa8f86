// Stand-in for the host's Goal: an AI goal; the stand-in keeps the registration and runs nothing.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
