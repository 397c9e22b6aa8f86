/*
 * A hub area made from a center and a horizontal radius, forming a square in X and Z. The vertical
 * extent is not stored: it is read from config on each call as blocks below and above the center.
 * Changing those config values therefore changes min, max, containment, volume and the AABB of
 * existing bounds, while the serialized form holds only the center and the radius.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.config.BrabeMexConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public record HubBounds(BlockPos center, int radius) {
    public static final Codec<HubBounds> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("center").forGetter(HubBounds::center),
            Codec.INT.fieldOf("radius").forGetter(HubBounds::radius)
    ).apply(instance, HubBounds::new));

    public HubBounds {
        // Rejects a radius below 1; this check also runs for every decoded value.
        if (radius < 1) {
            throw new IllegalArgumentException("Hub radius must be at least 1");
        }
    }

    public boolean contains(BlockPos pos) {
        return containsHorizontal(pos)
                && pos.getY() >= minY()
                && pos.getY() <= maxY();
    }

    public boolean containsHorizontal(BlockPos pos) {
        // A square test, not a circle. With center x 0 and z 0 and radius 5, x 5 is inside and x 6
        // is outside, and the corner (5, 5) is inside.
        return Math.abs(pos.getX() - center.getX()) <= radius
                && Math.abs(pos.getZ() - center.getZ()) <= radius;
    }

    public int horizontalRadius() {
        return radius;
    }

    public BlockPos min() {
        return new BlockPos(center.getX() - radius, minY(), center.getZ() - radius);
    }

    public BlockPos max() {
        return new BlockPos(center.getX() + radius, maxY(), center.getZ() + radius);
    }

    public int minY() {
        return center.getY() - belowCenterBlocks();
    }

    public int maxY() {
        return center.getY() + aboveCenterBlocks();
    }

    public int belowCenterBlocks() {
        return BrabeMexConfig.HUB_PROTECTION_BELOW_CENTER_BLOCKS.get();
    }

    public int aboveCenterBlocks() {
        return BrabeMexConfig.HUB_PROTECTION_ABOVE_CENTER_BLOCKS.get();
    }

    public int verticalSpan() {
        return maxY() - minY() + 1;
    }

    public long estimatedVolume() {
        // Long arithmetic avoids int overflow. For example, radius 2 gives diameter 5; with 4
        // blocks below and 10 above, the span is 15 and the volume is 375.
        long diameter = radius * 2L + 1L;
        return diameter * diameter * verticalSpan();
    }

    public double horizontalDistanceSquared(BlockPos pos) {
        // A Euclidean squared distance, unlike the square test in containsHorizontal. The long
        // casts avoid overflow on large coordinates.
        long dx = (long) pos.getX() - center.getX();
        long dz = (long) pos.getZ() - center.getZ();
        return dx * dx + dz * dz;
    }

    public AABB asAabb() {
        // Each max gets 1 added because a block coordinate names the block's lower corner, and
        // without it the outermost blocks would be left out.
        return new AABB(
                center.getX() - radius,
                minY(),
                center.getZ() - radius,
                center.getX() + radius + 1,
                maxY() + 1,
                center.getZ() + radius + 1
        );
    }
}
