/*
 * Builds the lists of reforge displays that a recipe viewer shows for the breaker and the
 * reconstructor, and finds the display for a given stack. Recipes are split by whether some
 * ReconstructingRecipe points at them: those go to the reconstructor and the rest to the breaker.
 * The breaker also gets a built-in display for every processable wool item, turning one wool into
 * four string. Displays are rebuilt from the RecipeManager on each call, with nothing cached
 * between calls.
 */
package com.brabemex.compat.recipeviewer;

import com.brabemex.reforge.ReconstructingRecipe;
import com.brabemex.reforge.ReforgeRecipe;
import com.brabemex.reforge.ReforgeValidation;
import com.brabemex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

public final class ReforgeRecipeDisplays {
	/**
	 * Recipes with more outputs than their category's limit are left out: at most nine for the
	 * breaker and one for the reconstructor.
	 */
	private static final int BREAKER_OUTPUT_LIMIT = 9;
	private static final int RECONSTRUCTOR_OUTPUT_LIMIT = 1;

	private ReforgeRecipeDisplays() {
	}

	/**
	 * Wool displays come first, followed by the recipe displays; a null manager gives an empty
	 * list.
	 */
	public static List<ReforgeRecipeDisplay> breakerDisplays(RecipeManager recipes) {
		if (recipes == null) {
			return List.of();
		}

		ArrayList<ReforgeRecipeDisplay> displays = new ArrayList<>();
		displays.addAll(specialBreakerDisplays());
		displays.addAll(recipeDisplays(recipes, ReforgeRecipeDisplay.Category.BREAKER));
		return List.copyOf(displays);
	}

	public static List<ReforgeRecipeDisplay> reconstructorDisplays(RecipeManager recipes) {
		if (recipes == null) {
			return List.of();
		}
		return recipeDisplays(recipes, ReforgeRecipeDisplay.Category.RECONSTRUCTOR);
	}

	public static Optional<ReforgeRecipeDisplay> findBreakerDisplay(RecipeManager recipes, ItemStack stack) {
		return findDisplay(recipes, ReforgeRecipeDisplay.Category.BREAKER, stack);
	}

	public static Optional<ReforgeRecipeDisplay> findReconstructorDisplay(RecipeManager recipes, ItemStack stack) {
		return findDisplay(recipes, ReforgeRecipeDisplay.Category.RECONSTRUCTOR, stack);
	}

	/**
	 * The stack must not be null, since isEmpty is called on it. For the breaker the wool rule is
	 * checked first; otherwise the full list for the category is rebuilt and the first display in
	 * manager order whose matches accepts the stack is returned.
	 */
	public static Optional<ReforgeRecipeDisplay> findDisplay(RecipeManager recipes, ReforgeRecipeDisplay.Category category,
			ItemStack stack) {
		if (recipes == null || category == null || stack.isEmpty()) {
			return Optional.empty();
		}

		if (category == ReforgeRecipeDisplay.Category.BREAKER) {
			Optional<ReforgeRecipeDisplay> special = specialBreakerDisplay(stack);
			if (special.isPresent()) {
				return special;
			}
		}

		return recipeDisplays(recipes, category).stream()
				.filter(display -> display.matches(stack))
				.findFirst();
	}

	/**
	 * The equality test sends a recipe referenced by a ReconstructingRecipe only to the
	 * reconstructor and every other recipe only to the breaker, so no recipe appears in both.
	 */
	private static List<ReforgeRecipeDisplay> recipeDisplays(RecipeManager recipes,
			ReforgeRecipeDisplay.Category category) {
		Set<ResourceKey<Recipe<?>>> reconstructingSources = reconstructingSources(recipes);
		boolean reconstructingOnly = category == ReforgeRecipeDisplay.Category.RECONSTRUCTOR;
		int outputLimit = outputLimit(category);
		return recipes.getRecipes().stream()
				.filter(holder -> reconstructingOnly == reconstructingSources.contains(holder.id()))
				.flatMap(holder -> fromRecipe(category, holder, outputLimit).stream())
				.toList();
	}

	/**
	 * Holders that ReforgeRecipe.resolve gives nothing for are skipped, as are results with too
	 * many outputs, e.g. two outputs for the reconstructor.
	 */
	private static Optional<ReforgeRecipeDisplay> fromRecipe(ReforgeRecipeDisplay.Category category,
			RecipeHolder<?> holder, int outputLimit) {
		return ReforgeRecipe.resolve(holder)
				.filter(resolved -> resolved.outputs().size() <= outputLimit)
				.map(resolved -> new ReforgeRecipeDisplay(category,
						new ItemStack(resolved.inputItem(), resolved.inputCount()), resolved.inputCount(),
						resolved.outputs(), Optional.of(holder.id()), catalyst(category)));
	}

	/**
	 * Collects the recipe keys that each ReconstructingRecipe in the manager refers to.
	 */
	private static Set<ResourceKey<Recipe<?>>> reconstructingSources(RecipeManager recipes) {
		return recipes.getRecipes().stream()
				.filter(holder -> holder.value() instanceof ReconstructingRecipe)
				.map(holder -> ((ReconstructingRecipe) holder.value()).recipe())
				.collect(Collectors.toSet());
	}

	/**
	 * Walks every registered item and keeps one wool display for each item that passes canProcess.
	 */
	private static List<ReforgeRecipeDisplay> specialBreakerDisplays() {
		ArrayList<ReforgeRecipeDisplay> displays = new ArrayList<>();
		for (Item item : BuiltInRegistries.ITEM) {
			specialBreakerDisplay(new ItemStack(item)).ifPresent(displays::add);
		}
		return List.copyOf(displays);
	}

	/**
	 * The display uses one item of the stack's type no matter how many the stack holds, and has no
	 * source recipe key.
	 */
	private static Optional<ReforgeRecipeDisplay> specialBreakerDisplay(ItemStack stack) {
		if (ReforgeValidation.canProcess(stack) && isWool(stack)) {
			return Optional.of(new ReforgeRecipeDisplay(ReforgeRecipeDisplay.Category.BREAKER,
					new ItemStack(stack.getItem(), 1), 1, List.of(new ItemStack(Items.STRING, 4)),
					Optional.empty(), catalyst(ReforgeRecipeDisplay.Category.BREAKER)));
		}
		return Optional.empty();
	}

	/**
	 * Only block items count; the block's default state must carry the wool tag.
	 */
	private static boolean isWool(ItemStack stack) {
		return stack.getItem() instanceof BlockItem blockItem
				&& blockItem.getBlock().defaultBlockState().is(BlockTags.WOOL);
	}

	private static int outputLimit(ReforgeRecipeDisplay.Category category) {
		return category == ReforgeRecipeDisplay.Category.RECONSTRUCTOR
				? RECONSTRUCTOR_OUTPUT_LIMIT : BREAKER_OUTPUT_LIMIT;
	}

	/**
	 * Returns a new stack each call, the reconstructor item for RECONSTRUCTOR and the breaker item
	 * for any other category.
	 */
	private static ItemStack catalyst(ReforgeRecipeDisplay.Category category) {
		return new ItemStack(category == ReforgeRecipeDisplay.Category.RECONSTRUCTOR
				? ModItems.RECONSTRUCTOR.get() : ModItems.BREAKER.get());
	}
}
