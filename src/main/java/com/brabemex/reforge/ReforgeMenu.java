/*
 * A container menu that takes one input stack, looks up a recipe display for it in the menu's
 * category, and shows that display's outputs as a preview the player can take by spending input.
 * The constructor lays out one input slot, then one or nine output slots, then the 36 player
 * slots, and fixes the index ranges used for quick moves. Each input change calls refreshOutputs,
 * which rebuilds the preview on the server from currentSelection; nothing about the selection is
 * stored between calls. Clicks on output slots skip vanilla handling: takeOutput does one
 * conversion onto the cursor, and quickMoveOutput repeats conversions into the inventory. When the
 * menu closes on the server, the input is handed back to the player.
 */
package com.brabemex.reforge;

import com.brabemex.compat.recipeviewer.ReforgeRecipeDisplay;
import com.brabemex.compat.recipeviewer.ReforgeRecipeDisplays;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Shared container layout and stateless selection behavior for forge menu families.
 * <p>
 * The menu keeps only one vanilla input slot and a fixed output grid. All selection is
 * derived from the current input at use time; no ambient transformed inventory is tracked.
 */
public abstract class ReforgeMenu<R extends ReforgeRecipe> extends AbstractContainerMenu {
    /**
     * Menu slot indices: the input is always slot 0, and output slots follow from index 1.
     */
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_START = 1;
    public static final int OUTPUT_SLOT_COUNT = 9;

    private static final int SLOT_SIZE = 18;

    private final Container input;
    /**
     * Always sized for nine entries, even in a one-output menu; refreshOutputs keeps entries at
     * and beyond outputSlotCount empty.
     */
    private final SimpleContainer output = new SimpleContainer(OUTPUT_SLOT_COUNT);
    private final Inventory playerInventory;
    private final ContainerLevelAccess access;
    private final ReforgeRecipeDisplay.Category category;
    private final Block validBlock;
    /**
     * Must equal the number of output slots the constructor adds (1, or 9 for the grid), because
     * the player ranges and isOutputSlot are derived from it.
     */
    private final int outputSlotCount;
    private final int playerStart;
    private final int playerEnd;
    private final int hotbarEnd;

