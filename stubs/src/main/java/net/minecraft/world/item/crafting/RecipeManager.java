// Stand-in for the host's RecipeManager: the recipes read from data/<namespace>/recipe/*.json.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Unlike Minecraft, which also groups loaded recipes by type for lookup, this stub keeps only a
 * map from key to holder, in load order.
 */
public class RecipeManager extends SimpleJsonResourceReloadListener<Recipe<?>> {
    private Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = Map.of();

    public RecipeManager() {
        super(Recipe.CODEC, FileToIdConverter.json("recipe"));
    }

    @Override
    protected void apply(Map<Identifier, Recipe<?>> data, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        data.forEach((id, recipe) -> {
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
            loaded.put(key, new RecipeHolder<>(key, recipe));
        });
        recipes = loaded;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }
}
