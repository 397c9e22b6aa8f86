/*
 * Draws a tabbed forge and service screen over a GearForgeMenu and turns button presses into menu
 * button ids. init builds every tab's buttons once, at fixed offsets from the panel origin, and
 * files them in per-tab registries. Each frame, extractRenderState first syncs the visibility,
 * enablement and Gear labels of those buttons from the menu; extractBackground then paints the
 * panel, sidebar, header, the selected tab's cards and a status strip; tooltips are queued last.
 * Every press goes through sendButton, which applies local navigation before forwarding the id.
 * Tabs with actions the server checks keep a pending id, an override message and a tick countdown,
 * which containerTick runs down.
 */
package com.brabemex.client;

import com.brabemex.client.gearforge.GearForgeClientActions;
import com.brabemex.client.gearforge.GearForgeRenderContext;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.equipment.EquipmentVisualTier;
import com.brabemex.equipment.UpgradeRiskPreview;
import com.brabemex.menu.GearForgeAction;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Screen half of the forge container. Its own fields hold the button registries and the
 * short-lived click feedback; everything else it shows is read from menu calls while drawing.
 */
public final class GearForgeScreen extends AbstractContainerScreen<GearForgeMenu> {
    /**
     * Layout sizes in GUI pixels. The panel is 612 by 300. Content starts after the 96-wide
     * sidebar and 10 of padding, so contentWidth is 612 - 96 - 20 = 496. On the Gear tab the three
     * cards, 122 + 12 + 160 + 12 + 190, add up to exactly that 496.
     */
    private static final int PANEL_WIDTH = 612;
    private static final int PANEL_HEIGHT = 300;
    private static final int SIDEBAR_WIDTH = 96;
    private static final int HEADER_HEIGHT = 48;
    private static final int PADDING = 10;
    private static final int CARD_GAP = 12;
    private static final int ITEM_CARD_WIDTH = 122;
    private static final int STATS_CARD_WIDTH = 160;
    private static final int REQUIREMENTS_PANEL_WIDTH = 190;
    private static final int CARD_HEIGHT = 104;
    /**
     * drawStatusStrip and materialsPanelHeight both subtract this height, together with
     * BUTTON_ROW_GAP, from the top of the button rows, so the strip sits directly above them.
     */
    private static final int STATUS_HEIGHT = 22;
    private static final int BUTTON_HEIGHT = 18;
    private static final int MATERIAL_BUTTON_HEIGHT = 16;
    private static final int MATERIAL_CATEGORY_HEIGHT = 14;
    private static final int BUTTON_ROW_GAP = 6;
    /**
     * Colors passed straight to fill, outline and text calls. STATUS_READY and STATUS_WARN text
     * follow a ready flag, while the *_ACCENT values tint button stripes, borders and bars.
     */
    private static final int CARD_BORDER = 0xFF5E5649;
    private static final int CARD_BORDER_DIM = 0xFF332F2A;
    private static final int GOLD = 0xFFD7B56D;
    private static final int GOLD_DARK = 0xFF6E5630;
    private static final int PANEL = 0xF0161514;
    private static final int PANEL_INNER = 0xFF211E1A;
    private static final int PANEL_DARK = 0xFF0D0C0B;
    private static final int CARD = 0xFF171513;
    private static final int CARD_ALT = 0xFF1D1A17;
    private static final int TEXT = 0xFFEAE1D2;
    private static final int TEXT_DIM = 0xFFA79E90;
    private static final int TEXT_DISABLED = 0xFF71695F;
    private static final int STATUS_READY = 0xFFCBE8B9;
    private static final int STATUS_WARN = 0xFFE4C081;
    private static final int READY_ACCENT = 0xFF6FB65F;
    private static final int WARN_ACCENT = 0xFFD39A3F;
    private static final int BLUE_ACCENT = 0xFF6BA8E6;
    private static final int PURPLE_ACCENT = 0xFFA275D6;
    private static final int GREEN_ACCENT = 0xFF75B86C;

    /**
     * Registries that pair each created Button with its action or id and the rectangle it was
     * placed at. updateButtonStates walks them to set visible and active. drawButtonTooltip and
     * selectedPreviewAction hit-test against the stored rectangle rather than the widget itself.
     */
    private final List<ActionButton> actionButtons = new ArrayList<>();
    private final List<MaterialButton> materialButtons = new ArrayList<>();
    /**
     * One list per tab, so each loop in updateButtonStates can show or hide a whole tab with a
     * single tab comparison. The MaterialButton record is reused for every tab except Gear.
     */
    private final List<MaterialButton> taskButtons = new ArrayList<>();
    private final List<MaterialButton> exploreButtons = new ArrayList<>();
    private final List<MaterialButton> recoveryButtons = new ArrayList<>();
    private final List<MaterialButton> stableButtons = new ArrayList<>();
    private final List<MaterialButton> scholarButtons = new ArrayList<>();
    /**
     * Click feedback for each tab. The pending id is the last button pressed, with -1 meaning
     * none. The ticks count down in containerTick. The override is the message the status strip
     * shows instead of the menu's own status until that countdown reaches zero.
     */
    private int pendingTaskActionId = -1;
    private int taskStatusOverrideTicks;
    private String taskStatusOverride = "";
    private int pendingRecoveryActionId = -1;
    private int recoveryStatusOverrideTicks;
    private String recoveryStatusOverride = "";
    private int pendingExploreActionId = -1;
    private int exploreStatusOverrideTicks;
    private String exploreStatusOverride = "";
    private int pendingStableActionId = -1;
    private int stableStatusOverrideTicks;
    private String stableStatusOverride = "";
    private int pendingScholarActionId = -1;
    private int scholarStatusOverrideTicks;
    private String scholarStatusOverride = "";

    /**
     * Passes PANEL_WIDTH and PANEL_HEIGHT as the image size, so the inherited leftPos and topPos
     * place that 612 by 300 area on screen.
     */
    public GearForgeScreen(GearForgeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, PANEL_WIDTH, PANEL_HEIGHT);
        // A label Y of 10000 moves the inherited title and inventory labels far below the panel,
        // so only the text drawn by drawHeader is seen.
        inventoryLabelY = 10000;
        titleLabelY = 10000;
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos, and every position below derives from them, so
        // this call has to stay first.
        super.init();
        // The registries are emptied before buttons are re-created, so they hold only the widgets
        // of the current init even when init runs again on the same screen.
        actionButtons.clear();
        materialButtons.clear();
        taskButtons.clear();
        exploreButtons.clear();
        recoveryButtons.clear();
        stableButtons.clear();
        scholarButtons.clear();
        addTabButtons();

        // Two columns 8 apart: buttonWidth = (496 - 8) / 2 = 244, so the right column starts at
        // contentX + 252. rowY is topPos + 248 and actionRowY is topPos + 224. The Gear rows
        // therefore sit at 224, 248 and 272, and the full-width Transfer button ends at topPos +
        // 290, ten pixels above the panel edge.
        int gap = 8;
        int buttonWidth = (contentWidth() - gap) / 2;
        int lowerLeftX = contentX();
        int lowerRightX = lowerLeftX + buttonWidth + gap;
        int rowY = bottomButtonY();
        int actionRowY = actionButtonY();
        // Gear buttons are registered in REPAIR, REPAIR_ALL, RISKY, PROTECTED, TRANSFER order,
        // which is the order selectedPreviewAction and drawButtonTooltip scan. The labels given
        // here are replaced every frame by actionButtonLabel.
        addActionButton(GearForgeAction.REPAIR, "Repair", contentX(), actionRowY, buttonWidth, BUTTON_HEIGHT);
        addActionButton(GearForgeAction.REPAIR_ALL, "Repair All", contentX() + buttonWidth + gap, actionRowY, buttonWidth, BUTTON_HEIGHT);
        addActionButton(GearForgeAction.RISKY_UPGRADE, "Upgrade: Risky", lowerLeftX, actionRowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT);
        addActionButton(GearForgeAction.PROTECTED_UPGRADE, "Upgrade: Protected", lowerRightX, actionRowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT);
        addActionButton(GearForgeAction.TRANSFER, "Transfer", lowerLeftX, actionRowY + (BUTTON_HEIGHT + BUTTON_ROW_GAP) * 2, contentWidth(), BUTTON_HEIGHT);

        // Mirrors drawMaterialsOverview. The list is 472 * 30 / 100 = 141 wide and the details
        // panel starts 12 after it, so the Exchange buttons line up under the details card.
        // navWidth = (141 - 6) / 2 = 67, detailWidth = (198 - 6) / 2 = 96, and each category tab
        // is (496 - 18) / 4 = 119 wide. actionY = topPos + 274 puts the 16-high buttons on the
        // bottom padding line.
        int listX = contentX();
        int detailsX = listX + materialListWidth() + 12;
        int actionY = topPos + PANEL_HEIGHT - PADDING - MATERIAL_BUTTON_HEIGHT;
        int navWidth = (materialListWidth() - BUTTON_ROW_GAP) / 2;
        int detailWidth = (materialDetailsWidth() - BUTTON_ROW_GAP) / 2;
        int categoryGap = BUTTON_ROW_GAP;
        int categoryWidth = (contentWidth() - categoryGap * 3) / 4;
        int categoryY = contentY();
        addMaterialButton(GearForgeMenu.MATERIALS_CATEGORY_LOW_BUTTON_ID, "Low", contentX(), categoryY, categoryWidth, MATERIAL_CATEGORY_HEIGHT, GOLD);
        addMaterialButton(GearForgeMenu.MATERIALS_CATEGORY_MID_BUTTON_ID, "Mid", contentX() + categoryWidth + categoryGap, categoryY, categoryWidth, MATERIAL_CATEGORY_HEIGHT, BLUE_ACCENT);
        addMaterialButton(GearForgeMenu.MATERIALS_CATEGORY_HIGH_BUTTON_ID, "High", contentX() + (categoryWidth + categoryGap) * 2, categoryY, categoryWidth, MATERIAL_CATEGORY_HEIGHT, PURPLE_ACCENT);
        addMaterialButton(GearForgeMenu.MATERIALS_CATEGORY_REPAIR_BUTTON_ID, "Repair", contentX() + (categoryWidth + categoryGap) * 3, categoryY, categoryWidth, MATERIAL_CATEGORY_HEIGHT, GREEN_ACCENT);
        addMaterialButton(GearForgeMenu.MATERIALS_PREVIOUS_EXCHANGE_BUTTON_ID, "Previous", listX, actionY, navWidth, MATERIAL_BUTTON_HEIGHT, PURPLE_ACCENT);
        addMaterialButton(GearForgeMenu.MATERIALS_NEXT_EXCHANGE_BUTTON_ID, "Next", listX + navWidth + BUTTON_ROW_GAP, actionY, navWidth, MATERIAL_BUTTON_HEIGHT, GREEN_ACCENT);
        addMaterialButton(GearForgeMenu.MATERIALS_EXCHANGE_ONCE_BUTTON_ID, "Exchange 1x", detailsX, actionY, detailWidth, MATERIAL_BUTTON_HEIGHT, GOLD);
        addMaterialButton(GearForgeMenu.MATERIALS_EXCHANGE_MAX_BUTTON_ID, "Exchange Max", detailsX + detailWidth + BUTTON_ROW_GAP, actionY, detailWidth, MATERIAL_BUTTON_HEIGHT, BLUE_ACCENT);

        // Task, Explore, Scholar, Recovery and Stable buttons reuse rowY and the same two columns.
        // They can share rectangles because updateButtonStates shows only the current tab's list.
        addTaskButton(GearForgeMenu.TASKS_ACCEPT_BUTTON_ID, "Accept", contentX(), rowY, buttonWidth, BUTTON_HEIGHT, GREEN_ACCENT);
        addTaskButton(GearForgeMenu.TASKS_TURN_IN_BUTTON_ID, "Turn In", contentX() + buttonWidth + gap, rowY, buttonWidth, BUTTON_HEIGHT, GOLD);
        addTaskButton(GearForgeMenu.TASKS_ABANDON_BUTTON_ID, "Abandon", contentX(), rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT, WARN_ACCENT);
        addTaskButton(GearForgeMenu.TASKS_REFRESH_BUTTON_ID, "Refresh", contentX() + buttonWidth + gap, rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT, BLUE_ACCENT);

        // Explore puts Previous and Next in the left column and Buy / Use and Materials in the
        // right column.
        addExploreButton(GearForgeMenu.EXPLORE_PREVIOUS_BUTTON_ID, "Previous", contentX(), rowY, buttonWidth, BUTTON_HEIGHT, GOLD);
        addExploreButton(GearForgeMenu.EXPLORE_NEXT_BUTTON_ID, "Next", contentX(), rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT, GREEN_ACCENT);
        addExploreButton(GearForgeMenu.EXPLORE_BUY_USE_BUTTON_ID, "Buy / Use", contentX() + buttonWidth + gap, rowY, buttonWidth, BUTTON_HEIGHT, BLUE_ACCENT);
        addExploreButton(GearForgeMenu.EXPLORE_MATERIALS_BUTTON_ID, "Materials", contentX() + buttonWidth + gap, rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT, PURPLE_ACCENT);

        // Six category tabs run across the top, each (496 - 25) / 6 = 78 wide with 5-pixel gaps.
        // Their ids are SCHOLAR_CATEGORY_BUTTON_BASE + index; scholarButtonTooltip and
        // ScholarActionButton turn an id back into an index by subtracting the base.
        int scholarTabGap = 5;
        int scholarTabWidth = (contentWidth() - scholarTabGap * 5) / 6;
        for (int index = 0; index < 6; index++) {
            addScholarButton(GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE + index, scholarCategoryLabel(index), contentX() + (scholarTabWidth + scholarTabGap) * index,
                    contentY(), scholarTabWidth, MATERIAL_CATEGORY_HEIGHT, scholarCategoryAccent(index));
        }
        addScholarButton(GearForgeMenu.SCHOLAR_PREVIOUS_BUTTON_ID, "Previous", contentX(), rowY, buttonWidth, BUTTON_HEIGHT, GOLD);
        addScholarButton(GearForgeMenu.SCHOLAR_NEXT_BUTTON_ID, "Next", contentX() + buttonWidth + gap, rowY, buttonWidth, BUTTON_HEIGHT, GREEN_ACCENT);
        addScholarButton(GearForgeMenu.SCHOLAR_RESEARCH_BUTTON_ID, "Research", contentX(), rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT, BLUE_ACCENT);
        addScholarButton(GearForgeMenu.SCHOLAR_RANDOM_BUTTON_ID, "Random", contentX() + buttonWidth + gap, rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, buttonWidth, BUTTON_HEIGHT, PURPLE_ACCENT);

        addRecoveryButton(GearForgeMenu.RECOVERY_HEAL_BUTTON_ID, "Heal", contentX(), rowY, buttonWidth, BUTTON_HEIGHT, GREEN_ACCENT);
        addRecoveryButton(GearForgeMenu.RECOVERY_CLEANSE_BUTTON_ID, "Cleanse", contentX() + buttonWidth + gap, rowY, buttonWidth, BUTTON_HEIGHT, BLUE_ACCENT);

