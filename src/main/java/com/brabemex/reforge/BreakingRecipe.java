/*
 * Breaking recipe type: a ReforgeRecipe that holds only its recipe key, with its map codec, stream
 * codec and serializer built from the shared ReforgeRecipe helpers and this constructor.
 */
package com.brabemex.reforge;

import com.mojang.serialization.MapCodec;
import com.brabemex.registry.ModRecipes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public final class BreakingRecipe extends ReforgeRecipe {
    public static final MapCodec<BreakingRecipe> CODEC = mapCodec(BreakingRecipe::new);
    public static final StreamCodec<RegistryFriendlyByteBuf, BreakingRecipe> STREAM_CODEC = streamCodec(BreakingRecipe::new);
    public static final RecipeSerializer<BreakingRecipe> SERIALIZER = new RecipeSerializer<>(CODEC, STREAM_CODEC);

    public BreakingRecipe(ResourceKey<Recipe<?>> recipe) {
        super(recipe);
    }

    /**
     * Returns the serializer registered in ModRecipes rather than the static SERIALIZER field, so
     * the registry entry determines which serializer is reported.
     */
    @Override
    public RecipeSerializer<BreakingRecipe> getSerializer() {
        return ModRecipes.BREAKING_SERIALIZER.get();
    }

    @Override
    public RecipeType<BreakingRecipe> getType() {
        return ModRecipes.BREAKING_TYPE.get();
    }
}
