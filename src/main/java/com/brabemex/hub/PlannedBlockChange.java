/*
 * One planned block placement: target position, new state, kind, overwrite policy, optional
 * support position and reason text.
 */
package com.brabemex.hub;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record PlannedBlockChange(
        BlockPos pos,
        BlockState newState,
        PlacementKind kind,
        PlacementPolicy policy,
        Optional<BlockPos> requiredSupport,
        String reason
) {
    /**
     * Positions are made immutable; a null reason becomes empty, but a null pos or null
     * requiredSupport Optional throws.
     */
    public PlannedBlockChange {
        pos = pos.immutable();
        requiredSupport = requiredSupport.map(BlockPos::immutable);
        reason = reason == null ? "" : reason;
    }
}
