// Stand-in for the host's NbtOps: DynamicOps over NBT tags, so codecs can write CompoundTags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createNumeric(Number value) {
        // A Short or Float reaches the default arm and becomes a DoubleTag here, while the host's
        // NbtOps writes a ShortTag or FloatTag, so such a value reads back from getNumberValue as
        // a Double.
        return switch (value) {
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Byte b -> new ByteTag(b);
            default -> new DoubleTag(value.doubleValue());
        };
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag tag ? DataResult.success(tag.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return switch (input) {
            case IntTag tag -> DataResult.success(tag.value());
            case LongTag tag -> DataResult.success(tag.value());
            case DoubleTag tag -> DataResult.success(tag.value());
            case ByteTag tag -> DataResult.success(tag.value());
            default -> DataResult.error(() -> "Not a number: " + input);
        };
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof ByteTag tag ? DataResult.success(tag.value() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag list ? DataResult.success(List.copyOf(list)) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return DataResult.error(() -> "Not a compound tag: " + input);
        }
        Map<String, Tag> values = new LinkedHashMap<>();
        tag.keySet().forEach(key -> values.put(key, tag.get(key)));
        return DataResult.success(values);
    }
}
