package com.brabemex.structureboss;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Saved on a boss entity as an attachment. It carries the key of the record that owns the boss,
 * so the entity can be matched to its record when it loads, dies or despawns.
 */
public record StructureBossProfile(ResourceKey<Level> dimension, Identifier structureId, ChunkPos chunkPos) {
    public static final Codec<StructureBossProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(StructureBossProfile::dimension),
            Identifier.CODEC.fieldOf("structure_id").forGetter(StructureBossProfile::structureId),
            StructureBossRecord.CHUNK_POS_CODEC.fieldOf("chunk").forGetter(StructureBossProfile::chunkPos)
    ).apply(instance, StructureBossProfile::new));
}
