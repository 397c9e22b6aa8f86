// Stand-in for the host's Recipe: only the members brabemex uses.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    Codec<ResourceKey<Recipe<?>>> KEY_CODEC = ResourceKey.codec(Registries.RECIPE);
    // Data form: the fields of the recipe's serializer codec plus "type", the serializer's id.
    Codec<Recipe<?>> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <F> DataResult<F> encodeStart(DynamicOps<F> ops, Recipe<?> recipe) {
            RecipeSerializer<Recipe<?>> serializer = (RecipeSerializer<Recipe<?>>) recipe.getSerializer();
            Map<String, F> out = new LinkedHashMap<>();
            out.put("type", ops.createString(BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer).toString()));
            return serializer.codec().encode(recipe, ops, out).map(ops::createMap);
        }

        @Override
        public <F> DataResult<Recipe<?>> parse(DynamicOps<F> ops, F input) {
            return ops.getMap(input).flatMap(map -> {
                if (!map.containsKey("type")) {
                    return DataResult.error(() -> "Missing recipe type");
                }
                return RecipeSerializer.CODEC.parse(ops, map.get("type"))
                        .flatMap(serializer -> serializer.codec().decode(ops, map).map(recipe -> (Recipe<?>) recipe));
            });
        }
    };

    boolean matches(T input, Level level);

    /**
     * Minecraft's assemble also takes a registry lookup provider; this stub's takes only the
     * input.
     */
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
