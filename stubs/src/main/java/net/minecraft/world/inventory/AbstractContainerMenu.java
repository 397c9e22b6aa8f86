// Stand-in for the host's AbstractContainerMenu: only the members brabemex uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteData.add(0);
        return dataSlot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        // The real menu sends its full contents here; this sends only the slots and values that
        // differ from the starting empty stacks and zeros.
        broadcastChanges();
    }

    // Sends every slot, data value and the carried stack that changed since the last call.
    public void broadcastChanges() {
        for (int index = 0; index < slots.size(); index++) {
            ItemStack current = slots.get(index).getItem();
            if (!ItemStack.matches(remoteSlots.get(index), current)) {
                remoteSlots.set(index, current.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, index, current.copy());
                }
            }
        }
        for (int id = 0; id < dataSlots.size(); id++) {
            int value = dataSlots.get(id).get();
            if (remoteData.get(id) != value) {
                remoteData.set(id, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, id, value);
                }
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            giveBack(player, carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            container.setItem(slot, ItemStack.EMPTY);
            giveBack(player, stack);
        }
    }

    // Into the inventory as far as it fits; the rest is dropped at the player.
    private static void giveBack(Player player, ItemStack stack) {
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.PICKUP && slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        switch (input) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                Inventory inventory = player.getInventory();
                // The real menu accepts only hotbar slots 0-8 and offhand slot 40 here; this
                // accepts any inventory index.
                if (button < 0 || button >= inventory.getContainerSize()) {
                    return;
                }
                ItemStack fromInventory = inventory.getItem(button);
                ItemStack inSlot = slot.getItem();
                if (!inSlot.isEmpty() && !slot.mayPickup(player) || !fromInventory.isEmpty() && !slot.mayPlace(fromInventory)) {
                    return;
                }
                inventory.setItem(button, inSlot);
                slot.setByPlayer(fromInventory, inSlot);
                slot.onTake(player, inSlot);
            }
            case CLONE -> {
                if (player.hasInfiniteMaterials() && carried.isEmpty() && slot.hasItem()) {
                    carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
                }
            }
            case THROW -> {
                if (carried.isEmpty() && slot.hasItem() && slot.mayPickup(player)) {
                    ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                    slot.onTake(player, thrown);
                    player.drop(thrown, true);
                }
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty() || slot.hasItem() && slot.mayPickup(player)) {
                    return;
                }
                // The real menu makes two passes, taking partial stacks before full ones, and
                // scans backwards when button is 1; this takes slots in order in one pass.
                for (Slot other : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) {
                        break;
                    }
                    if (other.hasItem() && ItemStack.isSameItemSameComponents(other.getItem(), carried)
                            && other.mayPickup(player) && canTakeItemForPickAll(carried, other)) {
                        ItemStack taken = other.remove(carried.getMaxStackSize() - carried.getCount());
                        carried.grow(taken.getCount());
                        other.onTake(player, taken);
                    }
                }
            }
            // Dragging across slots does nothing in this stub; the real menu spreads the carried
            // stack over the dragged slots.
            case QUICK_CRAFT -> {
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        // The real pickup first lets the items override the click, as bundles do, and this stub
        // skips that step.
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                ItemStack taken = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                slot.onTake(player, taken);
                carried = taken;
            }
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack previous = inSlot;
            slot.setByPlayer(carried, previous);
            slot.onTake(player, previous);
            carried = previous;
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    // Moves stack into slots [start, end): first onto matching stacks, then into empty slots.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(backwards ? end - 1 - step : start + step);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int room = slot.getMaxStackSize(target) - target.getCount();
                    int move = Math.min(room, stack.getCount());
                    if (move > 0) {
                        stack.shrink(move);
                        target.grow(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        // The real menu fills only the first suitable empty slot and then stops; this keeps
        // filling empty slots until the stack runs out.
        for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
            Slot slot = slots.get(backwards ? end - 1 - step : start + step);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                slot.setByPlayer(stack.split(move));
                moved = true;
            }
        }
        return moved;
    }
}
