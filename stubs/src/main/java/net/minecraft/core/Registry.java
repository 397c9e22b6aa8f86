// Stand-in for the host's Registry: only the members brabemex uses.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    T getValue(Identifier id);

    Optional<T> getOptional(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    int getId(T value);

    T byId(int id);

    Holder<T> wrapAsHolder(T value);

    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    Codec<T> byNameCodec();

    void bindTag(TagKey<T> tag, Collection<? extends T> values);

    boolean isInTag(TagKey<T> tag, T value);
}
