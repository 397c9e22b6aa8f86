// Stand-in for the host's RecipeSerializer: only the members brabemex uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record RecipeSerializer<T extends Recipe<?>>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", ShapedRecipe.CODEC);
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", ShapelessRecipe.CODEC);
    // Reading this registers the vanilla serializers above first.
    public static final Codec<RecipeSerializer<?>> CODEC = BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec();

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, MapCodec<T> codec) {
        // Unlike Minecraft, whose serializers carry their own network codecs, this stub builds the
        // stream codec from the data codec.
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace(name),
                new RecipeSerializer<>(codec, ByteBufCodecs.fromCodecWithRegistriesTrusted(codec.codec())));
    }
}
