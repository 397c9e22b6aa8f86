// Stand-in for the host's ByteBufCodecs: only the members brabemex uses.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.resources.ResourceKey;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> VarInt.write(buf, value & 0xFFFFFFFFL), buf -> (int) VarInt.read(buf));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);

    private ByteBufCodecs() {
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = BuiltInRegistries.registry(key);
        return StreamCodec.of((buf, value) -> {
            int id = registry.getId(value);
            if (id < 0) {
                throw new IllegalArgumentException("Can't send unregistered value " + value + " of " + key.identifier());
            }
            buf.writeVarInt(id);
        }, buf -> {
            int id = buf.readVarInt();
            T value = registry.byId(id);
            if (value == null) {
                throw new IllegalArgumentException("Unknown id " + id + " in " + key.identifier());
            }
            return value;
        });
    }

    /**
     * Values travel as JSON text in one UTF string here, while the game writes them as NBT with
     * registry-aware ops.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistriesTrusted(Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> buf.writeUtf(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString()),
                buf -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());
    }
}
