/*
 * Saved position and facing for an NPC with a degraded flag and reason. Facing is stored as its
 * direction name; an unknown name decodes to NORTH instead of failing, and missing degraded and
 * reason fields default to false and empty.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record NpcAnchorPlan(BlockPos pos, Direction facing, boolean degraded, String reason) {
    public static final Codec<NpcAnchorPlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(NpcAnchorPlan::pos),
            Codec.STRING.xmap(NpcAnchorPlan::directionByName, Direction::getName).fieldOf("facing").forGetter(NpcAnchorPlan::facing),
            Codec.BOOL.optionalFieldOf("degraded", false).forGetter(NpcAnchorPlan::degraded),
            Codec.STRING.optionalFieldOf("reason", "").forGetter(NpcAnchorPlan::reason)
    ).apply(instance, NpcAnchorPlan::new));

    public NpcAnchorPlan {
        // Stored immutable so a mutable position passed in cannot later move the anchor; null
        // facing and reason get the same defaults as decoding, while a null pos throws.
        pos = pos.immutable();
        facing = facing == null ? Direction.NORTH : facing;
        reason = reason == null ? "" : reason;
    }

    private static Direction directionByName(String name) {
        Direction direction = Direction.byName(name);
        return direction == null ? Direction.NORTH : direction;
    }
}
