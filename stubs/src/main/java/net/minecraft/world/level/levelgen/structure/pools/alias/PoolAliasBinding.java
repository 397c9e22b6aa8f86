// Stand-in for the host's PoolAliasBinding: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.pools.alias;

public interface PoolAliasBinding {
}