        // The stable mode toggles sit in the header band at topPos + 27, right-aligned: Horse
        // spans contentX + 384 to 436 and Shop spans 442 to 496. The horse-mode grid below uses
        // three columns of (496 - 12) / 3 = 161.
        int stableHeaderY = topPos + 27;
        int stableHeaderGap = 6;
        int stableButtonWidth = (contentWidth() - stableHeaderGap * 2) / 3;
        addStableButton(GearForgeMenu.STABLE_MODE_HORSE_BUTTON_ID, "Horse", contentX() + contentWidth() - 112, stableHeaderY, 52, 14, GOLD);
        addStableButton(GearForgeMenu.STABLE_MODE_SHOP_BUTTON_ID, "Shop", contentX() + contentWidth() - 54, stableHeaderY, 54, 14, BLUE_ACCENT);
        addStableButton(GearForgeMenu.STABLE_PREVIOUS_VARIANT_BUTTON_ID, "Prev Variant", contentX(), rowY, stableButtonWidth, BUTTON_HEIGHT, PURPLE_ACCENT);
        addStableButton(GearForgeMenu.STABLE_NEXT_VARIANT_BUTTON_ID, "Next Variant", contentX() + stableButtonWidth + stableHeaderGap, rowY, stableButtonWidth, BUTTON_HEIGHT, GREEN_ACCENT);
        addStableButton(GearForgeMenu.STABLE_STORE_SADDLE_BUTTON_ID, "Store Saddle", contentX() + (stableButtonWidth + stableHeaderGap) * 2, rowY, stableButtonWidth, BUTTON_HEIGHT, GOLD);
        addStableButton(GearForgeMenu.STABLE_WITHDRAW_SADDLE_BUTTON_ID, "Withdraw Saddle", contentX(), rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, stableButtonWidth, BUTTON_HEIGHT, GOLD);
        addStableButton(GearForgeMenu.STABLE_STORE_ARMOR_BUTTON_ID, "Store Armor", contentX() + stableButtonWidth + stableHeaderGap, rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, stableButtonWidth, BUTTON_HEIGHT, BLUE_ACCENT);
        addStableButton(GearForgeMenu.STABLE_WITHDRAW_ARMOR_BUTTON_ID, "Withdraw Armor", contentX() + (stableButtonWidth + stableHeaderGap) * 2, rowY + BUTTON_HEIGHT + BUTTON_ROW_GAP, stableButtonWidth, BUTTON_HEIGHT, BLUE_ACCENT);
        // Shop mode uses four columns of (496 - 18) / 4 = 119 on rowY.
        int shopButtonWidth = (contentWidth() - stableHeaderGap * 3) / 4;
        addStableButton(GearForgeMenu.STABLE_SHOP_PREVIOUS_BUTTON_ID, "Previous", contentX(), rowY, shopButtonWidth, BUTTON_HEIGHT, PURPLE_ACCENT);
        addStableButton(GearForgeMenu.STABLE_SHOP_NEXT_BUTTON_ID, "Next", contentX() + shopButtonWidth + stableHeaderGap, rowY, shopButtonWidth, BUTTON_HEIGHT, GREEN_ACCENT);
        addStableButton(GearForgeMenu.STABLE_SHOP_BUY_ONE_BUTTON_ID, "Buy 1x", contentX() + (shopButtonWidth + stableHeaderGap) * 2, rowY, shopButtonWidth, BUTTON_HEIGHT, GOLD);
        // STABLE_MODE_HORSE_BUTTON_ID is registered a second time here, as the fourth shop column.
        // stableButtonVisible tells the two copies apart by their stored y.
        addStableButton(GearForgeMenu.STABLE_MODE_HORSE_BUTTON_ID, "Horse", contentX() + (shopButtonWidth + stableHeaderGap) * 3, rowY, shopButtonWidth, BUTTON_HEIGHT, BLUE_ACCENT);
    }

    /**
     * Runs each tab's countdown once per tick. When a count reaches zero, the pending id and the
     * override are cleared together, so the *ActionStatusMessage methods fall back to the menu's
     * status. A press sets the count to 80, which gives 80 ticks of feedback.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        if (taskStatusOverrideTicks > 0) {
            taskStatusOverrideTicks--;
        }
        if (taskStatusOverrideTicks <= 0) {
            pendingTaskActionId = -1;
            taskStatusOverride = "";
        }
        if (recoveryStatusOverrideTicks > 0) {
            recoveryStatusOverrideTicks--;
        }
        if (recoveryStatusOverrideTicks <= 0) {
            pendingRecoveryActionId = -1;
            recoveryStatusOverride = "";
        }
        if (exploreStatusOverrideTicks > 0) {
            exploreStatusOverrideTicks--;
        }
        if (exploreStatusOverrideTicks <= 0) {
            pendingExploreActionId = -1;
            exploreStatusOverride = "";
        }
        if (stableStatusOverrideTicks > 0) {
            stableStatusOverrideTicks--;
        }
        if (stableStatusOverrideTicks <= 0) {
            pendingStableActionId = -1;
            stableStatusOverride = "";
        }
        if (scholarStatusOverrideTicks > 0) {
            scholarStatusOverrideTicks--;
        }
        if (scholarStatusOverrideTicks <= 0) {
            pendingScholarActionId = -1;
            scholarStatusOverride = "";
        }
    }

    /**
     * Widget state is synced before super draws the widgets, so visibility, enablement and the
     * Gear labels match the menu in this frame. Tooltips are requested after super. The
     * requirements tooltip is considered only on the Gear tab.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        updateButtonStates();
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        if (menu.selectedTab() == GearForgeTab.GEAR) {
            drawRequirementsTooltip(guiGraphics, mouseX, mouseY);
        }
        drawButtonTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Paints back to front: screen dimming, main panel, sidebar and header, then the selected
     * tab's cards, and the status strip last. Tabs without a branch here fall through to
     * drawComingSoon. The render context bundles the menu and geometry for the sidebar and header.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        GearForgeRenderContext context = renderContext(mouseX, mouseY, partialTick);
        drawBackdrop(guiGraphics);
        drawMainPanel(guiGraphics);
        drawSidebar(guiGraphics, context);
        drawHeader(guiGraphics, context);
        if (context.selectedTab() == GearForgeTab.GEAR) {
            drawItemCard(guiGraphics, mouseX, mouseY);
            drawStatsCard(guiGraphics);
            drawRequirementsPanel(guiGraphics, mouseX, mouseY);
        } else if (context.selectedTab() == GearForgeTab.MATERIALS) {
            drawMaterialsOverview(guiGraphics);
        } else if (context.selectedTab() == GearForgeTab.SCHOLAR) {
            drawScholarOverview(guiGraphics);
        } else if (context.selectedTab() == GearForgeTab.TASKS) {
            drawTasksOverview(guiGraphics);
        } else if (context.selectedTab() == GearForgeTab.EXPLORATION) {
            drawExploreOverview(guiGraphics);
        } else if (context.selectedTab() == GearForgeTab.RECOVERY) {
            drawRecoveryOverview(guiGraphics);
        } else if (context.selectedTab() == GearForgeTab.STABLE) {
            drawStableOverview(guiGraphics, mouseX, mouseY);
        } else {
            drawComingSoon(guiGraphics);
        }
        drawStatusStrip(guiGraphics);
    }

    /**
     * Creates one invisible TabButton per visible tab, at x = leftPos + 8 and starting at y =
     * topPos + 11: 80 wide, 20 high and 26 apart. drawSidebar paints the tab faces with these same
     * numbers, so the two loops have to change together or the clickable areas drift away from the
     * painted faces.
     */
    private void addTabButtons() {
        int x = leftPos + 8;
        int y = topPos + 11;
        int width = SIDEBAR_WIDTH - 16;
        int height = 20;
        for (GearForgeTab tab : GearForgeTab.visibleTabs()) {
            addRenderableWidget(new TabButton(x, y, width, height, tab));
            y += height + 6;
        }
    }

    /**
     * Each Gear button presses its action's buttonId. The ActionButton record keeps the action so
     * that label, enablement and tooltip can be looked up per action.
     */
    private void addActionButton(GearForgeAction action, String label, int x, int y, int width, int height) {
        Button button = new ForgeActionButton(x, y, width, height, Component.literal(label), action, ignored -> sendButton(action.buttonId()));
        actionButtons.add(new ActionButton(action, button, x, y, width, height));
        addRenderableWidget(button);
    }

    /**
     * Materials buttons send their id with no pending feedback; the status strip for this tab is
     * worked out from the selected exchange instead.
     */
    private void addMaterialButton(int buttonId, String label, int x, int y, int width, int height, int accent) {
        Button button = new MaterialsActionButton(x, y, width, height, Component.literal(label), accent, ignored -> sendButton(buttonId));
        materialButtons.add(new MaterialButton(buttonId, button, x, y, width, height));
        addRenderableWidget(button);
    }

    /**
     * Every task press records itself as pending and shows the validation text for 80 ticks before
     * sending. taskActionStatusMessage later swaps in a confirmation once the synced task state
     * changes.
     */
    private void addTaskButton(int buttonId, String label, int x, int y, int width, int height, int accent) {
        Button button = new MaterialsActionButton(x, y, width, height, Component.literal(label), accent, ignored -> {
            pendingTaskActionId = buttonId;
            taskStatusOverride = "Server will validate on click.";
            taskStatusOverrideTicks = 80;
            sendButton(buttonId);
        });
        taskButtons.add(new MaterialButton(buttonId, button, x, y, width, height));
        addRenderableWidget(button);
    }

    /**
     * Only Buy / Use sets pending feedback; Previous, Next and Materials just navigate.
     */
    private void addExploreButton(int buttonId, String label, int x, int y, int width, int height, int accent) {
        Button button = new MaterialsActionButton(x, y, width, height, Component.literal(label), accent, ignored -> {
            if (buttonId == GearForgeMenu.EXPLORE_BUY_USE_BUTTON_ID) {
                pendingExploreActionId = buttonId;
                exploreStatusOverride = "Server validates on click.";
                exploreStatusOverrideTicks = 80;
            }
            sendButton(buttonId);
        });
        exploreButtons.add(new MaterialButton(buttonId, button, x, y, width, height));
        addRenderableWidget(button);
    }

    /**
     * Uses ScholarActionButton so that category tabs can draw the selected category. Only Research
     * sets pending feedback.
     */
    private void addScholarButton(int buttonId, String label, int x, int y, int width, int height, int accent) {
        Button button = new ScholarActionButton(x, y, width, height, Component.literal(label), buttonId, accent, ignored -> {
            if (buttonId == GearForgeMenu.SCHOLAR_RESEARCH_BUTTON_ID) {
                pendingScholarActionId = buttonId;
                scholarStatusOverride = "Server validates on click.";
                scholarStatusOverrideTicks = 80;
            }
            sendButton(buttonId);
        });
        scholarButtons.add(new MaterialButton(buttonId, button, x, y, width, height));
        addRenderableWidget(button);
    }

    /**
     * Heal and Cleanse both set pending feedback. recoveryActionStatusMessage turns it into
     * Healed. or Cleansed. once the synced preview no longer needs that service.
     */
    private void addRecoveryButton(int buttonId, String label, int x, int y, int width, int height, int accent) {
        Button button = new MaterialsActionButton(x, y, width, height, Component.literal(label), accent, ignored -> {
            pendingRecoveryActionId = buttonId;
            recoveryStatusOverride = "Server validates on click.";
            recoveryStatusOverrideTicks = 80;
            sendButton(buttonId);
        });
        recoveryButtons.add(new MaterialButton(buttonId, button, x, y, width, height));
        addRenderableWidget(button);
    }

    /**
     * Every stable button, including the mode toggles and shop navigation, sets pending feedback;
     * stableActionStatusMessage picks the text for each id.
     */
    private void addStableButton(int buttonId, String label, int x, int y, int width, int height, int accent) {
        Button button = new MaterialsActionButton(x, y, width, height, Component.literal(label), accent, ignored -> {
            pendingStableActionId = buttonId;
            stableStatusOverride = "Server validates on click.";
            stableStatusOverrideTicks = 80;
            sendButton(buttonId);
        });
        stableButtons.add(new MaterialButton(buttonId, button, x, y, width, height));
        addRenderableWidget(button);
    }

    /**
     * Snapshots the menu, panel position, image size, mouse and partial tick for one background
     * pass.
     */
    private GearForgeRenderContext renderContext(int mouseX, int mouseY, float partialTick) {
        return new GearForgeRenderContext(menu, leftPos, topPos, imageWidth, imageHeight, mouseX, mouseY, partialTick);
    }

    /**
     * Applies the id to the local menu first, so tab and selection changes show at once, then
     * passes the same id to GearForgeClientActions.sendButton. Every button on this screen goes
     * through here.
     */
    private void sendButton(int buttonId) {
        menu.applyLocalNavigation(buttonId);
        GearForgeClientActions.sendButton(menu, buttonId);
    }

    /**
     * Runs each frame before the widgets draw. For each tab's list, visible is true only on that
     * tab, and active also needs the menu's or the local check, so hidden buttons are inactive
     * too. Stable buttons add the mode check from stableButtonVisible.
     */
    private void updateButtonStates() {
        boolean gearTab = menu.selectedTab() == GearForgeTab.GEAR;
        for (ActionButton actionButton : actionButtons) {
            // The label is rebuilt every frame because the upgrade success chance shown in it
            // comes from synced menu data.
            actionButton.button().setMessage(Component.literal(actionButtonLabel(actionButton.action())));
            actionButton.button().visible = gearTab;
            actionButton.button().active = gearTab && menu.canUseAction(actionButton.action());
        }

        boolean materialsTab = menu.selectedTab() == GearForgeTab.MATERIALS;
        for (MaterialButton materialButton : materialButtons) {
            materialButton.button().visible = materialsTab;
            materialButton.button().active = materialsTab && materialButtonActive(materialButton.buttonId());
        }

        boolean scholarTab = menu.selectedTab() == GearForgeTab.SCHOLAR;
        for (MaterialButton scholarButton : scholarButtons) {
            scholarButton.button().visible = scholarTab;
            scholarButton.button().active = scholarTab && scholarButtonActive(scholarButton.buttonId());
        }

        boolean tasksTab = menu.selectedTab() == GearForgeTab.TASKS;
        for (MaterialButton taskButton : taskButtons) {
            taskButton.button().visible = tasksTab;
            taskButton.button().active = tasksTab && taskButtonActive(taskButton.buttonId());
        }

        boolean exploreTab = menu.selectedTab() == GearForgeTab.EXPLORATION;
        for (MaterialButton exploreButton : exploreButtons) {
            exploreButton.button().visible = exploreTab;
            exploreButton.button().active = exploreTab && exploreButtonActive(exploreButton.buttonId());
        }

        boolean recoveryTab = menu.selectedTab() == GearForgeTab.RECOVERY;
        for (MaterialButton recoveryButton : recoveryButtons) {
            recoveryButton.button().visible = recoveryTab;
            recoveryButton.button().active = recoveryTab && menu.canUseRecoveryAction(recoveryButton.buttonId());
        }

        boolean stableTab = menu.selectedTab() == GearForgeTab.STABLE;
        for (MaterialButton stableButton : stableButtons) {
            // visible is computed first and reused for active, so a stable button hidden by the
            // current mode is never active.
            boolean visible = stableTab && stableButtonVisible(stableButton);
            stableButton.button().visible = visible;
            stableButton.button().active = visible && menu.canUseStableAction(stableButton.buttonId());
        }
    }

    /**
     * Visibility by stable mode. The Shop toggle and the header copy of the Horse toggle show in
     * both modes. Shop navigation, Buy 1x and the rowY copy of Horse show only in shop mode, and
     * every other stable button shows only in horse mode.
     */
    private boolean stableButtonVisible(MaterialButton button) {
        boolean shop = menu.selectedStableMode() == GearForgeMenu.StableMode.SHOP;
        int buttonId = button.buttonId();
        // The header Horse toggle is at topPos + 27, above contentY = topPos + 58. The y test has
        // to come before the id list below, because that toggle shares its id with the shop-row
        // copy.
        if (buttonId == GearForgeMenu.STABLE_MODE_HORSE_BUTTON_ID && button.y() < contentY()) {
            return true;
        }
        if (buttonId == GearForgeMenu.STABLE_MODE_SHOP_BUTTON_ID) {
            return true;
        }
        if (buttonId == GearForgeMenu.STABLE_SHOP_PREVIOUS_BUTTON_ID || buttonId == GearForgeMenu.STABLE_SHOP_NEXT_BUTTON_ID || buttonId == GearForgeMenu.STABLE_SHOP_BUY_ONE_BUTTON_ID || buttonId == GearForgeMenu.STABLE_MODE_HORSE_BUTTON_ID) {
            return shop;
        }
        return !shop;
    }

    /**
     * The Exchange buttons ask the menu. Previous and Next are worked out from the selected
     * preview's index: with 5 previews, index 0 disables Previous and index 4 disables Next (4 + 1
     * is not below 5). With no selection both are off. Category tabs fall through to true.
     */
    private boolean materialButtonActive(int buttonId) {
        if (buttonId == GearForgeMenu.MATERIALS_EXCHANGE_ONCE_BUTTON_ID) {
            return menu.canExchangeSelectedMaterial();
        }
        if (buttonId == GearForgeMenu.MATERIALS_EXCHANGE_MAX_BUTTON_ID) {
            return menu.canExchangeSelectedMaterialMax();
        }
        if (buttonId == GearForgeMenu.MATERIALS_PREVIOUS_EXCHANGE_BUTTON_ID) {
            GearForgeMenu.MaterialExchangePreview selected = menu.selectedMaterialExchangePreview();
            return selected != null && selected.index() > 0;
        }
        if (buttonId == GearForgeMenu.MATERIALS_NEXT_EXCHANGE_BUTTON_ID) {
            GearForgeMenu.MaterialExchangePreview selected = menu.selectedMaterialExchangePreview();
            return selected != null && selected.index() + 1 < menu.materialExchangePreviews().size();
        }
        return true;
    }

    /**
     * Maps each task button to its menu check; any other id stays enabled.
     */
    private boolean taskButtonActive(int buttonId) {
        if (buttonId == GearForgeMenu.TASKS_ACCEPT_BUTTON_ID) {
            return menu.canAcceptTask();
        }
        if (buttonId == GearForgeMenu.TASKS_TURN_IN_BUTTON_ID) {
            return menu.canTurnInTask();
        }
        if (buttonId == GearForgeMenu.TASKS_ABANDON_BUTTON_ID) {
            return menu.canAbandonTask();
        }
        if (buttonId == GearForgeMenu.TASKS_REFRESH_BUTTON_ID) {
            return menu.canRefreshTaskOffer();
        }
        return true;
    }

    /**
     * Buy / Use and the navigation buttons ask the menu; the Materials shortcut falls through to
     * true.
     */
    private boolean exploreButtonActive(int buttonId) {
        if (buttonId == GearForgeMenu.EXPLORE_BUY_USE_BUTTON_ID) {
            return menu.canUseExploreSelected();
        }
        if (buttonId == GearForgeMenu.EXPLORE_PREVIOUS_BUTTON_ID) {
            return menu.canSelectPreviousExploreOption();
        }
        if (buttonId == GearForgeMenu.EXPLORE_NEXT_BUTTON_ID) {
            return menu.canSelectNextExploreOption();
        }
        return true;
    }

    /**
     * Research and navigation consult the menu; the category tabs and any other id fall through to
     * true.
     */
    private boolean scholarButtonActive(int buttonId) {
        if (buttonId == GearForgeMenu.SCHOLAR_RESEARCH_BUTTON_ID) {
            return menu.canUseScholarResearch();
        }
        if (buttonId == GearForgeMenu.SCHOLAR_PREVIOUS_BUTTON_ID) {
            return menu.canSelectPreviousScholarOption();
        }
        if (buttonId == GearForgeMenu.SCHOLAR_NEXT_BUTTON_ID) {
            return menu.canSelectNextScholarOption();
        }
        return true;
    }

    /**
     * Dims the whole GUI area behind the panel.
     */
    private void drawBackdrop(GuiGraphicsExtractor guiGraphics) {
        guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), 0xAA000000);
    }

    /**
     * Layers the panel frame, an inner outline inset by 2, the sidebar column up to x + 96, the
     * header band down to HEADER_HEIGHT and a 1-pixel divider under it. Later draws in
     * extractBackground paint over these.
     */
    private void drawMainPanel(GuiGraphicsExtractor guiGraphics) {
        drawPanel(guiGraphics, leftPos, topPos, imageWidth, imageHeight, PANEL, CARD_BORDER);
        guiGraphics.outline(leftPos + 2, topPos + 2, imageWidth - 4, imageHeight - 4, 0xFF2D2924);
        guiGraphics.fill(leftPos + 1, topPos + 1, leftPos + SIDEBAR_WIDTH, topPos + imageHeight - 1, 0xF0100F0E);
        guiGraphics.fill(leftPos + SIDEBAR_WIDTH, topPos + 1, leftPos + imageWidth - 1, topPos + HEADER_HEIGHT, PANEL_INNER);
        guiGraphics.fill(leftPos + SIDEBAR_WIDTH, topPos + HEADER_HEIGHT, leftPos + imageWidth - 1, topPos + HEADER_HEIGHT + 1, 0xFF3B3328);
    }

    /**
     * Paints the faces of the invisible TabButtons using the geometry from addTabButtons. The
     * selected tab gets its own fill and border, a 3-pixel gold stripe on the left and a top
     * highlight. Other tabs get a 1-pixel top line and disabled text. Labels pass through tabLabel
     * and are trimmed to width - 13.
     */
    private void drawSidebar(GuiGraphicsExtractor guiGraphics, GearForgeRenderContext context) {
        int x = context.leftPos() + 8;
        int y = context.topPos() + 11;
        int width = SIDEBAR_WIDTH - 16;
        int height = 20;
        for (GearForgeTab tab : GearForgeTab.visibleTabs()) {
            boolean selected = context.selected(tab);
            int fill = selected ? 0xFF49381F : CARD;
            int border = selected ? 0xFFE4C37C : CARD_BORDER_DIM;
            drawPanel(guiGraphics, x, y, width, height, fill, border);
            if (selected) {
                guiGraphics.fill(x + 1, y + 1, x + 4, y + height - 1, GOLD);
                guiGraphics.fill(x + 4, y + 1, x + width - 1, y + 3, 0x554F3D22);
            } else {
                guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0x221E1A15);
            }
            drawTrimmed(guiGraphics, tabLabel(tab), x + 8, y + 6, width - 13, selected ? TEXT : TEXT_DISABLED);
            y += height + 6;
        }
    }

    /**
     * Writes a title, then a subtitle 14 pixels below it, for the selected tab, and returns after
     * the first match. A tab with no branch of its own that is not GEAR gets its label plus Coming
     * soon; GEAR is reached last.
     */
    private void drawHeader(GuiGraphicsExtractor guiGraphics, GearForgeRenderContext context) {
        int x = contentX();
        int y = context.topPos() + 8;
        if (context.selectedTab() == GearForgeTab.MATERIALS) {
            drawTrimmed(guiGraphics, "Materials", x, y, 140, GOLD);
            drawTrimmed(guiGraphics, "Adventure sources plus Merchant backstop exchanges", x, y + 14, contentWidth(), TEXT_DIM);
            return;
        }
        if (context.selectedTab() == GearForgeTab.SCHOLAR) {
            drawTrimmed(guiGraphics, "Scholar", x, y, 140, GOLD);
            drawTrimmed(guiGraphics, "Research held RPG equipment attributes", x, y + 14, contentWidth(), TEXT_DIM);
            return;
        }
        if (context.selectedTab() == GearForgeTab.TASKS) {
            drawTrimmed(guiGraphics, "Tasks", x, y, 140, GOLD);
            drawTrimmed(guiGraphics, "Accept contracts for supplemental RPG material rewards", x, y + 14, contentWidth(), TEXT_DIM);
            return;
        }
        if (context.selectedTab() == GearForgeTab.EXPLORATION) {
            drawTrimmed(guiGraphics, "Explore", x, y, 140, GOLD);
            drawTrimmed(guiGraphics, "Buy leads, reports, and material guidance", x, y + 14, contentWidth(), TEXT_DIM);
            return;
        }
        if (context.selectedTab() == GearForgeTab.RECOVERY) {
            drawTrimmed(guiGraphics, "Recovery", x, y, 140, GOLD);
            drawTrimmed(guiGraphics, "Heal, cleanse, and review gear condition", x, y + 14, contentWidth(), TEXT_DIM);
            return;
        }
        if (context.selectedTab() == GearForgeTab.STABLE) {
            drawTrimmed(guiGraphics, "Stable", x, y, 140, GOLD);
            String subtitle = menu.selectedStableMode() == GearForgeMenu.StableMode.SHOP
                    ? "Buy Stablemaster tack, armor, and horse utilities"
                    : "Manage your personal horse, tack, armor, and variants";
            // The subtitle width is 496 - 118 = 378, so it ends before the Horse toggle at
            // contentX + 384.
            drawTrimmed(guiGraphics, subtitle, x, y + 14, contentWidth() - 118, TEXT_DIM);
            return;
        }
        if (menu.selectedTab() != GearForgeTab.GEAR) {
            drawTrimmed(guiGraphics, tabLabel(menu.selectedTab()), x, y, 140, GOLD);
            drawTrimmed(guiGraphics, "Coming soon", x, y + 14, contentWidth(), TEXT_DIM);
            return;
        }
        drawTrimmed(guiGraphics, "Gear / Forge", x, y, 140, GOLD);
        drawTrimmed(guiGraphics, "Repair, upgrade and transfer RPG gear", x, y + 14, contentWidth(), TEXT_DIM);
    }

    /**
     * Lays out three panels below the category tabs at y = contentY + 22. They are 141, 198 and
     * 133 wide with 12-pixel gaps, and all materialsPanelHeight() = 158 tall, which matches the
     * button positions set in init.
     */
    private void drawMaterialsOverview(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = contentY() + MATERIAL_CATEGORY_HEIGHT + 8;
        int gap = CARD_GAP;
        int listWidth = materialListWidth();
        int detailWidth = materialDetailsWidth();
        int ownedWidth = materialOwnedWidth();
        int height = materialsPanelHeight();
        drawExchangeListPanel(guiGraphics, x, y, listWidth, height);
        drawExchangeDetailsPanel(guiGraphics, x + listWidth + gap, y, detailWidth, height);
        drawOwnedInventoryPanel(guiGraphics, x + listWidth + detailWidth + gap * 2, y, ownedWidth, height);
    }

    /**
     * Shows a window of rows that keeps the selected exchange in view. visibleRows = (158 - 30) /
     * 19 = 6. A null selection counts as index 0, and a list shorter than the window is drawn in
     * full.
     */
    private void drawExchangeListPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Backstop Exchanges", x + 8, y + 8, width - 16, TEXT_DIM);
        List<GearForgeMenu.MaterialExchangePreview> previews = menu.materialExchangePreviews();
        GearForgeMenu.MaterialExchangePreview selected = menu.selectedMaterialExchangePreview();
        int selectedIndex = selected == null ? 0 : selected.index();
        int rowHeight = 19;
        int rowGap = 0;
        int listY = y + 23;
        int visibleRows = Math.max(1, (height - 30) / (rowHeight + rowGap));
        // firstRow is the selected index, capped at size - visibleRows. With 10 previews and index
        // 7, firstRow = min(7, 4) = 4 and rows 4 to 9 are drawn; with index 2 the window starts at
        // row 2.
        int firstRow = Math.max(0, Math.min(selectedIndex, Math.max(0, previews.size() - visibleRows)));
        for (int row = 0; row < Math.min(visibleRows, previews.size() - firstRow); row++) {
            int rowY = listY + row * (rowHeight + rowGap);
            drawExchangeRow(guiGraphics, previews.get(firstRow + row), x + 6, rowY, width - 12, rowHeight - 2);
        }
    }

    /**
     * Without a selection only a hint is drawn. Otherwise the output icon and short name head the
     * card, and six label/value rows follow 14 pixels apart from y + 51. Owned counts go through
     * formatServiceCount, so Integer.MAX_VALUE prints as *.
     */
    private void drawExchangeDetailsPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Backstop Details", x + 8, y + 8, width - 16, TEXT_DIM);
        GearForgeMenu.MaterialExchangePreview preview = menu.selectedMaterialExchangePreview();
        if (preview == null) {
            drawTrimmed(guiGraphics, "Select an exchange.", x + 8, y + 34, width - 16, TEXT_DIM);
            return;
        }

        guiGraphics.item(preview.outputIcon(), x + 8, y + 26);
        drawTrimmed(guiGraphics, shortMaterialName(preview.shortOutputLabel().getString()), x + 28, y + 29, width - 36, TEXT);
        int labelX = x + 8;
        int valueX = x + 78;
        int valueWidth = width - 86;
        drawStat(guiGraphics, "Cost", preview.inputRequired() + " " + preview.inputLabel().getString(), labelX, valueX, y + 51, valueWidth);
        drawStat(guiGraphics, "Receive", preview.outputCount() + " " + shortMaterialName(preview.outputLabel().getString()), labelX, valueX, y + 65, valueWidth);
        drawStat(guiGraphics, "Owned In", formatServiceCount(preview.inputOwned()), labelX, valueX, y + 79, valueWidth);
        drawStat(guiGraphics, "Owned Out", formatServiceCount(preview.outputOwned()), labelX, valueX, y + 93, valueWidth);
        drawStat(guiGraphics, "Can", preview.canExchange() ? "Yes" : "No", labelX, valueX, y + 107, valueWidth);
        drawStat(guiGraphics, "Max", Integer.toString(preview.maxOperations()), labelX, valueX, y + 121, valueWidth);
    }

    /**
     * Lists owned lines from the top with no scrolling: (158 - 28) / 14 = 9 rows fit, and lines
     * beyond that are not drawn.
     */
    private void drawOwnedInventoryPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Owned / Inventory", x + 8, y + 8, width - 16, TEXT_DIM);
        List<GearForgeMenu.GearForgeOwnedLine> lines = menu.materialOwnedLines();
        int lineY = y + 23;
        int lineHeight = 14;
        int lineGap = 0;
        int visibleRows = Math.max(1, (height - 28) / (lineHeight + lineGap));
        for (int index = 0; index < Math.min(visibleRows, lines.size()); index++) {
            drawOwnedLine(guiGraphics, lines.get(index), x + 8, lineY + index * (lineHeight + lineGap), width - 16);
        }
    }

    /**
     * A selected row gets a gold border and a darker fill; otherwise the border shows whether the
     * exchange can run. The right-hand label is OK (18 wide) or Missing (42 wide), and the name
     * gets width - 28 minus that, e.g. 129 - 28 - 18 = 83 in a 129-wide row. The name color
     * follows enabled, separately from canExchange.
     */
    private void drawExchangeRow(GuiGraphicsExtractor guiGraphics, GearForgeMenu.MaterialExchangePreview preview, int x, int y, int width, int height) {
        GearForgeMenu.MaterialExchangePreview selected = menu.selectedMaterialExchangePreview();
        boolean selectedRow = selected != null && selected.index() == preview.index();
        int border = selectedRow ? GOLD : preview.canExchange() ? 0xFF3D5535 : CARD_BORDER_DIM;
        int fill = selectedRow ? 0xFF241F18 : CARD;
        drawPanel(guiGraphics, x, y, width, height, fill, border);
        guiGraphics.item(preview.outputIcon(), x + 3, y + 1);
        int labelWidth = preview.canExchange() ? 18 : 42;
        int color = preview.enabled() ? TEXT : TEXT_DISABLED;
        String label = preview.canExchange() ? "OK" : "Missing";
        drawTrimmed(guiGraphics, shortMaterialName(preview.shortOutputLabel().getString()), x + 22, y + 4, width - 28 - labelWidth, color);
        drawTrimmed(guiGraphics, label, x + width - labelWidth - 4, y + 4, labelWidth, preview.canExchange() ? STATUS_READY : STATUS_WARN);
    }

    /**
     * Draws an icon, the short name and a right-aligned 32-wide count, colored ready when anything
     * is owned.
     */
    private void drawMaterialLine(GuiGraphicsExtractor guiGraphics, GearForgeMenu.GearForgeMaterialLine line, int x, int y, int width) {
        guiGraphics.item(line.icon(), x, y - 4);
        int countWidth = 32;
        drawTrimmed(guiGraphics, shortMaterialName(line.label().getString()), x + 19, y, width - 23 - countWidth, TEXT);
        drawTrimmed(guiGraphics, formatServiceCount(line.owned()), x + width - countWidth, y, countWidth, line.owned() > 0 ? STATUS_READY : TEXT_DIM);
    }

    /**
     * Same layout with a 28-wide count column. The icon is drawn 4 above the text line so the
     * 16-pixel item sits level with the text.
     */
    private void drawOwnedLine(GuiGraphicsExtractor guiGraphics, GearForgeMenu.GearForgeOwnedLine line, int x, int y, int width) {
        guiGraphics.item(line.icon(), x, y - 4);
        int countWidth = 28;
        drawTrimmed(guiGraphics, shortMaterialName(line.label().getString()), x + 19, y, width - 23 - countWidth, TEXT);
        drawTrimmed(guiGraphics, formatServiceCount(line.owned()), x + width - countWidth, y, countWidth, line.owned() > 0 ? STATUS_READY : TEXT_DIM);
    }

    /**
     * Three equal panels, (496 - 20) / 3 = 158 wide and 128 tall from contentY, so they end above
     * the status strip at topPos + 220.
     */
    private void drawTasksOverview(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = contentY();
        int gap = 10;
        int width = (contentWidth() - gap * 2) / 3;
        int height = 128;
        drawCurrentTaskPanel(guiGraphics, x, y, width, height);
        drawTaskOfferPanel(guiGraphics, x + width + gap, y, width, height);
        drawTaskRewardPanel(guiGraphics, x + (width + gap) * 2, y, width, height);
    }

    /**
     * With no active task, a prompt is drawn and the method returns. An active task shows title,
     * type, up to two wrapped requirement lines, a progress line and bar, and a status line, each
     * colored by ready.
     */
    private void drawCurrentTaskPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Current Task", x + 8, y + 8, width - 16, TEXT_DIM);
        GearForgeMenu.TaskPreview view = menu.currentTaskPreview();
        if (!view.active()) {
            drawTrimmed(guiGraphics, "No active task", x + 8, y + 32, width - 16, TEXT);
            drawWrapped(guiGraphics, "Accept an available offer to start a contract.", x + 8, y + 50, width - 16, 3, TEXT_DIM);
            return;
        }

        drawTrimmed(guiGraphics, view.title(), x + 8, y + 27, width - 16, GOLD);
        drawTrimmed(guiGraphics, view.type(), x + 8, y + 44, width - 16, TEXT);
        drawWrapped(guiGraphics, view.requirement(), x + 8, y + 60, width - 16, 2, TEXT_DIM);
        drawTrimmed(guiGraphics, "Progress: " + view.progressCurrent() + " / " + view.progressRequired(), x + 8, y + 88, width - 16, view.ready() ? STATUS_READY : STATUS_WARN);
        drawTaskProgressBar(guiGraphics, x + 8, y + 105, width - 16, view.progressCurrent(), view.progressRequired(), view.ready() ? READY_ACCENT : WARN_ACCENT);
        drawTrimmed(guiGraphics, view.statusText(), x + 8, y + 114, width - 16, view.ready() ? STATUS_READY : TEXT_DIM);
    }

    /**
     * An unavailable offer shows its title and up to four lines of disabledReason. An available
     * offer shows its details and, when disabledReason is not empty, that text on the last line as
     * well.
     */
    private void drawTaskOfferPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Available Offer", x + 8, y + 8, width - 16, TEXT_DIM);
        GearForgeMenu.TaskOfferPreview offer = menu.taskOfferPreview();
        if (!offer.available()) {
            drawTrimmed(guiGraphics, offer.title(), x + 8, y + 32, width - 16, TEXT);
            drawWrapped(guiGraphics, offer.disabledReason(), x + 8, y + 50, width - 16, 4, TEXT_DIM);
            return;
        }

        drawTrimmed(guiGraphics, offer.title(), x + 8, y + 27, width - 16, GOLD);
        drawTrimmed(guiGraphics, offer.type(), x + 8, y + 44, width - 16, TEXT);
        drawWrapped(guiGraphics, offer.requirementText(), x + 8, y + 62, width - 16, 2, TEXT_DIM);
        drawTrimmed(guiGraphics, offer.canAccept() ? "Can accept: yes" : "Can accept: no", x + 8, y + 95, width - 16, offer.canAccept() ? STATUS_READY : STATUS_WARN);
        if (!offer.disabledReason().isEmpty()) {
            drawTrimmed(guiGraphics, offer.disabledReason(), x + 8, y + 111, width - 16, TEXT_DIM);
        }
    }

    /**
     * Draws at most 3 reward rows, 19 apart from y + 29, each with icon and label. A count above 0
     * takes a 22-wide column on the right; a zero count gives that width back to the label.
     */
    private void drawTaskRewardPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Reward Preview", x + 8, y + 8, width - 16, TEXT_DIM);
        GearForgeMenu.TaskRewardPreview preview = menu.taskRewardPreview();
        int rowY = y + 29;
        int rowGap = 19;
        int maxRows = Math.min(3, preview.rewards().size());
        for (int index = 0; index < maxRows; index++) {
            GearForgeMenu.RewardLine reward = preview.rewards().get(index);
            guiGraphics.item(reward.icon(), x + 8, rowY + index * rowGap - 4);
            int countWidth = reward.count() > 0 ? 22 : 0;
            String count = reward.count() > 0 ? Integer.toString(reward.count()) : "";
            drawTrimmed(guiGraphics, reward.label().getString(), x + 29, rowY + index * rowGap, width - 39 - countWidth, TEXT);
            if (reward.count() > 0) {
                drawTrimmed(guiGraphics, count, x + width - 8 - countWidth, rowY + index * rowGap, countWidth, STATUS_READY);
            }
        }
        // The fallback text goes under the last reward row: 2 rewards put it at y + 29 + 38 + 2 =
        // y + 69, and no rewards put it at y + 33.
        int fallbackY = maxRows == 0 ? y + 33 : rowY + maxRows * rowGap + 2;
        drawWrapped(guiGraphics, preview.fallbackText(), x + 8, fallbackY, width - 16, 4, TEXT_DIM);
    }

    /**
     * Fills the 5-high bar in proportion current / required inside a 1-pixel border. For width 142
     * the inner width is 140, so 3 of 10 fills 140 * 3 / 10 = 42.
     */
    private void drawTaskProgressBar(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int current, int required, int accent) {
        int height = 5;
        guiGraphics.fill(x, y, x + width, y + height, 0xFF262321);
        guiGraphics.outline(x, y, width, height, 0xFF423A32);
        if (required <= 0) {
            return;
        }
        // A negative current counts as 0, and the fill is clamped between 1 and the inner width.
        // required <= 0 returns before this division, leaving just the empty track.
        int fillWidth = Math.max(1, Math.min(width - 2, (width - 2) * Math.max(0, current) / required));
        guiGraphics.fill(x + 1, y + 1, x + 1 + fillWidth, y + height - 1, accent);
    }

    /**
     * Same three-panel grid as Tasks: options list, selected lead, and cost and route.
     */
    private void drawExploreOverview(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = contentY();
        int gap = 10;
        int width = (contentWidth() - gap * 2) / 3;
        int height = 128;
        drawExploreOptionsPanel(guiGraphics, x, y, width, height);
        drawSelectedExplorePanel(guiGraphics, x + width + gap, y, width, height);
        drawCostRoutePanel(guiGraphics, x + (width + gap) * 2, y, width, height);
    }

    /**
     * Scrolls like the exchange list but with 17-pixel rows: (128 - 28) / 17 = 5 rows visible,
     * with firstRow clamped so the selection stays in view.
     */
    private void drawExploreOptionsPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Cartographer Options", x + 8, y + 8, width - 16, TEXT_DIM);
        List<GearForgeMenu.ExploreOptionPreview> previews = menu.exploreOptionPreviews();
        GearForgeMenu.ExploreOptionPreview selected = menu.selectedExploreOptionPreview();
        int selectedIndex = selected == null ? 0 : selected.index();
        int rowHeight = 17;
        int rowGap = 0;
        int listY = y + 23;
        int visibleRows = Math.max(1, (height - 28) / (rowHeight + rowGap));
        int firstRow = Math.max(0, Math.min(selectedIndex, Math.max(0, previews.size() - visibleRows)));
        for (int row = 0; row < Math.min(visibleRows, previews.size() - firstRow); row++) {
            drawExploreOptionRow(guiGraphics, previews.get(firstRow + row), x + 6, listY + row * (rowHeight + rowGap), width - 12, rowHeight - 2);
        }
    }

    /**
     * A null selection shows a hint and returns. Otherwise it draws the name, up to three
     * description lines, the category, and a ready or availability line.
     */
    private void drawSelectedExplorePanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.ExploreOptionPreview selected = menu.selectedExploreOptionPreview();
        drawTrimmed(guiGraphics, "Selected Lead", x + 8, y + 8, width - 16, TEXT_DIM);
        if (selected == null) {
            drawTrimmed(guiGraphics, "Select a route option.", x + 8, y + 34, width - 16, TEXT_DIM);
            return;
        }
        drawTrimmed(guiGraphics, selected.name(), x + 8, y + 27, width - 16, GOLD);
        drawWrapped(guiGraphics, selected.description(), x + 8, y + 44, width - 16, 3, TEXT);
        drawStat(guiGraphics, "Provides", selected.category(), x + 8, x + 66, y + 88, width - 74);
        drawTrimmed(guiGraphics, selected.ready() ? "Ready" : selected.availabilityLabel(), x + 8, y + 106, width - 16, selected.ready() ? STATUS_READY : STATUS_WARN);
    }

    /**
     * Each route value has its own color. Cost turns ready when the option is ready, Owned
     * compares emeralds with minimumCost, and Status follows ready. The Mode row appears only when
     * exploreModeLine returns text.
     */
    private void drawCostRoutePanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.ExploreOptionPreview selected = menu.selectedExploreOptionPreview();
        drawTrimmed(guiGraphics, "Cost / Route", x + 8, y + 8, width - 16, TEXT_DIM);
        if (selected == null) {
            drawTrimmed(guiGraphics, "Select an option.", x + 8, y + 32, width - 16, TEXT_DIM);
            return;
        }

        int labelX = x + 8;
        int valueX = x + 58;
        int valueWidth = width - 66;
        int lineY = y + 29;
        drawExploreRouteStat(guiGraphics, "Cost", exploreCostLine(selected), labelX, valueX, lineY, valueWidth, selected.ready() ? STATUS_READY : TEXT);
        drawExploreRouteStat(guiGraphics, "Owned", formatServiceCount(selected.ownedEmeralds()) + " " + "emeralds", labelX, valueX, lineY + 15, valueWidth, selected.ownedEmeralds() >= selected.minimumCost() ? STATUS_READY : STATUS_WARN);
        drawExploreRouteStat(guiGraphics, "Status", exploreStatusLine(selected), labelX, valueX, lineY + 30, valueWidth, selected.ready() ? STATUS_READY : STATUS_WARN);
        drawExploreRouteStat(guiGraphics, "Radius", exploreRadiusLine(selected), labelX, valueX, lineY + 45, valueWidth, TEXT);
        drawExploreRouteStat(guiGraphics, "Source", exploreSourceLine(selected), labelX, valueX, lineY + 60, valueWidth, TEXT);
        String mode = exploreModeLine(selected);
        if (!mode.isEmpty()) {
            drawExploreRouteStat(guiGraphics, "Mode", mode, labelX, valueX, lineY + 75, valueWidth, GOLD);
        }
    }

    /**
     * A selected row gets a gold border, a darker fill and a gold stripe; otherwise the border
     * shows readiness. The state text comes from ready or availabilityLabel.
     */
    private void drawExploreOptionRow(GuiGraphicsExtractor guiGraphics, GearForgeMenu.ExploreOptionPreview preview, int x, int y, int width, int height) {
        GearForgeMenu.ExploreOptionPreview selected = menu.selectedExploreOptionPreview();
        boolean selectedRow = selected != null && selected.index() == preview.index();
        int border = selectedRow ? GOLD : preview.ready() ? 0xFF3D5535 : CARD_BORDER_DIM;
        int fill = selectedRow ? 0xFF2B241A : CARD;
        drawPanel(guiGraphics, x, y, width, height, fill, border);
        if (selectedRow) {
            guiGraphics.fill(x + 1, y + 1, x + 4, y + height - 1, GOLD);
        }
        String state = preview.ready() ? "Ready" : preview.availabilityLabel();
        // The state column width depends on the state text, and the name gets the rest. In a
        // 146-wide row (158 - 12), Ready takes 32, which leaves 146 - 32 - 17 = 97 for the name.
        // Unlisted states take 44.
        int stateWidth = switch (state) {
            case "Ready" -> 32;
            case "Cooldown" -> 50;
            case "Missing" -> 42;
            default -> 44;
        };
        drawTrimmed(guiGraphics, shortExploreName(preview.name()), x + 8, y + 4, width - stateWidth - 17, preview.enabled() ? TEXT : TEXT_DISABLED);
        drawTrimmed(guiGraphics, state, x + width - stateWidth - 5, y + 4, stateWidth, preview.ready() ? STATUS_READY : STATUS_WARN);
    }

    /**
     * Panels start under the category tabs at contentY + 22 and stretch to 8 above bottomButtonY,
     * which makes them 248 - 80 - 8 = 160 tall.
     */
    private void drawScholarOverview(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = contentY() + MATERIAL_CATEGORY_HEIGHT + 8;
        int gap = 10;
        int width = (contentWidth() - gap * 2) / 3;
        int height = bottomButtonY() - y - 8;
        drawScholarListPanel(guiGraphics, x, y, width, height);
        drawScholarDetailsPanel(guiGraphics, x + width + gap, y, width, height);
        drawScholarCostPanel(guiGraphics, x + (width + gap) * 2, y, width, height);
    }

    /**
     * Scrolling list with 18-pixel rows, (160 - 28) / 18 = 7 visible. The selection is the int
     * from selectedScholarIndex, so there is no null case here.
     */
    private void drawScholarListPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Research Options", x + 8, y + 8, width - 16, TEXT_DIM);
        List<GearForgeMenu.ScholarOptionPreview> previews = menu.scholarOptions();
        int selectedIndex = menu.selectedScholarIndex();
        int rowHeight = 18;
        int rowGap = 0;
        int listY = y + 23;
        int visibleRows = Math.max(1, (height - 28) / (rowHeight + rowGap));
        int firstRow = Math.max(0, Math.min(selectedIndex, Math.max(0, previews.size() - visibleRows)));
        for (int row = 0; row < Math.min(visibleRows, previews.size() - firstRow); row++) {
            drawScholarOptionRow(guiGraphics, previews.get(firstRow + row), x + 6, listY + row * (rowHeight + rowGap), width - 12, rowHeight - 2);
        }
    }

    /**
     * Draws the selected preview's icon, name, two wrapped description lines, result type and
     * possible results. The shortened disabled reason at y + 118 is added only when research is
     * unavailable.
     */
    private void drawScholarDetailsPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.ScholarPreview preview = menu.selectedScholarPreview();
        drawTrimmed(guiGraphics, "Research Details", x + 8, y + 8, width - 16, TEXT_DIM);
        guiGraphics.item(preview.icon(), x + 8, y + 27);
        drawTrimmed(guiGraphics, preview.name(), x + 29, y + 30, width - 37, GOLD);
        drawWrapped(guiGraphics, preview.description(), x + 8, y + 49, width - 16, 2, TEXT);
        drawStat(guiGraphics, "Result", preview.resultType(), x + 8, x + 66, y + 76, width - 74);
        drawWrapped(guiGraphics, "Possible: " + preview.possibleResults(), x + 8, y + 94, width - 16, 2, TEXT_DIM);
        if (!preview.canResearch()) {
            drawTrimmed(guiGraphics, shortScholarReason(preview.disabledReason()), x + 8, y + 118, width - 16, STATUS_WARN);
        }
    }

    /**
     * Cost lines stack 21 apart from y + 28. Emeralds are always listed; book and lapis only when
     * their cost is positive, so lapis moves up a slot when no book is needed. The Cooldown and
     * Can rows stay at y + 96 and y + 114.
     */
    private void drawScholarCostPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.ScholarPreview preview = menu.selectedScholarPreview();
        drawTrimmed(guiGraphics, "Cost / Inventory", x + 8, y + 8, width - 16, TEXT_DIM);
        int lineY = y + 28;
        drawScholarCostLine(guiGraphics, Items.EMERALD.getDefaultInstance(), "Emeralds", preview.emeraldCost(), preview.ownedEmeralds(), x + 8, lineY, width - 16);
        lineY += 21;
        if (preview.bookCost() > 0) {
            drawScholarCostLine(guiGraphics, Items.BOOK.getDefaultInstance(), "Book", preview.bookCost(), preview.ownedBooks(), x + 8, lineY, width - 16);
            lineY += 21;
        }
        if (preview.lapisCost() > 0) {
            drawScholarCostLine(guiGraphics, Items.LAPIS_LAZULI.getDefaultInstance(), "Lapis", preview.lapisCost(), preview.ownedLapis(), x + 8, lineY, width - 16);
        }
        int labelX = x + 8;
        int valueX = x + 74;
        int valueWidth = width - 82;
        drawStat(guiGraphics, "Cooldown", preview.cooldownSeconds() > 0 ? formatCooldown(preview.cooldownSeconds()) : "Ready", labelX, valueX, y + 96, valueWidth);
        drawStat(guiGraphics, "Can", preview.canResearch() ? "Yes" : "No", labelX, valueX, y + 114, valueWidth);
    }

    /**
     * The row is selected when selectedScholarIndex equals its index. Status column widths are
     * Locked 40, OK 18 and 42 for anything else, and the name gets width minus that minus 33.
     */
    private void drawScholarOptionRow(GuiGraphicsExtractor guiGraphics, GearForgeMenu.ScholarOptionPreview preview, int x, int y, int width, int height) {
        boolean selected = menu.selectedScholarIndex() == preview.index();
        int border = selected ? GOLD : preview.ready() ? 0xFF3D5535 : CARD_BORDER_DIM;
        int fill = selected ? 0xFF2B241A : CARD;
        drawPanel(guiGraphics, x, y, width, height, fill, border);
        if (selected) {
            guiGraphics.fill(x + 1, y + 1, x + 4, y + height - 1, GOLD);
        }
        guiGraphics.item(preview.icon(), x + 4, y);
        int stateWidth = switch (preview.status()) {
            case "Locked" -> 40;
            case "OK" -> 18;
            default -> 42;
        };
        drawTrimmed(guiGraphics, shortScholarName(preview.name()), x + 24, y + 4, width - stateWidth - 33, TEXT);
        drawTrimmed(guiGraphics, preview.status(), x + width - stateWidth - 5, y + 4, stateWidth, preview.ready() ? STATUS_READY : STATUS_WARN);
    }

    /**
     * A requirement of 0 or less prints - and dims the label. Owned turns ready when owned >=
     * required, so a zero requirement reads as met.
     */
    private void drawScholarCostLine(GuiGraphicsExtractor guiGraphics, ItemStack icon, String label, int required, int owned, int x, int y, int width) {
        guiGraphics.item(icon, x, y - 4);
        drawTrimmed(guiGraphics, label, x + 20, y, 50, required <= 0 ? TEXT_DIM : TEXT);
        drawTrimmed(guiGraphics, required <= 0 ? "-" : Integer.toString(required), x + width - 58, y, 24, TEXT);
        drawTrimmed(guiGraphics, formatServiceCount(owned), x + width - 28, y, 28, owned >= required ? STATUS_READY : STATUS_WARN);
    }

    /**
     * Two panels, each (496 - 10) / 2 = 243 wide.
     */
    private void drawRecoveryOverview(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = contentY();
        int gap = 10;
        int width = (contentWidth() - gap) / 2;
        int height = 128;
        drawPlayerStatusPanel(guiGraphics, x, y, width, height);
        drawGearConditionPanel(guiGraphics, x + width + gap, y, width, height);
    }

    /**
     * Health arrives in tenths and is printed through formatTenths, e.g. 195 / 200 prints 19.5 /
     * 20. The status line is a warning when either cleansing or healing is needed.
     */
    private void drawPlayerStatusPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.RecoveryPreview preview = menu.recoveryPreview();
        drawTrimmed(guiGraphics, "Player Status", x + 8, y + 8, width - 16, TEXT_DIM);
        drawStat(guiGraphics, "Health", healthLine(preview), x + 8, x + 72, y + 30, width - 80);
        drawStat(guiGraphics, "Hunger", preview.food() + " / 20", x + 8, x + 72, y + 48, width - 80);
        drawStat(guiGraphics, "Effects", Integer.toString(preview.harmfulEffects()), x + 8, x + 72, y + 66, width - 80);
        drawTrimmed(guiGraphics, recoveryHealthStatus(preview), x + 8, y + 91, width - 16, preview.needsCleanse() || preview.needsHealing() ? STATUS_WARN : STATUS_READY);
        drawWrapped(guiGraphics, "Free hub healing service", x + 8, y + 107, width - 16, 1, TEXT_DIM);
    }

    /**
     * Falls back to a no-gear message when the gear is unsupported, durability is negative or max
     * is not positive. Past that check max > 0, which the bar's division relies on. Zero
     * durability adds a depleted warning.
     */
    private void drawGearConditionPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.RecoveryPreview preview = menu.recoveryPreview();
        drawTrimmed(guiGraphics, "Gear Condition", x + 8, y + 8, width - 16, TEXT_DIM);
        if (!preview.supportedGear() || preview.gearDurability() < 0 || preview.gearMaxDurability() <= 0) {
            drawTrimmed(guiGraphics, "No RPG gear", x + 8, y + 34, width - 16, TEXT);
            drawTrimmed(guiGraphics, "Use Gear tab for repair", x + 8, y + 58, width - 16, GOLD);
            return;
        }
        drawStat(guiGraphics, "Main hand", "RPG gear", x + 8, x + 82, y + 30, width - 90);
        drawStat(guiGraphics, "Durability", preview.gearDurability() + " / " + preview.gearMaxDurability(), x + 8, x + 82, y + 49, width - 90);
        drawRecoveryDurabilityBar(guiGraphics, x + 8, y + 69, width - 16, preview.gearDurability(), preview.gearMaxDurability());
        if (preview.gearDurability() <= 0) {
            drawTrimmed(guiGraphics, "Depleted. Repair in Gear.", x + 8, y + 84, width - 16, STATUS_WARN);
        } else {
            drawTrimmed(guiGraphics, "Use Gear tab for repair", x + 8, y + 84, width - 16, GOLD);
        }
    }

    /**
     * Shop mode hands off to the shop layout. Horse mode shows three 158-wide panels, 142 tall,
     * from topPos + 58 to topPos + 200, which stays above the status strip at topPos + 220.
     */
    private void drawStableOverview(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        if (menu.selectedStableMode() == GearForgeMenu.StableMode.SHOP) {
            drawStableShopOverview(guiGraphics);
            return;
        }
        int x = contentX();
        int y = contentY();
        int gap = 10;
        int width = (contentWidth() - gap * 2) / 3;
        int height = 142;
        drawHorsePreviewPanel(guiGraphics, x, y, width, height, mouseX, mouseY);
        drawHorseProfilePanel(guiGraphics, x + width + gap, y, width, height);
        drawTackArmorPanel(guiGraphics, x + (width + gap) * 2, y, width, height);
    }

    /**
     * Same 3 x 158 grid, 142 tall, for the shop list, item details and stable status.
     */
    private void drawStableShopOverview(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = contentY();
        int gap = 10;
        int width = (contentWidth() - gap * 2) / 3;
        int height = 142;
        drawStableShopListPanel(guiGraphics, x, y, width, height);
        drawStableShopDetailsPanel(guiGraphics, x + width + gap, y, width, height);
        drawStableShopStatusPanel(guiGraphics, x + (width + gap) * 2, y, width, height);
    }

    /**
     * Scrolling shop list with (142 - 28) / 17 = 6 rows visible, kept around the selected preview.
     * A null selection counts as index 0.
     */
    private void drawStableShopListPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Shop Items", x + 8, y + 8, width - 16, TEXT_DIM);
        List<GearForgeMenu.StableShopPreview> previews = menu.stableShopPreviews();
        GearForgeMenu.StableShopPreview selected = menu.selectedStableShopPreview();
        int selectedIndex = selected == null ? 0 : selected.index();
        int rowHeight = 17;
        int rowGap = 0;
        int listY = y + 23;
        int visibleRows = Math.max(1, (height - 28) / (rowHeight + rowGap));
        int firstRow = Math.max(0, Math.min(selectedIndex, Math.max(0, previews.size() - visibleRows)));
        for (int row = 0; row < Math.min(visibleRows, previews.size() - firstRow); row++) {
            drawStableShopRow(guiGraphics, previews.get(firstRow + row), x + 6, listY + row * (rowHeight + rowGap), width - 12, rowHeight - 2);
        }
    }

    /**
     * The border shows selection or whether the item can be bought. Status column widths are OK
     * 18, Owned 34, Locked 40 and otherwise 42. The name is dimmed when the item is disabled.
     */
    private void drawStableShopRow(GuiGraphicsExtractor guiGraphics, GearForgeMenu.StableShopPreview preview, int x, int y, int width, int height) {
        GearForgeMenu.StableShopPreview selected = menu.selectedStableShopPreview();
        boolean selectedRow = selected != null && selected.index() == preview.index();
        int border = selectedRow ? GOLD : preview.canBuy() ? 0xFF3D5535 : CARD_BORDER_DIM;
        int fill = selectedRow ? 0xFF2B241A : CARD;
        drawPanel(guiGraphics, x, y, width, height, fill, border);
        if (selectedRow) {
            guiGraphics.fill(x + 1, y + 1, x + 4, y + height - 1, GOLD);
        }
        guiGraphics.item(preview.icon(), x + 4, y);
        int stateWidth = switch (preview.status()) {
            case "OK" -> 18;
            case "Owned" -> 34;
            case "Locked" -> 40;
            default -> 42;
        };
        drawTrimmed(guiGraphics, shortStableShopName(preview.name()), x + 24, y + 4, width - stateWidth - 33, preview.enabled() ? TEXT : TEXT_DISABLED);
        drawTrimmed(guiGraphics, preview.status(), x + width - stateWidth - 5, y + 4, stateWidth, preview.canBuy() ? STATUS_READY : STATUS_WARN);
    }

    /**
     * A null selection shows a hint. Otherwise five stat rows follow, 16 apart from y + 52, with
     * emerald and owned counts passed through formatServiceCount.
     */
    private void drawStableShopDetailsPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawTrimmed(guiGraphics, "Item Details", x + 8, y + 8, width - 16, TEXT_DIM);
        GearForgeMenu.StableShopPreview preview = menu.selectedStableShopPreview();
        if (preview == null) {
            drawTrimmed(guiGraphics, "Select a shop item.", x + 8, y + 34, width - 16, TEXT_DIM);
            return;
        }
        guiGraphics.item(preview.icon(), x + 8, y + 27);
        drawTrimmed(guiGraphics, preview.name(), x + 29, y + 30, width - 37, GOLD);
        int labelX = x + 8;
        int valueX = x + 76;
        int valueWidth = width - 84;
        drawStat(guiGraphics, "Cost", preview.costDisplay(), labelX, valueX, y + 52, valueWidth);
        drawStat(guiGraphics, "Receive", preview.receive(), labelX, valueX, y + 68, valueWidth);
        drawStat(guiGraphics, "Emeralds", formatServiceCount(preview.ownedPayment()), labelX, valueX, y + 84, valueWidth);
        drawStat(guiGraphics, "Owned", formatServiceCount(preview.ownedItems()), labelX, valueX, y + 100, valueWidth);
        drawStat(guiGraphics, "Can Buy", preview.canBuy() ? "Yes" : "No", labelX, valueX, y + 116, valueWidth);
    }

    /**
     * Mixes horse state from stablePreview with the payment count and reason of the selected shop
     * item. Without a selection, Emeralds reads 0 and a hint replaces the reason.
     */
    private void drawStableShopStatusPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.StablePreview preview = menu.stablePreview();
        drawTrimmed(guiGraphics, "Stable Status", x + 8, y + 8, width - 16, TEXT_DIM);
        drawStat(guiGraphics, "Saddle", preview.storedSaddleName(), x + 8, x + 72, y + 31, width - 80);
        drawStat(guiGraphics, "Armor", preview.storedArmorName(), x + 8, x + 72, y + 50, width - 80);
        drawStat(guiGraphics, "Tack", preview.tackName(), x + 8, x + 72, y + 69, width - 80);
        drawStat(guiGraphics, "Variant", stableVariantName(preview.variant()), x + 8, x + 72, y + 88, width - 80);
        GearForgeMenu.StableShopPreview selected = menu.selectedStableShopPreview();
        String ownedPayment = selected == null ? "0" : formatServiceCount(selected.ownedPayment());
        drawStat(guiGraphics, "Emeralds", ownedPayment, x + 8, x + 72, y + 107, width - 80);
        drawTrimmed(guiGraphics, selected == null ? "Select a shop item." : selected.disabledReason(), x + 8, y + 126, width - 16, selected != null && selected.canBuy() ? STATUS_READY : TEXT_DIM);
    }

    /**
     * Frames a dark preview box inset 10 at the sides, from y + 24 down to 24 above the bottom.
     * StableHorsePreviewWidget.render runs only when a profile exists and a preview is available;
     * otherwise two centered hint lines are drawn. The variant name, or Profile missing, goes 18
     * above the panel bottom.
     */
    private void drawHorsePreviewPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int mouseX, int mouseY) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.StablePreview preview = menu.stablePreview();
        drawTrimmed(guiGraphics, "Horse Preview", x + 8, y + 8, width - 16, TEXT_DIM);
        int previewX = x + 10;
        int previewY = y + 24;
        int previewWidth = width - 20;
        int previewHeight = height - 48;
        guiGraphics.fill(previewX, previewY, previewX + previewWidth, previewY + previewHeight, PANEL_DARK);
        guiGraphics.outline(previewX, previewY, previewWidth, previewHeight, 0xFF4E463B);
        if (!preview.hasProfile() || !preview.previewAvailable()) {
            drawCenteredTrimmed(guiGraphics, "No horse profile", previewX + 6, previewY + 29, previewWidth - 12, TEXT);
            drawCenteredTrimmed(guiGraphics, "Create or visit Stablemaster", previewX + 6, previewY + 43, previewWidth - 12, TEXT_DIM);
        } else {
            StableHorsePreviewWidget.render(guiGraphics, preview, previewX, previewY, previewWidth, previewHeight, mouseX, mouseY);
        }
        drawCenteredTrimmed(guiGraphics, preview.hasProfile() ? stableVariantName(preview.variant()) : "Profile missing", x + 8, y + height - 18, width - 16, preview.hasProfile() ? GOLD : TEXT_DIM);
    }

    /**
     * Reports the profile state. Index is the raw variant number that stableVariantName turns into
     * a name.
     */
    private void drawHorseProfilePanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.StablePreview preview = menu.stablePreview();
        drawTrimmed(guiGraphics, "Horse Profile", x + 8, y + 8, width - 16, TEXT_DIM);
        drawStat(guiGraphics, "Profile", preview.hasProfile() ? "Available" : "Missing", x + 8, x + 72, y + 31, width - 80);
        drawStat(guiGraphics, "Variant", stableVariantName(preview.variant()), x + 8, x + 72, y + 50, width - 80);
        drawStat(guiGraphics, "Index", Integer.toString(preview.variant()), x + 8, x + 72, y + 69, width - 80);
        drawStat(guiGraphics, "Status", stableProfileStatus(preview), x + 8, x + 72, y + 88, width - 80);
        drawStat(guiGraphics, "Preview", "Embedded", x + 8, x + 72, y + 107, width - 80);
        drawTrimmed(guiGraphics, preview.hasProfile() ? "Select a variant." : "No horse profile.", x + 8, y + 126, width - 16, preview.hasProfile() ? GOLD : STATUS_WARN);
    }

    /**
     * The saddle and armor lines depend on whether the stored stacks are empty.
     */
    private void drawTackArmorPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        GearForgeMenu.StablePreview preview = menu.stablePreview();
        drawTrimmed(guiGraphics, "Tack & Armor", x + 8, y + 8, width - 16, TEXT_DIM);
        drawStat(guiGraphics, "Tack", preview.tackName(), x + 8, x + 72, y + 31, width - 80);
        drawStat(guiGraphics, "Saddle", preview.storedSaddleName(), x + 8, x + 72, y + 50, width - 80);
        drawStat(guiGraphics, "Armor", preview.storedArmorName(), x + 8, x + 72, y + 69, width - 80);
        drawStat(guiGraphics, "Equipment", stableEquipmentLine(preview), x + 8, x + 72, y + 88, width - 80);
        drawTrimmed(guiGraphics, preview.storedSaddle().isEmpty() ? "No saddle stored." : "Saddle stored.", x + 8, y + 112, width - 16, preview.storedSaddle().isEmpty() ? TEXT_DIM : STATUS_READY);
        drawTrimmed(guiGraphics, preview.storedArmor().isEmpty() ? "No armor stored." : "Armor stored.", x + 8, y + 124, width - 16, preview.storedArmor().isEmpty() ? TEXT_DIM : STATUS_READY);
    }

    /**
     * Placeholder card for tabs without their own overview.
     */
    private void drawComingSoon(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = contentY();
        int width = contentWidth();
        int height = 128;
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        drawCenteredTrimmed(guiGraphics, tabLabel(menu.selectedTab()), x + 12, y + 45, width - 24, TEXT);
        drawCenteredTrimmed(guiGraphics, "Coming soon", x + 12, y + 62, width - 24, TEXT_DIM);
    }

    /**
     * The tier comes from the upgrade level clamped at 0, so an unknown level of -1 uses the
     * level-0 tier. The tier's aura colors tint the card only when tier.hasAura(). The badge line
     * and the threshold track need upgradeLevel() >= 0.
     */
    private void drawItemCard(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int x = contentX();
        int y = contentY();
        int width = ITEM_CARD_WIDTH;
        int height = CARD_HEIGHT;
        EquipmentVisualTier tier = currentVisualTier();
        int tierAccent = currentTierAccent();
        drawPanel(guiGraphics, x, y, width, height, 0xFF191511, tierAccent);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, tier.hasAura() ? tier.darkAuraColor() : 0x664C3920);
        drawCenteredTrimmed(guiGraphics, "Selected Gear", x + 8, y + 8, width - 16, TEXT_DIM);
        guiGraphics.fill(x + 16, y + 21, x + width - 16, y + 55, tier.hasAura() ? tier.darkAuraColor() : PANEL_DARK);
        guiGraphics.outline(x + 16, y + 21, width - 32, 34, tierAccent);
        guiGraphics.fill(x + 18, y + 23, x + width - 18, y + 24, tier.hasAura() ? tier.strongAuraColor() : 0x335F4728);
        ItemStack stack = menu.currentMainHandItem();
        // The held stack is drawn only when it is present and supported. The sigil is drawn before
        // the item so the item sits on top, and the item tooltip is requested when the mouse is
        // over its 16 by 16 square.
        if (!stack.isEmpty() && menu.supportedRpgGear()) {
            int itemX = x + width / 2 - 8;
            int itemY = y + 31;
            drawTierSigil(guiGraphics, tier, itemX, itemY);
            guiGraphics.item(stack, itemX, itemY);
            guiGraphics.itemDecorations(font, stack, itemX, itemY);
            if (contains(mouseX, mouseY, itemX, itemY, 16, 16)) {
                guiGraphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
            }
        } else {
            drawCenteredTrimmed(guiGraphics, "No supported", x + 12, y + 31, width - 24, TEXT_DIM);
            drawCenteredTrimmed(guiGraphics, "gear", x + 12, y + 42, width - 24, TEXT_DIM);
        }
        drawCenteredTrimmed(guiGraphics, itemCardName(), x + 8, y + 59, width - 16, TEXT);
        if (menu.upgradeLevel() >= 0) {
            drawCenteredTrimmed(guiGraphics, tier.badge() + " +" + menu.upgradeLevel(), x + 8, y + 72, width - 16, tierAccent);
            drawTierThresholds(guiGraphics, x + 18, y + 88, width - 36);
        }
    }

    /**
     * Six rows at 13-pixel steps, except that the Upgrade row takes 19 to fit its bar. valueWidth
     * = 160 - 59 - 8 = 93.
     */
    private void drawStatsCard(GuiGraphicsExtractor guiGraphics) {
        int x = contentX() + ITEM_CARD_WIDTH + CARD_GAP;
        int y = contentY();
        int width = statsCardWidth();
        int height = CARD_HEIGHT;
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        int labelX = x + 9;
        int valueX = x + 68;
        int rowY = y + 7;
        int valueWidth = width - (valueX - x) - 8;
        drawStat(guiGraphics, "Item", statItemName(), labelX, valueX, rowY, valueWidth);
        drawStat(guiGraphics, "Tier", visualTierLine(), labelX, valueX, rowY + 13, valueWidth);
        drawStat(guiGraphics, "Power", itemPowerLine(), labelX, valueX, rowY + 26, valueWidth);
        drawUpgradeStat(guiGraphics, labelX, valueX, rowY + 39, valueWidth);
        drawStat(guiGraphics, "Durability", durabilityLine(), labelX, valueX, rowY + 58, valueWidth);
        drawStat(guiGraphics, "Cap", capLine(), labelX, valueX, rowY + 71, valueWidth);
    }

    /**
     * The previewed action follows the hovered Gear button and falls back to RISKY_UPGRADE.
     * Content is inset 9 by 8, which leaves 172 by 88 for drawRequirements.
     */
    private void drawRequirementsPanel(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int x = requirementsPanelX();
        int y = contentY();
        int width = REQUIREMENTS_PANEL_WIDTH;
        int height = CARD_HEIGHT;
        GearForgeAction action = selectedPreviewAction(mouseX, mouseY);
        drawPanel(guiGraphics, x, y, width, height, CARD_ALT, CARD_BORDER_DIM);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x443A3328);
        drawRequirements(guiGraphics, action, x + 9, y + 8, width - 18, height - 16);
    }

    /**
     * Places the strip 6 above the first button row of the tab. For Materials that is topPos + 300
     * - 10 - 16 - 6 - 22 = topPos + 246; for Gear, actionButtonY - 28 = topPos + 196; for other
     * tabs, bottomButtonY - 28 = topPos + 220. Accent and text color use the same ready flag, and
     * the message is cut to one wrapped line.
     */
    private void drawStatusStrip(GuiGraphicsExtractor guiGraphics) {
        int x = contentX();
        int y = menu.selectedTab() == GearForgeTab.MATERIALS
                ? topPos + PANEL_HEIGHT - PADDING - MATERIAL_BUTTON_HEIGHT - BUTTON_ROW_GAP - STATUS_HEIGHT
                : menu.selectedTab() == GearForgeTab.GEAR
                ? actionButtonY() - BUTTON_ROW_GAP - STATUS_HEIGHT
                : bottomButtonY() - BUTTON_ROW_GAP - STATUS_HEIGHT;
        int width = contentWidth();
        int height = STATUS_HEIGHT;
        boolean ready = statusReady();
        int accent = statusAccent(menu.selectedTab(), ready);
        drawPanel(guiGraphics, x, y, width, height, 0xFF141211, accent);
        guiGraphics.fill(x + 1, y + 1, x + 4, y + height - 1, accent);
        guiGraphics.fill(x + 4, y + 1, x + width - 1, y + 2, ready ? 0x22485E3A : 0x225E4830);
        drawWrapped(guiGraphics, statusMessage(), x + 8, y + 7, width - 16, 1, statusTextColor(menu.selectedTab(), ready));
    }

    /**
     * Readiness depends on the tab: the selected explore option, the scholar check, or for the
     * stable, shop buyability or profile presence. Every other tab, Materials, Tasks and Recovery
     * included, falls back to supportedRpgGear, though statusAccent ignores the flag for Materials
     * and Tasks.
     */
    private boolean statusReady() {
        if (menu.selectedTab() == GearForgeTab.EXPLORATION) {
            GearForgeMenu.ExploreOptionPreview selected = menu.selectedExploreOptionPreview();
            return selected != null && selected.ready();
        }
        if (menu.selectedTab() == GearForgeTab.SCHOLAR) {
            return menu.canUseScholarResearch();
        }
        if (menu.selectedTab() == GearForgeTab.STABLE) {
            if (menu.selectedStableMode() == GearForgeMenu.StableMode.SHOP) {
                return menu.canBuySelectedStableShopItem();
            }
            return menu.stablePreview().hasProfile();
        }
        return menu.supportedRpgGear();
    }

    /**
     * The label column is a fixed 56 wide, so callers place valueX at least that far past labelX
     * to keep the two from overlapping.
     */
    private void drawStat(GuiGraphicsExtractor guiGraphics, String label, String value, int labelX, int valueX, int y, int valueWidth) {
        drawTrimmed(guiGraphics, label, labelX, y, 56, TEXT_DIM);
        drawTrimmed(guiGraphics, value, valueX, y, valueWidth, TEXT);
    }

    /**
     * Variant for the Explore route card, with a narrower 46-wide label and a value color chosen
     * by the caller.
     */
    private void drawExploreRouteStat(GuiGraphicsExtractor guiGraphics, String label, String value, int labelX, int valueX, int y, int valueWidth, int valueColor) {
        drawTrimmed(guiGraphics, label, labelX, y, 46, TEXT_DIM);
        drawTrimmed(guiGraphics, value, valueX, y, valueWidth, valueColor);
    }

    /**
     * The bar is right-aligned in the value column, at most 58 wide and 10 below the text. With
     * valueWidth 93, level 3 and cap 10, it fills 58 * 3 / 10 = 17; the fill stays between 1 and
     * the full bar. A negative level or a cap of 0 or less skips the bar, which also keeps the
     * division valid.
     */
    private void drawUpgradeStat(GuiGraphicsExtractor guiGraphics, int labelX, int valueX, int y, int valueWidth) {
        drawTrimmed(guiGraphics, "Upgrade", labelX, y, 56, TEXT_DIM);
        drawTrimmed(guiGraphics, upgradeLine(), valueX, y, valueWidth, upgradeAccent());
        int level = menu.upgradeLevel();
        int cap = menu.upgradeCap();
        if (level < 0 || cap <= 0) {
            return;
        }
        int barWidth = Math.min(58, valueWidth);
        int barX = valueX + valueWidth - barWidth;
        int barY = y + 10;
        int fillWidth = Math.max(1, Math.min(barWidth, barWidth * level / cap));
        guiGraphics.fill(barX, barY, barX + barWidth, barY + 3, 0xFF26211B);
        guiGraphics.fill(barX, barY, barX + fillWidth, barY + 3, upgradeAccent());
    }

    /**
     * The bar is at most 118 wide. A 243-wide panel passes 227, so 118 is used, with 116 inside.
     * Durability 40 of 160 fills 116 * 40 / 160 = 29, and durabilityAccent computes 25 percent,
     * which gives WARN_ACCENT. A negative current or a max of 0 or less leaves an empty track.
     */
    private void drawRecoveryDurabilityBar(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int current, int max) {
        int barWidth = Math.min(118, width);
        guiGraphics.fill(x, y, x + barWidth, y + 5, 0xFF262321);
        guiGraphics.outline(x, y, barWidth, 5, 0xFF423A32);
        if (current < 0 || max <= 0) {
            return;
        }
        int fillWidth = Math.max(1, Math.min(barWidth - 2, (barWidth - 2) * current / max));
        guiGraphics.fill(x + 1, y + 1, x + 1 + fillWidth, y + 4, durabilityAccent(current, max));
    }

    /**
     * Builds the requirements column from the top, using a moving lineY. Upgrade actions add
     * Chance at y + 14, then Risk, then a Super row when either super chance is positive, each
     * pushing lineY down by 14. With height 88 and no risk rows, (88 - 19) / 13 = 5 cost rows fit;
     * with Chance and Risk, lineY is y + 47 and (88 - 47) / 13 = 3 fit.
     */
    private void drawRequirements(GuiGraphicsExtractor guiGraphics, GearForgeAction action, int x, int y, int width, int height) {
        drawTrimmed(guiGraphics, "Required", x, y, 58, TEXT_DIM);
        List<GearForgeMenu.GearForgeCostLine> lines = menu.previewCost(action);
        String label = actionPreviewLabel(action);
        drawTrimmed(guiGraphics, label, x + 60, y, width - 60, actionAccent(action));
        int lineY = y + 19;
        UpgradeRiskPreview riskPreview = upgradePreviewFor(action);
        if (riskPreview != null) {
            drawTrimmed(guiGraphics, "Chance", x, y + 14, 58, TEXT_DIM);
            drawTrimmed(guiGraphics, formatChance(riskPreview.successChancePercent()), x + 60, y + 14, width - 60, STATUS_READY);
            lineY += 14;
            drawTrimmed(guiGraphics, "Risk", x, lineY, 58, TEXT_DIM);
            drawTrimmed(guiGraphics, riskSummary(riskPreview), x + 60, lineY, width - 60, riskPreview.destructionPossible() ? STATUS_WARN : TEXT_DIM);
            lineY += 14;
            if (menu.upgradeSuperPlusTwoChanceTenths() > 0 || menu.upgradeSuperPlusThreeChanceTenths() > 0) {
                drawTrimmed(guiGraphics, "Super", x, lineY, 58, TEXT_DIM);
                drawTrimmed(guiGraphics, "+2 " + formatChance(menu.upgradeSuperPlusTwoChanceTenths()) + " / +3 " + formatChance(menu.upgradeSuperPlusThreeChanceTenths()), x + 60, lineY, width - 60, STATUS_READY);
                lineY += 14;
            }
        }
        Component message = menu.previewCostMessage(action);
        // The menu's message replaces the cost list only when the message is non-empty and there
        // are no cost lines.
        if (!message.getString().isEmpty() && lines.isEmpty()) {
            drawWrapped(guiGraphics, shortRequirementMessage(message.getString()), x, lineY, width, 3, TEXT_DIM);
            return;
        }

        int rowGap = 13;
        int maxRows = Math.min(lines.size(), Math.max(0, (height - (lineY - y)) / rowGap));
        // When the lines do not fit, one slot is given up for the +N more line: 6 lines with 5
        // slots draw 4 rows and then +2 more.
        boolean overflow = lines.size() > maxRows;
        if (overflow && maxRows > 0) {
            maxRows--;
        }
        for (int index = 0; index < maxRows; index++) {
            drawRequirementLine(guiGraphics, lines.get(index), x, lineY + index * rowGap, width);
        }
        if (overflow) {
            drawTrimmed(guiGraphics, "+" + (lines.size() - maxRows) + " more", x + 19, lineY + maxRows * rowGap, width - 19, TEXT_DIM);
        }
    }

    /**
     * The text width is what is left after the 19-pixel icon area plus gaps, the 45-wide amount
     * and the 11-wide marker: 172 - 78 = 94 in the requirements panel. The amount prints
     * required/owned, + or ! marks whether enough is held, and the whole line is colored by
     * enough.
     */
    private void drawRequirementLine(GuiGraphicsExtractor guiGraphics, GearForgeMenu.GearForgeCostLine line, int x, int y, int width) {
        guiGraphics.item(line.icon(), x, y - 3);
        int textWidth = width - 22 - 45 - 11;
        int amountWidth = 45;
        int markerWidth = 11;
        int color = line.enough() ? STATUS_READY : STATUS_WARN;
        drawTrimmed(guiGraphics, shortMaterialName(line.label().getString()), x + 19, y, textWidth, color);
        String amount = line.required() + "/" + formatServiceCount(line.owned());
        drawTrimmed(guiGraphics, amount, x + width - amountWidth - markerWidth, y, amountWidth, color);
        drawTrimmed(guiGraphics, line.enough() ? "+" : "!", x + width - markerWidth, y, markerWidth, color);
    }

    /**
     * Runs only when the mouse is over the requirements panel. That panel sits above the action
     * rows, so the hovered-button lookup finds no button here and previews RISKY_UPGRADE. Risk
     * lines come first, then one line per cost with its required and owned counts.
     */
    private void drawRequirementsTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int x = requirementsPanelX();
        int y = contentY();
        int width = REQUIREMENTS_PANEL_WIDTH;
        int height = CARD_HEIGHT;
        if (!contains(mouseX, mouseY, x, y, width, height)) {
            return;
        }
        GearForgeAction action = selectedPreviewAction(mouseX, mouseY);
        List<GearForgeMenu.GearForgeCostLine> lines = menu.previewCost(action);
        List<FormattedCharSequence> tooltip = new ArrayList<>();
        UpgradeRiskPreview riskPreview = upgradePreviewFor(action);
        if (riskPreview != null) {
            tooltip.add(Component.literal("Success chance: " + formatChance(riskPreview.successChancePercent())).getVisualOrderText());
            tooltip.add(Component.literal("Downgrade risk: " + formatChance(riskPreview.downgradeChancePercent())).getVisualOrderText());
            tooltip.add(Component.literal("Destruction risk: " + formatChance(riskPreview.destructionChancePercent())).getVisualOrderText());
            if (menu.upgradeSuperPlusTwoChanceTenths() > 0 || menu.upgradeSuperPlusThreeChanceTenths() > 0) {
                tooltip.add(Component.literal("On success: +2 " + formatChance(menu.upgradeSuperPlusTwoChanceTenths())
                        + ", +3 " + formatChance(menu.upgradeSuperPlusThreeChanceTenths())).getVisualOrderText());
            }
        }
        // With no cost lines, the menu message is shown as a single Component when there are no
        // risk lines; otherwise it is appended after the risk lines. An empty message adds
        // nothing.
        if (lines.isEmpty()) {
            Component message = menu.previewCostMessage(action);
            if (!message.getString().isEmpty()) {
                if (tooltip.isEmpty()) {
                    guiGraphics.setTooltipForNextFrame(font, message, mouseX, mouseY);
                } else {
                    tooltip.add(message.getVisualOrderText());
                    guiGraphics.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
                }
            }
            return;
        }
        for (GearForgeMenu.GearForgeCostLine line : lines) {
            String text = line.label().getString() + ": required " + line.required() + ", owned " + formatServiceCount(line.owned());
            tooltip.add(Component.literal(text).getVisualOrderText());
        }
        guiGraphics.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
    }

    /**
     * Checks the lists in Gear, Materials, Tasks, Explore, Scholar, Recovery, Stable order and
     * stops at the first visible button under the mouse. Skipping invisible buttons matters
     * because several tabs place buttons on the same rectangles at rowY. Gear buttons choose the
     * enabled or disabled tooltip from the button's active flag.
     */
    private void drawButtonTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        for (ActionButton actionButton : actionButtons) {
            if (!actionButton.button().visible) {
                continue;
            }
            if (contains(mouseX, mouseY, actionButton.x(), actionButton.y(), actionButton.width(), actionButton.height())) {
                Component tooltip = actionButton.button().active ? enabledTooltip(actionButton.action()) : disabledTooltip(actionButton.action());
                guiGraphics.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
                return;
            }
        }
        for (MaterialButton materialButton : materialButtons) {
            if (!materialButton.button().visible) {
                continue;
            }
            if (contains(mouseX, mouseY, materialButton.x(), materialButton.y(), materialButton.width(), materialButton.height())) {
                guiGraphics.setTooltipForNextFrame(font, materialButtonTooltip(materialButton.buttonId()), mouseX, mouseY);
                return;
            }
        }
        for (MaterialButton taskButton : taskButtons) {
            if (!taskButton.button().visible) {
                continue;
            }
            if (contains(mouseX, mouseY, taskButton.x(), taskButton.y(), taskButton.width(), taskButton.height())) {
                guiGraphics.setTooltipForNextFrame(font, taskButtonTooltip(taskButton.buttonId()), mouseX, mouseY);
                return;
            }
        }
        for (MaterialButton exploreButton : exploreButtons) {
            if (!exploreButton.button().visible) {
                continue;
            }
            if (contains(mouseX, mouseY, exploreButton.x(), exploreButton.y(), exploreButton.width(), exploreButton.height())) {
                guiGraphics.setTooltipForNextFrame(font, exploreButtonTooltip(exploreButton.buttonId()), mouseX, mouseY);
                return;
            }
        }
        for (MaterialButton scholarButton : scholarButtons) {
            if (!scholarButton.button().visible) {
                continue;
            }
            if (contains(mouseX, mouseY, scholarButton.x(), scholarButton.y(), scholarButton.width(), scholarButton.height())) {
                guiGraphics.setTooltipForNextFrame(font, scholarButtonTooltip(scholarButton.buttonId()), mouseX, mouseY);
                return;
            }
        }
        for (MaterialButton recoveryButton : recoveryButtons) {
            if (!recoveryButton.button().visible) {
                continue;
            }
            if (contains(mouseX, mouseY, recoveryButton.x(), recoveryButton.y(), recoveryButton.width(), recoveryButton.height())) {
                guiGraphics.setTooltipForNextFrame(font, recoveryButtonTooltip(recoveryButton.buttonId()), mouseX, mouseY);
                return;
            }
        }
        for (MaterialButton stableButton : stableButtons) {
            if (!stableButton.button().visible) {
                continue;
            }
            if (contains(mouseX, mouseY, stableButton.x(), stableButton.y(), stableButton.width(), stableButton.height())) {
                guiGraphics.setTooltipForNextFrame(font, stableButtonTooltip(stableButton.buttonId()), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Covers the five actions. The upgrade entries append live risk figures through
     * upgradeTooltip.
     */
    private Component enabledTooltip(GearForgeAction action) {
        return Component.literal(switch (action) {
            case REPAIR -> "Repair held item";
            case REPAIR_ALL -> "Repair main hand, offhand, and worn armor";
            case RISKY_UPGRADE -> upgradeTooltip(action, "Cheaper upgrade, higher risk");
            case PROTECTED_UPGRADE -> upgradeTooltip(action, "Safer upgrade, higher cost");
            case TRANSFER -> "Move upgrade value to offhand";
        });
    }

    /**
     * The Exchange buttons explain why they are off using the menu's disabled reason. Any other id
     * gives an empty tooltip.
     */
    private Component materialButtonTooltip(int buttonId) {
        return Component.literal(switch (buttonId) {
            case GearForgeMenu.MATERIALS_CATEGORY_LOW_BUTTON_ID -> "Show low material exchanges";
            case GearForgeMenu.MATERIALS_CATEGORY_MID_BUTTON_ID -> "Show mid material exchanges";
            case GearForgeMenu.MATERIALS_CATEGORY_HIGH_BUTTON_ID -> "Show high material exchanges";
            case GearForgeMenu.MATERIALS_CATEGORY_REPAIR_BUTTON_ID -> "Show repair material exchanges";
            case GearForgeMenu.MATERIALS_PREVIOUS_EXCHANGE_BUTTON_ID -> "Select previous exchange";
            case GearForgeMenu.MATERIALS_NEXT_EXCHANGE_BUTTON_ID -> "Select next exchange";
            case GearForgeMenu.MATERIALS_EXCHANGE_ONCE_BUTTON_ID -> menu.canExchangeSelectedMaterial() ? "Exchange selected material once" : menu.selectedMaterialExchangeDisabledReason().getString();
            case GearForgeMenu.MATERIALS_EXCHANGE_MAX_BUTTON_ID -> menu.canExchangeSelectedMaterialMax() ? "Exchange up to the Merchant bulk limit" : menu.selectedMaterialExchangeDisabledReason().getString();
            default -> "";
        });
    }

    /**
     * Each task button shows its purpose when usable and, otherwise, the menu's reason for that
     * id.
     */
    private Component taskButtonTooltip(int buttonId) {
        return Component.literal(switch (buttonId) {
            case GearForgeMenu.TASKS_ACCEPT_BUTTON_ID -> menu.canAcceptTask() ? "Accept pending offer" : menu.taskButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.TASKS_TURN_IN_BUTTON_ID -> menu.canTurnInTask() ? "Turn in active task. Server validates inventory and progress." : menu.taskButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.TASKS_ABANDON_BUTTON_ID -> menu.canAbandonTask() ? "Abandon active task or pending offer" : menu.taskButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.TASKS_REFRESH_BUTTON_ID -> menu.canRefreshTaskOffer() ? "Generate or refresh an offer" : menu.taskButtonDisabledReason(buttonId).getString();
            default -> "";
        });
    }

    /**
     * Buy / Use has its own text builder; the navigation buttons show purpose or the menu's
     * reason.
     */
    private Component exploreButtonTooltip(int buttonId) {
        return Component.literal(switch (buttonId) {
            case GearForgeMenu.EXPLORE_BUY_USE_BUTTON_ID -> exploreBuyUseTooltip();
            case GearForgeMenu.EXPLORE_PREVIOUS_BUTTON_ID -> menu.canSelectPreviousExploreOption() ? "Select previous exploration option" : menu.exploreButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.EXPLORE_NEXT_BUTTON_ID -> menu.canSelectNextExploreOption() ? "Select next exploration option" : menu.exploreButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.EXPLORE_MATERIALS_BUTTON_ID -> "Open Materials tab";
            default -> "";
        });
    }

    /**
     * A cooldown on the selected option takes precedence over the menu's generic reason whenever
     * seconds remain.
     */
    private String exploreBuyUseTooltip() {
        if (menu.canUseExploreSelected()) {
            return "Use selected exploration option. Server validates payment and cooldown.";
        }
        GearForgeMenu.ExploreOptionPreview selected = menu.selectedExploreOptionPreview();
        if (selected != null && selected.cooldownSeconds() > 0) {
            return "On cooldown";
        }
        return menu.exploreButtonDisabledReason(GearForgeMenu.EXPLORE_BUY_USE_BUTTON_ID).getString();
    }

    /**
     * Category tabs are handled before the switch, using buttonId - SCHOLAR_CATEGORY_BUTTON_BASE
     * as the label index.
     */
    private Component scholarButtonTooltip(int buttonId) {
        if (isScholarCategoryButton(buttonId)) {
            return Component.literal("Select " + scholarCategoryLabel(buttonId - GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE) + " research");
        }

        return Component.literal(switch (buttonId) {
            case GearForgeMenu.SCHOLAR_PREVIOUS_BUTTON_ID -> menu.canSelectPreviousScholarOption() ? "Select previous research option" : menu.scholarButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.SCHOLAR_NEXT_BUTTON_ID -> menu.canSelectNextScholarOption() ? "Select next research option" : menu.scholarButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.SCHOLAR_RESEARCH_BUTTON_ID -> menu.canUseScholarResearch() ? "Apply selected Scholar research to held RPG equipment. Server validates payment and config." : menu.scholarButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.SCHOLAR_GEAR_BUTTON_ID -> "Open Gear / Forge";
            case GearForgeMenu.SCHOLAR_MATERIALS_BUTTON_ID -> "Open Materials tab";
            default -> "";
        });
    }

    /**
     * Uses the same canUseRecoveryAction check that sets enablement, so the text matches the
     * button state.
     */
    private Component recoveryButtonTooltip(int buttonId) {
        return Component.literal(switch (buttonId) {
            case GearForgeMenu.RECOVERY_HEAL_BUTTON_ID -> menu.canUseRecoveryAction(buttonId) ? "Use existing Healer heal service" : menu.recoveryButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.RECOVERY_CLEANSE_BUTTON_ID -> menu.canUseRecoveryAction(buttonId) ? "Use existing Healer cleanse service" : menu.recoveryButtonDisabledReason(buttonId).getString();
            default -> "";
        });
    }

    /**
     * The mode toggles have fixed text; every other stable button shows its purpose or the menu's
     * reason for that id.
     */
    private Component stableButtonTooltip(int buttonId) {
        return Component.literal(switch (buttonId) {
            case GearForgeMenu.STABLE_PREVIOUS_VARIANT_BUTTON_ID -> menu.canUseStableAction(buttonId) ? "Select previous horse variant. Server validates on click." : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_NEXT_VARIANT_BUTTON_ID -> menu.canUseStableAction(buttonId) ? "Select next horse variant. Server validates on click." : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_STORE_SADDLE_BUTTON_ID -> menu.canUseStableAction(buttonId) ? "Store held saddle. Server validates inventory." : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_WITHDRAW_SADDLE_BUTTON_ID -> menu.canUseStableAction(buttonId) ? "Withdraw stored saddle. Server validates inventory space." : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_STORE_ARMOR_BUTTON_ID -> menu.canUseStableAction(buttonId) ? "Store held horse armor. Server validates inventory." : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_WITHDRAW_ARMOR_BUTTON_ID -> menu.canUseStableAction(buttonId) ? "Withdraw stored horse armor. Server validates inventory space." : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_MODE_HORSE_BUTTON_ID -> "Show horse management";
            case GearForgeMenu.STABLE_MODE_SHOP_BUTTON_ID -> "Show Stable Shop";
            case GearForgeMenu.STABLE_SHOP_PREVIOUS_BUTTON_ID -> menu.canSelectPreviousStableShopItem() ? "Select previous shop item" : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_SHOP_NEXT_BUTTON_ID -> menu.canSelectNextStableShopItem() ? "Select next shop item" : menu.stableButtonDisabledReason(buttonId).getString();
            case GearForgeMenu.STABLE_SHOP_BUY_ONE_BUTTON_ID -> menu.canBuySelectedStableShopItem() ? "Buy selected Stablemaster shop item. Server validates payment." : menu.stableButtonDisabledReason(buttonId).getString();
            default -> "";
        });
    }

    /**
     * Returns the action whose stored rectangle holds the mouse, in registration order, without
     * checking visibility. With no hit the preview defaults to RISKY_UPGRADE.
     */
    private GearForgeAction selectedPreviewAction(int mouseX, int mouseY) {
        for (ActionButton actionButton : actionButtons) {
            if (contains(mouseX, mouseY, actionButton.x(), actionButton.y(), actionButton.width(), actionButton.height())) {
                return actionButton.action();
            }
        }
        return GearForgeAction.RISKY_UPGRADE;
    }

    /**
     * Short action names for the header of the requirements panel.
     */
    private static String actionPreviewLabel(GearForgeAction action) {
        return switch (action) {
            case REPAIR -> "Repair";
            case REPAIR_ALL -> "Repair All";
            case RISKY_UPGRADE -> "Risky";
            case PROTECTED_UPGRADE -> "Protected";
            case TRANSFER -> "Transfer";
        };
    }

    /**
     * Both upgrade buttons show the same menu chance: 755 tenths gives Risky 75.5% and Protected
     * 75.5%. A negative chance keeps the longer Upgrade: labels.
     */
    private String actionButtonLabel(GearForgeAction action) {
        String chance = isUpgradeAction(action) && menu.upgradeSuccessChanceTenths() >= 0
                ? " " + formatChance(menu.upgradeSuccessChanceTenths())
                : "";
        return switch (action) {
            case REPAIR -> "Repair";
            case REPAIR_ALL -> "Repair All";
            case RISKY_UPGRADE -> chance.isEmpty() ? "Upgrade: Risky" : "Risky" + chance;
            case PROTECTED_UPGRADE -> chance.isEmpty() ? "Upgrade: Protected" : "Protected" + chance;
            case TRANSFER -> "Transfer";
        };
    }

    /**
     * Appends the success, downgrade and destruction percentages, plus the +2 and +3 chances when
     * either is positive. Without a risk preview the base text is returned unchanged.
     */
    private String upgradeTooltip(GearForgeAction action, String base) {
        UpgradeRiskPreview riskPreview = upgradePreviewFor(action);
        if (riskPreview == null) {
            return base;
        }
        String result = base
                + ". Success chance: " + formatChance(riskPreview.successChancePercent())
                + ". Downgrade: " + formatChance(riskPreview.downgradeChancePercent())
                + ". Destruction: " + formatChance(riskPreview.destructionChancePercent());
        if (menu.upgradeSuperPlusTwoChanceTenths() > 0 || menu.upgradeSuperPlusThreeChanceTenths() > 0) {
            return result + ". On success: +2 " + formatChance(menu.upgradeSuperPlusTwoChanceTenths())
                    + ", +3 " + formatChance(menu.upgradeSuperPlusThreeChanceTenths());
        }
        return result;
    }

    /**
     * The two upgrade actions are the only ones with risk previews and a chance in their label.
     */
    private static boolean isUpgradeAction(GearForgeAction action) {
        return action == GearForgeAction.RISKY_UPGRADE || action == GearForgeAction.PROTECTED_UPGRADE;
    }

    /**
     * Returns null for actions that are not upgrades; callers read null as no risk rows.
     */
    private UpgradeRiskPreview upgradePreviewFor(GearForgeAction action) {
        if (!isUpgradeAction(action)) {
            return null;
        }
        return menu.upgradeRiskPreview(upgradeMode(action));
    }

    /**
     * Any action other than PROTECTED_UPGRADE maps to RISKY; it is reached only for the two
     * upgrade actions.
     */
    private static EquipmentUpgradeMode upgradeMode(GearForgeAction action) {
        return action == GearForgeAction.PROTECTED_UPGRADE
                ? EquipmentUpgradeMode.PROTECTED
                : EquipmentUpgradeMode.RISKY;
    }

    /**
     * Compact downgrade and break figures for the Risk row.
     */
    private static String riskSummary(UpgradeRiskPreview preview) {
        return "Down " + formatChance(preview.downgradeChancePercent())
                + " / Break " + formatChance(preview.destructionChancePercent());
    }

    /**
     * Input is in tenths of a percent, clamped to 0..1000. 755 prints 75.5%, 500 prints 50%, 1200
     * prints 100% and -3 prints 0%.
     */
    private static String formatChance(int tenthsPercent) {
        int clamped = Math.max(0, Math.min(1000, tenthsPercent));
        if (clamped % 10 == 0) {
            return clamped / 10 + "%";
        }
        return clamped / 10 + "." + clamped % 10 + "%";
    }

    /**
     * Converts a percent to tenths with rounding: 42.25 becomes 423 and prints 42.3%.
     */
    private static String formatChance(double percent) {
        return formatChance((int) Math.round(percent * 10.0D));
    }

    /**
     * Shortens known menu messages by exact match; any other text passes through unchanged.
     */
    private static String shortRequirementMessage(String message) {
        return switch (message) {
            case "Hold a supported weapon, tool, or armor piece." -> "Hold supported gear";
            case "Unsupported item. Hold RPG gear." -> "Unsupported item";
            case "Item is already at its upgrade cap." -> "At upgrade cap";
            case "Durability is already full." -> "Durability full";
            case "Repair depleted gear first." -> "Repair depleted gear first";
            default -> message;
        };
    }

    /**
     * Abbreviations for narrow columns, matched by exact name. Names not matched are kept whole
     * and then trimmed by drawTrimmed.
     */
    private static String shortMaterialName(String name) {
        return switch (name) {
            case "Common Essence" -> "Essence";
            case "Iron Fragment" -> "Fragment";
            case "Forge Dust" -> "Dust";
            case "Tempered Steel" -> "Steel";
            case "Forge Crystal" -> "Crystal";
            case "Repair Voucher" -> "Voucher";
            case "Superior Essence" -> "Sup. Essence";
            case "Ancient Fragment" -> "Ancient Frag.";
            case "Unstable Core" -> "Unstable Core";
            case "Nether Essence" -> "Nether Ess.";
            case "Protection Stone" -> "Prot. Stone";
            case "Superior Seal" -> "Sup. Seal";
            default -> name;
        };
    }

    /**
     * Drops the word Horse from horse armor names to fit the shop rows.
     */
    private static String shortStableShopName(String name) {
        return switch (name) {
            case "Leather Horse Armor" -> "Leather Armor";
            case "Iron Horse Armor" -> "Iron Armor";
            case "Gold Horse Armor" -> "Gold Armor";
            case "Diamond Horse Armor" -> "Diamond Armor";
            default -> name;
        };
    }

    /**
     * Transfer on upgraded, supported gear gets a specific hint; every other disabled action uses
     * the menu's reason.
     */
    private Component disabledTooltip(GearForgeAction action) {
        if (action == GearForgeAction.TRANSFER && menu.supportedRpgGear() && menu.upgradeLevel() > 0) {
            return Component.literal("Hold target item in offhand");
        }
        return menu.disabledReason(action);
    }

    /**
     * Per-tab text for the status strip. Tabs with click feedback prefer the pending override
     * while it is non-empty, then the menu's own status. Gear checks for an empty hand, then an
     * unsupported item, then reports Ready; the first two texts match cases in
     * shortRequirementMessage.
     */
    private String statusMessage() {
        if (menu.selectedTab() == GearForgeTab.MATERIALS) {
            GearForgeMenu.MaterialExchangePreview selected = menu.selectedMaterialExchangePreview();
            if (selected == null) {
                return "Select an exchange.";
            }
            return selected.canExchange() ? "Ready to exchange." : "Missing materials.";
        }
        if (menu.selectedTab() == GearForgeTab.TASKS) {
            String actionStatus = taskActionStatusMessage();
            return actionStatus.isEmpty() ? menu.taskStatusMessage() : actionStatus;
        }
        if (menu.selectedTab() == GearForgeTab.EXPLORATION) {
            String actionStatus = exploreActionStatusMessage();
            return actionStatus.isEmpty() ? menu.exploreStatusMessage() : actionStatus;
        }
        if (menu.selectedTab() == GearForgeTab.SCHOLAR) {
            String actionStatus = scholarActionStatusMessage();
            return actionStatus.isEmpty() ? menu.scholarStatusMessage() : actionStatus;
        }
        if (menu.selectedTab() == GearForgeTab.RECOVERY) {
            String actionStatus = recoveryActionStatusMessage();
            return actionStatus.isEmpty() ? menu.recoveryStatusMessage() : actionStatus;
        }
        if (menu.selectedTab() == GearForgeTab.STABLE) {
            String actionStatus = stableActionStatusMessage();
            return actionStatus.isEmpty() ? menu.stableStatusMessage() : actionStatus;
        }
        if (menu.selectedTab() != GearForgeTab.GEAR) {
            return "This tab is coming soon.";
        }
        if (menu.currentMainHandItem().isEmpty()) {
            return "Hold a supported weapon, tool, or armor piece.";
        }
        if (!menu.supportedRpgGear()) {
            return "Unsupported item. Hold RPG gear.";
        }
        return "Ready.";
    }

    /**
     * While a press is pending, confirms it from synced state. Accept is confirmed once a task is
     * active; Turn In and Abandon once neither a task nor an offer remains. Until then the
     * validation text set at the press stays.
     */
    private String taskActionStatusMessage() {
        if (pendingTaskActionId < 0 || taskStatusOverrideTicks <= 0) {
            return "";
        }
        boolean active = menu.currentTaskPreview().active();
        boolean offer = menu.taskOfferPreview().available();
        if (pendingTaskActionId == GearForgeMenu.TASKS_ACCEPT_BUTTON_ID && active) {
            taskStatusOverride = "Task accepted.";
        } else if (pendingTaskActionId == GearForgeMenu.TASKS_TURN_IN_BUTTON_ID && !active && !offer) {
            taskStatusOverride = "Task completed.";
        } else if (pendingTaskActionId == GearForgeMenu.TASKS_ABANDON_BUTTON_ID && !active && !offer) {
            taskStatusOverride = "Task abandoned.";
        }
        return taskStatusOverride;
    }

    /**
     * Heal and Cleanse are confirmed once the recovery preview no longer needs that service;
     * otherwise the press text stays.
     */
    private String recoveryActionStatusMessage() {
        if (pendingRecoveryActionId < 0 || recoveryStatusOverrideTicks <= 0) {
            return "";
        }
        GearForgeMenu.RecoveryPreview preview = menu.recoveryPreview();
        if (pendingRecoveryActionId == GearForgeMenu.RECOVERY_HEAL_BUTTON_ID && !preview.needsHealing()) {
            recoveryStatusOverride = "Healed.";
        } else if (pendingRecoveryActionId == GearForgeMenu.RECOVERY_CLEANSE_BUTTON_ID && !preview.needsCleanse()) {
            recoveryStatusOverride = "Cleansed.";
        }
        return recoveryStatusOverride;
    }

    /**
     * Empty when no Buy / Use press is pending or its countdown has run out; otherwise the stored
     * override.
     */
    private String exploreActionStatusMessage() {
        if (pendingExploreActionId < 0 || exploreStatusOverrideTicks <= 0) {
            return "";
        }
        if (pendingExploreActionId == GearForgeMenu.EXPLORE_BUY_USE_BUTTON_ID) {
            exploreStatusOverride = menu.exploreStatusMessage().equals("On cooldown.")
                    ? "Server validates on click."
                    : exploreStatusOverride;
        }
        return exploreStatusOverride;
    }

    /**
     * Picks feedback text for the pending id. Saddle and armor buttons read from whether the
     * matching stored stack is empty, and variant buttons show a fixed prompt. Buy 1x keeps the
     * validation text, and the mode or shop navigation buttons mirror the menu's stable or shop
     * status.
     */
    private String stableActionStatusMessage() {
        if (pendingStableActionId < 0 || stableStatusOverrideTicks <= 0) {
            return "";
        }
        GearForgeMenu.StablePreview preview = menu.stablePreview();
        if (pendingStableActionId == GearForgeMenu.STABLE_STORE_SADDLE_BUTTON_ID || pendingStableActionId == GearForgeMenu.STABLE_WITHDRAW_SADDLE_BUTTON_ID) {
            stableStatusOverride = preview.storedSaddle().isEmpty() ? "Server validates on click." : "Saddle stored.";
        } else if (pendingStableActionId == GearForgeMenu.STABLE_STORE_ARMOR_BUTTON_ID || pendingStableActionId == GearForgeMenu.STABLE_WITHDRAW_ARMOR_BUTTON_ID) {
            stableStatusOverride = preview.storedArmor().isEmpty() ? "Server validates on click." : "Armor stored.";
        } else if (pendingStableActionId == GearForgeMenu.STABLE_PREVIOUS_VARIANT_BUTTON_ID || pendingStableActionId == GearForgeMenu.STABLE_NEXT_VARIANT_BUTTON_ID) {
            stableStatusOverride = "Select a variant.";
        } else if (pendingStableActionId == GearForgeMenu.STABLE_SHOP_BUY_ONE_BUTTON_ID) {
            stableStatusOverride = "Server validates on click.";
        } else if (pendingStableActionId == GearForgeMenu.STABLE_MODE_SHOP_BUTTON_ID || pendingStableActionId == GearForgeMenu.STABLE_SHOP_PREVIOUS_BUTTON_ID || pendingStableActionId == GearForgeMenu.STABLE_SHOP_NEXT_BUTTON_ID) {
            stableStatusOverride = menu.stableShopStatusMessage();
        } else if (pendingStableActionId == GearForgeMenu.STABLE_MODE_HORSE_BUTTON_ID) {
            stableStatusOverride = menu.stableStatusMessage();
        }
        return stableStatusOverride;
    }

    /**
     * Returns the Research press text for as long as the countdown runs, with no confirmation
     * step.
     */
    private String scholarActionStatusMessage() {
        if (pendingScholarActionId >= 0 && scholarStatusOverrideTicks > 0) {
            return scholarStatusOverride;
        }
        return "";
    }

    /**
     * Health and max health both arrive in tenths.
     */
    private static String healthLine(GearForgeMenu.RecoveryPreview preview) {
        return formatTenths(preview.healthTenths()) + " / " + formatTenths(preview.maxHealthTenths());
    }

    /**
     * 195 prints 19.5 and 200 prints 20. Math.abs keeps a minus sign out of the decimal digit.
     */
    private static String formatTenths(int value) {
        int whole = value / 10;
        int tenths = Math.abs(value % 10);
        return tenths == 0 ? Integer.toString(whole) : whole + "." + tenths;
    }

    /**
     * Harmful effects outrank the need for healing.
     */
    private static String recoveryHealthStatus(GearForgeMenu.RecoveryPreview preview) {
        if (preview.needsCleanse()) {
            return "Harmful effects";
        }
        if (preview.needsHealing()) {
            return "Needs healing";
        }
        return "Healthy";
    }

    /**
     * Gives e.g. 1 emerald or 8 emeralds, using the cost chosen by effectiveExploreCost.
     */
    private static String exploreCostLine(GearForgeMenu.ExploreOptionPreview preview) {
        int cost = effectiveExploreCost(preview);
        return cost + " " + pluralEmeralds(cost);
    }

    /**
     * Kits cost primaryCost, and categories containing Report cost minimumCost. Others cost
     * primaryCost when it is affordable and fall back to minimumCost: with primary 8, minimum 3
     * and 5 owned, the cost is 3.
     */
    private static int effectiveExploreCost(GearForgeMenu.ExploreOptionPreview preview) {
        if (preview.kind() == GearForgeMenu.ExploreOptionKind.EXPEDITION_KIT) {
            return preview.primaryCost();
        }
        if (preview.category().contains("Report")) {
            return preview.minimumCost();
        }
        return preview.ownedEmeralds() >= preview.primaryCost() ? preview.primaryCost() : preview.minimumCost();
    }

    /**
     * Checked in order: disabled, then cooldown, then whether the owned emeralds reach
     * minimumCost.
     */
    private static String exploreStatusLine(GearForgeMenu.ExploreOptionPreview preview) {
        if (!preview.enabled()) {
            return "Disabled";
        }
        if (preview.cooldownSeconds() > 0) {
            return "Cooldown " + formatCooldown(preview.cooldownSeconds());
        }
        return preview.ownedEmeralds() >= preview.minimumCost() ? "Ready" : "Missing payment";
    }

    /**
     * Kits have no radius. For other options a leading Search radius: prefix is stripped from the
     * detail text when present.
     */
    private static String exploreRadiusLine(GearForgeMenu.ExploreOptionPreview preview) {
        if (preview.kind() == GearForgeMenu.ExploreOptionKind.EXPEDITION_KIT) {
            return "-";
        }
        String detail = preview.detail();
        String prefix = "Search radius: ";
        return detail.startsWith(prefix) ? detail.substring(prefix.length()) : detail;
    }

    /**
     * Maps exact option names to a source area; unknown names read Adventure routes.
     */
    private static String exploreSourceLine(GearForgeMenu.ExploreOptionPreview preview) {
        return switch (preview.name()) {
            case "Shipwrecks", "Ocean Explorer Target" -> "Ocean ruins";
            case "Mineshafts" -> "Mineshafts";
            case "Trial Chambers" -> "Caves / trials";
            case "Ruined Portals" -> "Nether routes";
            case "Woodland Explorer Target" -> "Woodland routes";
            case "Exploration Kit" -> "General routes";
            case "Random Adventure Target" -> "Regional routes";
            default -> "Adventure routes";
        };
    }

    /**
     * Kit for kits. Report when the category says so or the effective cost fell below primaryCost,
     * as in the 3-of-8 example above. Otherwise Lead.
     */
    private static String exploreModeLine(GearForgeMenu.ExploreOptionPreview preview) {
        if (preview.kind() == GearForgeMenu.ExploreOptionKind.EXPEDITION_KIT) {
            return "Kit";
        }
        if (preview.category().contains("Report") || effectiveExploreCost(preview) < preview.primaryCost()) {
            return "Report";
        }
        return "Lead";
    }

    /**
     * activeHorseNearby codes: 1 is Yes, 2 is Unknown, and any other value is No.
     */
    private static String stableNearbyLine(GearForgeMenu.StablePreview preview) {
        return switch (preview.activeHorseNearby()) {
            case 1 -> "Yes";
            case 2 -> "Unknown";
            default -> "No";
        };
    }

    /**
     * Missing without a profile; with one, Ready only when a preview is available.
     */
    private static String stableProfileStatus(GearForgeMenu.StablePreview preview) {
        if (!preview.hasProfile()) {
            return "Missing";
        }
        return preview.previewAvailable() ? "Ready" : "Unknown";
    }

    /**
     * equipmentSynced codes: 0 is Needs refresh, 1 is Synced, and other values are Unknown.
     */
    private static String stableEquipmentLine(GearForgeMenu.StablePreview preview) {
        return switch (preview.equipmentSynced()) {
            case 0 -> "Needs refresh";
            case 1 -> "Synced";
            default -> "Unknown";
        };
    }

    /**
     * Empty stacks print Empty; others print their hover name.
     */
    private static String stableItemName(ItemStack stack) {
        return stack.isEmpty() ? "Empty" : stack.getHoverName().getString();
    }

    /**
     * Indexes 0 to 6 map to coat names; any other value, negatives included, is Unknown.
     */
    private static String stableVariantName(int variant) {
        return switch (variant) {
            case 0 -> "White";
            case 1 -> "Creamy";
            case 2 -> "Chestnut";
            case 3 -> "Brown";
            case 4 -> "Black";
            case 5 -> "Gray";
            case 6 -> "Dark brown";
            default -> "Unknown";
        };
    }

    /**
     * 45 gives 45s, 120 gives 2m and 125 gives 2m 5s. Zero or negative gives an empty string.
     */
    private static String formatCooldown(int seconds) {
        if (seconds <= 0) {
            return "";
        }
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        if (minutes <= 0) {
            return seconds + "s";
        }
        if (remainingSeconds == 0) {
            return minutes + "m";
        }
        return minutes + "m " + remainingSeconds + "s";
    }

    /**
     * Singular only for exactly 1; 0 reads emeralds.
     */
    private static String pluralEmeralds(int amount) {
        return amount == 1 ? "emerald" : "emeralds";
    }

    /**
     * Integer.MAX_VALUE prints as *; any other count prints as its number.
     */
    private static String formatServiceCount(int value) {
        return value == Integer.MAX_VALUE ? "*" : Integer.toString(value);
    }

    /**
     * Row labels for exploration options, matched by exact name.
     */
    private static String shortExploreName(String name) {
        return switch (name) {
            case "Shipwrecks" -> "Shipwreck Lead";
            case "Ocean Explorer Target" -> "Ocean Lead";
            case "Mineshafts" -> "Mineshaft Lead";
            case "Trial Chambers" -> "Trial Lead";
            case "Woodland Explorer Target" -> "Woodland Lead";
            case "Ruined Portals" -> "Portal Lead";
            case "Random Adventure Target" -> "Regional Report";
            case "Exploration Kit" -> "Expedition Kit";
            default -> name;
        };
    }

    /**
     * Drops the Research suffix for list rows; other names are unchanged.
     */
    private static String shortScholarName(String name) {
        return switch (name) {
            case "Mining Research" -> "Mining";
            case "Combat Research" -> "Combat";
            case "Defense Research" -> "Defense";
            case "Ranged Research" -> "Ranged";
            case "Utility Research" -> "Utility";
            case "Random Research" -> "Random";
            default -> name;
        };
    }

    /**
     * Shorter forms of known scholar reasons; unknown reasons pass through.
     */
    private static String shortScholarReason(String reason) {
        return switch (reason) {
            case "Research locked by cooldown." -> "On cooldown";
            case "Research locked by config." -> "Locked by config";
            case "Server validates on click." -> "Server validates on click";
            default -> reason;
        };
    }

    /**
     * Indexes 0 to 5 name the category tabs created in init; any other index reads Scholar.
     */
    private static String scholarCategoryLabel(int index) {
        return switch (index) {
            case 0 -> "Mining";
            case 1 -> "Combat";
            case 2 -> "Defense";
            case 3 -> "Ranged";
            case 4 -> "Utility";
            case 5 -> "Random";
            default -> "Scholar";
        };
    }

    /**
     * Accent for each category tab; index 5 and beyond use GOLD_DARK.
     */
    private static int scholarCategoryAccent(int index) {
        return switch (index) {
            case 0 -> GOLD;
            case 1 -> WARN_ACCENT;
            case 2 -> BLUE_ACCENT;
            case 3 -> GREEN_ACCENT;
            case 4 -> PURPLE_ACCENT;
            default -> GOLD_DARK;
        };
    }

    /**
     * True for ids in the half-open range from the base to base + SCHOLAR_CATEGORY_BUTTON_COUNT.
     */
    private static boolean isScholarCategoryButton(int buttonId) {
        return buttonId >= GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE && buttonId < GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE + GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_COUNT;
    }

    /**
     * Same empty-or-unsupported test that hides the item slot in drawItemCard.
     */
    private String itemCardName() {
        return menu.currentMainHandItem().isEmpty() || !menu.supportedRpgGear()
                ? "No supported gear"
                : menu.itemDisplayName().getString();
    }

    /**
     * Clamps a negative level to 0 before the tier lookup.
     */
    private EquipmentVisualTier currentVisualTier() {
        return EquipmentVisualTier.fromUpgradeLevel(Math.max(0, menu.upgradeLevel()));
    }

    /**
     * GOLD unless visual rarity is enabled and the held item is supported gear.
     */
    private int currentTierAccent() {
        if (!EquipmentProgression.visualRarityEnabled() || !menu.supportedRpgGear()) {
            return GOLD;
        }
        return currentVisualTier().textColor();
    }

    /**
     * None unless an item is held, it is supported, and visual rarity is on.
     */
    private String visualTierLine() {
        if (menu.currentMainHandItem().isEmpty() || !menu.supportedRpgGear() || !EquipmentProgression.visualRarityEnabled()) {
            return "None";
        }
        EquipmentVisualTier tier = currentVisualTier();
        return tier.badge();
    }

    /**
     * Empty, Unsupported or the display name, in that order of checks.
     */
    private String statItemName() {
        if (menu.currentMainHandItem().isEmpty()) {
            return "Empty";
        }
        return menu.supportedRpgGear() ? menu.itemDisplayName().getString() : "Unsupported";
    }

    /**
     * A negative level or cap reads Unknown; level 3 with cap 10 prints +3 / +10.
     */
    private String upgradeLine() {
        int level = menu.upgradeLevel();
        int cap = menu.upgradeCap();
        return level < 0 || cap < 0 ? "Unknown" : "+" + level + " / +" + cap;
    }

    /**
     * A negative power means the value is unknown.
     */
    private String itemPowerLine() {
        int power = menu.itemPower();
        return power < 0 ? "Unknown" : String.valueOf(power);
    }

    /**
     * Either value negative reads Unknown; otherwise e.g. 40 / 160.
     */
    private String durabilityLine() {
        int durability = menu.durability();
        int max = menu.maxDurability();
        return durability < 0 || max < 0 ? "Unknown" : durability + " / " + max;
    }

    /**
     * A negative cap reads Unknown.
     */
    private String capLine() {
        int cap = menu.upgradeCap();
        return cap < 0 ? "Unknown" : "+" + cap;
    }

    /**
     * Unknown values use plain text. With visual rarity and supported gear the tier color is used;
     * otherwise blue at or above a positive cap, and gold below it.
     */
    private int upgradeAccent() {
        int level = menu.upgradeLevel();
        int cap = menu.upgradeCap();
        if (level < 0 || cap < 0) {
            return TEXT;
        }
        if (EquipmentProgression.visualRarityEnabled() && menu.supportedRpgGear()) {
            return currentVisualTier().textColor();
        }
        return cap > 0 && level >= cap ? BLUE_ACCENT : GOLD;
    }

    /**
     * Frames the 16 by 16 item with an outline 3 pixels out and colored bars above and below.
     * Glint tiers add a second outline 5 out, and prestige tiers add four small marks, one on each
     * side. Nothing is drawn when visual rarity is off or the tier has no aura.
     */
    private void drawTierSigil(GuiGraphicsExtractor guiGraphics, EquipmentVisualTier tier, int x, int y) {
        if (!EquipmentProgression.visualRarityEnabled() || !tier.hasAura()) {
            return;
        }
        guiGraphics.outline(x - 3, y - 3, 22, 22, tier.auraColor());
        guiGraphics.fill(x - 2, y - 2, x + 18, y - 1, tier.strongAuraColor());
        guiGraphics.fill(x - 2, y + 17, x + 18, y + 18, tier.darkAuraColor());
        if (tier.glint()) {
            guiGraphics.outline(x - 5, y - 5, 26, 26, tier.strongAuraColor());
        }
        if (tier.prestige()) {
            guiGraphics.fill(x + 7, y - 6, x + 9, y - 3, tier.frameColor());
            guiGraphics.fill(x + 7, y + 19, x + 9, y + 22, tier.frameColor());
            guiGraphics.fill(x - 6, y + 7, x - 3, y + 9, tier.frameColor());
            guiGraphics.fill(x + 19, y + 7, x + 22, y + 9, tier.frameColor());
        }
    }

    /**
     * Progress track 86 wide (122 - 36) with a tick for each tier whose minimum level is within
     * 1..cap. With cap 10 and a tier starting at 5, the tick is at x + 86 * 5 / 10 = x + 43; the
     * clamp keeps a tier at the cap inside the track. Skipped when rarity is off or cap is not
     * positive, which also guards the division.
     */
    private void drawTierThresholds(GuiGraphicsExtractor guiGraphics, int x, int y, int width) {
        int cap = menu.upgradeCap();
        if (!EquipmentProgression.visualRarityEnabled() || cap <= 0) {
            return;
        }
        guiGraphics.fill(x, y, x + width, y + 3, 0xFF2C2722);
        int fill = Math.max(1, Math.min(width, width * Math.max(0, menu.upgradeLevel()) / cap));
        guiGraphics.fill(x, y, x + fill, y + 3, currentTierAccent());
        for (EquipmentVisualTier tier : EquipmentVisualTier.values()) {
            if (tier.minimumLevel() <= 0 || tier.minimumLevel() > cap) {
                continue;
            }
            int marker = x + Math.min(width - 1, Math.max(0, width * tier.minimumLevel() / cap));
            guiGraphics.fill(marker, y - 2, marker + 1, y + 5, tier.textColor());
        }
    }

    /**
     * 25 percent or less is the warning color. Integer division rounds down, so 41 of 160 gives 25
     * and still warns.
     */
    private static int durabilityAccent(int current, int max) {
        if (max <= 0) {
            return TEXT_DISABLED;
        }
        int percent = current * 100 / max;
        if (percent <= 25) {
            return WARN_ACCENT;
        }
        return GREEN_ACCENT;
    }

    /**
     * Accent for each action, shared by the button stripe and the requirements header.
     */
    private static int actionAccent(GearForgeAction action) {
        return switch (action) {
            case REPAIR, REPAIR_ALL -> GREEN_ACCENT;
            case RISKY_UPGRADE -> WARN_ACCENT;
            case PROTECTED_UPGRADE -> BLUE_ACCENT;
            case TRANSFER -> PURPLE_ACCENT;
        };
    }

    /**
     * Materials and Tasks have fixed accents; Scholar, Stable and Explore switch on ready; Gear
     * uses READY_ACCENT or WARN_ACCENT; any other tab, such as Recovery, uses GOLD_DARK.
     */
    private static int statusAccent(GearForgeTab tab, boolean ready) {
        if (tab == GearForgeTab.MATERIALS) {
            return BLUE_ACCENT;
        }
        if (tab == GearForgeTab.TASKS) {
            return GREEN_ACCENT;
        }
        if (tab == GearForgeTab.SCHOLAR) {
            return ready ? GREEN_ACCENT : WARN_ACCENT;
        }
        if (tab == GearForgeTab.STABLE) {
            return ready ? GREEN_ACCENT : WARN_ACCENT;
        }
        if (tab == GearForgeTab.EXPLORATION) {
            return ready ? GREEN_ACCENT : WARN_ACCENT;
        }
        return tab != GearForgeTab.GEAR ? GOLD_DARK : ready ? READY_ACCENT : WARN_ACCENT;
    }

    /**
     * Gear, Explore, Scholar and Stable color the text by ready. Tasks use plain text and any
     * other tab dim text.
     */
    private static int statusTextColor(GearForgeTab tab, boolean ready) {
        if (tab == GearForgeTab.GEAR) {
            return ready ? STATUS_READY : STATUS_WARN;
        }
        if (tab == GearForgeTab.TASKS) {
            return TEXT;
        }
        if (tab == GearForgeTab.EXPLORATION) {
            return ready ? STATUS_READY : STATUS_WARN;
        }
        if (tab == GearForgeTab.SCHOLAR) {
            return ready ? STATUS_READY : STATUS_WARN;
        }
        if (tab == GearForgeTab.STABLE) {
            return ready ? STATUS_READY : STATUS_WARN;
        }
        return TEXT_DIM;
    }

    /**
     * Fills the rectangle, then draws the border over the same rectangle.
     */
    private void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int fill, int border) {
        guiGraphics.fill(x, y, x + width, y + height, fill);
        guiGraphics.outline(x, y, width, height, border);
    }

    /**
     * Ellipsizes to maxWidth and also scissors to a one-line box, so no glyph draws past x +
     * maxWidth.
     */
    private void drawTrimmed(GuiGraphicsExtractor guiGraphics, String text, int x, int y, int maxWidth, int color) {
        guiGraphics.enableScissor(x, y, x + maxWidth, y + font.lineHeight);
        guiGraphics.text(font, trimToWidth(text, maxWidth), x, y, color, false);
        guiGraphics.disableScissor();
    }

    /**
     * leftPos + 96 + 10 = leftPos + 106.
     */
    private int contentX() {
        return leftPos + SIDEBAR_WIDTH + PADDING;
    }

    /**
     * topPos + 48 + 10 = topPos + 58.
     */
    private int contentY() {
        return topPos + HEADER_HEIGHT + PADDING;
    }

    /**
     * topPos + 300 - 10 - 36 - 6 = topPos + 248, the upper of the two bottom button rows.
     */
    private int bottomButtonY() {
        return topPos + PANEL_HEIGHT - PADDING - BUTTON_HEIGHT * 2 - BUTTON_ROW_GAP;
    }

    /**
     * One row higher again: topPos + 224, used by the first row of Gear actions.
     */
    private int actionButtonY() {
        return bottomButtonY() - BUTTON_HEIGHT - BUTTON_ROW_GAP;
    }

    /**
     * 612 - 96 - 20 = 496; it uses only constants, so it is static.
     */
    private static int contentWidth() {
        return PANEL_WIDTH - SIDEBAR_WIDTH - PADDING * 2;
    }

    /**
     * 30 percent of 472 rounds down to 141.
     */
    private static int materialListWidth() {
        int total = contentWidth() - CARD_GAP * 2;
        return total * 30 / 100;
    }

    /**
     * 42 percent of 472 rounds down to 198.
     */
    private static int materialDetailsWidth() {
        int total = contentWidth() - CARD_GAP * 2;
        return total * 42 / 100;
    }

    /**
     * The remainder, 472 - 141 - 198 = 133, absorbs the rounding so the three panels plus two gaps
     * fill exactly 496.
     */
    private static int materialOwnedWidth() {
        return contentWidth() - CARD_GAP * 2 - materialListWidth() - materialDetailsWidth();
    }

    /**
     * From topPos + 80 down to the status strip at topPos + 246, less 8, gives 158, with 128 as
     * the floor.
     */
    private int materialsPanelHeight() {
        int top = contentY() + MATERIAL_CATEGORY_HEIGHT + 8;
        int bottom = topPos + PANEL_HEIGHT - PADDING - MATERIAL_BUTTON_HEIGHT - BUTTON_ROW_GAP - STATUS_HEIGHT;
        return Math.max(128, bottom - top - 8);
    }

    /**
     * The stats card is a fixed 160 wide.
     */
    private static int statsCardWidth() {
        return STATS_CARD_WIDTH;
    }

    /**
     * contentX + 122 + 12 + 160 + 12 = contentX + 306, so the 190-wide panel ends at the content
     * edge.
     */
    private int requirementsPanelX() {
        return contentX() + ITEM_CARD_WIDTH + CARD_GAP + statsCardWidth() + CARD_GAP;
    }

    /**
     * Trims first, then centers the trimmed width inside maxWidth, with the offset clamped at 0.
     */
    private void drawCenteredTrimmed(GuiGraphicsExtractor guiGraphics, String text, int x, int y, int maxWidth, int color) {
        String trimmed = trimToWidth(text, maxWidth);
        int centeredX = x + Math.max(0, (maxWidth - font.width(trimmed)) / 2);
        drawTrimmed(guiGraphics, trimmed, centeredX, y, maxWidth, color);
    }

    /**
     * Splits the text to width and draws at most maxLines lines; the scissor box is exactly
     * maxLines lines tall.
     */
    private void drawWrapped(GuiGraphicsExtractor guiGraphics, String text, int x, int y, int width, int maxLines, int color) {
        List<FormattedCharSequence> lines = font.split(Component.literal(text), width);
        guiGraphics.enableScissor(x, y, x + width, y + maxLines * font.lineHeight);
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            guiGraphics.text(font, lines.get(index), x, y + index * font.lineHeight, color, false);
        }
        guiGraphics.disableScissor();
    }

    /**
     * Text that fits is returned as is. Otherwise characters are dropped from the end until the
     * text plus ... fits, which can leave only ... in a very narrow space.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        String trimmed = text;
        while (!trimmed.isEmpty() && font.width(trimmed + ellipsis) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + ellipsis;
    }

    /**
     * Uses Explore for EXPLORATION in the sidebar, header and placeholder card; other tabs use
     * their display name.
     */
    private static String tabLabel(GearForgeTab tab) {
        return tab == GearForgeTab.EXPLORATION ? "Explore" : tab.displayName();
    }

    /**
     * Half-open bounds: a 16-wide box at x covers x to x + 15.
     */
    private static boolean contains(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Click target only. extractContents is empty, so the visible face comes from drawSidebar;
     * pressing sends the tab's buttonId.
     */
    private final class TabButton extends Button {
        private TabButton(int x, int y, int width, int height, GearForgeTab tab) {
            super(x, y, width, height, Component.literal(tab.displayName()), ignored -> sendButton(tab.buttonId()), DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        }
    }

    /**
     * Draws Gear action buttons with the action's accent as the left stripe and the hover border.
     */
    private final class ForgeActionButton extends Button {
        private final GearForgeAction action;

        private ForgeActionButton(int x, int y, int width, int height, Component message, GearForgeAction action, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.action = action;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = GearForgeScreen.contains(mouseX, mouseY, getX(), getY(), getWidth(), getHeight());
            int accent = actionAccent(action);
            int fill = active ? 0xFF191613 : 0xFF11100F;
            int border = active ? (hovered ? accent : 0xFF544B40) : 0xFF2E2A25;
            int text = active ? (hovered ? TEXT : TEXT_DIM) : TEXT_DISABLED;
            drawPanel(guiGraphics, getX(), getY(), getWidth(), getHeight(), fill, border);
            guiGraphics.fill(getX() + 1, getY() + 1, getX() + 4, getY() + getHeight() - 1, active ? accent : 0xFF3A352E);
            if (active) {
                guiGraphics.fill(getX() + 4, getY() + 1, getRight() - 1, getY() + 2, hovered ? 0x445F5038 : 0x22483D2C);
            }
            // Disabled buttons get a dark overlay across the face to the right of the stripe,
            // drawn before the text.
            if (!active) {
                guiGraphics.fill(getX() + 4, getY() + 1, getRight() - 1, getBottom() - 1, 0x66100F0E);
            }
            drawCenteredTrimmed(guiGraphics, getMessage().getString(), getX() + 6, getY() + 5, getWidth() - 12, text);
        }
    }

    /**
     * Shared look for the buttons of the other tabs, with an accent per button.
     */
    private final class MaterialsActionButton extends Button {
        private final int accent;

        private MaterialsActionButton(int x, int y, int width, int height, Component message, int accent, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.accent = accent;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = GearForgeScreen.contains(mouseX, mouseY, getX(), getY(), getWidth(), getHeight());
            int fill = active ? 0xFF191613 : 0xFF11100F;
            int border = active ? (hovered ? accent : 0xFF544B40) : 0xFF2E2A25;
            int text = active ? (hovered ? TEXT : TEXT_DIM) : TEXT_DISABLED;
            drawPanel(guiGraphics, getX(), getY(), getWidth(), getHeight(), fill, border);
            guiGraphics.fill(getX() + 1, getY() + 1, getX() + 4, getY() + getHeight() - 1, active ? accent : 0xFF3A352E);
            if (active) {
                guiGraphics.fill(getX() + 4, getY() + 1, getRight() - 1, getY() + 2, hovered ? 0x445F5038 : 0x22483D2C);
            }
            // Text y is (height - lineHeight) / 2 but at least 3. With a 9-pixel line, an 18-high
            // button gives 4 and a 14-high tab gives 3.
            drawCenteredTrimmed(guiGraphics, getMessage().getString(), getX() + 6, getY() + Math.max(3, (getHeight() - font.lineHeight) / 2), getWidth() - 12, text);
        }
    }

    /**
     * Same look as the materials buttons, plus a selected-category state for the six category
     * tabs.
     */
    private final class ScholarActionButton extends Button {
        private final int buttonId;
        private final int accent;

        private ScholarActionButton(int x, int y, int width, int height, Component message, int buttonId, int accent, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.buttonId = buttonId;
            this.accent = accent;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = GearForgeScreen.contains(mouseX, mouseY, getX(), getY(), getWidth(), getHeight());
            // A category tab whose offset from the base equals selectedScholarIndex keeps the
            // selected fill and accent border whether or not it is hovered.
            boolean selectedCategory = isScholarCategoryButton(buttonId) && menu.selectedScholarIndex() == buttonId - GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE;
            int fill = selectedCategory ? 0xFF2B241A : active ? 0xFF191613 : 0xFF11100F;
            int border = selectedCategory ? accent : active ? (hovered ? accent : 0xFF544B40) : 0xFF2E2A25;
            int text = active ? (selectedCategory || hovered ? TEXT : TEXT_DIM) : TEXT_DISABLED;
            drawPanel(guiGraphics, getX(), getY(), getWidth(), getHeight(), fill, border);
            guiGraphics.fill(getX() + 1, getY() + 1, getX() + 4, getY() + getHeight() - 1, active ? accent : 0xFF3A352E);
            if (active) {
                guiGraphics.fill(getX() + 4, getY() + 1, getRight() - 1, getY() + 2, selectedCategory ? 0x665F5038 : hovered ? 0x445F5038 : 0x22483D2C);
            }
            drawCenteredTrimmed(guiGraphics, getMessage().getString(), getX() + 6, getY() + Math.max(3, (getHeight() - font.lineHeight) / 2), getWidth() - 12, text);
        }
    }

    /**
     * A Gear button with its action and the rectangle it was placed at, used for hit tests.
     */
    private record ActionButton(GearForgeAction action, Button button, int x, int y, int width, int height) {
    }

    /**
     * The id-keyed counterpart used by every other tab.
     */
    private record MaterialButton(int buttonId, Button button, int x, int y, int width, int height) {
    }
}
