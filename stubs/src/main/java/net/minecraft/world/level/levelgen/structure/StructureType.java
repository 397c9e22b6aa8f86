// Stand-in for the host's StructureType: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

public interface StructureType<S extends Structure> {
    StructureType<JigsawStructure> JIGSAW = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, Identifier.withDefaultNamespace("jigsaw"),
            (StructureType<JigsawStructure>) () -> JigsawStructure.CODEC);

    MapCodec<S> codec();
}
