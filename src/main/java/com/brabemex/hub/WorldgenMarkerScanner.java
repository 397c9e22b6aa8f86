package com.brabemex.hub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Finds marker blocks in loaded chunks only. Chunk sections whose palette cannot hold a matching
 * state are skipped before any block is read.
 */
public final class WorldgenMarkerScanner {
    private WorldgenMarkerScanner() {
    }

    /**
     * Null when the chunk is not loaded. A chunk is never loaded by this call.
     */
    public static LevelChunk loadedChunk(ServerLevel level, int chunkX, int chunkZ) {
        if (!level.isLoaded(new BlockPos(chunkX << 4, level.getMinY(), chunkZ << 4))) {
            return null;
        }
        return level.getChunk(chunkX, chunkZ);
    }

    /**
     * Matches in the loaded chunks the bounds touch, chunk by chunk (x, then z), and within a
     * chunk by y, then z, then x. Unloaded chunks are skipped.
     */
    public static List<BlockPos> findMatchingBlocks(ServerLevel level, SearchBounds bounds, Predicate<BlockState> predicate) {
        ArrayList<BlockPos> found = new ArrayList<>();
        for (int chunkX = bounds.minX() >> 4; chunkX <= bounds.maxX() >> 4; chunkX++) {
            for (int chunkZ = bounds.minZ() >> 4; chunkZ <= bounds.maxZ() >> 4; chunkZ++) {
                LevelChunk chunk = loadedChunk(level, chunkX, chunkZ);
                if (chunk != null) {
                    found.addAll(findMatchingBlocks(level, chunk, bounds, predicate));
                }
            }
        }
        return List.copyOf(found);
    }

    /**
     * Matches inside both the chunk and the bounds, ordered by y, then z, then x.
     */
    public static List<BlockPos> findMatchingBlocks(ServerLevel level, LevelChunk chunk, SearchBounds bounds, Predicate<BlockState> predicate) {
        int chunkMinX = chunk.getPos().x() << 4;
        int chunkMinZ = chunk.getPos().z() << 4;
        int minX = Math.max(bounds.minX(), chunkMinX);
        int maxX = Math.min(bounds.maxX(), chunkMinX + 15);
        int minZ = Math.max(bounds.minZ(), chunkMinZ);
        int maxZ = Math.min(bounds.maxZ(), chunkMinZ + 15);
        if (minX > maxX || minZ > maxZ) {
            return List.of();
        }

        ArrayList<BlockPos> found = new ArrayList<>();
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            // Sections are 16 blocks tall and start at the level's minimum y, which is a multiple
            // of 16.
            int sectionMinY = level.getMinY() + (index << 4);
            int minY = Math.max(bounds.minY(), sectionMinY);
            int maxY = Math.min(bounds.maxY(), sectionMinY + 15);
            LevelChunkSection section = sections[index];
            if (minY > maxY || !section.maybeHas(predicate)) {
                continue;
            }
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int x = minX; x <= maxX; x++) {
                        if (bounds.contains(x, y, z) && predicate.test(section.getBlockState(x & 15, y & 15, z & 15))) {
                            found.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
        }
        return List.copyOf(found);
    }

    /**
     * Inclusive block box, clamped to the level's height. A non-negative horizontalRadius also
     * limits it to a circle of that radius around (centerX, centerZ).
     */
    public record SearchBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                               int centerX, int centerZ, int horizontalRadius) {
        public static SearchBounds wholeChunk(ServerLevel level, int chunkX, int chunkZ) {
            return box(level, chunkX << 4, level.getMinY(), chunkZ << 4, (chunkX << 4) + 15, level.getMaxY(), (chunkZ << 4) + 15);
        }

        /**
         * A cylinder: within radius of center horizontally and yRadius vertically.
         */
        public static SearchBounds around(ServerLevel level, BlockPos center, int radius, int yRadius) {
            SearchBounds box = cube(level, center, radius, yRadius);
            return new SearchBounds(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(),
                    center.getX(), center.getZ(), Math.max(0, radius));
        }

        /**
         * A box reaching radius blocks along x and z and yRadius along y.
         */
        public static SearchBounds cube(ServerLevel level, BlockPos center, int radius, int yRadius) {
            int r = Math.max(0, radius);
            int ry = Math.max(0, yRadius);
            return box(level, center.getX() - r, center.getY() - ry, center.getZ() - r,
                    center.getX() + r, center.getY() + ry, center.getZ() + r);
        }

        private static SearchBounds box(ServerLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            return new SearchBounds(minX, Math.max(minY, level.getMinY()), minZ, maxX, Math.min(maxY, level.getMaxY()), maxZ,
                    0, 0, -1);
        }

        boolean contains(int x, int y, int z) {
            if (x < minX || x > maxX || y < minY || y > maxY || z < minZ || z > maxZ) {
                return false;
            }
            if (horizontalRadius < 0) {
                return true;
            }
            long dx = x - centerX;
            long dz = z - centerZ;
            return dx * dx + dz * dz <= (long) horizontalRadius * horizontalRadius;
        }
    }
}
