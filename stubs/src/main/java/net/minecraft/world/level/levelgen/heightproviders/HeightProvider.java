// Stand-in for the host's HeightProvider: a fixed height, written as {"absolute": y}.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public class HeightProvider {
    public static final Codec<HeightProvider> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("absolute").forGetter(provider -> provider.absolute)
    ).apply(instance, HeightProvider::new));

    private final int absolute;

    public HeightProvider(int absolute) {
        this.absolute = absolute;
    }

    // Clamped into the level's height.
    public int sample(RandomSource random, WorldGenerationContext context) {
        // The game's constant height returns an absolute y unclamped, but here it is forced into
        // the level's range.
        return Math.max(context.getMinGenY(), Math.min(context.getMaxGenY(), absolute));
    }
}
