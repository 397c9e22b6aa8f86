/*
 * A planned block placement: a position and a block state tagged with a kind. The codec reads a
 * missing "kind" as NPC_DECORATION.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record DecorationPlan(BlockPos pos, BlockState state, GeneratedKind kind) {
    public static final Codec<DecorationPlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(DecorationPlan::pos),
            BlockState.CODEC.fieldOf("state").forGetter(DecorationPlan::state),
            GeneratedKind.CODEC.optionalFieldOf("kind", GeneratedKind.NPC_DECORATION).forGetter(DecorationPlan::kind)
    ).apply(instance, DecorationPlan::new));

    public DecorationPlan {
        // Storing an immutable position keeps a mutable BlockPos argument, changed afterwards,
        // from shifting the plan.
        pos = pos.immutable();
    }
}
