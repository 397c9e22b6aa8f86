// Stand-in for the host's ProfilerFiller: only the members brabemex uses.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
