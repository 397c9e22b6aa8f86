/*
 * A serializable entry for one generated block: its position, the state expected there, its kind
 * and the UUID of the build run that placed it, plus flags for overwriting, support and drops.
 * Optional fields take defaults when absent: mayOverwrite false, supportPos empty,
 * removeBeforeSupport false and suppressDropsAlways true.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.block.state.BlockState;

public record GeneratedBlockRecord(BlockPos pos, BlockState expectedState, GeneratedKind kind, UUID buildRunId,
                                   boolean mayOverwrite, Optional<BlockPos> supportPos,
                                   boolean removeBeforeSupport, boolean suppressDropsAlways) {
    public static final Codec<GeneratedBlockRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(GeneratedBlockRecord::pos),
            BlockState.CODEC.fieldOf("expectedState").forGetter(GeneratedBlockRecord::expectedState),
            GeneratedKind.CODEC.fieldOf("kind").forGetter(GeneratedBlockRecord::kind),
            UUIDUtil.STRING_CODEC.fieldOf("buildRunId").forGetter(GeneratedBlockRecord::buildRunId),
            Codec.BOOL.optionalFieldOf("mayOverwrite", false).forGetter(GeneratedBlockRecord::mayOverwrite),
            BlockPos.CODEC.optionalFieldOf("supportPos").forGetter(GeneratedBlockRecord::supportPos),
            Codec.BOOL.optionalFieldOf("removeBeforeSupport", false).forGetter(GeneratedBlockRecord::removeBeforeSupport),
            Codec.BOOL.optionalFieldOf("suppressDropsAlways", true).forGetter(GeneratedBlockRecord::suppressDropsAlways)
    ).apply(instance, GeneratedBlockRecord::new));

    /**
     * Shorthand for a block with no support; its defaults for the support position,
     * removeBeforeSupport and suppressDropsAlways match the codec defaults.
     */
    public GeneratedBlockRecord(BlockPos pos, BlockState expectedState, GeneratedKind kind, UUID buildRunId, boolean mayOverwrite) {
        this(pos, expectedState, kind, buildRunId, mayOverwrite, Optional.empty(), false, true);
    }

    public GeneratedBlockRecord {
        pos = pos.immutable();
        // A null supportPos becomes empty instead of failing. A present support position is made
        // immutable, like pos.
        supportPos = supportPos == null ? Optional.empty() : supportPos.map(BlockPos::immutable);
    }
}
