/*
 * Startup self-check: once the server has started, it asks ReforgeRecipeDisplays for a display
 * selection for a few fixed stacks. For each it logs either the chosen recipe, cost and outputs,
 * or a warning carrying the validation problem. Three probes target the breaker category and one
 * targets the reconstructor category.
 */
package com.brabemex.reforge;

import com.brabemex.BrabeMex;
import com.brabemex.compat.recipeviewer.ReforgeRecipeDisplay;
import com.brabemex.compat.recipeviewer.ReforgeRecipeDisplays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class ReforgeDiagnostics {
    private ReforgeDiagnostics() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // The self-check only runs outside production environments.
        if (FMLEnvironment.isProduction()) {
            return;
        }

        // Recipes come from the running server's RecipeManager, so the probes see whatever recipes
        // are loaded once startup has finished.
        RecipeManager recipes = event.getServer().getRecipeManager();
        // Probes cover a full stack of 64, a single item with the default count of 1 and a partial
        // stack of 3 for breaking, then 64 planks for reconstructing.
        logProbe(recipes, "breaker", ReforgeRecipeDisplay.Category.BREAKER, new ItemStack(Items.HOPPER, 64));
        logProbe(recipes, "breaker", ReforgeRecipeDisplay.Category.BREAKER, new ItemStack(Items.WOODEN_SWORD));
        logProbe(recipes, "breaker", ReforgeRecipeDisplay.Category.BREAKER, new ItemStack(Items.LADDER, 3));
        logProbe(recipes, "reconstructor", ReforgeRecipeDisplay.Category.RECONSTRUCTOR, new ItemStack(Items.OAK_PLANKS, 64));
    }

    /**
     * Each probe writes one log line; for example, 3 ladders log as input=3xminecraft:ladder, and
     * each output stack is printed the same way as countxid inside a list. The cost field is the
     * selection's inputCount.
     */
    private static void logProbe(RecipeManager recipes, String menu, ReforgeRecipeDisplay.Category category, ItemStack stack) {
        // The menu string only labels the log line. A selection with no source recipe is logged as
        // "brabemex:special". When no recipe is found, the warning includes
        // ReforgeValidation.problem for the stack.
        ReforgeRecipeDisplays.findDisplay(recipes, category, stack)
                .ifPresentOrElse(selection -> BrabeMex.LOGGER.info(
                                "Reforge self-check {} input={}x{} recipe={} cost={} outputs={}",
                                menu,
                                stack.getCount(),
                                stack.getItem().builtInRegistryHolder().getRegisteredName(),
                                selection.sourceRecipe().map(key -> key.identifier().toString()).orElse("brabemex:special"),
                                selection.inputCount(),
                                selection.outputs().stream()
                                        .map(output -> output.getCount() + "x" + output.getItem().builtInRegistryHolder().getRegisteredName())
                                        .toList()),
                        () -> BrabeMex.LOGGER.warn(
                                "Reforge self-check {} input={}x{} found no recipe validation={}",
                                menu,
                                stack.getCount(),
                                stack.getItem().builtInRegistryHolder().getRegisteredName(),
                                ReforgeValidation.problem(stack)));
    }
}
