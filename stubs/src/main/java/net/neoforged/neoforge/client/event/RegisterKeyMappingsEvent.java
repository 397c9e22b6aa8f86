// Stand-in for the host's RegisterKeyMappingsEvent: only the members brabemex uses.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void registerCategory(KeyMapping.Category category) {
        if (options.keyCategories.contains(category)) {
            throw new IllegalArgumentException("Key category " + category.id() + " is already registered");
        }
        options.keyCategories.add(category);
    }

    public void register(KeyMapping mapping) {
        if (!options.keyCategories.contains(mapping.getCategory())) {
            throw new IllegalArgumentException("Key mapping " + mapping.getName() + " names an unregistered category");
        }
        options.keyMappings.add(mapping);
    }
}
