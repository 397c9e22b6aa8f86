// Stand-in for the host's ValueInput: only the members brabemex uses.
package net.minecraft.world.level.storage;

public interface ValueInput {
}
