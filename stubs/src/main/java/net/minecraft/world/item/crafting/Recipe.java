// Stand-in for the host's Recipe: only the members brabemex uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    Codec<ResourceKey<Recipe<?>>> KEY_CODEC = ResourceKey.codec(Registries.RECIPE);

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    default boolean showNotification() {
        return true;
    }

    default boolean isSpecial() {
        return false;
    }

    default String group() {
        return "";
    }

    PlacementInfo placementInfo();

    RecipeBookCategory recipeBookCategory();

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();
}
