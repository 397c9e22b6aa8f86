/*
 * Records one scanned chunk, with its dimension, chunk coordinates and the game time of the scan,
 * and provides the codec used by the saved scan cache. A missing scan time decodes as 0, which
 * makes such entries the first to be evicted.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record WorldgenScannedChunk(ResourceKey<Level> dimension, int chunkX, int chunkZ, long scannedGameTime) {
    public static final Codec<WorldgenScannedChunk> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(WorldgenScannedChunk::dimension),
            Codec.INT.fieldOf("chunk_x").forGetter(WorldgenScannedChunk::chunkX),
            Codec.INT.fieldOf("chunk_z").forGetter(WorldgenScannedChunk::chunkZ),
            Codec.LONG.optionalFieldOf("scanned_game_time", 0L).forGetter(WorldgenScannedChunk::scannedGameTime)
    ).apply(instance, WorldgenScannedChunk::new));

    /**
     * Drops the time, so two scans of the same chunk share one cache key.
     */
    WorldgenChunkKey key() {
        return new WorldgenChunkKey(dimension, chunkX, chunkZ);
    }

    /**
     * Record equality on dimension and coordinates makes this usable as a map key.
     */
    record WorldgenChunkKey(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
    }
}
