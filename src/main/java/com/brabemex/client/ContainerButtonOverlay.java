/*
 * Adds sorter buttons to container screens as each one finishes initializing: the player inventory
 * gets one sort button, and menus that SorterMenuAccess accepts get five action buttons. The
 * buttons are laid out across the width of the screen's image, read by reflection, and sit above
 * it, or below it when there is no room above. Pressing a button sends a SorterActionPayload with
 * the menu's container id, the action and a sort preset. The sort presets live in static state
 * shared by every screen: each sort press sends the queued preset and then advances the queue, and
 * every other action reuses the last preset sent.
 */
package com.brabemex.client;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.network.SorterActionPayload;
import com.brabemex.sorter.SortDirection;
import com.brabemex.sorter.SortMode;
import com.brabemex.sorter.SorterAction;
import com.brabemex.sorter.SorterMenuAccess;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Adds sorter buttons to the player inventory and to compatible container screens.
 */
public final class ContainerButtonOverlay {
    private static final int GAP = 2;
    private static final int BUTTON_HEIGHT = 16;
    /**
     * Below this row width, the five container buttons are split into two rows of 3 and 2, because
     * one row would make each button too narrow.
     */
    private static final int ONE_ROW_MIN_WIDTH = 280;

    /**
     * These handles read the screen's image position and size. Each is null when the lookup fails,
     * and intField then falls back to a centered default of 176 by 166.
     */
    private static final java.lang.reflect.Field LEFT_POS = field("leftPos");
    private static final java.lang.reflect.Field TOP_POS = field("topPos");
    private static final java.lang.reflect.Field IMAGE_WIDTH = field("imageWidth");
    private static final java.lang.reflect.Field IMAGE_HEIGHT = field("imageHeight");
    /**
     * Order matters here: INVENTORY_BUTTONS reuses entry 0 as the sort button, and placements
     * compares a button count with this array's length to choose the two-row layout.
     */
    private static final ButtonSpec[] CONTAINER_BUTTONS = {
            new ButtonSpec("brabemex.sorter.button.sort", "brabemex.sorter.tooltip.sort", SorterAction.SORT),
            new ButtonSpec("brabemex.sorter.button.take", "brabemex.sorter.tooltip.take", SorterAction.TAKE_SIMILAR),
            new ButtonSpec("brabemex.sorter.button.deposit", "brabemex.sorter.tooltip.deposit", SorterAction.DEPOSIT_SIMILAR),
            new ButtonSpec("brabemex.sorter.button.dump_to_container", "brabemex.sorter.tooltip.dump_to_container", SorterAction.DUMP_TO_CONTAINER),
            new ButtonSpec("brabemex.sorter.button.dump_to_player", "brabemex.sorter.tooltip.dump_to_player", SorterAction.DUMP_TO_PLAYER)
    };
    private static final ButtonSpec[] INVENTORY_BUTTONS = {
            CONTAINER_BUTTONS[0]
    };

    /**
     * Stays false until the configured sort mode is read, so the presets on the next two lines are
     * overwritten on first use.
     */
    private static boolean sortModeInitialized;
    /**
     * nextSortPreset is what the next sort press will send, and lastActivatedSortPreset is what
     * labels, tooltips and the non-sort actions use.
     */
    private static SortPreset nextSortPreset = new SortPreset(SortMode.CATEGORY, SortDirection.ASCENDING);
    private static SortPreset lastActivatedSortPreset = new SortPreset(SortMode.CATEGORY, SortDirection.ASCENDING);

    private ContainerButtonOverlay() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!showButtons() || !(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }

        AbstractContainerMenu menu = screen.getMenu();
        boolean playerInventory = menu instanceof InventoryMenu;

        // The player inventory is always accepted, while any other menu must pass
        // SorterMenuAccess.isCompatible.
        if (!playerInventory && !SorterMenuAccess.isCompatible(menu)) {
            return;
        }

        ButtonSpec[] buttons = playerInventory ? INVENTORY_BUTTONS : CONTAINER_BUTTONS;
        // placements returns one entry per button, in the same order as the buttons array.
        ButtonPlacement[] placements = placements(screen, buttons.length);

