// Stand-in for the host's RecipeBookCategory: only the members brabemex uses.
package net.minecraft.world.item.crafting;

public final class RecipeBookCategory {
}
