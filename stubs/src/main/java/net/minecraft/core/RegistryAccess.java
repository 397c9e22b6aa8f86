// Stand-in for the host's RegistryAccess: looks registries up by their key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };

    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        return BuiltInRegistries.registry(key);
    }
}
