// Stand-in for NeoForge's EntityAttributeCreationEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (DefaultAttributes.getSupplier(type) != null) {
            throw new IllegalStateException("Duplicate attributes for " + type);
        }
        // This writes at once, so putting the same type twice throws; NeoForge applies the puts
        // afterward.
        DefaultAttributes.put(type, supplier);
    }
}
