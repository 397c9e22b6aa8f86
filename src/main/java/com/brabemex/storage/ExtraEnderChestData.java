/*
 * World saved data that holds each player's 27 extra ender chest slots as ExtraEnderChestRecord
 * entries under brabemex:extra_ender_chests in the overworld's data storage. extraItems expands a
 * player's record into a fixed 27-entry list, with EMPTY in unused slots. setExtraItems collapses
 * such a list back to its non-empty slots, replaces the player's old record and marks the data
 * dirty so it gets saved. A player whose extra slots are all empty has no record.
 */
package com.brabemex.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ExtraEnderChestData extends SavedData {
    public static final int EXTRA_SLOT_COUNT = 27;

    public static final Codec<ExtraEnderChestData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ExtraEnderChestRecord.CODEC.listOf().fieldOf("players").forGetter(ExtraEnderChestData::records)
    ).apply(instance, ExtraEnderChestData::new));

    public static final SavedDataType<ExtraEnderChestData> TYPE = new SavedDataType<>(
            Identifier.parse("brabemex:extra_ender_chests"),
            ExtraEnderChestData::new,
            CODEC);

    private final List<ExtraEnderChestRecord> records;

    public ExtraEnderChestData() {
        this(new ArrayList<>());
    }

    private ExtraEnderChestData(List<ExtraEnderChestRecord> records) {
        // Copies into an ArrayList, so setExtraItems can change the list even when the codec
        // passes in an immutable one.
        this.records = new ArrayList<>(records);
    }

    public static ExtraEnderChestData get(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares one instance;
        // computeIfAbsent creates an empty one through the no-argument constructor.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public List<ExtraEnderChestRecord> records() {
        // Returns an unmodifiable snapshot; CODEC uses it when saving.
        return List.copyOf(this.records);
    }

    public List<ItemStack> extraItems(UUID playerId) {
        List<ItemStack> items = new ArrayList<>(EXTRA_SLOT_COUNT);
        for (int i = 0; i < EXTRA_SLOT_COUNT; i++) {
            items.add(ItemStack.EMPTY);
        }
        this.record(playerId).ifPresent(record -> {
            for (ItemStackWithSlot item : record.items()) {
                // Skips entries whose slot is outside 0..26, such as slot 30 from edited save
                // data, so items.set cannot throw.
                if (item.isValidInContainer(EXTRA_SLOT_COUNT)) {
                    items.set(item.slot(), item.stack().copy());
                }
            }
        });
        return items;
    }

    public void setExtraItems(UUID playerId, List<ItemStack> items) {
        List<ItemStackWithSlot> stored = new ArrayList<>();
        // Lists longer than 27 are cut to 27, and a shorter list only fills its own slots; for
        // example, 5 entries store at most slots 0–4.
        int max = Math.min(EXTRA_SLOT_COUNT, items.size());
        for (int slot = 0; slot < max; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                stored.add(new ItemStackWithSlot(slot, stack.copy()));
            }
        }

        // Removing the old entry and then adding the new one keeps at most one record per player,
        // and all-empty input simply deletes the record.
        this.records.removeIf(record -> record.playerId().equals(playerId));
        if (!stored.isEmpty()) {
            this.records.add(new ExtraEnderChestRecord(playerId, stored));
        }
        this.setDirty();
    }

    private Optional<ExtraEnderChestRecord> record(UUID playerId) {
        // Takes the first matching record, so if a loaded list held duplicates, only the earliest
        // would be read.
        return this.records.stream().filter(record -> record.playerId().equals(playerId)).findFirst();
    }
}
