// Stand-in for the host's CustomData: only the members brabemex uses.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public final class CustomData {
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData value) {
            return DataResult.success(convert(NbtOps.INSTANCE, ops, value.tag));
        }

        @Override
        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            // Minecraft's custom data codec also accepts the compound written as an SNBT string,
            // but this stub does not: any input that does not convert to a compound, a string
            // included, fails with "Not a compound".
            return convert(ops, NbtOps.INSTANCE, input) instanceof CompoundTag tag
                    ? DataResult.success(new CustomData(tag))
                    : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }

    // Rebuilds a value of one data format in another: maps, lists, numbers, booleans, then strings.
    private static <A, B> B convert(DynamicOps<A> from, DynamicOps<B> to, A value) {
        DataResult<Map<String, A>> map = from.getMap(value);
        if (map.result().isPresent()) {
            Map<String, B> out = new LinkedHashMap<>();
            map.result().get().forEach((key, entry) -> out.put(key, convert(from, to, entry)));
            return to.createMap(out);
        }
        DataResult<List<A>> list = from.getList(value);
        if (list.result().isPresent()) {
            return to.createList(list.result().get().stream().map(entry -> convert(from, to, entry)).toList());
        }
        DataResult<Number> number = from.getNumberValue(value);
        if (number.result().isPresent()) {
            return to.createNumeric(number.result().get());
        }
        DataResult<Boolean> bool = from.getBooleanValue(value);
        if (bool.result().isPresent()) {
            return to.createBoolean(bool.result().get());
        }
        return to.createString(from.getStringValue(value).result().orElse(String.valueOf(value)));
    }
}
