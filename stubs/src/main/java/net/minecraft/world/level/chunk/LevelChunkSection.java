// Stand-in for the host's LevelChunkSection: a 16-block-high slice of a loaded chunk.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int minY;

    public LevelChunkSection(Level level, ChunkPos chunk, int minY) {
        this.level = level;
        this.chunk = chunk;
        this.minY = minY;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(chunk.getMinBlockX() + x, minY + y, chunk.getMinBlockZ() + z));
    }

    // True when the ground in this slice or a block placed in it matches.
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (int y = minY; y < minY + 16; y++) {
            if (predicate.test(Level.groundState(y))) {
                return true;
            }
        }
        return level.placedBlocks().entrySet().stream().anyMatch(entry -> {
            BlockPos pos = entry.getKey();
            return pos.getX() >> 4 == chunk.x() && pos.getZ() >> 4 == chunk.z()
                    && pos.getY() >= minY && pos.getY() < minY + 16 && predicate.test(entry.getValue());
        });
    }
}
