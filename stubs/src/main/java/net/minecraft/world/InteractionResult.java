// Stand-in for the host's InteractionResult: only the members brabemex uses.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS
}
