/*
 * Keeps the list of dynamic encounter records as saved world data, stored once on the overworld so
 * every dimension shares it. Records are unique by encounter id and sorted by dimension id, then
 * encounter id. Each mutation marks the data dirty so it is written on the next save.
 */
package com.brabemex.encounter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DynamicEncounterData extends SavedData {
    public static final Codec<DynamicEncounterData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            DynamicEncounterRecord.CODEC.listOf().fieldOf("records").forGetter(DynamicEncounterData::records)
    ).apply(instance, DynamicEncounterData::new));

    public static final SavedDataType<DynamicEncounterData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("brabemex", "dynamic_encounters"),
            DynamicEncounterData::new,
            CODEC
    );

    private final List<DynamicEncounterRecord> records;

    public DynamicEncounterData() {
        this(List.of());
    }

    private DynamicEncounterData(List<DynamicEncounterRecord> records) {
        // Copies into an ArrayList because set and remove mutate the list, which would fail on the
        // immutable List.of() passed by the no-arg constructor.
        this.records = new ArrayList<>(records);
    }

    public static DynamicEncounterData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns a copy, so editing it does not change stored data. Use set or remove for that.
     */
    public List<DynamicEncounterRecord> records() {
        return List.copyOf(records);
    }

    public Optional<DynamicEncounterRecord> find(String encounterId) {
        return records.stream().filter(record -> record.encounterId().equals(encounterId)).findFirst();
    }

    public List<DynamicEncounterRecord> recordsIn(ResourceKey<Level> dimension) {
        return records.stream().filter(record -> record.dimension().equals(dimension)).toList();
    }

    /**
     * Replaces any record with the same id, then re-sorts by dimension id string. For example,
     * minecraft:overworld "b" lands after minecraft:overworld "a" and before minecraft:the_nether
     * "a".
     */
    public void set(DynamicEncounterRecord record) {
        records.removeIf(existing -> existing.encounterId().equals(record.encounterId()));
        records.add(record);
        records.sort(Comparator.comparing((DynamicEncounterRecord item) -> item.dimension().identifier().toString())
                .thenComparing(DynamicEncounterRecord::encounterId));
        setDirty();
    }

    public boolean remove(String encounterId) {
        boolean removed = records.removeIf(record -> record.encounterId().equals(encounterId));
        if (removed) {
            setDirty();
        }
        return removed;
    }
}
