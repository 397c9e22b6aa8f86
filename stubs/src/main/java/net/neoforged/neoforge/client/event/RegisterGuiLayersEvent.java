// Stand-in for the host's RegisterGuiLayersEvent: only the members brabemex uses.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    private final List<NamedLayer> layers;

    // The HUD's layers, bottom first.
    public RegisterGuiLayersEvent(List<NamedLayer> layers) {
        this.layers = layers;
    }

    /**
     * A repeated id is inserted again here, where the host throws for a layer registered twice.
     */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        for (int index = 0; index < layers.size(); index++) {
            if (layers.get(index).name().equals(other)) {
                layers.add(index + 1, new NamedLayer(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD layer " + other + " to put " + id + " above");
    }

    public record NamedLayer(Identifier name, GuiLayer layer) {
    }
}
