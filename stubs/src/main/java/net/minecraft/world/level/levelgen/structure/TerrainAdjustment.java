// Stand-in for the host's TerrainAdjustment: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure;

import java.util.Locale;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * Terrain adjustment modes, each encoded by its lowercase name as in the game.
 */
public enum TerrainAdjustment implements StringRepresentable {
    NONE,
    BURY,
    BEARD_THIN,
    BEARD_BOX,
    ENCAPSULATE;

    public static final Codec<TerrainAdjustment> CODEC = StringRepresentable.fromEnum(TerrainAdjustment::values);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
