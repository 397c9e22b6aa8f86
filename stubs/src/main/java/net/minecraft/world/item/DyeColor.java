// Stand-in for the host's DyeColor: only the members brabemex uses.
package net.minecraft.world.item;

import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public enum DyeColor {
    WHITE,
    ORANGE,
    MAGENTA,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    LIGHT_GRAY,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK;

    public static final Codec<DyeColor> CODEC = Codec.STRING.comapFlatMap(DyeColor::byName, DyeColor::getName);
    /**
     * An id outside 0 to 15 throws an index exception here, while Minecraft's codec maps an
     * out-of-range id to WHITE.
     */
    public static final StreamCodec<ByteBuf, DyeColor> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(id -> values()[id], DyeColor::ordinal);

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    private static DataResult<DyeColor> byName(String name) {
        for (DyeColor color : values()) {
            if (color.getName().equals(name)) {
                return DataResult.success(color);
            }
        }
        return DataResult.error(() -> "Unknown dye color: " + name);
    }

    public static DyeColor getColor(ItemStack stack) {
        return stack.getItem() instanceof DyeItem dye ? dye.getDyeColor() : null;
    }
}
