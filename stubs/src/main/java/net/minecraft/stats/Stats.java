// Stand-in for the host's Stats: only the members brabemex uses.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final Identifier OPEN_ENDERCHEST = Identifier.withDefaultNamespace("open_enderchest");

    private Stats() {
    }
}
