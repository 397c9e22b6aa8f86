// Stand-in for the host's StructureTemplatePool: a pool named by its id (the stand-in holds no templates).
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class StructureTemplatePool {
    public static final Codec<Holder<StructureTemplatePool>> CODEC = Identifier.CODEC.xmap(
            id -> new Holder.Reference<>(ResourceKey.create(Registries.TEMPLATE_POOL, id), new StructureTemplatePool()),
            holder -> holder.unwrapKey().orElseThrow().identifier());
}
