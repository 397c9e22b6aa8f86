/*
 * Declares the mod's two custom recipe kinds, breaking and reconstructing, by pairing a recipe
 * type with a serializer for each under the "brabemex" namespace. The four holders only resolve
 * after register has attached both deferred registers to the mod event bus, so that call must come
 * during mod construction.
 */
package com.brabemex.registry;

import com.brabemex.BrabeMex;
import com.brabemex.reforge.BreakingRecipe;
import com.brabemex.reforge.ReconstructingRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "brabemex");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "brabemex");

    /**
     * Each type is a plain RecipeType.simple keyed by the same path it is registered under, so
     * lookups by type and by registry name stay consistent.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<BreakingRecipe>> BREAKING_TYPE =
            RECIPE_TYPES.register("breaking", () -> RecipeType.simple(BrabeMex.id("breaking")));
    public static final DeferredHolder<RecipeType<?>, RecipeType<ReconstructingRecipe>> RECONSTRUCTING_TYPE =
            RECIPE_TYPES.register("reconstructing", () -> RecipeType.simple(BrabeMex.id("reconstructing")));

    /**
     * The suppliers hand back the serializer instances that the recipe classes already hold, so no
     * new serializer is created here.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BreakingRecipe>> BREAKING_SERIALIZER =
            RECIPE_SERIALIZERS.register("breaking", () -> BreakingRecipe.SERIALIZER);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ReconstructingRecipe>> RECONSTRUCTING_SERIALIZER =
            RECIPE_SERIALIZERS.register("reconstructing", () -> ReconstructingRecipe.SERIALIZER);

    private ModRecipes() {
    }

    /**
     * Attaches both registers; if either is left out, its holders stay unbound and fail when read.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
