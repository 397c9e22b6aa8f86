// Stand-in for the host's RecipeManager: only the members brabemex uses.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
