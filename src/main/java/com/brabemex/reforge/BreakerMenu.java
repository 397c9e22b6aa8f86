/*
 * Breaker menu over breaking recipes: both public constructors funnel into one private
 * constructor, which supplies the breaker menu type, recipe viewer category, block and a trailing
 * 9.
 */
package com.brabemex.reforge;

import com.brabemex.compat.recipeviewer.ReforgeRecipeDisplay;
import com.brabemex.registry.ModBlocks;
import com.brabemex.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;

public final class BreakerMenu extends ReforgeMenu<BreakingRecipe> {
    public BreakerMenu(int containerId, Inventory inventory) {
        // With ContainerLevelAccess.NULL the menu has no level or position attached.
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public BreakerMenu(int containerId, Inventory inventory, ReforgeBlockEntity ignoredBlockEntity, ContainerLevelAccess access) {
        this(containerId, inventory, access);
    }

    private BreakerMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.BREAKER.get(), containerId, inventory, access, ReforgeRecipeDisplay.Category.BREAKER, ModBlocks.BREAKER.get(), 9);
    }
}
