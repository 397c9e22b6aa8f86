// Stand-in for the host's PoolAliasLookup: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.pools.alias;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public interface PoolAliasLookup extends UnaryOperator<Identifier> {
    /**
     * Position and seed are ignored; the game uses them to choose among random bindings.
     */
    static PoolAliasLookup create(List<PoolAliasBinding> bindings, BlockPos pos, long seed) {
        Map<Identifier, Identifier> aliases = new HashMap<>();
        for (PoolAliasBinding binding : bindings) {
            aliases.put(binding.alias(), binding.target());
        }
        return id -> aliases.getOrDefault(id, id);
    }
}
