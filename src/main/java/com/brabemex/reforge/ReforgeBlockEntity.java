/*
 * Base block entity for the reforge machines: it extends the vanilla container block entity but
 * exposes a zero-slot container and refuses every insert and extract. Subclasses supply only the
 * default name and the menu. Saving and loading add nothing beyond the superclass, and item data
 * is kept out of the written output.
 */
package com.brabemex.reforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class ReforgeBlockEntity extends BaseContainerBlockEntity {
    // The block entity holds no items; it only serves as a menu provider.
    private static final NonNullList<ItemStack> NO_ITEMS = NonNullList.create();
    private final Component defaultName;

    protected ReforgeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, Component defaultName) {
        super(type, pos, state);
        this.defaultName = defaultName;
    }

    @Override
    public int getContainerSize() {
        return 0;
    }

    @Override
    protected Component getDefaultName() {
        return defaultName;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return NO_ITEMS;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Returning false here and in canTakeItem stops hoppers and other automation from moving
        // items in or out.
        return false;
    }

    @Override
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return false;
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Runs after super so that any "Items" entry is also removed from the output.
        output.discard("Items");
    }

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);
}
