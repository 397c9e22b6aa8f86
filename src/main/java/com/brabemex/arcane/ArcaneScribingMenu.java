/*
 * Runs the scribing station on an enchanting table, with three ingredient slots (paper, lapis,
 * experience shard), one output slot and the player's 36 inventory slots. On the server,
 * refreshSyncedFields computes the enabled flag, costs, greater-scroll chance and the failure
 * chance into an int array. It takes these from config and from the bookshelves next to the table.
 * DataSlots copy that array to the client, which only reads it. The screen's scribe button reaches
 * clickMenuButton, and on the server scribe consumes the ingredients, rolls for failure and
 * otherwise puts a random scroll in the output slot. Slot changes, clicks, shift-clicks and
 * broadcasts all refresh the fields first.
 */
package com.brabemex.arcane;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.registry.ModItems;
import com.brabemex.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class ArcaneScribingMenu extends AbstractContainerMenu {
    /**
     * The screen sends this id through handleInventoryButtonClick, and clickMenuButton rejects any
     * other id.
     */
    public static final int SCRIBE_BUTTON_ID = 1;
    /**
     * Menu slot indices: 0–2 are also the indices in the input container and 3 is the output slot,
     * so they must match the order of the addSlot calls in the constructor.
     */
    public static final int PAPER_SLOT = 0;
    public static final int LAPIS_SLOT = 1;
    public static final int SHARD_SLOT = 2;
    public static final int OUTPUT_SLOT = 3;

    private static final int SLOT_SIZE = 18;
    /**
     * Each FIELD_* index becomes one DataSlot in addSyncedFields, so FIELD_COUNT must cover every
     * index from 0 to 7.
     */
    private static final int FIELD_COUNT = 8;
    private static final int FIELD_ENABLED = 0;
    private static final int FIELD_BOOKSHELVES = 1;
    private static final int FIELD_FAILURE_CHANCE = 2;
    private static final int FIELD_PAPER_COST = 3;
    private static final int FIELD_LAPIS_COST = 4;
    private static final int FIELD_SHARD_COST = 5;
    private static final int FIELD_GREATER_CHANCE = 6;
    private static final int FIELD_MAX_BOOKSHELVES = 7;

    /**
     * Any change to the ingredients recomputes the synced fields, including shrinking a stack in
     * consume.
     */
    private final SimpleContainer input = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            super.setChanged();
            refreshSyncedFields();
        }
    };
    private final SimpleContainer output = new SimpleContainer(1);
    private final Inventory inventory;
    private final ContainerLevelAccess access;
    /**
     * Written only on the server by refreshSyncedFields; on the client the values arrive through
     * the shared DataSlots.
     */
    private final int[] syncedFields = new int[FIELD_COUNT];
    /**
     * Half-open ranges for moveItemStackTo: main inventory is 4..30 (playerStart up to playerEnd)
     * and the hotbar is 31..39 (playerEnd up to hotbarEnd).
     */
    private final int playerStart;
    private final int playerEnd;
    private final int hotbarEnd;

    public ArcaneScribingMenu(int containerId, Inventory inventory) {
        // Client-side constructor with no table position, so any access.evaluate here gets its
        // default.
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public ArcaneScribingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.ARCANE_SCRIBING.get(), containerId);
        this.inventory = inventory;
        this.access = access;
        // The player slots start after the 3 ingredient slots and the output slot.
        this.playerStart = 4;
        this.playerEnd = playerStart + 27;
        this.hotbarEnd = playerEnd + 9;

        addSlot(new IngredientSlot(input, PAPER_SLOT, 15, 19, Items.PAPER));
        addSlot(new IngredientSlot(input, LAPIS_SLOT, 15, 47, Items.LAPIS_LAZULI));
        addSlot(new IngredientSlot(input, SHARD_SLOT, 35, 47, ModItems.EXPERIENCE_SHARD.get()));
        addSlot(new OutputSlot(output, 0, 35, 19));
        addPlayerInventorySlots(inventory);
        // Data slots are registered before the first refresh so the initial values are tracked
        // from the start.
        addSyncedFields();
        refreshSyncedFields();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != SCRIBE_BUTTON_ID) {
            return false;
        }
        // On the client the click is acknowledged but does nothing; only the server scribes, then
        // broadcastChanges pushes the new output and fields.
        if (player instanceof ServerPlayer serverPlayer) {
            scribe(serverPlayer);
            broadcastChanges();
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // A scroll goes to the player inventory and is searched from the end (reverse = true), so
        // hotbar slots are tried before the main inventory.
        if (index == OUTPUT_SLOT) {
            if (!moveItemStackTo(stack, playerStart, hotbarEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= playerStart) {
            int target = inputSlotFor(stack);
            if (target < 0 || !moveItemStackTo(stack, target, target + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, playerStart, hotbarEnd, true)) {
            return ItemStack.EMPTY;
        }

        // When a stack is fully moved the slot is cleared through setByPlayer; otherwise a partial
        // move only marks it changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        refreshSyncedFields();
        // Returns the copy taken before the move when something moved, and EMPTY when nothing did.
        return original;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput inputType, Player player) {
        // Ordinary clicks can change ingredient counts or take the scroll, so the fields are
        // recomputed after each one.
        super.clicked(slotId, button, inputType, player);
        refreshSyncedFields();
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the block at the stored position is an enchanting table
        // and the player is in range.
        return stillValid(access, player, Blocks.ENCHANTING_TABLE);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server returns leftover ingredients and an untaken scroll to the player, so
        // items are not handled twice.
        if (!player.level().isClientSide()) {
            clearContainer(player, input);
            clearContainer(player, output);
        }
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Drag-splitting stacks across slots never places anything into the output slot.
        return slot.container != output;
    }

    @Override
    public void broadcastChanges() {
        // Fields are refreshed before super so the values sent in this broadcast are current.
        refreshSyncedFields();
        super.broadcastChanges();
    }

    /**
     * Uses the synced costs, so the client sees the server's values. A cost of 0 is met even by an
     * empty slot, and with a paper cost of 3, a stack of 2 makes this false.
     */
    public boolean canScribe() {
        return isEnabled()
                && output.getItem(0).isEmpty()
                && input.getItem(PAPER_SLOT).getCount() >= paperCost()
                && input.getItem(LAPIS_SLOT).getCount() >= lapisCost()
                && input.getItem(SHARD_SLOT).getCount() >= shardCost();
    }

    public int bookshelfCount() {
        return syncedFields[FIELD_BOOKSHELVES];
    }

    public int maxBookshelves() {
        return syncedFields[FIELD_MAX_BOOKSHELVES];
    }

    public int failureChance() {
        return syncedFields[FIELD_FAILURE_CHANCE];
    }

    public int paperCost() {
        return syncedFields[FIELD_PAPER_COST];
    }

    public int lapisCost() {
        return syncedFields[FIELD_LAPIS_COST];
    }

    public int shardCost() {
        return syncedFields[FIELD_SHARD_COST];
    }

    public int greaterChance() {
        return syncedFields[FIELD_GREATER_CHANCE];
    }

    public boolean isEnabled() {
        // Stored as 1 or 0 because data slots carry ints.
        return syncedFields[FIELD_ENABLED] > 0;
    }

    /**
     * Checks the same conditions in the same order as canScribe and reports the first one unmet,
     * so "ready" appears exactly when canScribe is true.
     */
    public Component statusMessage() {
        if (!isEnabled()) {
            return Component.translatable("brabemex.arcane_scribing.status.disabled");
        }
        if (!output.getItem(0).isEmpty()) {
            return Component.translatable("brabemex.arcane_scribing.status.take_output");
        }
        if (input.getItem(PAPER_SLOT).getCount() < paperCost()) {
            return Component.translatable("brabemex.arcane_scribing.status.missing_paper");
        }
        if (input.getItem(LAPIS_SLOT).getCount() < lapisCost()) {
            return Component.translatable("brabemex.arcane_scribing.status.missing_lapis");
        }
        if (input.getItem(SHARD_SLOT).getCount() < shardCost()) {
            return Component.translatable("brabemex.arcane_scribing.status.missing_shards");
        }
        return Component.translatable("brabemex.arcane_scribing.status.ready");
    }

    private void scribe(ServerPlayer player) {
        if (!canScribe()) {
            player.sendSystemMessage(statusMessage(), true);
            return;
        }

        // Ingredients are taken before the failure roll, so a failed attempt still uses them up.
        consume(PAPER_SLOT, paperCost());
        consume(LAPIS_SLOT, lapisCost());
        consume(SHARD_SLOT, shardCost());

        // nextInt(100) gives 0..99, so a failure chance of 25 fails on 25 of 100 values. A chance
        // of 0 never fails and 100 always fails.
        if (player.getRandom().nextInt(100) < failureChance()) {
            player.sendSystemMessage(Component.translatable("brabemex.arcane_scribing.failed"), true);
            refreshSyncedFields();
            return;
        }

        ArcaneScrollType type = ArcaneScrollType.random(player.getRandom());
        // greaterChance is already limited to 0..100 by refreshSyncedFields.
        ArcaneScrollQuality quality = ArcaneScrollQuality.roll(player.getRandom(), greaterChance());
        ItemStack scroll = ArcaneScrollItem.create(type, quality);
        output.setItem(0, scroll);
        player.sendSystemMessage(Component.translatable("brabemex.arcane_scribing.success", scroll.getHoverName()), true);
        refreshSyncedFields();
    }

    /**
     * canScribe has already checked that count is at most the stack size. shrink changes the
     * stored stack in place, so the container is told afterwards, either by replacing the stack
     * with EMPTY or through setChanged, which also refreshes the fields.
     */
    private void consume(int slot, int count) {
        ItemStack stack = input.getItem(slot);
        stack.shrink(count);
        if (stack.isEmpty()) {
            input.setItem(slot, ItemStack.EMPTY);
        } else {
            input.setChanged();
        }
    }

    /**
     * Returns -1 for any item that has no ingredient slot, and quickMoveStack then leaves it in
     * place.
     */
    private int inputSlotFor(ItemStack stack) {
        if (stack.is(Items.PAPER)) {
            return PAPER_SLOT;
        }
        if (stack.is(Items.LAPIS_LAZULI)) {
            return LAPIS_SLOT;
        }
        if (stack.is(ModItems.EXPERIENCE_SHARD.get())) {
            return SHARD_SLOT;
        }
        return -1;
    }

    /**
     * Inventory indices 9..35 are the three main rows and 0..8 the hotbar. For example, row 1,
     * column 2 is index 20 at x 44, y 102, and the hotbar sits below at y 142.
     */
    private void addPlayerInventorySlots(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * SLOT_SIZE, 84 + row * SLOT_SIZE));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * SLOT_SIZE, 142));
        }
    }

    private void addSyncedFields() {
        for (int i = 0; i < FIELD_COUNT; i++) {
            addDataSlot(DataSlot.shared(syncedFields, i));
        }
    }

    /**
     * Every value is rebuilt from config and the world each time, so a config change shows up on
     * the next refresh.
     */
    private void refreshSyncedFields() {
        // The client keeps the values synced from the server.
        if (inventory.player.level().isClientSide()) {
            return;
        }
        syncedFields[FIELD_ENABLED] = BrabeMexConfig.ARCANE_SCRIBING_ENABLED.get() ? 1 : 0;
        syncedFields[FIELD_BOOKSHELVES] = countBookshelves();
        syncedFields[FIELD_FAILURE_CHANCE] = computeFailureChance(syncedFields[FIELD_BOOKSHELVES]);
        // Negative configured costs become 0, which means that ingredient is not required.
        syncedFields[FIELD_PAPER_COST] = Math.max(0, BrabeMexConfig.ARCANE_SCRIBING_PAPER_COST.get());
        syncedFields[FIELD_LAPIS_COST] = Math.max(0, BrabeMexConfig.ARCANE_SCRIBING_LAPIS_COST.get());
        syncedFields[FIELD_SHARD_COST] = Math.max(0, BrabeMexConfig.ARCANE_SCRIBING_EXPERIENCE_SHARD_COST.get());
        syncedFields[FIELD_GREATER_CHANCE] = Math.max(0, Math.min(100, BrabeMexConfig.ARCANE_SCRIBING_GREATER_SCROLL_CHANCE_PERCENT.get()));
        // Matches the cap applied in countBookshelves.
        syncedFields[FIELD_MAX_BOOKSHELVES] = 15;
    }

    /**
     * Base and minimum are limited to 0..100 and the per-shelf reduction is at least 0. For
     * example, base 50, reduction 3 and 10 shelves give 20, while 15 shelves at 5 each give -25,
     * which is raised to the minimum. A minimum above the base always wins.
     */
    private int computeFailureChance(int bookshelves) {
        int base = Math.max(0, Math.min(100, BrabeMexConfig.ARCANE_SCRIBING_BASE_FAILURE_CHANCE_PERCENT.get()));
        int min = Math.max(0, Math.min(100, BrabeMexConfig.ARCANE_SCRIBING_MIN_FAILURE_CHANCE_PERCENT.get()));
        int reduction = Math.max(0, BrabeMexConfig.ARCANE_SCRIBING_FAILURE_REDUCTION_PER_SHELF_PERCENT.get());
        return Math.max(min, Math.min(100, base - bookshelves * reduction));
    }

    private int countBookshelves() {
        // Gives 0 when the menu has no table position.
        return access.evaluate((level, pos) -> countBookshelves(level, pos), 0);
    }

    /**
     * Checks the ring two blocks out from the table, the 16 columns of a 5x5 square around it, at
     * the table's height and one above. That is 32 positions, and the count stops at 15.
     */
    private static int countBookshelves(Level level, BlockPos tablePos) {
        int count = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Skips the inner 3x3, where neither offset reaches 2.
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2) {
                    continue;
                }
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos shelfPos = tablePos.offset(dx, dy, dz);
                    if (isBookshelf(level, shelfPos) && hasClearShelfPath(level, tablePos, dx, dy, dz)) {
                        count++;
                        // Stops scanning once the cap is reached.
                        if (count >= 15) {
                            return 15;
                        }
                    }
                }
            }
        }
        return count;
    }

    private static boolean isBookshelf(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.BOOKSHELF) || level.getBlockState(pos).is(Blocks.CHISELED_BOOKSHELF);
    }

    /**
     * The block between shelf and table must be open. For a corner such as (-2, dy, 2) that is the
     * diagonal neighbour (-1, dy, 1). For an edge such as (2, dy, -1) it is the block one step in
     * on the axis that reaches 2, here (1, dy, -1).
     */
    private static boolean hasClearShelfPath(Level level, BlockPos tablePos, int dx, int dy, int dz) {
        int stepX = Integer.signum(dx);
        int stepZ = Integer.signum(dz);
        if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
            return isOpen(level, tablePos.offset(stepX, dy, stepZ));
        }
        if (Math.abs(dx) == 2) {
            return isOpen(level, tablePos.offset(stepX, dy, dz));
        }
        return isOpen(level, tablePos.offset(dx, dy, stepZ));
    }

    private static boolean isOpen(Level level, BlockPos pos) {
        // Both the block and the one above it must be empty, so a shelf at dy 1 needs open space
        // at heights 1 and 2.
        return level.isEmptyBlock(pos) && level.isEmptyBlock(pos.above());
    }

    /**
     * The output slot can only be taken from, never filled by the player.
     */
    private static final class OutputSlot extends Slot {
        private OutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }

    /**
     * Accepts only the one item it was built with, which also keeps shift-clicks and drags out of
     * the wrong slot.
     */
    private final class IngredientSlot extends Slot {
        private final Item item;

        private IngredientSlot(Container container, int slot, int x, int y, Item item) {
            super(container, slot, x, y);
            this.item = item;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.is(item);
        }
    }
}
