/*
 * Stores each player's stable profile as server saved data, encoded through CODEC as a single
 * "profiles" list. getOrCreate and set change the list and call setDirty so that it gets saved.
 */
package com.brabemex.stable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * One StableProfile per player id, kept in the overworld data storage under
 * brabemex:player_stables.
 */
public final class PlayerStableData extends SavedData
{
	public static final Codec<PlayerStableData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			StableProfile.CODEC.listOf().fieldOf("profiles").forGetter(PlayerStableData::profiles))
			.apply(instance, PlayerStableData::new));
	/**
	 * computeIfAbsent builds fresh data with the no-arg constructor and uses CODEC to load data
	 * that was saved earlier.
	 */
	public static final SavedDataType<PlayerStableData> TYPE = new SavedDataType<>(
			Identifier.parse("brabemex:player_stables"),
			PlayerStableData::new,
			CODEC);

	private final List<StableProfile> profiles;

	public PlayerStableData()
	{
		this(new ArrayList<>());
	}

	private PlayerStableData(List<StableProfile> profiles)
	{
		// Copying into an ArrayList gives add and removeIf a mutable list, whatever list the codec
		// hands in.
		this.profiles = new ArrayList<>(profiles);
	}

	public static PlayerStableData get(MinecraftServer server)
	{
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public List<StableProfile> profiles()
	{
		// Returns an unmodifiable snapshot, so changes to which profiles are stored go through set
		// or getOrCreate.
		return List.copyOf(this.profiles);
	}

	public StableProfile getOrCreate(UUID playerId)
	{
		Optional<StableProfile> existing = get(playerId);
		if(existing.isPresent())
			return existing.get();

		StableProfile created = new StableProfile(playerId);
		this.profiles.add(created);
		setDirty();
		return created;
	}

	public Optional<StableProfile> get(UUID playerId)
	{
		// This is a linear scan by player id, and the first match wins.
		return this.profiles.stream().filter(profile -> profile.playerId().equals(playerId)).findFirst();
	}

	/**
	 * Removes every profile with the same player id before adding this one, so exactly one remains
	 * for that id.
	 */
	public void set(StableProfile profile)
	{
		this.profiles.removeIf(existing -> existing.playerId().equals(profile.playerId()));
		this.profiles.add(profile);
		setDirty();
	}
}
