// Stand-in for the host's ChestBlockEntity: 27 slots, and a loot table that fills them on first opening.
package net.minecraft.world.level.block.entity;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.LootModifierManager;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private Identifier lootTable;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    public void setLootTable(Identifier lootTable) {
        this.lootTable = lootTable;
    }

    // The stand-in has no vanilla loot tables, so a table yields nothing of its own; the global
    // loot modifiers then add to it, and the result goes into the first empty slots.
    public void unpackLootTable(Player player) {
        // The player is not used here, while the game uses it for loot luck and the loot trigger
        // and also applies a stored loot seed.
        if (lootTable == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Identifier table = lootTable;
        lootTable = null;
        LootContext context = new LootContext(serverLevel, serverLevel.getRandom(), table);
        ObjectArrayList<ItemStack> loot = LootModifierManager.apply(new ObjectArrayList<>(), context);
        int slot = 0;
        for (ItemStack stack : loot) {
            while (slot < items.size() && !items.get(slot).isEmpty()) {
                slot++;
            }
            if (slot == items.size()) {
                break;
            }
            // Each stack goes whole into the next free slot in order, while the game's fill
            // shuffles the empty slots and may split stacks.
            items.set(slot, stack);
        }
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.chest");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, this, 3);
    }
}
