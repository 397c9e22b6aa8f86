// Stand-in for the host's LevelHeightAccessor: the vertical extent of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getMaxY();
}
