// Stand-in for the host's ShapedRecipe: a crafting recipe with a fixed grid pattern.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// pattern: rows of symbols, each symbol a key entry; a space is a slot that stays empty.
public record ShapedRecipe(Map<String, Ingredient> key, List<String> pattern, ItemStack result) implements CraftingRecipe {
    public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(ShapedRecipe::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(ShapedRecipe::pattern),
            ItemStack.CODEC.fieldOf("result").forGetter(ShapedRecipe::result)
    ).apply(instance, ShapedRecipe::new));

    private int width() {
        return pattern.isEmpty() ? 0 : pattern.getFirst().length();
    }

    private Ingredient cell(int x, int y) {
        // Unlike Minecraft, which rejects at load a pattern whose rows differ in width or that
        // uses a symbol missing from the key, this stub checks neither: an unknown symbol reads as
        // an empty slot, and a row shorter than the first throws here.
        return x >= 0 && x < width() && y >= 0 && y < pattern.size()
                ? key.get(String.valueOf(pattern.get(y).charAt(x)))
                : null;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Minecraft also tries the pattern flipped left to right; this stub only matches the
        // pattern as written.
        for (int dx = 0; dx + width() <= input.width(); dx++) {
            for (int dy = 0; dy + pattern.size() <= input.height(); dy++) {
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
                Ingredient cell = cell(column - dx, row - dy);
                if (cell != null ? !cell.test(stack) : !stack.isEmpty()) {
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

    // One ingredient per filled slot, in grid order; the slot map points each slot at its ingredient.
    @Override
    public PlacementInfo placementInfo() {
        List<Ingredient> ingredients = new ArrayList<>();
        IntArrayList slots = new IntArrayList();
        for (int y = 0; y < pattern.size(); y++) {
            for (int x = 0; x < width(); x++) {
                Ingredient cell = cell(x, y);
                slots.add(cell == null ? -1 : ingredients.size());
                if (cell != null) {
                    ingredients.add(cell);
                }
            }
        }
        return new PlacementInfo(ingredients, slots);
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }
}
