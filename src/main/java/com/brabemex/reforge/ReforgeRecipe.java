/*
 * A recipe type that stores only the key of a crafting recipe and, at use time, turns that recipe
 * around: the crafted item becomes the input and its ingredients become the outputs.
 * resolve(Level) looks the key up in the server recipe manager, and resolve(RecipeHolder) reduces
 * the crafting recipe to a Resolved value with exact items and counts, or rejects it. The codecs
 * carry only the key, through a factory that builds the concrete subclass. matches accepts a stack
 * of the crafted item in at least the resolved quantity; assemble yields nothing, since outputs
 * come from Resolved.
 */
package com.brabemex.reforge;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Small adapter family for configurable reforge recipes.
 * <p>
 * The persisted recipe is a live vanilla crafting-recipe reference. At use time it is
 * reduced to an internal exact-item selection.
 */
public abstract class ReforgeRecipe implements Recipe<SingleRecipeInput> {
    /**
     * Most distinct ingredient items a recipe may turn into; the same as the menu's nine output
     * entries.
     */
    public static final int MAX_RESOLVED_OUTPUTS = 9;

    private final ResourceKey<Recipe<?>> recipe;

    protected ReforgeRecipe(ResourceKey<Recipe<?>> recipe) {
        this.recipe = recipe;
    }

