// Stand-in for the host's InventoryMenu: the player's own menu over their inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    // Slots 0-26 hold inventory 9-35, 27-35 the hotbar, then armour and offhand (inventory 36 and up).
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // Unlike Minecraft's InventoryMenu, this stub has no crafting result or crafting grid
        // slots, so its numbering starts with the main inventory rather than putting the hotbar at
        // 36 to 44.
        super(null, 0);
        this.owner = owner;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
        for (int slot = 36; slot < inventory.getContainerSize(); slot++) {
            addSlot(new Slot(inventory, slot, 8, 8 + (slot - 36) * 18));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Minecraft's InventoryMenu treats every player as valid here; this stub accepts only the
        // owner passed to the constructor.
        return player == owner;
    }

    // Main inventory and hotbar trade places; armour and offhand go to the main inventory.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index < 27) {
            moved = moveItemStackTo(stack, 27, 36, false);
        } else if (index < 36) {
            moved = moveItemStackTo(stack, 0, 27, false);
        } else {
            moved = moveItemStackTo(stack, 0, 36, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
