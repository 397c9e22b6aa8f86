/*
 * One player's extra ender chest contents, as slot-indexed stacks encoded with the player's UUID
 * as a string. The compact constructor stores an unmodifiable copy of the list, so later changes
 * to the caller's list do not reach the record.
 */
package com.brabemex.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.ItemStackWithSlot;

public record ExtraEnderChestRecord(UUID playerId, List<ItemStackWithSlot> items) {
    public static final Codec<ExtraEnderChestRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.STRING_CODEC.fieldOf("playerId").forGetter(ExtraEnderChestRecord::playerId),
            ItemStackWithSlot.CODEC.listOf().fieldOf("items").forGetter(ExtraEnderChestRecord::items)
    ).apply(instance, ExtraEnderChestRecord::new));

    public ExtraEnderChestRecord {
        items = List.copyOf(items);
    }
}
