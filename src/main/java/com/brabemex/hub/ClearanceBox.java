/*
 * An axis-aligned block box with inclusive corners that is serialized as "min" and "max"
 * positions. It tests whether a position lies inside it and whether two boxes intersect.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record ClearanceBox(BlockPos min, BlockPos max) {
    public static final Codec<ClearanceBox> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("min").forGetter(ClearanceBox::min),
            BlockPos.CODEC.fieldOf("max").forGetter(ClearanceBox::max)
    ).apply(instance, ClearanceBox::new));

    public ClearanceBox {
        // Converting both corners to immutable positions keeps later changes to a mutable BlockPos
        // argument from moving the box.
        min = min.immutable();
        max = max.immutable();
    }

    public boolean contains(BlockPos pos) {
        // Bounds are inclusive on every axis. The test assumes min is not greater than max on each
        // axis, and the constructor does not reorder them.
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    public boolean overlaps(ClearanceBox other) {
        return min.getX() <= other.max().getX() && max.getX() >= other.min().getX()
                && min.getY() <= other.max().getY() && max.getY() >= other.min().getY()
                && min.getZ() <= other.max().getZ() && max.getZ() >= other.min().getZ();
    }

    public static ClearanceBox around(BlockPos center, int xRadius, int zRadius, int below, int above) {
        // Example: center (10,64,10), xRadius 2, zRadius 3, below 1 and above 4 give min (8,63,7)
        // and max (12,68,13).
        return new ClearanceBox(center.offset(-xRadius, -below, -zRadius), center.offset(xRadius, above, zRadius));
    }
}