    protected ReforgeMenu(MenuType<?> type, int containerId, Inventory playerInventory, ContainerLevelAccess access, ReforgeRecipeDisplay.Category category, Block validBlock, int outputSlotCount) {
        super(type, containerId);
        this.input = new SimpleContainer(1);
        this.playerInventory = playerInventory;
        this.access = access;
        this.category = category;
        this.validBlock = validBlock;
        this.outputSlotCount = outputSlotCount;
        // Example: with nine outputs, player slots run from 10, the main inventory ends before 37
        // and the hotbar before 46; with one output these are 2, 29 and 38.
        this.playerStart = OUTPUT_START + outputSlotCount;
        this.playerEnd = playerStart + 27;
        this.hotbarEnd = playerEnd + 9;

        addSlot(new InputSlot(input, INPUT_SLOT, 30, 35));
        // A count of 1 gives a single slot; any other count builds the 3x3 grid, with container
        // index column + row * 3 so slots fill row by row.
        if (outputSlotCount == 1) {
            addSlot(new OutputSlot(output, 0, 124, 35));
        } else {
            for (int row = 0; row < 3; ++row) {
                for (int column = 0; column < 3; ++column) {
                    addSlot(new OutputSlot(output, column + row * 3, 92 + column * SLOT_SIZE, 17 + row * SLOT_SIZE));
                }
            }
        }
        addPlayerInventorySlots(playerInventory);
        // The input starts empty, so on the server this sets every output entry to empty.
        refreshOutputs();
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput containerInput, Player player) {
        // Output slots hold only previews, so vanilla click handling is bypassed: shift-click
        // converts as often as the inventory allows, left or right pickup converts once, and any
        // other click type does nothing. broadcastChanges is called because vanilla click
        // handling, which would otherwise sync the result, is skipped.
        if (isOutputSlot(slotIndex)) {
            if (containerInput == ContainerInput.QUICK_MOVE) {
                quickMoveOutput(player);
            } else if (containerInput == ContainerInput.PICKUP && (button == 0 || button == 1)) {
                takeOutput(player, slotIndex - OUTPUT_START);
            }
            broadcastChanges();
            return;
        }
        // Any other slot may have changed the input, so the preview is rebuilt after the vanilla
        // click.
        super.clicked(slotIndex, button, containerInput, player);
        refreshOutputs();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // The input goes to the player slots starting from the hotbar end (reverse order). Player
        // stacks go to the input only if a display exists for them. Output slots return empty here
        // because shift-clicking them is handled in clicked.
        if (slotIndex == INPUT_SLOT) {
            if (!moveItemStackTo(stack, playerStart, hotbarEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex >= playerStart) {
            // isCompatibleInput needs a server-level lookup; when none is available it returns
            // false and the move is refused.
            if (!isCompatibleInput(stack) || !moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        // If the whole stack moved, the source slot is cleared; otherwise only its change is
        // signalled.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        refreshOutputs();
        // Returns the stack as it was before the move, as quickMoveStack callers expect.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, validBlock);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide()) {
            // Only the input is returned to the player, since output entries are previews; doing
            // it only on the server keeps the item from being returned twice.
            clearContainer(player, input);
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        refreshOutputs();
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Drag-splitting can target only the input slot, not the player's inventory slots.
        return slot.index == INPUT_SLOT;
    }

    private void addPlayerInventorySlots(Inventory inventory) {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Main inventory rows use inventory indices 9 to 35; the hotbar below uses 0 to 8.
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * SLOT_SIZE, 84 + row * SLOT_SIZE));
            }
        }
        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(inventory, column, 8 + column * SLOT_SIZE, 142));
        }
    }

    private boolean isOutputSlot(int slotIndex) {
        return slotIndex >= OUTPUT_START && slotIndex < OUTPUT_START + outputSlotCount;
    }

    private void refreshOutputs() {
        // Output contents reach the client through menu syncing, so the preview is built only on
        // the server.
        if (playerInventory.player.level().isClientSide()) {
            return;
        }
        List<ItemStack> preview = currentSelection()
                .map(ReforgeRecipeDisplay::outputs)
                .orElse(List.of());
        for (int index = 0; index < outputSlotCount; ++index) {
            // Preview stacks are copied so the slot items are separate from the display's list.
            // Example: a three-item preview in a nine-slot menu fills entries 0 to 2 and clears 3
            // to 8; entries past outputSlotCount are never shown.
            output.setItem(index, index < preview.size() ? preview.get(index).copy() : ItemStack.EMPTY);
        }
        for (int index = outputSlotCount; index < OUTPUT_SLOT_COUNT; ++index) {
            output.setItem(index, ItemStack.EMPTY);
        }
    }

    private Optional<ReforgeRecipeDisplay> currentSelection() {
        ItemStack stack = input.getItem(INPUT_SLOT);
        // Returns empty when the input is empty, when the level access has no level, when the
        // level is not a server level, or when no display is found.
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        return access.evaluate((level, pos) -> {
            if (level instanceof ServerLevel serverLevel) {
                return findSelection(serverLevel, stack);
            }
            return Optional.<ReforgeRecipeDisplay>empty();
        }, Optional.empty());
    }

    private boolean isCompatibleInput(ItemStack stack) {
        // Checks the same validation the input slot uses before the more costly recipe lookup.
        if (!ReforgeValidation.canProcess(stack)) {
            return false;
        }
        return access.evaluate((level, pos) -> level instanceof ServerLevel serverLevel && findSelection(serverLevel, stack).isPresent(), false);
    }

    private Optional<ReforgeRecipeDisplay> findSelection(ServerLevel level, ItemStack stack) {
        return ReforgeRecipeDisplays.findDisplay(level.getServer().getRecipeManager(), category, stack);
    }

    private void takeOutput(Player player, int outputIndex) {
        if (player.level().isClientSide()) {
            return;
        }
        Optional<ReforgeRecipeDisplay> maybeSelection = currentSelection();
        if (maybeSelection.isEmpty()) {
            return;
        }

        ReforgeRecipeDisplay selection = maybeSelection.get();
        List<ItemStack> outputs = selection.outputs();
        // Ignores clicks on indices the current selection does not fill, or on empty outputs.
        if (outputIndex < 0 || outputIndex >= outputs.size() || outputs.get(outputIndex).isEmpty()) {
            return;
        }

        ItemStack clicked = outputs.get(outputIndex).copy();
        ItemStack carried = getCarried();
        // The clicked output must either go onto an empty cursor or merge fully into the cursor
        // stack.
        if (!canCarry(clicked, carried)) {
            return;
        }
        // The other outputs go to the inventory and must all fit before any input is consumed, so
        // a conversion either happens fully or not at all. Example: outputs [3 A, 2 B] with index
        // 1 clicked put 2 B on the cursor and 3 A in the inventory.
        List<ItemStack> rest = new ArrayList<>(outputs);
        rest.remove(outputIndex);
        if (!canFitAll(playerInventory, rest)) {
            return;
        }

        consumeInput(selection.inputCount());
        if (carried.isEmpty()) {
            setCarried(clicked);
        } else {
            carried.grow(clicked.getCount());
            setCarried(carried);
        }
        insertAll(playerInventory, rest);
        refreshOutputs();
    }

    private void quickMoveOutput(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        // Each pass recomputes the selection from the input that is left, spends one inputCount,
        // and puts every output into the inventory. The loop ends only when no selection is found
        // or the outputs no longer fit.
        while (true) {
            Optional<ReforgeRecipeDisplay> maybeSelection = currentSelection();
            if (maybeSelection.isEmpty()) {
                return;
            }
            ReforgeRecipeDisplay selection = maybeSelection.get();
            List<ItemStack> outputs = selection.outputs();
            if (!canFitAll(playerInventory, outputs)) {
                return;
            }
            consumeInput(selection.inputCount());
            insertAll(playerInventory, outputs);
            refreshOutputs();
        }
    }

    private void consumeInput(int count) {
        ItemStack stack = input.getItem(INPUT_SLOT);
        // Shrinks the stack held in the container directly; callers refresh the preview afterwards
        // themselves.
        stack.shrink(count);
        if (stack.isEmpty()) {
            input.setItem(INPUT_SLOT, ItemStack.EMPTY);
        } else {
            input.setChanged();
        }
    }

    private static boolean canCarry(ItemStack clicked, ItemStack carried) {
        if (carried.isEmpty()) {
            return true;
        }
        // Merging needs the same item and components, and a total no larger than the cursor
        // stack's own limit.
        return ItemStack.isSameItemSameComponents(clicked, carried)
                && carried.getCount() + clicked.getCount() <= carried.getMaxStackSize();
    }

    private static boolean canFitAll(Inventory inventory, List<ItemStack> outputs) {
        // Works on copies of the first Inventory.INVENTORY_SIZE slots, so the real inventory is
        // never changed. Each output's placement stays in the copies, so later outputs see the
        // space that earlier ones took.
        List<ItemStack> simulated = new ArrayList<>(Inventory.INVENTORY_SIZE);
        for (int index = 0; index < Inventory.INVENTORY_SIZE; ++index) {
            simulated.add(inventory.getItem(index).copy());
        }
        for (ItemStack output : outputs) {
            ItemStack remaining = output.copy();
            for (ItemStack slot : simulated) {
                if (remaining.isEmpty()) {
                    break;
                }
                // First pass: top up existing stackable stacks of the same item and components, up
                // to the lower of the item limit and the inventory limit. Example: 40 of an item
                // and one slot holding 60 of it with a limit of 64 moves 4 here.
                if (!slot.isEmpty()
                        && ItemStack.isSameItemSameComponents(slot, remaining)
                        && slot.isStackable()) {
                    int limit = Math.min(slot.getMaxStackSize(), inventory.getMaxStackSize(slot));
                    int move = Math.min(remaining.getCount(), limit - slot.getCount());
                    if (move > 0) {
                        slot.grow(move);
                        remaining.shrink(move);
                    }
                }
            }
            // Second pass: put the rest into empty slots, one stack's limit per slot; in the
            // example above the remaining 36 go into one empty slot.
            for (int index = 0; index < simulated.size() && !remaining.isEmpty(); ++index) {
                if (simulated.get(index).isEmpty()) {
                    int move = Math.min(remaining.getCount(), Math.min(remaining.getMaxStackSize(), inventory.getMaxStackSize(remaining)));
                    simulated.set(index, remaining.copyWithCount(move));
                    remaining.shrink(move);
                }
            }
            if (!remaining.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static void insertAll(Inventory inventory, List<ItemStack> outputs) {
        for (ItemStack output : outputs) {
            // Inventory.add shrinks the stack it is given, so a copy is passed to keep the
            // selection's stacks unchanged.
            ItemStack copy = output.copy();
            if (!copy.isEmpty()) {
                inventory.add(copy);
            }
        }
        inventory.setChanged();
    }

    /**
     * An inner class rather than a static one, so setChanged can call the menu's refreshOutputs.
     */
    private final class InputSlot extends Slot {
        private InputSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public int getMaxStackSize() {
            // Matches the largest inputCount that ReforgeRecipe.resolve accepts.
            return 64;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return ReforgeValidation.canProcess(stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            refreshOutputs();
        }
    }

    /**
     * Placing and removing are both blocked so vanilla slot logic cannot move preview items;
     * taking them goes through clicked.
     */
    private static final class OutputSlot extends Slot {
        private OutputSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack remove(int amount) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean isFake() {
            return true;
        }
    }
}
