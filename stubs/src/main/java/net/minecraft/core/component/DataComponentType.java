// Stand-in for the host's DataComponentType: a named key for one kind of item data.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

// codec is null for data that is not written when a stack is saved.
public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new HashMap<>();

    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) {
        this.name = "minecraft:" + name;
        this.codec = codec;
        BY_NAME.put(this.name, this);
    }

    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return name;
    }
}
