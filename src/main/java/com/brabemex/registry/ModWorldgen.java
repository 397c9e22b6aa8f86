/*
 * Registers one structure type, "hub_jigsaw", whose codec decodes HubJigsawStructure definitions
 * from data. The holder only binds after register attaches the deferred register to the mod event
 * bus.
 */
package com.brabemex.registry;

import com.brabemex.worldgen.HubJigsawStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModWorldgen {
    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "brabemex");

    /**
     * The outer lambda is the deferred supplier; the inner lambda is the StructureType itself,
     * whose single codec method returns HubJigsawStructure.CODEC.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<HubJigsawStructure>> HUB_JIGSAW =
            STRUCTURE_TYPES.register("hub_jigsaw", () -> () -> HubJigsawStructure.CODEC);

    private ModWorldgen() {
    }

    public static void register(IEventBus eventBus) {
        STRUCTURE_TYPES.register(eventBus);
    }
}
