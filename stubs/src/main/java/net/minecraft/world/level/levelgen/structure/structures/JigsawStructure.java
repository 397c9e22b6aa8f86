// Stand-in for the host's JigsawStructure: only the members brabemex uses, plus a plain form the launcher can record as placed.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class JigsawStructure extends Structure {
    public static final MapCodec<JigsawStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance)
    ).apply(instance, JigsawStructure::new));

    public JigsawStructure(StructureSettings settings) {
        super(settings);
    }

    // The stand-in runs no world generation; structures exist only where a start was recorded.
    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return StructureType.JIGSAW;
    }

    public record MaxDistance(int horizontal, int vertical) {
        public static final Codec<MaxDistance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 128).fieldOf("horizontal").forGetter(MaxDistance::horizontal),
                Codec.intRange(1, 4064).optionalFieldOf("vertical", 4064).forGetter(MaxDistance::vertical)
        ).apply(instance, MaxDistance::new));
    }
}
