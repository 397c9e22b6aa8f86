/*
 * Registers the block entity types for the two reforge machines, each tied to exactly one block
 * through its ModBlocks holder. The holders' get() calls sit inside the suppliers, so they run
 * only when the block entity registry is filled, after the blocks themselves exist.
 */
package com.brabemex.registry;

import com.brabemex.reforge.BreakerBlockEntity;
import com.brabemex.reforge.ReconstructorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "brabemex");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BreakerBlockEntity>> BREAKER =
            BLOCK_ENTITIES.register(
                    "breaker",
                    () -> new BlockEntityType<>(BreakerBlockEntity::new, ModBlocks.BREAKER.get())
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReconstructorBlockEntity>> RECONSTRUCTOR =
            BLOCK_ENTITIES.register(
                    "reconstructor",
                    () -> new BlockEntityType<>(ReconstructorBlockEntity::new, ModBlocks.RECONSTRUCTOR.get())
            );

    private ModBlockEntities() {
    }

    /**
     * Must be called with the mod event bus, otherwise BREAKER and RECONSTRUCTOR never resolve.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
