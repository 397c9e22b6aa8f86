// Stand-in for the host's DimensionPadding: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);
    /**
     * Only the object form decodes here; the game also accepts one number for both.
     */
    public static final Codec<DimensionPadding> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("bottom", 0).forGetter(DimensionPadding::bottom),
            Codec.INT.optionalFieldOf("top", 0).forGetter(DimensionPadding::top)
    ).apply(instance, DimensionPadding::new));
}