    /**
     * The persisted form has a single "recipe" field holding the target recipe's key.
     */
    public static <T extends ReforgeRecipe> MapCodec<T> mapCodec(Factory<T> factory) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Recipe.KEY_CODEC.fieldOf("recipe").forGetter(ReforgeRecipe::recipe)
        ).apply(instance, factory::create));
    }

    public static <T extends ReforgeRecipe> StreamCodec<RegistryFriendlyByteBuf, T> streamCodec(Factory<T> factory) {
        return ByteBufCodecs.fromCodecWithRegistriesTrusted(Recipe.KEY_CODEC)
                .map(factory::create, ReforgeRecipe::recipe);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        ItemStack stack = input.item();
        // resolve gives a result only for a server level, so on any other level this always
        // returns false.
        return ReforgeValidation.canProcess(stack)
                && resolve(level).filter(resolved -> resolved.matches(stack)).isPresent();
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public PlacementInfo placementInfo() {
        // Not placeable, so the recipe book cannot fill a grid from it.
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    @Override
    public abstract RecipeSerializer<? extends ReforgeRecipe> getSerializer();

    @Override
    public abstract RecipeType<? extends ReforgeRecipe> getType();

    public ResourceKey<Recipe<?>> recipe() {
        return recipe;
    }

    /**
     * Resolves the configured vanilla crafting recipe from the server recipe manager.
     */
    public Optional<Resolved> resolve(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            // Empty when the key names no loaded recipe or when that recipe cannot be reduced.
            return serverLevel.getServer().getRecipeManager().byKey(recipe).flatMap(ReforgeRecipe::resolve);
        }
        return Optional.empty();
    }

    /**
     * Converts a vanilla recipe into one exact input item and its inverse outputs.
     * <p>
     * Multi-input recipes are divided by their positive integer ratio, and every output
     * stream is divided by the same ratio. That preserves vanilla's output-to-input ratio
     * without ever displaying or accepting an ambiguous crafting grid.
     */
    public static Optional<Resolved> resolve(RecipeHolder<?> holder) {
        // Only non-special crafting recipes qualify.
        if (!(holder.value() instanceof CraftingRecipe craftingRecipe) || craftingRecipe.isSpecial()) {
            return Optional.empty();
        }

        ItemStack crafted;
        try {
            // The result is read by assembling with an empty grid; recipes that throw or give
            // nothing that way are rejected.
            crafted = craftingRecipe.assemble(CraftingInput.EMPTY);
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
        if (crafted.isEmpty()) {
            return Optional.empty();
        }

        PlacementInfo info = craftingRecipe.placementInfo();
        if (hasDyeIngredient(info)) {
            return Optional.empty();
        }

        List<ReforgeStack> ingredients = ingredientStacks(info);
        // Rejects recipes with no usable ingredients or more distinct items than the output limit.
        if (ingredients.isEmpty() || ingredients.size() > MAX_RESOLVED_OUTPUTS) {
            return Optional.empty();
        }

        // The crafted count and every ingredient count are divided by their greatest common
        // divisor. Example: 6 crafted from 3 A and 6 B gives gcd 3, so 2 of the input yield 1 A
        // and 2 B. The gcd is zero only when every value is zero.
        int divisor = gcd(crafted.getCount(), ingredients.stream().mapToInt(ReforgeStack::count).toArray());
        if (divisor <= 0) {
            return Optional.empty();
        }

        int inputCount = crafted.getCount() / divisor;
        // The input count must fit in the 64-item input slot.
        if (inputCount < 1 || inputCount > 64) {
            return Optional.empty();
        }

        List<ItemStack> outputs = ingredients.stream()
                .map(stack -> stack.toItemStack(stack.count() / divisor))
                .filter(stack -> !stack.isEmpty() && stack.getCount() <= stack.getMaxStackSize())
                .toList();
        // If any scaled output was empty or over its stack limit, the filter dropped it and the
        // whole recipe is rejected, not just that output.
        if (outputs.size() != ingredients.size()) {
            return Optional.empty();
        }

        return Optional.of(new Resolved(crafted.getItem(), inputCount, outputs));
    }

    private static boolean hasDyeIngredient(PlacementInfo info) {
        return info.ingredients().stream()
                .flatMap(ingredient -> ingredient.items().map(Holder::value))
                .anyMatch(DyeItem.class::isInstance);
    }

    private static List<ReforgeStack> ingredientStacks(PlacementInfo info) {
        List<Ingredient> ingredients = info.ingredients();
        if (ingredients.isEmpty() || info.isImpossibleToPlace()) {
            return List.of();
        }

        int[] counts = new int[ingredients.size()];
        // Each ingredient's count is the number of grid slots pointing at it; with no slot
        // mapping, each ingredient counts once. Example: mapping [0, 0, 1] gives counts [2, 1].
        if (info.slotsToIngredientIndex().isEmpty()) {
            Arrays.fill(counts, 1);
        } else {
            info.slotsToIngredientIndex().forEach(ingredientIndex -> {
                if (ingredientIndex >= 0 && ingredientIndex < counts.length) {
                    ++counts[ingredientIndex];
                }
            });
        }

        List<ReforgeStack> stacks = new ArrayList<>();
        for (int index = 0; index < ingredients.size(); ++index) {
            if (counts[index] <= 0) {
                continue;
            }
            int count = counts[index];
            Optional<Item> item = singleItem(ingredients.get(index));
            // An ingredient that allows more than one item makes the whole result ambiguous, so
            // the recipe is rejected rather than skipped.
            if (item.isEmpty()) {
                return List.of();
            }
            item.ifPresent(value -> stacks.add(new ReforgeStack(value, count)));
        }
        return aggregate(stacks);
    }

    private static Optional<Item> singleItem(Ingredient ingredient) {
        // Exactly one distinct item is required; an ingredient with none or with several gives
        // empty.
        List<Item> items = ingredient.items().map(Holder::value).distinct().toList();
        if (items.size() != 1) {
            return Optional.empty();
        }
        return Optional.of(items.get(0));
    }

    /**
     * Merges entries for the same item, keeping the order of first appearance. Example: [A1, B2,
     * A3] becomes [A4, B2].
     */
    private static List<ReforgeStack> aggregate(List<ReforgeStack> stacks) {
        List<ReforgeStack> result = new ArrayList<>();
        for (ReforgeStack stack : stacks) {
            boolean merged = false;
            for (int index = 0; index < result.size(); ++index) {
                ReforgeStack existing = result.get(index);
                if (existing.item() == stack.item()) {
                    result.set(index, new ReforgeStack(existing.item(), existing.count() + stack.count()));
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                result.add(stack);
            }
        }
        return result;
    }

    private static int gcd(int first, int[] rest) {
        int result = first;
        for (int value : rest) {
            result = gcd(result, value);
        }
        return result;
    }

    /**
     * Euclid's algorithm on absolute values; gcd(x, 0) is x, so zero counts do not change the
     * result.
     */
    private static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int next = a % b;
            a = b;
            b = next;
        }
        return a;
    }

    public record Resolved(Item inputItem, int inputCount, List<ItemStack> outputs) {
        private boolean matches(ItemStack stack) {
            // Checks only the item, not its components, and accepts stacks larger than inputCount.
            return stack.is(inputItem) && stack.getCount() >= inputCount;
        }
    }

    @FunctionalInterface
    public interface Factory<T extends ReforgeRecipe> {
        /**
         * Builds the concrete subclass from a recipe key; used by both codecs.
         */
        T create(ResourceKey<Recipe<?>> recipe);
    }
}
