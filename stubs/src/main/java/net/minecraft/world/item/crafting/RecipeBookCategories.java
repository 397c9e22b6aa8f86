// Stand-in for the host's RecipeBookCategories: only the members brabemex uses.
package net.minecraft.world.item.crafting;

public class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory();
}
