// Stand-in for the host's PoolAliasLookup: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.pools.alias;

public interface PoolAliasLookup {
}
