/*
 * An item and count pair with a data codec and a network codec; the data codec limits count to 1
 * to 64 and defaults it to 1, while the network codec sends it as an unchecked VarInt.
 * toItemStack(int) ignores the stored count, which is how ReforgeRecipe builds outputs with
 * divided counts.
 */
package com.brabemex.reforge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A recipe-backed item stream that belongs to the Reforge family rather than vanilla crafting.
 */
public record ReforgeStack(Item item, int count) {
    public static final Codec<ReforgeStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ReforgeStack::item),
            Codec.intRange(1, 64).optionalFieldOf("count", 1).forGetter(ReforgeStack::count)
    ).apply(instance, ReforgeStack::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReforgeStack> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.registry(Registries.ITEM), ReforgeStack::item,
            ByteBufCodecs.VAR_INT, ReforgeStack::count,
            ReforgeStack::new
    );

    public ItemStack toItemStack() {
        return new ItemStack(item, count);
    }

    public ItemStack toItemStack(int count) {
        return new ItemStack(item, count);
    }
}
