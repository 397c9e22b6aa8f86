// Stand-in for the host's ShapelessRecipe: a crafting recipe whose ingredients go anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) implements CraftingRecipe {
    /**
     * Unlike Minecraft, which rejects an empty ingredient list or more than nine ingredients at
     * load, this stub accepts both; with no ingredients, matches holds only for an all-empty grid.
     */
    public static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(ShapelessRecipe::ingredients),
            ItemStack.CODEC.fieldOf("result").forGetter(ShapelessRecipe::result)
    ).apply(instance, ShapelessRecipe::new));

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = input.items().stream().filter(stack -> !stack.isEmpty()).toList();
        return stacks.size() == ingredients.size() && assign(stacks, new ArrayList<>(ingredients));
    }

    // Tries every way of giving each stack its own ingredient.
    private static boolean assign(List<ItemStack> stacks, List<Ingredient> free) {
        if (stacks.isEmpty()) {
            return true;
        }
        ItemStack first = stacks.getFirst();
        for (int index = 0; index < free.size(); index++) {
            Ingredient ingredient = free.get(index);
            if (ingredient.test(first)) {
                free.remove(index);
                if (assign(stacks.subList(1, stacks.size()), free)) {
                    return true;
                }
                free.add(index, ingredient);
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(ingredients, IntList.of());
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }
}
