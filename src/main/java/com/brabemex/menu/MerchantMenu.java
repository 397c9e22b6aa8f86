/*
 * Shows a six-row, read-only chest menu that first lists merchant exchange categories and, once
 * one is picked, pages through that category's exchanges so a player can trade, bulk-trade or ask
 * for details. The view state lives in three fields: categoryIndex, categoryPage and page. clicked
 * changes them and then calls refresh, which clamps the page and redraws every button through
 * populateButtons before broadcastChanges sends the slots out. Clicked slots are resolved by
 * recomputing the layout from the current state with the same paging arithmetic used for drawing.
 * The trades themselves are handed to HubServiceRegistry.useMerchantExchange.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.merchant.MerchantExchangeRegistry;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.HubServiceRegistry;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.service.MerchantService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@Deprecated(forRemoval = false)
public final class MerchantMenu extends ReadOnlyHubMenu {
    private static final int MERCHANT_ROWS = 6;
    private static final int MERCHANT_SLOT_COUNT = MERCHANT_ROWS * 9;
    /**
     * Places the player inventory below the six menu rows at 6 * 18 + 32 = 140 pixels, and the
     * hotbar at 6 * 18 + 90 = 198, which is the three inventory rows of 18 (ending at 194) plus a
     * 4-pixel gap.
     */
    private static final int MERCHANT_PLAYER_INVENTORY_Y = 6 * 18 + 32;
    private static final int MERCHANT_PLAYER_HOTBAR_Y = 6 * 18 + 90;
    /**
     * The bottom row, slots 45-53, holds the navigation and control buttons; slots 48, 49 and 51
     * keep the black frame pane.
     */
    private static final int PREVIOUS_SLOT = 45;
    private static final int PAGE_SLOT = 46;
    private static final int NEXT_SLOT = 47;
    private static final int INFO_SLOT = 50;
    private static final int BACK_SLOT = 52;
    private static final int CLOSE_SLOT = 53;

    /**
     * These are the first five rows, 45 slots, in order. Display index i maps to container slot
     * DISPLAY_SLOTS[i], and the array length is the page size for both categories and exchanges.
     */
    private static final int[] DISPLAY_SLOTS = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8,
            9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 37, 38, 39, 40, 41, 42, 43, 44
    };

    /**
     * Backs all 54 read-only menu slots; populateButtons rewrites its contents on every refresh.
     */
    private final SimpleContainer buttons = new SimpleContainer(MERCHANT_SLOT_COUNT);
    private final ServerLevel level;
    private final HubInstance hub;
    /**
     * -1 means the category list is showing; any other value indexes
     * MerchantExchangeRegistry.categories() and switches the menu to that category's exchanges.
     */
    private int categoryIndex = -1;
    /**
     * categoryPage is used only in the category view and page only in the exchange view; page is
     * reset to 0 whenever a category is entered or left.
     */
    private int categoryPage = 0;
    private int page = 0;

    public MerchantMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub,
                        ServerPlayer viewer) {
        super(MenuType.GENERIC_9x6, containerId);
        this.level = level;
        this.hub = hub;
        // Contents are built before any slot exists, and the 54 menu slots are added before the 36
        // player slots, so slot ids 0-53 line up with container slots and a plain range check can
        // tell them apart.
        populateButtons(viewer);
        addReadOnlyMenuSlots(buttons, MERCHANT_ROWS);
        addPlayerInventorySlots(inventory, MERCHANT_PLAYER_INVENTORY_Y, MERCHANT_PLAYER_HOTBAR_Y);
    }

    /**
     * The provider's factory builds the menu with the opening player as viewer, so the first
     * page's lore already reflects that player's inventory and cooldown.
     */
    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new MerchantMenu(containerId, inventory, level, hub, player),
                Component.literal("Merchant Exchange")
        ));
    }

    @Override
    public boolean stillValid(Player player) {
        // Keeps the menu open only while the player is a server player in this level, the hub
        // belongs to this level's dimension, and HubServiceUtil.nearbyHub finds a hub with 4 as
        // its range argument; a false result makes the game close the menu.
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.level() == this.level
                && this.hub.dimension().equals(this.level.dimension())
                && HubServiceUtil.nearbyHub(serverPlayer, this.level, 4) != null;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Rejects client-side players, inputs other than pickup and quick-move, and slot ids
        // outside 0-53, which covers every player inventory slot and the -999 id used for clicks
        // outside the window. super.clicked is never called, so no item moves.
        if (!(player instanceof ServerPlayer serverPlayer)
                || !isMenuActionInput(input)
                || !isMerchantMenuSlot(slotId)) {
            return;
        }
        // Control buttons react only to a plain left-click. A shift-click or right-click on them
        // falls through, and because 45-53 are not display slots, the lookups below find nothing.
        if (slotId == BACK_SLOT && isUseClick(button, input)) {
            // Back first leaves a selected category while keeping categoryPage, so the same
            // category page reappears; only from the category list does it open Hub Services.
            if (this.categoryIndex >= 0) {
                this.categoryIndex = -1;
                this.page = 0;
                refresh(serverPlayer);
                return;
            }
            HubServiceMenu.open(serverPlayer, this.level, this.hub);
            return;
        }
        if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
            serverPlayer.closeContainer();
            return;
        }
        // Previous and next page whichever list is showing; the bounds are clamped here and again
        // in refresh.
        if (slotId == PREVIOUS_SLOT && isUseClick(button, input)) {
            if (this.categoryIndex < 0) {
                this.categoryPage = Math.max(0, this.categoryPage - 1);
            } else {
                this.page = Math.max(0, this.page - 1);
            }
            refresh(serverPlayer);
            return;
        }
        if (slotId == NEXT_SLOT && isUseClick(button, input)) {
            if (this.categoryIndex < 0) {
                this.categoryPage = Math.min(maxCategoryPage(), this.categoryPage + 1);
            } else {
                this.page = Math.min(maxPage(), this.page + 1);
            }
            refresh(serverPlayer);
            return;
        }
        // In the category list, a click on a filled display slot selects that category and starts
        // at its first page; empty body slots yield nothing.
        if (this.categoryIndex < 0) {
            categoryAt(slotId).ifPresent(index -> {
                this.categoryIndex = index;
                this.page = 0;
                refresh(serverPlayer);
            });
            return;
        }
        // Quick-move is tested first, so a shift-click with either button takes the bulk path,
        // with the operation count from MerchantExchangeRegistry.bulkOperations. The last argument
        // is true only on the right-click path. Every path refreshes afterwards so the counts in
        // the lore update.
        exchangeAt(slotId).ifPresent(exchange -> {
            if (input == ContainerInput.QUICK_MOVE) {
                int operations = MerchantExchangeRegistry.bulkOperations(serverPlayer, exchange);
                HubServiceRegistry.useMerchantExchange(
                        this.level, serverPlayer, this.hub, exchange, operations, false);
                refresh(serverPlayer);
                return;
            }
            // Right-click requests the exchange details instead of trading.
            if (button == 1 && input == ContainerInput.PICKUP) {
                HubServiceRegistry.useMerchantExchange(
                        this.level, serverPlayer, this.hub, exchange, 1, true);
                refresh(serverPlayer);
                return;
            }
            if (isUseClick(button, input)) {
                HubServiceRegistry.useMerchantExchange(
                        this.level, serverPlayer, this.hub, exchange, 1, false);
                refresh(serverPlayer);
            }
        });
    }

    /**
     * Redraws from scratch. The frame first overwrites every slot so icons from the previous view
     * disappear, then the view's own page is drawn, then the info, back and close buttons shared
     * by both views. selected is computed in both views, but its name is shown only after a
     * category is chosen.
     */
    private void populateButtons(ServerPlayer player) {
        fillMerchantFrame();
        if (this.categoryIndex < 0) {
            populateCategoryPage();
        } else {
            populateExchangePage(player);
        }
        MerchantExchangeRegistry.MerchantCategory selected = selectedCategory();
        setButton(INFO_SLOT, Items.BOOK.getDefaultInstance(), "Exchange Rules", List.of(
                Component.literal(this.categoryIndex < 0
                        ? "Choose a category first."
                        : "Category: " + selected.name() + "."),
                Component.literal(MerchantService.isEnabled()
                        ? "Status: enabled."
                        : "Status: disabled by server config."),
                Component.literal("One-way conversions. No emerald prices.")
        ));
        setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(
                Component.literal(this.categoryIndex < 0
                        ? "Return to Hub Services."
                        : "Return to categories.")
        ));
        setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(
                Component.literal("Close this menu.")
        ));
    }

    private void populateCategoryPage() {
        List<MerchantExchangeRegistry.MerchantCategory> categories = categories();
        // Category page n starts at index n * 45; for example, page 1 shows categories 45-89.
        // Drawing stops early when the list runs out, and the remaining slots stay brown body
        // panes.
        int firstCategory = this.categoryPage * DISPLAY_SLOTS.length;
        for (int slotIndex = 0; slotIndex < DISPLAY_SLOTS.length; slotIndex++) {
            int index = firstCategory + slotIndex;
            if (index >= categories.size()) {
                break;
            }
            MerchantExchangeRegistry.MerchantCategory category = categories.get(index);
            setButton(DISPLAY_SLOTS[slotIndex], categoryIcon(category), category.name(),
                    categoryLore(category, index));
        }
        // At either end the arrow becomes a grey pane; clicks on it are still handled and clamp to
        // the same bounds.
        setButton(PREVIOUS_SLOT, this.categoryPage > 0
                        ? Items.ARROW.getDefaultInstance()
                        : Items.GRAY_STAINED_GLASS_PANE.getDefaultInstance(),
                "Previous Categories", List.of(
                        Component.literal(this.categoryPage > 0
                                ? "Show previous categories."
                                : "No previous categories.")
                ));
        // Page numbers are shown 1-based; for example, 46 categories give a maxCategoryPage of 1,
        // so the first page reads Categories 1/2.
        setButton(PAGE_SLOT, Items.PAPER.getDefaultInstance(),
                "Categories " + (this.categoryPage + 1) + "/" + (maxCategoryPage() + 1), List.of(
                        Component.literal(categories.size() + " categories."),
                        Component.literal("Left-click a category to browse its goods.")
                ));
        setButton(NEXT_SLOT, this.categoryPage < maxCategoryPage()
                        ? Items.ARROW.getDefaultInstance()
                        : Items.GRAY_STAINED_GLASS_PANE.getDefaultInstance(),
                "Next Categories", List.of(
                        Component.literal(this.categoryPage < maxCategoryPage()
                                ? "Show next categories."
                                : "No more categories.")
                ));
    }

    private void populateExchangePage(ServerPlayer player) {
        for (ExchangeButton exchangeButton : exchangeButtons()) {
            MerchantExchange exchange = exchangeButton.exchange();
            // Each exchange shows its output stack as the icon, named by
            // MerchantService.displayName, with lore computed for this player.
            setButton(exchangeButton.slot(), exchangeIcon(exchange), MerchantService.displayName(exchange),
                    lore(exchange, player));
        }
        setButton(PREVIOUS_SLOT, this.page > 0
                        ? Items.ARROW.getDefaultInstance()
                        : Items.GRAY_STAINED_GLASS_PANE.getDefaultInstance(),
                "Previous", List.of(
                        Component.literal(this.page > 0 ? "Show previous page." : "No previous page.")
                ));
        // The total comes from the filtered list, not just the exchanges on this page.
        setButton(PAGE_SLOT, Items.PAPER.getDefaultInstance(),
                "Page " + (this.page + 1) + "/" + (maxPage() + 1), List.of(
                        Component.literal(filteredExchanges().size() + " exchanges in this category."),
                        Component.literal("Left-click an exchange once."),
                        Component.literal("Shift-click for bulk.")
                ));
        setButton(NEXT_SLOT, this.page < maxPage()
                        ? Items.ARROW.getDefaultInstance()
                        : Items.GRAY_STAINED_GLASS_PANE.getDefaultInstance(),
                "Next", List.of(
                        Component.literal(this.page < maxPage() ? "Show next page." : "No next page.")
                ));
    }

    private void fillMerchantFrame() {
        ItemStack border = pane(Items.BLACK_STAINED_GLASS_PANE);
        ItemStack body = pane(Items.BROWN_STAINED_GLASS_PANE);
        // The whole grid becomes black panes and then the display area becomes brown. Each slot
        // gets its own copy, because setButton edits stacks in place and a shared stack would show
        // the edit in every slot.
        for (int slot = 0; slot < MERCHANT_SLOT_COUNT; slot++) {
            this.buttons.setItem(slot, border.copy());
        }
        for (int slot : DISPLAY_SLOTS) {
            this.buttons.setItem(slot, body.copy());
        }
    }

    private void refresh(ServerPlayer player) {
        if (this.categoryIndex < 0) {
            // Only the active view's page is clamped, so a page number beyond the current list
            // length falls back to the last page before redrawing.
            this.categoryPage = Math.min(this.categoryPage, maxCategoryPage());
        } else {
            this.page = Math.min(this.page, maxPage());
        }
        populateButtons(player);
        broadcastChanges();
    }

    private void setButton(int slot, ItemStack stack, String name, List<Component> lore) {
        // The passed stack itself is renamed and given lore before it is stored, replacing
        // whatever the slot held.
        HubServiceUtil.withName(stack, Component.literal(name));
        HubServiceUtil.withLore(stack, lore);
        this.buttons.setItem(slot, stack);
    }

    private List<Component> lore(MerchantExchange exchange, ServerPlayer player) {
        ArrayList<Component> lore = new ArrayList<>();
        // The lore is built from live player data: owned counts the input item in the inventory,
        // available comes from MerchantExchangeRegistry.availableOperations, and bulkLimit is the
        // configured maximum when bulk is allowed and 1 otherwise.
        int owned = HubServiceUtil.countItem(player, exchange.inputItem());
        int available = MerchantExchangeRegistry.availableOperations(player, exchange);
        int bulkLimit = BrabeMexConfig.MERCHANT_ALLOW_BULK_EXCHANGE.get()
                ? BrabeMexConfig.MERCHANT_BULK_EXCHANGE_MAX_OPERATIONS.get()
                : 1;
        // For example, 7 available operations with a limit of 5 give a bulkAvailable of 5, and
        // with 4 outputs per trade the Bulk now line reads 5 trades -> 20.
        int bulkAvailable = Math.min(available, bulkLimit);

        lore.add(Component.literal("Category: " + MerchantService.description(exchange))
                .withStyle(ChatFormatting.DARK_GRAY));
        lore.add(Component.empty());
        lore.add(Component.literal("Cost per trade").withStyle(ChatFormatting.GOLD));
        // The input name is green when owned covers one trade and red otherwise. The same test
        // colours the You have count and gates the Missing line; for example, owning 3 of 8 shows
        // Missing: 5.
        lore.add(Component.literal("  ")
                .append(countComponent(exchange.inputCount(), ChatFormatting.WHITE))
                .append(Component.literal(" x ").withStyle(ChatFormatting.DARK_GRAY))
                .append(exchange.inputStack().getHoverName().copy()
                        .withStyle(owned >= exchange.inputCount()
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED)));
        lore.add(Component.literal("  You have: ").withStyle(ChatFormatting.GRAY)
                .append(countComponent(owned,
                        owned >= exchange.inputCount()
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED))
                .append(Component.literal(" / ").withStyle(ChatFormatting.DARK_GRAY))
                .append(countComponent(exchange.inputCount(), ChatFormatting.WHITE)));
        if (owned < exchange.inputCount()) {
            lore.add(Component.literal("  Missing: ").withStyle(ChatFormatting.RED)
                    .append(countComponent(exchange.inputCount() - owned, ChatFormatting.RED))
                    .append(Component.literal(" x ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(exchange.inputStack().getHoverName().copy().withStyle(ChatFormatting.RED)));
        }
        lore.add(Component.literal("You receive").withStyle(ChatFormatting.AQUA));
        lore.add(Component.literal("  ")
                .append(countComponent(exchange.outputCount(), ChatFormatting.WHITE))
                .append(Component.literal(" x ").withStyle(ChatFormatting.DARK_GRAY))
                .append(exchange.outputStack().getHoverName().copy().withStyle(ChatFormatting.AQUA)));

        // A disabled exchange shows only the disabled status. Otherwise the remaining
        // merchant-role cooldown at the current game time takes precedence over the ready count,
        // and the ready count takes precedence over the not-enough-materials line.
        if (!MerchantExchangeRegistry.isExchangeAvailable(exchange)) {
            lore.add(Component.empty());
            lore.add(Component.literal("Status: disabled by server config.")
                    .withStyle(ChatFormatting.RED));
        } else {
            long remaining = HubServiceRegistry.remainingCooldownTicks(
                    player, HubNpcRole.MERCHANT, this.level.getGameTime());
            lore.add(Component.empty());
            if (remaining > 0) {
                lore.add(Component.literal("Cooldown: " + seconds(remaining) + "s remaining.")
                        .withStyle(ChatFormatting.YELLOW));
            } else if (available > 0) {
                lore.add(Component.literal("Ready: ").withStyle(ChatFormatting.GREEN)
                        .append(countComponent(available, ChatFormatting.GREEN))
                        .append(Component.literal(available == 1
                                        ? " trade available."
                                        : " trades available.")
                                .withStyle(ChatFormatting.GREEN)));
                if (BrabeMexConfig.MERCHANT_ALLOW_BULK_EXCHANGE.get()) {
                    lore.add(Component.literal("Bulk now: ").withStyle(ChatFormatting.GRAY)
                            .append(countComponent(bulkAvailable, ChatFormatting.GREEN))
                            .append(Component.literal(" trades -> ")
                                    .withStyle(ChatFormatting.DARK_GRAY))
                            .append(countComponent(exchange.outputCount() * bulkAvailable,
                                    ChatFormatting.AQUA))
                            .append(Component.literal(" x ")
                                    .withStyle(ChatFormatting.DARK_GRAY))
                            .append(exchange.outputStack().getHoverName().copy()
                                    .withStyle(ChatFormatting.AQUA)));
                }
            } else {
                lore.add(Component.literal("Not enough materials.").withStyle(ChatFormatting.RED));
            }
        }
        lore.add(Component.empty());
        lore.add(Component.literal("Left-click: exchange once.").withStyle(ChatFormatting.GRAY));
        // The shift-click hint appears only when bulk exchange is enabled and quotes the same
        // bulkLimit used above.
        if (BrabeMexConfig.MERCHANT_ALLOW_BULK_EXCHANGE.get()) {
            lore.add(Component.literal("Shift-click: bulk up to " + bulkLimit + ".")
                    .withStyle(ChatFormatting.GRAY));
        }
        lore.add(Component.literal("Right-click: details.").withStyle(ChatFormatting.GRAY));
        return lore;
    }

    private List<Component> categoryLore(MerchantExchangeRegistry.MerchantCategory category, int index) {
        ArrayList<Component> lore = new ArrayList<>();
        // The count comes from exchangeCount. Only a category whose key is RPG Materials gets the
        // two extra lines.
        lore.add(Component.literal(index == this.categoryIndex ? "Selected." : "Left-click to filter."));
        lore.add(Component.literal(exchangeCount(category) + " exchanges."));
        if ("RPG Materials".equals(category.key())) {
            lore.add(Component.literal("One-way resource sinks for upgrade materials."));
            lore.add(Component.literal("Use with Blacksmith and Scholar services."));
        }
        return lore;
    }

    @SuppressWarnings("unused")
    private String categoryName(int index) {
        List<MerchantExchangeRegistry.MerchantCategory> categories = categories();
        return (index == this.categoryIndex ? "> " : "")
                + categories.get(index).name()
                + (index == this.categoryIndex ? " <" : "");
    }

    /**
     * Finds the display index of the clicked slot and turns it into a category index on the
     * current page. For example, on categoryPage 1, slot 10 maps to 45 + 10 = 55, which is
     * returned only if 55 < categories.size(). Bottom-row slots match no display index and give
     * empty.
     */
    private Optional<Integer> categoryAt(int slot) {
        List<MerchantExchangeRegistry.MerchantCategory> categories = categories();
        int firstCategory = this.categoryPage * DISPLAY_SLOTS.length;
        for (int slotIndex = 0; slotIndex < DISPLAY_SLOTS.length; slotIndex++) {
            if (DISPLAY_SLOTS[slotIndex] == slot) {
                int category = firstCategory + slotIndex;
                return category < categories.size() ? Optional.of(category) : Optional.empty();
            }
        }
        return Optional.empty();
    }

    /**
     * Pairs a container slot with the exchange drawn there on the current page.
     */
    private record ExchangeButton(int slot, MerchantExchange exchange) {
    }

    /**
     * Rebuilds the current page's buttons and picks the one on the clicked slot, giving empty for
     * unfilled or bottom-row slots.
     */
    private Optional<MerchantExchange> exchangeAt(int slot) {
        return exchangeButtons().stream()
                .filter(button -> button.slot() == slot)
                .map(ExchangeButton::exchange)
                .findFirst();
    }

    private List<ExchangeButton> exchangeButtons() {
        List<MerchantExchange> exchanges = filteredExchanges();
        ArrayList<ExchangeButton> buttons = new ArrayList<>();
        // Page p covers filtered indices p * 45 through p * 45 + 44 and stops at the end of the
        // list.
        int firstIndex = this.page * DISPLAY_SLOTS.length;
        for (int index = 0; index < DISPLAY_SLOTS.length; index++) {
            int exchangeIndex = firstIndex + index;
            if (exchangeIndex >= exchanges.size()) {
                break;
            }
            buttons.add(new ExchangeButton(DISPLAY_SLOTS[index], exchanges.get(exchangeIndex)));
        }
        return buttons;
    }

    private List<MerchantExchange> filteredExchanges() {
        MerchantExchangeRegistry.MerchantCategory category = selectedCategory();
        // A category whose key is null matches every exchange; any other key keeps only exchanges
        // whose category equals it. exchangeCount applies the same predicate, so the menu's counts
        // match its pages only while the two stay alike.
        return MerchantExchangeRegistry.exchanges().stream()
                .filter(exchange -> category.key() == null
                        || exchange.category().equals(category.key()))
                .toList();
    }

    private MerchantExchangeRegistry.MerchantCategory selectedCategory() {
        List<MerchantExchangeRegistry.MerchantCategory> categories = categories();
        // Clamps categoryIndex into the list bounds, so -1 in the category view resolves to the
        // first category and a too-large index resolves to the last one.
        return categories.get(Math.max(0, Math.min(this.categoryIndex, categories.size() - 1)));
    }

    private static int exchangeCount(MerchantExchangeRegistry.MerchantCategory category) {
        return (int) MerchantExchangeRegistry.exchanges().stream()
                .filter(exchange -> category.key() == null
                        || exchange.category().equals(category.key()))
                .count();
    }

    private int maxPage() {
        int exchanges = filteredExchanges().size();
        // The zero-based last page is (n - 1) / 45 with integer division, floored at 0. For
        // example, 45 exchanges give 0 and 46 give 1; for n = 0, Java's truncation of -1 / 45
        // already yields 0.
        return Math.max(0, (exchanges - 1) / DISPLAY_SLOTS.length);
    }

    private int maxCategoryPage() {
        return Math.max(0, (categories().size() - 1) / DISPLAY_SLOTS.length);
    }

    private static List<MerchantExchangeRegistry.MerchantCategory> categories() {
        return MerchantExchangeRegistry.categories();
    }

    private static ItemStack exchangeIcon(MerchantExchange exchange) {
        ItemStack stack = exchange.outputStack();
        // Caps the icon's count at the item's maximum stack size; for example, an output of 128 of
        // a 64-stack item is shown as 64. The count is set on the stack that outputStack()
        // returned.
        stack.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
        return stack;
    }

    private static ItemStack categoryIcon(MerchantExchangeRegistry.MerchantCategory category) {
        // A category with no icon item falls back to a chest.
        return category.iconItem() == null
                ? Items.CHEST.getDefaultInstance()
                : category.iconItem().getDefaultInstance();
    }

    private static ItemStack pane(Item item) {
        ItemStack pane = item.getDefaultInstance();
        // Gives the pane a single-space name instead of its item name.
        HubServiceUtil.withName(pane, Component.literal(" "));
        return pane;
    }

    @SuppressWarnings("unused")
    private static String stackName(ItemStack stack) {
        return stack.getCount() + " " + stack.getHoverName().getString();
    }

    private static Component countComponent(int count, ChatFormatting color) {
        return Component.literal(Integer.toString(count)).withStyle(color);
    }

    private static String seconds(long ticks) {
        // Converts ticks at 20 per second and rounds up, so a partial second still counts: 25
        // ticks show 2, 20 show 1 and 1 shows 1.
        return Long.toString((long) Math.ceil(ticks / 20.0D));
    }

    private static boolean isMerchantMenuSlot(int slotId) {
        // Covers all six rows, ids 0-53, whereas the inherited isMenuSlot stops at 27.
        return slotId >= 0 && slotId < MERCHANT_SLOT_COUNT;
    }
}
