// Stand-in for the loader's ModLoader: what the launcher calls to construct the mod, fire its registry events and load its config.
package net.neoforged.fml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    // As the loader does: a fresh mod bus, a container in ModList, and the @Mod class built with (IEventBus, ModContainer).
    public static IEventBus constructMod(Class<?> modClass) throws ReflectiveOperationException {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        }
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(mod.value());
        ModList.get().add(container);
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        return modBus;
    }

    // The registry event once per registry (blocks before the items and block entities that read them), then attributes and payloads.
    public static void register(IEventBus modBus) {
        fire(modBus, Registries.BLOCK);
        fire(modBus, Registries.ITEM);
        fire(modBus, Registries.BLOCK_ENTITY_TYPE);
        fire(modBus, Registries.ENTITY_TYPE);
        fire(modBus, Registries.MENU);
        fire(modBus, Registries.RECIPE_TYPE);
        fire(modBus, Registries.RECIPE_SERIALIZER);
        fire(modBus, Registries.CREATIVE_MODE_TAB);
        fire(modBus, Registries.STRUCTURE_TYPE);
        fire(modBus, NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
        fire(modBus, NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    // Loads each registered config from <mod id>-<type>.toml in the directory when that file exists; the defaults stand otherwise.
    public static void loadConfigs(Path directory) throws IOException {
        for (ModContainer container : ModList.get().getMods()) {
            for (ModConfig config : container.getConfigs()) {
                Path file = directory.resolve(config.fileName());
                if (Files.exists(file)) {
                    config.spec().load(file);
                }
            }
        }
    }

    private static <T> void fire(IEventBus modBus, ResourceKey<Registry<T>> key) {
        modBus.post(new RegisterEvent(key, BuiltInRegistries.registry(key)));
    }
}
