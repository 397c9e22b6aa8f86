// Stand-in for the host's PoolAliasBinding: a direct alias from one pool id to another.
package net.minecraft.world.level.levelgen.structure.pools.alias;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record PoolAliasBinding(Identifier alias, Identifier target) {
    public static final Codec<PoolAliasBinding> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("alias").forGetter(PoolAliasBinding::alias),
            Identifier.CODEC.fieldOf("target").forGetter(PoolAliasBinding::target)
    ).apply(instance, PoolAliasBinding::new));
}
