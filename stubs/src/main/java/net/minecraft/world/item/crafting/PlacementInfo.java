// Stand-in for the host's PlacementInfo: only the members brabemex uses.
package net.minecraft.world.item.crafting;

import java.util.List;

import it.unimi.dsi.fastutil.ints.IntList;

// ingredients: what a recipe needs; slotsToIngredientIndex: for each grid slot, the ingredient it holds (-1 for none),
// empty when the recipe has no fixed grid.
public record PlacementInfo(List<Ingredient> ingredients, IntList slotsToIngredientIndex) {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), IntList.of());

    public boolean isImpossibleToPlace() {
        return ingredients.isEmpty();
    }
}