        for (int i = 0; i < buttons.length; i++) {
            ButtonSpec spec = buttons[i];
            ButtonPlacement placement = placements[i];
            addButton(event, placement.x(), placement.y(), placement.width(), spec.labelKey(), spec.tooltipKey(), screen, spec.action());
        }
    }

    private static void addButton(
            ScreenEvent.Init.Post event,
            int left,
            int top,
            int width,
            String labelKey,
            String tooltipKey,
            AbstractContainerScreen<?> screen,
            SorterAction action
    ) {
        // On each press the container id is read from the screen's current menu. Only SORT
        // advances the preset, so the other actions send the mode and direction of the most recent
        // sort.
        Button button = Button.builder(buttonLabel(labelKey, action), pressedButton -> {
                    SortPreset preset = action == SorterAction.SORT
                            ? activateSortPresetForRequest()
                            : currentSortPreset();
                    if (action == SorterAction.SORT) {
                        // The label and tooltip are rebuilt after activation so they show the
                        // preset that was just sent.
                        pressedButton.setMessage(sortButtonLabel());
                        pressedButton.setTooltip(Tooltip.create(buttonTooltip(tooltipKey, action)));
                    }

                    ClientPacketDistributor.sendToServer(
                            new SorterActionPayload(screen.getMenu().containerId, action, preset.mode(), preset.direction())
                    );
                })
                .bounds(left, top, width, BUTTON_HEIGHT)
                .tooltip(Tooltip.create(buttonTooltip(tooltipKey, action)))
                .build();

        event.addListener(button);
    }

    /**
     * Returns the queued preset and moves the queue one step on. With CATEGORY configured, the
     * first press sends CATEGORY ascending and queues CATEGORY descending. The second press sends
     * descending and queues the next mode, ascending.
     */
    public static SortPreset activateSortPresetForRequest() {
        ensureSortModeInitialized();
        SortPreset activePreset = nextSortPreset;
        lastActivatedSortPreset = activePreset;
        nextSortPreset = nextSortPreset.next();
        return activePreset;
    }

    /**
     * Reads the last sent preset without moving the queue forward.
     */
    public static SortPreset currentSortPreset() {
        ensureSortModeInitialized();
        return lastActivatedSortPreset;
    }

    private static Component buttonLabel(String labelKey, SorterAction action) {
        return action == SorterAction.SORT ? sortButtonLabel() : Component.translatable(labelKey);
    }

    /**
     * The label is the translated sort text, a space, then the preset's mode symbol followed by
     * its direction symbol.
     */
    private static Component sortButtonLabel() {
        ensureSortModeInitialized();
        return Component.translatable("brabemex.sorter.button.sort")
                .append(" ")
                .append(lastActivatedSortPreset.symbol());
    }

    private static Component buttonTooltip(String tooltipKey, SorterAction action) {
        if (action != SorterAction.SORT) {
            return Component.translatable(tooltipKey);
        }

        ensureSortModeInitialized();
        return Component.translatable(
                "brabemex.sorter.tooltip.sort.active",
                lastActivatedSortPreset.symbol(),
                lastActivatedSortPreset.displayName()
        );
    }

    /**
     * Sets next and last to the same preset, so before any press the label already shows the
     * configured mode ascending, and the first press sends that same preset.
     */
    private static void ensureSortModeInitialized() {
        if (sortModeInitialized) {
            return;
        }

        SortMode configuredMode = configuredSortMode();
        lastActivatedSortPreset = new SortPreset(configuredMode, SortDirection.ASCENDING);
        nextSortPreset = lastActivatedSortPreset;
        sortModeInitialized = true;
    }

    /**
     * If reading the config throws IllegalStateException, CATEGORY is used instead.
     */
    private static SortMode configuredSortMode() {
        try {
            return SortMode.fromConfig(BrabeMexConfig.SORTER_SORT_MODE.get());
        } catch (IllegalStateException ignored) {
            return SortMode.CATEGORY;
        }
    }

    public record SortPreset(SortMode mode, SortDirection direction) {
        /**
         * Cycles ascending to descending within a mode, then moves to mode.next() ascending.
         */
        private SortPreset next() {
            if (direction == SortDirection.ASCENDING) {
                return new SortPreset(mode, SortDirection.DESCENDING);
            }

            return new SortPreset(mode.next(), SortDirection.ASCENDING);
        }

        private String symbol() {
            return mode.symbol() + direction.symbol();
        }

        private Component displayName() {
            return Component.translatable(
                    "brabemex.sorter.preset.display",
                    Component.translatable(mode.translationKey()),
                    Component.translatable(direction.translationKey())
            );
        }
    }

    /**
     * Worked example: a 176-wide image on a 400-wide screen keeps width 176, and left is capped at
     * 400-176-4=220. Five buttons narrower than 280 use rows {3,2}, so rowsHeight is 2*16+2=34,
     * and top is bounds.top-36 unless that falls below 4. In that case the rows go 2 pixels under
     * the image, capped at screen.height-38.
     */
    private static ButtonPlacement[] placements(AbstractContainerScreen<?> screen, int buttonCount) {
        Bounds bounds = bounds(screen);
        int width = Math.max(48, Math.min(bounds.width(), screen.width - 8));
        int left = Math.max(4, Math.min(bounds.left(), screen.width - width - 4));
        int[] rowButtonCounts = buttonCount == CONTAINER_BUTTONS.length && width < ONE_ROW_MIN_WIDTH
                ? new int[]{3, 2}
                : new int[]{buttonCount};

        // Prefer placing the rows above the screen; fall back to below it when there is no room.
        int rowsHeight = rowButtonCounts.length * BUTTON_HEIGHT + (rowButtonCounts.length - 1) * GAP;
        int top = bounds.top() - rowsHeight - GAP;
        if (top < 4) {
            top = Math.min(screen.height - rowsHeight - 4, bounds.top() + bounds.height() + GAP);
        }

        ButtonPlacement[] placements = new ButtonPlacement[buttonCount];
        int buttonIndex = 0;

        for (int row = 0; row < rowButtonCounts.length; row++) {
            int buttonsInRow = rowButtonCounts[row];
            // Gaps are subtracted first and any leftover pixels go to the leftmost buttons. For
            // 176 and three buttons: usable is 172, base is 57 and remainder is 1, giving 58, 57
            // and 57, which end exactly at 176 with the two gaps.
            int usableWidth = width - Math.max(0, buttonsInRow - 1) * GAP;
            int baseButtonWidth = usableWidth / buttonsInRow;
            int remainder = usableWidth % buttonsInRow;
            int x = left;

            for (int column = 0; column < buttonsInRow; column++) {
                int buttonWidth = baseButtonWidth + (column < remainder ? 1 : 0);
                // Each row sits 18 pixels below the previous one (16 for the height plus the
                // 2-pixel gap).
                placements[buttonIndex++] = new ButtonPlacement(x, top + row * (BUTTON_HEIGHT + GAP), buttonWidth);
                x += buttonWidth + GAP;
            }
        }

        return placements;
    }

    private static Bounds bounds(AbstractContainerScreen<?> screen) {
        // When the fields can't be read, a 176 by 166 image is assumed, centered and never given a
        // negative position.
        int left = intField(LEFT_POS, screen, Math.max(0, (screen.width - 176) / 2));
        int top = intField(TOP_POS, screen, Math.max(0, (screen.height - 166) / 2));
        int width = intField(IMAGE_WIDTH, screen, 176);
        int height = intField(IMAGE_HEIGHT, screen, 166);
        return new Bounds(left, top, width, height);
    }

    /**
     * If reading the config throws IllegalStateException, the buttons are shown.
     */
    private static boolean showButtons() {
        try {
            return BrabeMexConfig.SHOW_SORTER_BUTTONS.get();
        } catch (IllegalStateException ignored) {
            return true;
        }
    }

    /**
     * Returns null instead of throwing when the field is absent or cannot be made accessible.
     */
    private static java.lang.reflect.Field field(String name) {
        try {
            java.lang.reflect.Field field = AbstractContainerScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /**
     * A null field or a failed read yields the caller's fallback.
     */
    private static int intField(java.lang.reflect.Field field, Screen screen, int fallback) {
        if (field == null) {
            return fallback;
        }

        try {
            return field.getInt(screen);
        } catch (IllegalAccessException exception) {
            return fallback;
        }
    }

    private record Bounds(int left, int top, int width, int height) {
    }

    private record ButtonPlacement(int x, int y, int width) {
    }

    private record ButtonSpec(String labelKey, String tooltipKey, SorterAction action) {
    }
}
