// Stand-in for the host's LiquidSettings: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Locale;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * Waterlogging modes, each encoded by its lowercase name as in the game.
 */
public enum LiquidSettings implements StringRepresentable {
    IGNORE_WATERLOGGING,
    APPLY_WATERLOGGING;

    public static final Codec<LiquidSettings> CODEC = StringRepresentable.fromEnum(LiquidSettings::values);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
