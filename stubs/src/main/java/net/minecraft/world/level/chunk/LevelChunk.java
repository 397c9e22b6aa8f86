// Stand-in for the host's LevelChunk: a loaded 16 x 16 column of its level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /**
     * This builds new section objects on every call, while the game returns its stored array.
     */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[(level.getMaxY() - level.getMinY() + 1) >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(level, pos, level.getMinY() + (i << 4));
        }
        return sections;
    }
}
