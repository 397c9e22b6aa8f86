/*
 * A gate described by a side string, a center position and a width. The width defaults to 1 when
 * it is absent from serialized data.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record GatePlan(String side, BlockPos center, int width) {
    public static final Codec<GatePlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("side").forGetter(GatePlan::side),
            BlockPos.CODEC.fieldOf("center").forGetter(GatePlan::center),
            Codec.INT.optionalFieldOf("width", 1).forGetter(GatePlan::width)
    ).apply(instance, GatePlan::new));

    public GatePlan {
        center = center.immutable();
        // Clamps width to at least 1, so a zero or negative width from code or from data becomes
        // 1.
        width = Math.max(1, width);
    }
}
