/*
 * One block of a hub snapshot: its position relative to the snapshot center and its full block
 * state, both required in the codec, so an entry lacking either fails to decode.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record HubSnapshotEntry(BlockPos relativePos, BlockState state) {
    public static final Codec<HubSnapshotEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("relativePos").forGetter(HubSnapshotEntry::relativePos),
            BlockState.CODEC.fieldOf("state").forGetter(HubSnapshotEntry::state)
    ).apply(instance, HubSnapshotEntry::new));
}
