// Stand-in for the host's DeltaTracker: only the members brabemex uses.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    // The stand-in renders on tick boundaries, where no part of the next tick has passed.
    DeltaTracker ZERO = runsNormally -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
