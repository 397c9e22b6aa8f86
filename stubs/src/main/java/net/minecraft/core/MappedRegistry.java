// Stand-in for the host's MappedRegistry: a registry keeping id <-> value in insertion order, with tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idOf = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Minecraft's registry refuses new entries once it is frozen; this one never freezes and
     * accepts values at any time, failing only on an id it already has.
     */
    void add(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.identifier());
        }
        byId.put(id, value);
        idOf.put(value, id);
        byIndex.add(value);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        return idOf.get(value);
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(idOf.get(value)).map(id -> ResourceKey.create(key, id));
    }

    @Override
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public int getId(T value) {
        // Finds the index with equals() in a linear scan, while getKey looks values up by
        // identity; Minecraft keys both by identity, so two equal but distinct values can get
        // different answers here than there.
        return byIndex.indexOf(value);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byIndex.size() ? byIndex.get(id) : null;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        return new Holder.Reference<>(getResourceKey(value).orElse(null), value);
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        T value = byId.get(key.identifier());
        if (value == null) {
            throw new IllegalStateException("Missing key in " + this.key.identifier() + ": " + key.identifier());
        }
        return new Holder.Reference<>(key, value);
    }

    @Override
    public Codec<T> byNameCodec() {
        return Identifier.CODEC.flatXmap(
                id -> getOptional(id).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key.identifier() + ": " + id)),
                value -> Optional.ofNullable(getKey(value)).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + key.identifier() + ": " + value)));
    }

    @Override
    public void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(values);
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byIndex.iterator();
    }
}
