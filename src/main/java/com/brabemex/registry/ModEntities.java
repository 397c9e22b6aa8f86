package com.brabemex.registry;

import com.brabemex.encounter.WandererEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "brabemex");

    /**
     * Player-sized. CREATURE rather than MONSTER, so DynamicEncounterManager's hostile budget,
     * which counts only MONSTER, leaves wanderers out.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WandererEntity>> WANDERER =
            ENTITY_TYPES.register(
                    "wanderer",
                    key -> EntityType.Builder.of(WandererEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.8F)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE, key))
            );

    private ModEntities() {
    }

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
        // A living entity type without attributes cannot be created, so they are added on the
        // mod bus with the types.
        eventBus.addListener(ModEntities::registerAttributes);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(WANDERER.get(), WandererEntity.createAttributes().build());
    }
}
