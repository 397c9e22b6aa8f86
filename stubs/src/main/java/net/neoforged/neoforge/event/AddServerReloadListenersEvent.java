// Stand-in for the host's AddServerReloadListenersEvent: only the members brabemex uses.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.neoforged.bus.api.Event;

public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, SimpleJsonResourceReloadListener<?>> listeners = new LinkedHashMap<>();

    /**
     * Only a SimpleJsonResourceReloadListener is accepted here, whereas NeoForge takes any
     * PreparableReloadListener.
     */
    public void addListener(Identifier id, SimpleJsonResourceReloadListener<?> listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("Duplicate reload listener " + id);
        }
    }

    public Map<Identifier, SimpleJsonResourceReloadListener<?>> getListeners() {
        return listeners;
    }
}
