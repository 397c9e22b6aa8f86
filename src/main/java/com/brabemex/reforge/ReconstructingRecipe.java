/*
 * Reconstructing recipe type: like the breaking recipe it carries nothing but its recipe key, and
 * its map codec, stream codec and serializer all come from ReforgeRecipe helpers fed this
 * constructor.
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

public final class ReconstructingRecipe extends ReforgeRecipe {
    public static final MapCodec<ReconstructingRecipe> CODEC = mapCodec(ReconstructingRecipe::new);
    public static final StreamCodec<RegistryFriendlyByteBuf, ReconstructingRecipe> STREAM_CODEC = streamCodec(ReconstructingRecipe::new);
    public static final RecipeSerializer<ReconstructingRecipe> SERIALIZER = new RecipeSerializer<>(CODEC, STREAM_CODEC);

    public ReconstructingRecipe(ResourceKey<Recipe<?>> recipe) {
        super(recipe);
    }

    /**
     * Both getSerializer and getType resolve ModRecipes registry entries on each call instead of
     * using the static SERIALIZER field.
     */
    @Override
    public RecipeSerializer<ReconstructingRecipe> getSerializer() {
        return ModRecipes.RECONSTRUCTING_SERIALIZER.get();
    }

    @Override
    public RecipeType<ReconstructingRecipe> getType() {
        return ModRecipes.RECONSTRUCTING_TYPE.get();
    }
}
