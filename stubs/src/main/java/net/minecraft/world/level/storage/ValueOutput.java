// Stand-in for the host's ValueOutput: only the members brabemex uses.
package net.minecraft.world.level.storage;

public interface ValueOutput {
}
