/*
 * Keeps every player's task state in one saved-data list with at most one entry per player id,
 * persisted through a codec over that list. Lookups scan the list in order. Writes replace the
 * player's entry and mark the data dirty so it gets saved. States are immutable, so callers read
 * one, derive a new copy and pass it back to set.
 */
package com.brabemex.task;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class PlayerTaskData extends SavedData
{
    public static final Codec<PlayerTaskData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    PlayerTaskState.CODEC.listOf().fieldOf("tasks").forGetter(PlayerTaskData::states)
            ).apply(instance, PlayerTaskData::new));

    public static final SavedDataType<PlayerTaskData> TYPE = new SavedDataType<>(
            Identifier.parse("brabemex:player_tasks"),
            PlayerTaskData::new,
            CODEC
    );

    private final List<PlayerTaskState> states;

    public PlayerTaskData()
    {
        this(new ArrayList<>());
    }

    private PlayerTaskData(List<PlayerTaskState> states)
    {
        // Copies into an ArrayList so removeIf and add work whatever list the codec supplies.
        this.states = new ArrayList<>(states);
    }

    public List<PlayerTaskState> states()
    {
        return List.copyOf(this.states);
    }

    /**
     * An unknown player gets a fresh empty state that is not stored; it joins the list only once
     * passed to set.
     */
    public PlayerTaskState getOrCreate(UUID playerId)
    {
        return get(playerId).orElseGet(() -> PlayerTaskState.empty(playerId));
    }

    public Optional<PlayerTaskState> get(UUID playerId)
    {
        return this.states.stream().filter(state -> state.playerId().equals(playerId)).findFirst();
    }

    public void set(PlayerTaskState state)
    {
        // Removing first keeps one entry per player id; the updated entry moves to the end of the
        // list.
        this.states.removeIf(existing -> existing.playerId().equals(state.playerId()));
        this.states.add(state);
        setDirty();
    }

    public boolean clear(UUID playerId)
    {
        boolean removed = this.states.removeIf(state -> state.playerId().equals(playerId));
        // Marks dirty only when an entry was removed, so clearing an unknown player triggers no
        // save.
        if (removed)
        {
            setDirty();
        }
        return removed;
    }
}
