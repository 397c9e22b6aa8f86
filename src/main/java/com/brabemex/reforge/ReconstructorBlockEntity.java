/*
 * Block entity for the reconstructor: it pairs the registered block entity type with a
 * translatable default name and produces the reconstructor menu when opened.
 */
package com.brabemex.reforge;

import com.brabemex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.state.BlockState;

public final class ReconstructorBlockEntity extends ReforgeBlockEntity {
    public ReconstructorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RECONSTRUCTOR.get(), pos, state, Component.translatable("container.brabemex.reconstructor"));
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The menu throws away the entity argument; only the level-and-position access carries
        // this block's location into it.
        return new ReconstructorMenu(containerId, inventory, this, ContainerLevelAccess.create(level, worldPosition));
    }
}
