// Stand-in for the host's WorldGenerationContext: only the members brabemex uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
    private final int minY;
    private final int maxY;

    /**
     * The generator is ignored, while the game also applies the generator's own limits.
     */
    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor height) {
        this.minY = height.getMinY();
        this.maxY = height.getMaxY();
    }

    public int getMinGenY() {
        return minY;
    }

    public int getMaxGenY() {
        return maxY;
    }
}
