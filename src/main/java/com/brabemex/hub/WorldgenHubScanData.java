/*
 * Persists, in the overworld's saved data, which chunks in each dimension have been scanned for
 * worldgen hubs, along with the game time of each scan. hasScanned checks membership, and
 * markScanned records or refreshes an entry, then evicts the entries with the oldest scan time
 * until the cache fits the limit. A limit of zero or less disables the cache: hasScanned returns
 * false and markScanned clears every entry.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class WorldgenHubScanData extends SavedData {
    /**
     * Saves the entries as a list under "scanned_chunks", read through scannedChunks(), so the
     * saved order is always sorted.
     */
    public static final Codec<WorldgenHubScanData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            WorldgenScannedChunk.CODEC.listOf().fieldOf("scanned_chunks").forGetter(WorldgenHubScanData::scannedChunks)
    ).apply(instance, WorldgenHubScanData::new));

    public static final SavedDataType<WorldgenHubScanData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("brabemex", "worldgen_hub_scan_cache"),
            WorldgenHubScanData::new,
            CODEC
    );

    /**
     * Keyed by dimension and chunk coordinates only. Marking the same chunk again replaces its
     * entry, and the LinkedHashMap keeps the original insertion position.
     */
    private final Map<WorldgenScannedChunk.WorldgenChunkKey, WorldgenScannedChunk> scannedChunks = new LinkedHashMap<>();

    public WorldgenHubScanData() {
        this(List.of());
    }

    /**
     * If the loaded list repeats a chunk, the later entry wins.
     */
    private WorldgenHubScanData(List<WorldgenScannedChunk> scannedChunks) {
        for (WorldgenScannedChunk scannedChunk : scannedChunks) {
            this.scannedChunks.put(scannedChunk.key(), scannedChunk);
        }
    }

    /**
     * Always stored on the overworld, even when the entries belong to other dimensions.
     */
    public static WorldgenHubScanData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns a new list sorted by dimension id, then chunk x, then chunk z.
     */
    public List<WorldgenScannedChunk> scannedChunks() {
        ArrayList<WorldgenScannedChunk> entries = new ArrayList<>(scannedChunks.values());
        entries.sort(
                Comparator.comparing((WorldgenScannedChunk entry) -> entry.dimension().identifier().toString())
                        .thenComparingInt(WorldgenScannedChunk::chunkX)
                        .thenComparingInt(WorldgenScannedChunk::chunkZ)
        );
        return entries;
    }

    public boolean hasScanned(ResourceKey<Level> dimension, int chunkX, int chunkZ, int cacheLimit) {
        return cacheLimit > 0
                && scannedChunks.containsKey(new WorldgenScannedChunk.WorldgenChunkKey(dimension, chunkX, chunkZ));
    }

    /**
     * Marks the data dirty only when the stored entry actually changed, for example when there was
     * no previous entry or the game time differs. Trimming marks it dirty on its own.
     */
    public void markScanned(ResourceKey<Level> dimension, int chunkX, int chunkZ, long gameTime, int cacheLimit) {
        if (cacheLimit <= 0) {
            if (!scannedChunks.isEmpty()) {
                scannedChunks.clear();
                setDirty();
            }
            return;
        }
        WorldgenScannedChunk scannedChunk = new WorldgenScannedChunk(dimension, chunkX, chunkZ, gameTime);
        WorldgenScannedChunk.WorldgenChunkKey key = scannedChunk.key();
        WorldgenScannedChunk previous = scannedChunks.put(key, scannedChunk);
        trimToLimit(cacheLimit);
        if (!scannedChunk.equals(previous)) {
            setDirty();
        }
    }

    /**
     * Finds the oldest entry with a linear pass for each eviction. Ties go to the entry earliest
     * in map order. Example: with a limit of 2, times 100 and 200, adding 150 evicts the entry at
     * 100. A just-added entry with the smallest time is evicted itself.
     */
    private void trimToLimit(int cacheLimit) {
        int targetSize = Math.max(0, cacheLimit);
        boolean removed = false;
        while (scannedChunks.size() > targetSize) {
            WorldgenScannedChunk.WorldgenChunkKey oldest = scannedChunks.values().stream()
                    .min(Comparator.comparingLong(WorldgenScannedChunk::scannedGameTime))
                    .map(WorldgenScannedChunk::key)
                    .orElse(null);
            if (oldest == null) {
                break;
            }
            scannedChunks.remove(oldest);
            removed = true;
        }
        if (removed) {
            setDirty();
        }
    }
}
