// Stand-in for the host's DeferredHolder: only the members brabemex uses.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // The value is set only by bind from DeferredRegister; it is not looked up from the
        // registry as in NeoForge.
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + getId());
        }
        return value;
    }
}
