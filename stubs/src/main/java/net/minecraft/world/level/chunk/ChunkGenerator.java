// Stand-in for the host's ChunkGenerator: the flat ground every stand-in level starts from.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    // The y above the highest ground block the heightmap type counts.
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        for (int y = height.getMaxY(); y >= height.getMinY(); y--) {
            if (type.isOpaque().test(Level.groundState(y))) {
                return y + 1;
            }
        }
        return height.getMinY();
    }
}
