// Stand-in for the host's ShapedRecipe: a crafting recipe with a fixed grid pattern.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// cells: width x height, row by row; an empty Optional is a slot that must stay empty.
public record ShapedRecipe(int width, int height, List<Optional<Ingredient>> cells, ItemStack result) implements CraftingRecipe {
    @Override
    public boolean matches(CraftingInput input, Level level) {
        for (int dx = 0; dx + width <= input.width(); dx++) {
            for (int dy = 0; dy + height <= input.height(); dy++) {
                if (matchesAt(input, dx, dy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy) {
        for (int column = 0; column < input.width(); column++) {
            for (int row = 0; row < input.height(); row++) {
                ItemStack stack = input.getItem(column, row);
                int x = column - dx;
                int y = row - dy;
                Optional<Ingredient> cell = x >= 0 && x < width && y >= 0 && y < height ? cells.get(x + y * width) : Optional.empty();
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        List<Ingredient> ingredients = new ArrayList<>();
        IntArrayList slots = new IntArrayList();
        for (Optional<Ingredient> cell : cells) {
            if (cell.isPresent()) {
                slots.add(ingredients.size());
                ingredients.add(cell.get());
            } else {
                slots.add(-1);
            }
        }
        return new PlacementInfo(ingredients, slots);
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }
}
