/*
 * Holds one reforge recipe for a recipe viewer: a category, an input stack with its count, one or
 * more outputs, an optional source recipe key and a catalyst item. The constructor rejects bad
 * input and stores its own copies of the stacks, and the accessors hand out further copies, so
 * callers cannot change the stored stacks. matches tests whether a held stack could be used as
 * this recipe's input.
 */
package com.brabemex.compat.recipeviewer;

import com.brabemex.BrabeMex;
import com.brabemex.reforge.ReforgeValidation;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

public record ReforgeRecipeDisplay(Category category, ItemStack input, int inputCount, List<ItemStack> outputs,
		Optional<ResourceKey<Recipe<?>>> sourceRecipe, ItemStack catalyst) {
	/**
	 * Throws on a null category, an empty input, a count outside 1 to the input's max stack size,
	 * or missing or empty outputs; a null source becomes empty and a null catalyst becomes the
	 * empty stack.
	 */
	public ReforgeRecipeDisplay(Category category, ItemStack input, int inputCount, List<ItemStack> outputs,
			Optional<ResourceKey<Recipe<?>>> sourceRecipe, ItemStack catalyst) {
		if (category == null) {
			throw new IllegalArgumentException("category must not be null");
		}
		if (input == null || input.isEmpty()) {
			throw new IllegalArgumentException("input must not be empty");
		}
		if (inputCount < 1 || inputCount > input.getMaxStackSize()) {
			throw new IllegalArgumentException("inputCount must be a valid stack count");
		}
		if (outputs == null || outputs.isEmpty() || outputs.stream().anyMatch(ItemStack::isEmpty)) {
			throw new IllegalArgumentException("outputs must contain at least one non-empty stack");
		}
		// The stored input always has exactly inputCount items, whatever count the given stack
		// had.
		input = input.copyWithCount(inputCount);
		outputs = outputs.stream().map(ItemStack::copy).toList();
		sourceRecipe = sourceRecipe == null ? Optional.empty() : sourceRecipe;
		catalyst = catalyst == null ? ItemStack.EMPTY : catalyst.copy();
		this.category = category;
		this.input = input;
		this.inputCount = inputCount;
		this.outputs = outputs;
		this.sourceRecipe = sourceRecipe;
		this.catalyst = catalyst;
	}

	/**
	 * Returns a copy so a caller's change to the stack cannot alter this display.
	 */
	@Override
	public ItemStack input() {
		return this.input.copy();
	}

	@Override
	public List<ItemStack> outputs() {
		return this.outputs.stream().map(ItemStack::copy).toList();
	}

	@Override
	public ItemStack catalyst() {
		return this.catalyst.copy();
	}

	/**
	 * Compares only the item type, not components, and accepts any stack holding at least
	 * inputCount, e.g. 5 of an item for a recipe needing 3.
	 */
	public boolean matches(ItemStack stack) {
		return ReforgeValidation.canProcess(stack) && stack.is(this.input.getItem())
				&& stack.getCount() >= this.inputCount && !this.outputs.isEmpty();
	}

	/**
	 * Each category pairs a mod id for the viewer tab with the translation keys for its title and
	 * category label.
	 */
	public enum Category {
		BREAKER("breaking", "recipe.brabemex.breaker", "recipe.brabemex.breaker.category"),
		RECONSTRUCTOR("reconstructing", "recipe.brabemex.reconstructor",
				"recipe.brabemex.reconstructor.category");

		private final Identifier id;
		private final String titleTranslationKey;
		private final String categoryTranslationKey;

		Category(String path, String titleTranslationKey, String categoryTranslationKey) {
			this.id = BrabeMex.id(path);
			this.titleTranslationKey = titleTranslationKey;
			this.categoryTranslationKey = categoryTranslationKey;
		}

		public Identifier id() {
			return this.id;
		}

		public String titleTranslationKey() {
			return this.titleTranslationKey;
		}

		public String categoryTranslationKey() {
			return this.categoryTranslationKey;
		}
	}
}
