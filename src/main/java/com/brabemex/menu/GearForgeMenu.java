/*
 * Runs a container menu for a hub services screen. Its tabs cover gear repair and upgrades,
 * material exchange, Taskmaster tasks, exploration leads and kits, healing, the stable horse and
 * shop, and Scholar research. The class exists on both sides: on the server each DataSlot getter
 * computes a live int from the player, the config and the services, and menu sync writes those
 * ints into the client-side arrays through the slot setters. Preview methods read the arrays back
 * into records for display, while clickMenuButton applies navigation or runs one service call and
 * then broadcasts. Tab, stable mode and list indices are fields shared by navigation, previews and
 * handlers.
 */
package com.brabemex.menu;

import com.brabemex.arcane.ArcaneScrollItem;
import com.brabemex.arcane.ArcaneScrollQuality;
import com.brabemex.arcane.ArcaneScrollType;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentType;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.equipment.EquipmentVisualTier;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.equipment.RpgUpgradeMaterial;
import com.brabemex.equipment.UpgradeRiskPreview;
import com.brabemex.hub.HubInstance;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.merchant.MerchantExchangeRegistry;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.registry.ModMenus;
import com.brabemex.service.BlacksmithRepairAction;
import com.brabemex.service.BlacksmithService;
import com.brabemex.service.CartographerService;
import com.brabemex.service.CartographerTargetType;
import com.brabemex.service.ExpeditionKitService;
import com.brabemex.service.ExpeditionKitType;
import com.brabemex.service.HealerAction;
import com.brabemex.service.HealerService;
import com.brabemex.service.HubMessageUtil;
import com.brabemex.service.HubServiceRegistry;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.service.ScholarResearchCategory;
import com.brabemex.service.ScholarService;
import com.brabemex.stable.PlayerStableData;
import com.brabemex.stable.StableMountManager;
import com.brabemex.stable.StableProfile;
import com.brabemex.stable.StableTackType;
import com.brabemex.task.HubTask;
import com.brabemex.task.HubTaskManager;
import com.brabemex.task.HubTaskType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Button ids are grouped by tab in bands (120s materials, 130s tasks, 140s exploration, 150s
 * recovery, 160s stable, 180s and 190s material exchange, 200s Scholar); GearForgeAction supplies
 * its own ids, which are resolved last in clickMenuButton.
 */
public final class GearForgeMenu extends AbstractContainerMenu {
    public static final int MATERIALS_MERCHANT_BUTTON_ID = 120;
    public static final int MATERIALS_TASKMASTER_BUTTON_ID = 121;
    public static final int MATERIALS_CARTOGRAPHER_BUTTON_ID = 122;
    public static final int MATERIALS_BACK_TO_GEAR_BUTTON_ID = 123;
    public static final int TASKS_ACCEPT_BUTTON_ID = 130;
    public static final int TASKS_TURN_IN_BUTTON_ID = 131;
    public static final int TASKS_ABANDON_BUTTON_ID = 132;
    public static final int TASKS_REFRESH_BUTTON_ID = 133;
    public static final int EXPLORE_BUY_USE_BUTTON_ID = 140;
    public static final int EXPLORE_PREVIOUS_BUTTON_ID = 141;
    public static final int EXPLORE_NEXT_BUTTON_ID = 142;
    public static final int EXPLORE_MATERIALS_BUTTON_ID = 143;
    public static final int RECOVERY_HEAL_BUTTON_ID = 150;
    public static final int RECOVERY_CLEANSE_BUTTON_ID = 151;
    public static final int STABLE_PREVIOUS_VARIANT_BUTTON_ID = 160;
    public static final int STABLE_NEXT_VARIANT_BUTTON_ID = 161;
    public static final int STABLE_STORE_SADDLE_BUTTON_ID = 162;
    public static final int STABLE_WITHDRAW_SADDLE_BUTTON_ID = 163;
    public static final int STABLE_STORE_ARMOR_BUTTON_ID = 164;
    public static final int STABLE_WITHDRAW_ARMOR_BUTTON_ID = 165;
    public static final int STABLE_MODE_HORSE_BUTTON_ID = 166;
    public static final int STABLE_MODE_SHOP_BUTTON_ID = 167;
    public static final int STABLE_SHOP_PREVIOUS_BUTTON_ID = 168;
    public static final int STABLE_SHOP_NEXT_BUTTON_ID = 169;
    public static final int MATERIALS_CATEGORY_LOW_BUTTON_ID = 180;
    public static final int MATERIALS_CATEGORY_MID_BUTTON_ID = 181;
    public static final int MATERIALS_CATEGORY_HIGH_BUTTON_ID = 182;
    public static final int MATERIALS_CATEGORY_REPAIR_BUTTON_ID = 183;
    public static final int MATERIALS_PREVIOUS_EXCHANGE_BUTTON_ID = 184;
    public static final int MATERIALS_NEXT_EXCHANGE_BUTTON_ID = 185;
    public static final int MATERIALS_EXCHANGE_ONCE_BUTTON_ID = 186;
    public static final int MATERIALS_EXCHANGE_MAX_BUTTON_ID = 187;
    /**
     * Per-row exchange selection ids run from this base through base plus count minus one, so 190
     * to 197 for eight visible rows.
     */
    public static final int MATERIALS_SELECT_EXCHANGE_BUTTON_BASE = 190;
    public static final int MATERIALS_SELECT_EXCHANGE_BUTTON_COUNT = 8;
    public static final int SCHOLAR_PREVIOUS_BUTTON_ID = 200;
    public static final int SCHOLAR_NEXT_BUTTON_ID = 201;
    public static final int SCHOLAR_RESEARCH_BUTTON_ID = 202;
    public static final int SCHOLAR_GEAR_BUTTON_ID = 203;
    public static final int SCHOLAR_CATEGORY_BUTTON_BASE = 204;
    public static final int SCHOLAR_CATEGORY_BUTTON_COUNT = 6;
    public static final int SCHOLAR_RANDOM_BUTTON_ID = 209;
    public static final int SCHOLAR_MATERIALS_BUTTON_ID = 210;
    public static final int STABLE_SHOP_BUY_ONE_BUTTON_ID = 211;

    private static final int COST_LINE_COUNT = 5;
    private static final int COST_LINE_FIELDS = 3;
    private static final int COST_FIELD_ITEM_ID = 0;
    private static final int COST_FIELD_REQUIRED = 1;
    private static final int COST_FIELD_OWNED = 2;
    /**
     * Indices into syncedTaskFields: presence and ready flags are 0 or 1, type is a code from
     * taskTypeCode, target is a numeric registry id, and cooldowns are whole seconds from
     * secondsRounded.
     */
    private static final int TASK_FIELD_COUNT = 19;
    private static final int TASK_ACTIVE_PRESENT = 0;
    private static final int TASK_ACTIVE_TYPE = 1;
    private static final int TASK_ACTIVE_TARGET_ID = 2;
    private static final int TASK_ACTIVE_PROGRESS = 3;
    private static final int TASK_ACTIVE_REQUIRED = 4;
    private static final int TASK_ACTIVE_REWARD = 5;
    private static final int TASK_ACTIVE_BONUS = 6;
    private static final int TASK_ACTIVE_READY = 7;
    private static final int TASK_OFFER_PRESENT = 8;
    private static final int TASK_OFFER_TYPE = 9;
    private static final int TASK_OFFER_TARGET_ID = 10;
    private static final int TASK_OFFER_REQUIRED = 11;
    private static final int TASK_OFFER_REWARD = 12;
    private static final int TASK_OFFER_BONUS = 13;
    private static final int TASK_OFFER_COOLDOWN_SECONDS = 14;
    private static final int TASK_ABANDON_COOLDOWN_SECONDS = 15;
    private static final int TASK_COMPLETION_COOLDOWN_SECONDS = 16;
    private static final int TASKS_ENABLED_FIELD = 17;
    private static final int TASKMASTER_ENABLED_FIELD = 18;
    /**
     * Health values are synced in tenths, so 17.5 health travels as 175; the needs and can-cleanse
     * entries are 0 or 1 flags.
     */
    private static final int RECOVERY_FIELD_COUNT = 7;
    private static final int RECOVERY_HEALTH_TENTHS = 0;
    private static final int RECOVERY_MAX_HEALTH_TENTHS = 1;
    private static final int RECOVERY_FOOD = 2;
    private static final int RECOVERY_HARMFUL_EFFECTS = 3;
    private static final int RECOVERY_NEEDS_HEAL = 4;
    private static final int RECOVERY_NEEDS_CLEANSE = 5;
    private static final int RECOVERY_HEALER_CAN_CLEANSE = 6;
    /**
     * The cooldowns are whole seconds; the enabled entries mirror server config as 0 or 1.
     */
    private static final int EXPLORE_FIELD_COUNT = 5;
    private static final int EXPLORE_EMERALDS = 0;
    private static final int EXPLORE_CARTOGRAPHER_ENABLED = 1;
    private static final int EXPLORE_CARTOGRAPHER_COOLDOWN_SECONDS = 2;
    private static final int EXPLORE_EXPEDITION_ENABLED = 3;
    private static final int EXPLORE_EXPEDITION_COOLDOWN_SECONDS = 4;
    /**
     * STABLE_ACTIVE_HORSE_NEARBY and STABLE_EQUIPMENT_SYNCED are three-state codes set in
     * stablePreviewValue; the stored item ids are numeric item registry ids, with 0 for an empty
     * slot.
     */
    private static final int STABLE_FIELD_COUNT = 12;
    private static final int STABLE_HAS_PROFILE = 0;
    private static final int STABLE_HAS_ACTIVE_HORSE = 1;
    private static final int STABLE_ACTIVE_HORSE_NEARBY = 2;
    private static final int STABLE_SUMMON_COOLDOWN_SECONDS = 3;
    private static final int STABLE_STORED_SADDLE_ITEM_ID = 4;
    private static final int STABLE_STORED_ARMOR_ITEM_ID = 5;
    private static final int STABLE_TACK_TYPE = 6;
    private static final int STABLE_VARIANT = 7;
    private static final int STABLE_PREVIEW_AVAILABLE = 8;
    private static final int STABLE_HAS_VALID_SADDLE_INPUT = 9;
    private static final int STABLE_HAS_VALID_ARMOR_INPUT = 10;
    private static final int STABLE_EQUIPMENT_SYNCED = 11;
    /**
     * Gear fields use -1 for unknown or not applicable, and gearField does not clamp them.
     * GEAR_TYPE holds the EquipmentType ordinal plus one, so 0 means unsupported.
     */
    private static final int GEAR_FIELD_COUNT = 16;
    private static final int GEAR_ITEM_ID = 0;
    private static final int GEAR_COUNT = 1;
    private static final int GEAR_SUPPORTED = 2;
    private static final int GEAR_TYPE = 3;
    private static final int GEAR_UPGRADE_LEVEL = 4;
    private static final int GEAR_UPGRADE_CAP = 5;
    private static final int GEAR_ITEM_POWER = 6;
    private static final int GEAR_DURABILITY = 7;
    private static final int GEAR_MAX_DURABILITY = 8;
    /**
     * Chances are percentages times ten, rounded: 37.5% is synced as 375 and turned back into 37.5
     * by upgradeRiskPreview.
     */
    private static final int GEAR_SUCCESS_CHANCE_TENTHS = 9;
    private static final int GEAR_SUPER_PLUS_TWO_CHANCE_TENTHS = 10;
    private static final int GEAR_SUPER_PLUS_THREE_CHANCE_TENTHS = 11;
    private static final int GEAR_RISKY_DOWNGRADE_CHANCE_TENTHS = 12;
    private static final int GEAR_RISKY_DESTRUCTION_CHANCE_TENTHS = 13;
    private static final int GEAR_PROTECTED_DOWNGRADE_CHANCE_TENTHS = 14;
    private static final int GEAR_PROTECTED_DESTRUCTION_CHANCE_TENTHS = 15;

    private final Inventory inventory;
    private final ServerLevel level;
    private final HubInstance hub;
    /**
     * On the client these arrays are the only source for previews; the DataSlot setters fill them.
     * On the server the getters never read them, apart from the UI tab slot.
     */
    private final int[] syncedGearFields = new int[GEAR_FIELD_COUNT];
    /**
     * Indexed first by GearForgeAction ordinal, then by the 15-int cost layout described above.
     */
    private final int[][] syncedPreviewCosts = new int[GearForgeAction.values().length][COST_LINE_COUNT * COST_LINE_FIELDS];
    private final int[] syncedTaskFields = new int[TASK_FIELD_COUNT];
    private final int[] syncedRecoveryFields = new int[RECOVERY_FIELD_COUNT];
    private final int[] syncedExploreFields = new int[EXPLORE_FIELD_COUNT];
    private final int[] syncedStableFields = new int[STABLE_FIELD_COUNT];
    private final int[] syncedScholarFields = new int[SCHOLAR_FIELD_COUNT];
    /**
     * Holds the selected tab ordinal so the client can follow tab changes made by server-side
     * handlers.
     */
    private final int[] syncedUiFields = new int[1];
    /**
     * Selection state that navigation, the previews and the handlers all read; the indices are
     * kept in range by the clamp helpers and by the bounds passed to GearForgeNavigation.
     */
    private GearForgeTab selectedTab = GearForgeTab.GEAR;
    private StableMode selectedStableMode = StableMode.HORSE;
    private MaterialExchangeCategory selectedMaterialCategory = MaterialExchangeCategory.LOW;
    private int selectedMaterialExchangeIndex;
    private int selectedExploreOptionIndex;
    private int selectedScholarCategoryIndex;
    private int selectedStableShopIndex;
    /**
     * These are compile-time constants, so the earlier array size that uses SCHOLAR_FIELD_COUNT
     * works even though they are declared after it.
     */
    private static final int SCHOLAR_FIELD_COUNT = 8;
    private static final int SCHOLAR_EMERALDS = 0;
    private static final int SCHOLAR_BOOKS = 1;
    private static final int SCHOLAR_LAPIS = 2;
    private static final int SCHOLAR_ENABLED = 3;
    private static final int SCHOLAR_COOLDOWN_SECONDS = 4;
    private static final int SCHOLAR_REQUIRES_BOOK = 5;
    private static final int SCHOLAR_LAPIS_COST = 6;
    private static final int SCHOLAR_COMPAT_UNUSED = 7;

    /**
     * Used where no level or hub is supplied; with both null, stillValid always passes and every
     * service branch of clickMenuButton returns false.
     */
    public GearForgeMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null, null, GearForgeTab.GEAR);
    }

    public GearForgeMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub) {
        this(containerId, inventory, level, hub, GearForgeTab.GEAR);
    }

    /**
     * The order of the add*Slots calls fixes each DataSlot's index, and both sides must register
     * the same slots in the same order. Inserting, removing or reordering a group, or changing a
     * field count, shifts every later slot and corrupts the sync. The tab ordinal is stored before
     * the slots exist so the first UI slot read is already correct.
     */
    public GearForgeMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, GearForgeTab initialTab) {
        super(ModMenus.GEAR_FORGE.get(), containerId);
        this.inventory = inventory;
        this.level = level;
        this.hub = hub;
        // Normalization goes through GearForgeNavigation, so a tab that may not be opened directly
        // is replaced there, not here.
        this.selectedTab = normalizeInitialTab(initialTab);
        this.syncedUiFields[0] = selectedTab.ordinal();
        addUiStateSlots();
        addGearPreviewSlots();
        addPreviewCostSlots();
        addTaskPreviewSlots();
        addRecoveryPreviewSlots();
        addExplorePreviewSlots();
        addStablePreviewSlots();
        addScholarPreviewSlots();
    }

    /**
     * Convenience overload that opens on the GEAR tab.
     */
    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
        open(player, level, hub, GearForgeTab.GEAR);
    }

    /**
     * The provider lambda captures level, hub and the normalized tab, so the server-side menu gets
     * the full context. The GEAR tab is titled "Hub Services" and any other tab uses its display
     * name.
     */
    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub, GearForgeTab initialTab) {
        GearForgeTab tab = normalizeInitialTab(initialTab);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new GearForgeMenu(containerId, inventory, level, hub, tab),
                Component.literal(tab == GearForgeTab.GEAR ? "Hub Services" : tab.displayName())));
    }

    /**
     * Delegates to GearForgeNavigation so callers can map an NPC role to the tab it should open.
     */
    public static GearForgeTab tabForRole(HubNpcRole role) {
        return GearForgeNavigation.tabForRole(role);
    }

    private static GearForgeTab normalizeInitialTab(GearForgeTab tab) {
        return GearForgeNavigation.normalizeInitialTab(tab);
    }

    /**
     * Without level and hub there is nothing to check, so it passes. Otherwise the player must be
     * a ServerPlayer in the same level, the hub's dimension must equal that level's, and
     * HubServiceUtil.nearbyHub with a range argument of 4 must find a hub; when any check fails,
     * the menu is closed.
     */
    @Override
    public boolean stillValid(Player player) {
        if (level == null || hub == null) {
            return true;
        }
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.level() == level
                && hub.dimension().equals(level.dimension())
                && HubServiceUtil.nearbyHub(serverPlayer, level, 4) != null;
    }

    /**
     * Checks run in a fixed order. Pure navigation comes first and needs no server context. Then
     * come ids with a dedicated branch, and finally GearForgeAction ids. An id claimed by
     * navigation never reaches a service, so moving a branch changes which handler wins.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Navigation only changes selection fields, so broadcasting right away pushes the new tab
        // ordinal through the UI slot.
        if (applyLocalNavigation(id)) {
            broadcastChanges();
            return true;
        }
        // Every branch below calls server services; client-side or context-free menus stop here
        // and report the click as not handled.
        if (!(player instanceof ServerPlayer serverPlayer) || level == null || hub == null) {
            return false;
        }
        // Exchange-once and exchange-max share one handler, differing only in whether bulk
        // operations are requested.
        if (id == MATERIALS_EXCHANGE_ONCE_BUTTON_ID) {
            return exchangeSelectedMaterial(serverPlayer, false);
        }
        if (id == MATERIALS_EXCHANGE_MAX_BUTTON_ID) {
            return exchangeSelectedMaterial(serverPlayer, true);
        }
        // Each service branch also switches selectedTab to the tab that owns the button, so the
        // synced tab follows the action even if the click came from elsewhere.
        if (id == SCHOLAR_RESEARCH_BUTTON_ID) {
            selectedTab = GearForgeTab.SCHOLAR;
            return handleScholarResearch(serverPlayer);
        }
        if (id == MATERIALS_MERCHANT_BUTTON_ID) {
            return true;
        }
        // These two only switch tabs and broadcast, so the client's UI slot moves to Tasks or
        // Exploration.
        if (id == MATERIALS_TASKMASTER_BUTTON_ID) {
            selectedTab = GearForgeTab.TASKS;
            broadcastChanges();
            return true;
        }
        if (id == MATERIALS_CARTOGRAPHER_BUTTON_ID) {
            selectedTab = GearForgeTab.EXPLORATION;
            broadcastChanges();
            return true;
        }
        // All four task buttons share one handler, which picks the HubTaskManager call by id.
        if (id == TASKS_ACCEPT_BUTTON_ID
                || id == TASKS_TURN_IN_BUTTON_ID
                || id == TASKS_ABANDON_BUTTON_ID
                || id == TASKS_REFRESH_BUTTON_ID) {
            selectedTab = GearForgeTab.TASKS;
            return handleTaskAction(serverPlayer, id);
        }
        if (id == EXPLORE_BUY_USE_BUTTON_ID) {
            selectedTab = GearForgeTab.EXPLORATION;
            return handleExploreAction(serverPlayer);
        }
        if (id == EXPLORE_PREVIOUS_BUTTON_ID
                || id == EXPLORE_NEXT_BUTTON_ID
                || id == EXPLORE_MATERIALS_BUTTON_ID) {
            return true;
        }
        // Heal and cleanse share a handler that picks HealerAction from the id.
        if (id == RECOVERY_HEAL_BUTTON_ID || id == RECOVERY_CLEANSE_BUTTON_ID) {
            selectedTab = GearForgeTab.RECOVERY;
            return handleRecoveryHealerAction(serverPlayer, id);
        }
        // Buying is checked before isStableAction and forces SHOP mode, while the horse actions
        // below force HORSE mode.
        if (id == STABLE_SHOP_BUY_ONE_BUTTON_ID) {
            selectedTab = GearForgeTab.STABLE;
            selectedStableMode = StableMode.SHOP;
            return handleStableShopBuy(serverPlayer);
        }
        if (isStableAction(id)) {
            selectedTab = GearForgeTab.STABLE;
            selectedStableMode = StableMode.HORSE;
            return handleStableAction(serverPlayer, id);
        }
        // Any id left over is looked up as a forge action; ids that match nothing return false.
        return GearForgeAction.byButtonId(id)
                .map(action -> handleAction(serverPlayer, action))
                .orElse(false);
    }

    /**
     * The menu registers no item slots, so shift-clicking has nothing to move and always yields an
     * empty stack.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public GearForgeTab selectedTab() {
        return selectedTab;
    }

    public StableMode selectedStableMode() {
        return selectedStableMode;
    }

    /**
     * Null falls back to GEAR. The index used by the newly shown tab is clamped so a stale
     * selection cannot point past a list that has shrunk. The UI slot value is updated so a later
     * broadcast sends the new tab.
     */
    public void selectTab(GearForgeTab tab) {
        tab = tab == null ? GearForgeTab.GEAR : tab;
        this.selectedTab = tab;
        if (tab == GearForgeTab.MATERIALS) {
            clampSelectedMaterialExchange();
        }
        if (tab == GearForgeTab.SCHOLAR) {
            clampSelectedScholarCategory();
        }
        if (tab == GearForgeTab.STABLE && selectedStableMode == StableMode.SHOP) {
            clampSelectedStableShop();
        }
        this.syncedUiFields[0] = selectedTab.ordinal();
    }

    /**
     * GearForgeNavigation computes the next state from the current state and the list sizes; an
     * empty result means the id is not a navigation button and nothing changes.
     */
    public boolean applyLocalNavigation(int buttonId) {
        Optional<GearForgeUiState> navigation = GearForgeNavigation.navigate(buttonId, uiState(), navigationBounds());
        if (navigation.isEmpty()) {
            return false;
        }
        applyNavigationState(navigation.get());
        return true;
    }

    /**
     * Snapshot of every selection field, given to GearForgeNavigation as its input state.
     */
    public GearForgeUiState uiState() {
        return new GearForgeUiState(
                selectedTab,
                selectedStableMode,
                selectedMaterialCategory,
                selectedMaterialExchangeIndex,
                selectedExploreOptionIndex,
                selectedScholarCategoryIndex,
                selectedStableShopIndex
        );
    }

    /**
     * Current list sizes that GearForgeNavigation uses to keep indices in range; the material
     * count depends on the selected category and the registry, the others on enum sizes and
     * constants.
     */
    public GearForgeNavigationBounds navigationBounds() {
        return new GearForgeNavigationBounds(
                materialExchanges().size(),
                scholarOptionCount(),
                exploreOptionCount(),
                stableShopEntryCount()
        );
    }

    /**
     * Copies every field from the navigation result and refreshes the synced tab ordinal so it
     * cannot drift from selectedTab.
     */
    private void applyNavigationState(GearForgeUiState state) {
        selectedTab = state.tab();
        selectedStableMode = state.stableMode();
        selectedMaterialCategory = state.materialCategory();
        selectedMaterialExchangeIndex = state.materialExchangeIndex();
        selectedExploreOptionIndex = state.exploreOptionIndex();
        selectedScholarCategoryIndex = state.scholarCategoryIndex();
        selectedStableShopIndex = state.stableShopIndex();
        syncedUiFields[0] = selectedTab.ordinal();
    }

    /**
     * On the server the live hand stack is always used. On the client, if the held item no longer
     * matches the item id the server last synced, a stack rebuilt from the synced id and count is
     * returned, so the item shown agrees with the synced gear fields.
     */
    public ItemStack currentMainHandItem() {
        ItemStack liveStack = inventory.player.getMainHandItem();
        if (!(inventory.player instanceof ServerPlayer) && !clientLiveMainHandMatchesSyncedItem(liveStack)) {
            return syncedMainHandFallback();
        }
        return liveStack;
    }

    public ItemStack currentOffhandItem() {
        return inventory.player.getOffhandItem();
    }

    /**
     * Returns a placeholder when the hand is empty. On the client, when the synced fallback stack
     * is shown for supported gear, the name is rebuilt from synced data with a tier badge and a
     * +level suffix, since the fallback stack carries no upgrade data of its own.
     */
    public Component itemDisplayName() {
        ItemStack stack = currentMainHandItem();
        if (stack.isEmpty()) {
            return Component.literal("No gear selected");
        }
        if (!(inventory.player instanceof ServerPlayer)
                && supportedRpgGear()
                && !currentMainHandItemUsesLiveStack()) {
            return Component.literal(gearDisplayName(stack.getHoverName().getString(), equipmentData()));
        }
        return stack.getHoverName();
    }

    /**
     * True on the server, or when the client's live main hand matches the synced item id.
     */
    private boolean currentMainHandItemUsesLiveStack() {
        return inventory.player instanceof ServerPlayer
                || clientLiveMainHandMatchesSyncedItem(inventory.player.getMainHandItem());
    }

    /**
     * An item id of 0 or less means the server saw an empty hand, so only an empty live stack
     * matches. Otherwise the live item's numeric registry id must equal the synced one.
     */
    private boolean clientLiveMainHandMatchesSyncedItem(ItemStack stack) {
        if (inventory.player instanceof ServerPlayer) {
            return true;
        }
        int itemId = gearField(GEAR_ITEM_ID);
        if (itemId <= 0) {
            return stack.isEmpty();
        }
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getId(stack.getItem()) == itemId;
    }

    /**
     * Rebuilds a plain stack from the synced id; the count is at least 1, because a count field of
     * -1 (empty hand) or 0 would make an empty stack.
     */
    private ItemStack syncedMainHandFallback() {
        int itemId = gearField(GEAR_ITEM_ID);
        if (itemId <= 0) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.byId(itemId),
                Math.max(1, gearField(GEAR_COUNT)));
    }

    /**
     * The client trusts the synced supported flag, while the server asks EquipmentProgression
     * about the real stack.
     */
    public boolean supportedRpgGear() {
        if (!(inventory.player instanceof ServerPlayer)) {
            return gearField(GEAR_SUPPORTED) > 0;
        }
        return EquipmentProgression.isSupported(currentMainHandItem());
    }

    /**
     * This and the next getters return -1 when there is no equipment data (empty hand, unsupported
     * item, or client fields not yet valid).
     */
    public int upgradeLevel() {
        EquipmentData data = equipmentData();
        return data == null ? -1 : data.upgradeLevel();
    }

    public int upgradeCap() {
        EquipmentData data = equipmentData();
        return data == null ? -1 : data.maxUpgradeCap();
    }

    public int itemPower() {
        EquipmentData data = equipmentData();
        return data == null ? -1 : data.itemPower();
    }

    public int durability() {
        EquipmentData data = equipmentData();
        return data == null ? -1 : data.durability();
    }

    public int maxDurability() {
        EquipmentData data = equipmentData();
        return data == null ? -1 : data.maxDurability();
    }

    /**
     * The chance getters return raw tenths and keep -1, which means no upgrade is possible.
     */
    public int upgradeSuccessChanceTenths() {
        return gearField(GEAR_SUCCESS_CHANCE_TENTHS);
    }

    public int upgradeSuperPlusTwoChanceTenths() {
        return gearField(GEAR_SUPER_PLUS_TWO_CHANCE_TENTHS);
    }

    public int upgradeSuperPlusThreeChanceTenths() {
        return gearField(GEAR_SUPER_PLUS_THREE_CHANCE_TENTHS);
    }

    public int upgradeRiskyDowngradeChanceTenths() {
        return gearField(GEAR_RISKY_DOWNGRADE_CHANCE_TENTHS);
    }

    public int upgradeRiskyDestructionChanceTenths() {
        return gearField(GEAR_RISKY_DESTRUCTION_CHANCE_TENTHS);
    }

    public int upgradeProtectedDowngradeChanceTenths() {
        return gearField(GEAR_PROTECTED_DOWNGRADE_CHANCE_TENTHS);
    }

    public int upgradeProtectedDestructionChanceTenths() {
        return gearField(GEAR_PROTECTED_DESTRUCTION_CHANCE_TENTHS);
    }

    /**
     * Returns null when the success chance is -1, meaning unsupported, depleted or capped gear.
     * The mode chooses between the protected and risky downgrade and destruction chances. Negative
     * chances are floored to 0 and tenths are divided by ten, so 125 becomes 12.5. The catalyst is
     * always NONE here.
     */
    public UpgradeRiskPreview upgradeRiskPreview(EquipmentUpgradeMode mode) {
        int success = upgradeSuccessChanceTenths();
        if (success < 0) {
            return null;
        }
        int downgrade = mode.preventsDestruction()
                ? upgradeProtectedDowngradeChanceTenths()
                : upgradeRiskyDowngradeChanceTenths();
        int destruction = mode.preventsDestruction()
                ? upgradeProtectedDestructionChanceTenths()
                : upgradeRiskyDestructionChanceTenths();
        return new UpgradeRiskPreview(
                Math.max(0, upgradeLevel()),
                mode,
                success / 10.0D,
                Math.max(0, downgrade) / 10.0D,
                Math.max(0, destruction) / 10.0D,
                UpgradeRiskPreview.Catalyst.NONE
        );
    }

    /**
     * REPAIR_ALL does not need a held item and depends only on payment. For the other actions,
     * when equipment data is null the button stays enabled and the server decides on click.
     */
    public boolean canUseAction(GearForgeAction action) {
        if (action == GearForgeAction.REPAIR_ALL) {
            return hasRequiredPayment(action);
        }
        ItemStack mainHand = currentMainHandItem();
        if (mainHand.isEmpty() || !EquipmentProgression.isSupported(mainHand)) {
            return false;
        }
        EquipmentData data = equipmentData();
        return switch (action) {
            // Repair needs missing durability and a full payment.
            case REPAIR -> data == null || (data.durability() < data.maxDurability() && hasRequiredPayment(action));
            case REPAIR_ALL -> false;
            // Upgrades need durability above 0, a level below the cap and a full payment.
            case RISKY_UPGRADE, PROTECTED_UPGRADE ->
                    data == null || (data.durability() > 0 && data.upgradeLevel() < data.maxUpgradeCap() && hasRequiredPayment(action));
            case TRANSFER -> canTransfer(data);
        };
    }

    /**
     * Checks run in the same order as canUseAction, so the first failing condition is the one
     * reported; the generic "Action unavailable." is returned only when no specific reason
     * applies.
     */
    public Component disabledReason(GearForgeAction action) {
        if (action == GearForgeAction.REPAIR_ALL) {
            Component missingPayment = missingPaymentReason(action);
            if (missingPayment != null) {
                return missingPayment;
            }
            return Component.literal("No repairable equipment or missing materials.");
        }
        ItemStack mainHand = currentMainHandItem();
        if (mainHand.isEmpty()) {
            return Component.literal("Hold a supported weapon, tool, or armor piece.");
        }
        if (!EquipmentProgression.isSupported(mainHand)) {
            return Component.literal("Unsupported item. Hold RPG gear.");
        }
        EquipmentData data = equipmentData();
        // With null data these specific checks are skipped, and the missing-payment check below
        // decides.
        if (action == GearForgeAction.REPAIR && data != null && data.durability() >= data.maxDurability()) {
            return Component.literal("Durability is already full.");
        }
        if ((action == GearForgeAction.RISKY_UPGRADE || action == GearForgeAction.PROTECTED_UPGRADE)
                && data != null) {
            if (data.durability() <= 0) {
                return Component.literal("Repair depleted gear first.");
            }
            if (data.upgradeLevel() >= data.maxUpgradeCap()) {
                return Component.literal("Item is already at its upgrade cap.");
            }
            Component missingPayment = missingPaymentReason(action);
            if (missingPayment != null) {
                return missingPayment;
            }
        }
        // Transfer has no payment check here; its reason comes only from the offhand and type
        // rules.
        if (action == GearForgeAction.TRANSFER) {
            return transferDisabledReason(data);
        }
        Component missingPayment = missingPaymentReason(action);
        if (missingPayment != null) {
            return missingPayment;
        }
        return Component.literal("Action unavailable.");
    }

    /**
     * An empty cost list counts as not payable, so an action whose payment preview is null or
     * empty stays disabled.
     */
    private boolean hasRequiredPayment(GearForgeAction action) {
        List<GearForgeCostLine> costs = previewCost(action);
        return !costs.isEmpty() && costs.stream().allMatch(GearForgeCostLine::enough);
    }

    /**
     * Lists every short line as a shortfall with at least 1. For example, required 5 and owned 3
     * gives "Missing: 2 Iron Ingot." with the item's own hover name; returns null when nothing is
     * missing.
     */
    private Component missingPaymentReason(GearForgeAction action) {
        List<GearForgeCostLine> missing = previewCost(action).stream()
                .filter(line -> !line.enough())
                .toList();
        if (missing.isEmpty()) {
            return null;
        }
        return Component.literal("Missing: " + missing.stream()
                .map(line -> Math.max(1, line.required() - line.owned()) + " " + line.label().getString())
                .reduce((left, right) -> left + ", " + right)
                .orElse("materials") + ".");
    }

    /**
     * On the server the lines come from BlacksmithService's payment preview, and the owned count
     * uses action-specific counting. On the client they are rebuilt from the 15 synced ints for
     * the action, and lines with no item id or a zero requirement are skipped.
     */
    public List<GearForgeCostLine> previewCost(GearForgeAction action) {
        ArrayList<GearForgeCostLine> lines = new ArrayList<>();
        if (inventory.player instanceof ServerPlayer serverPlayer) {
            HubServiceUtil.ItemPayment payment = authoritativePayment(serverPlayer, action);
            // A null payment means the blacksmith offers no priced version of this action for the
            // player right now, so the cost list is empty.
            if (payment == null) {
                return List.of();
            }
            for (Map.Entry<Item, Integer> entry : payment.items().entrySet()) {
                Item item = entry.getKey();
                lines.add(new GearForgeCostLine(new ItemStack(item), new ItemStack(item).getHoverName(), entry.getValue(),
                        countAvailable(action, item)));
            }
            return lines;
        }
        // Only the first COST_LINE_COUNT lines can be synced, so a payment with more item kinds
        // shows at most five lines on the client.
        int actionIndex = action.ordinal();
        for (int line = 0; line < COST_LINE_COUNT; line++) {
            int offset = line * COST_LINE_FIELDS;
            int itemId = syncedPreviewCosts[actionIndex][offset + COST_FIELD_ITEM_ID];
            int required = syncedPreviewCosts[actionIndex][offset + COST_FIELD_REQUIRED];
            if (itemId <= 0 || required <= 0) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.byId(itemId);
            lines.add(new GearForgeCostLine(new ItemStack(item), new ItemStack(item).getHoverName(), required,
                    syncedPreviewCosts[actionIndex][offset + COST_FIELD_OWNED]));
        }
        return lines;
    }

    /**
     * One line per material in the selected category, with the owned amount counted the way
     * payments count it (fallback items included on the client).
     */
    public List<GearForgeMaterialLine> materialsOverview() {
        ArrayList<GearForgeMaterialLine> lines = new ArrayList<>();
        for (RpgUpgradeMaterial material : selectedMaterialCategory.ownedMaterials()) {
            Item item = material.item();
            lines.add(new GearForgeMaterialLine(new ItemStack(item), Component.literal(material.displayName()),
                    material, countAvailable(item)));
        }
        return lines;
    }

    public MaterialExchangeCategory selectedMaterialCategory() {
        return selectedMaterialCategory;
    }

    /**
     * Builds one preview per exchange in the filtered list. The input uses an exact item count,
     * while the output uses fallback-aware counting. The operations available are input owned
     * divided by input count, so 17 owned at 4 each gives 4; an input count of 0 or less gives 0
     * so the division cannot fail.
     */
    public List<MaterialExchangePreview> materialExchangePreviews() {
        ArrayList<MaterialExchangePreview> previews = new ArrayList<>();
        List<MerchantExchange> exchanges = materialExchanges();
        for (int i = 0; i < exchanges.size(); i++) {
            MerchantExchange exchange = exchanges.get(i);
            int inputOwned = countItem(exchange.inputItem());
            int outputOwned = countAvailable(exchange.outputItem());
            int available = exchange.inputCount() <= 0 ? 0 : inputOwned / exchange.inputCount();
            boolean enabled = MerchantExchangeRegistry.isExchangeAvailable(exchange);
            // The max operations are capped further by the bulk-exchange config; canExchange needs
            // the exchange enabled and at least one operation affordable.
            int max = maxPreviewOperations(exchange, available);
            previews.add(new MaterialExchangePreview(
                    i,
                    new ItemStack(exchange.outputItem()),
                    Component.literal(materialOutputName(exchange)),
                    new ItemStack(exchange.inputItem()),
                    exchange.inputStack().getHoverName(),
                    exchange.inputCount(),
                    inputOwned,
                    new ItemStack(exchange.outputItem(), exchange.outputCount()),
                    exchange.outputStack().getHoverName(),
                    exchange.outputCount(),
                    outputOwned,
                    enabled,
                    enabled && available > 0,
                    available,
                    max
            ));
        }
        return previews;
    }

    /**
     * Returns null only when no exchange matches the category; otherwise the stored index is
     * clamped to the list, so a stale index picks the last entry.
     */
    public MaterialExchangePreview selectedMaterialExchangePreview() {
        List<MaterialExchangePreview> previews = materialExchangePreviews();
        if (previews.isEmpty()) {
            return null;
        }
        int index = Math.max(0, Math.min(selectedMaterialExchangeIndex, previews.size() - 1));
        return previews.get(index);
    }

    /**
     * Shows what the player holds for the selected category. The REPAIR category also lists
     * emeralds, counted as exact items.
     */
    public List<GearForgeOwnedLine> materialOwnedLines() {
        ArrayList<GearForgeOwnedLine> lines = new ArrayList<>();
        for (RpgUpgradeMaterial material : selectedMaterialCategory.ownedMaterials()) {
            Item item = material.item();
            lines.add(new GearForgeOwnedLine(new ItemStack(item), Component.literal(material.displayName()),
                    countAvailable(item)));
        }
        if (selectedMaterialCategory == MaterialExchangeCategory.REPAIR) {
            lines.add(new GearForgeOwnedLine(Items.EMERALD.getDefaultInstance(), Component.literal("Emerald"),
                    countItem(Items.EMERALD)));
        }
        return lines;
    }

    public boolean canExchangeSelectedMaterial() {
        MaterialExchangePreview preview = selectedMaterialExchangePreview();
        return preview != null && preview.canExchange();
    }

    /**
     * Differs from canExchangeSelectedMaterial by using the capped max count rather than
     * canExchange; both require the exchange to be enabled.
     */
    public boolean canExchangeSelectedMaterialMax() {
        MaterialExchangePreview preview = selectedMaterialExchangePreview();
        return preview != null && preview.enabled() && preview.maxOperations() > 0;
    }

    public Component selectedMaterialExchangeDisabledReason() {
        MaterialExchangePreview preview = selectedMaterialExchangePreview();
        if (preview == null) {
            return Component.literal("No exchange selected");
        }
        if (!preview.enabled()) {
            return Component.literal("Exchange unavailable");
        }
        if (!preview.canExchange()) {
            return Component.literal("Missing materials");
        }
        return Component.literal("Ready to exchange");
    }

    /**
     * Shortfall is required minus owned, at least 1; for example 4 required and 1 owned gives
     * "Missing: 3 ...".
     */
    public String materialStatusMessage() {
        MaterialExchangePreview preview = selectedMaterialExchangePreview();
        if (preview == null) {
            return "Select an exchange.";
        }
        if (!preview.enabled()) {
            return "Exchange unavailable.";
        }
        if (preview.canExchange()) {
            return "Ready to exchange.";
        }
        int missing = Math.max(1, preview.inputRequired() - preview.inputOwned());
        return "Missing: " + missing + " " + preview.inputLabel().getString() + ".";
    }

    /**
     * The stored index is clamped into the enum's range, so a stale index cannot throw.
     */
    public ScholarResearchCategory selectedScholarCategory() {
        ScholarResearchCategory[] categories = ScholarResearchCategory.values();
        int index = Math.max(0, Math.min(selectedScholarCategoryIndex, categories.length - 1));
        return categories[index];
    }

    /**
     * Same clamp as selectedScholarCategory, but it returns the index for the screen and the
     * navigation checks.
     */
    public int selectedScholarIndex() {
        return Math.max(0, Math.min(selectedScholarCategoryIndex, scholarOptionCount() - 1));
    }

    /**
     * One preview per research category, in enum order, so the list index equals the category
     * ordinal used by selectedScholarCategoryIndex.
     */
    public List<ScholarOptionPreview> scholarOptions() {
        ArrayList<ScholarOptionPreview> previews = new ArrayList<>();
        ScholarResearchCategory[] categories = ScholarResearchCategory.values();
        for (int i = 0; i < categories.length; i++) {
            ScholarResearchCategory category = categories[i];
            previews.add(new ScholarOptionPreview(
                    i,
                    category.icon().getDefaultInstance(),
                    category.displayName(),
                    category.description(),
                    ScholarService.preview(category),
                    scholarOptionStatus(category),
                    scholarOptionReady(category)
            ));
        }
        return previews;
    }

    /**
     * Emerald cost comes from ScholarService per category, and lapis, emeralds, enabled state and
     * cooldown come from the synced Scholar fields. Book cost and books owned are fixed at 0. The
     * held item type is read from the live main hand on either side, not from synced gear fields.
     */
    public ScholarPreview selectedScholarPreview() {
        ScholarResearchCategory category = selectedScholarCategory();
        int emeraldCost = ScholarService.costEmeralds(category);
        int bookCost = 0;
        int lapisCost = scholarField(SCHOLAR_LAPIS_COST);
        int emeralds = scholarField(SCHOLAR_EMERALDS);
        int books = 0;
        int lapis = scholarField(SCHOLAR_LAPIS);
        boolean enabled = scholarField(SCHOLAR_ENABLED) > 0;
        int cooldown = scholarField(SCHOLAR_COOLDOWN_SECONDS);
        EquipmentType heldType = EquipmentProgression.typeOf(inventory.player.getMainHandItem());
        boolean supportedCategory = ScholarService.categorySupports(heldType, category);
        // Research is offered only when enabled, off cooldown, the held gear type suits the
        // category and both emeralds and lapis cover their costs; scholarDisabledReason checks the
        // same conditions in the same order.
        boolean canResearch = enabled
                && cooldown <= 0
                && supportedCategory
                && emeralds >= emeraldCost
                && lapis >= lapisCost;
        return new ScholarPreview(
                category,
                selectedScholarIndex(),
                category.icon().getDefaultInstance(),
                category.displayName(),
                category.description(),
                ScholarService.possibleAttributeSummary(heldType, category),
                "Held item attributes",
                emeraldCost,
                bookCost,
                lapisCost,
                emeralds,
                books,
                lapis,
                cooldown,
                enabled,
                canResearch,
                scholarDisabledReason(enabled, cooldown, supportedCategory, emeralds, emeraldCost, lapis, lapisCost)
        );
    }

    public boolean canUseScholarResearch() {
        return selectedScholarPreview().canResearch();
    }

    public boolean canSelectPreviousScholarOption() {
        return selectedScholarIndex() > 0;
    }

    public boolean canSelectNextScholarOption() {
        return selectedScholarIndex() + 1 < scholarOptionCount();
    }

    /**
     * Previous and next reasons are fixed texts, meant for when the matching can-select check is
     * false; unknown ids get an empty text.
     */
    public Component scholarButtonDisabledReason(int buttonId) {
        if (buttonId == SCHOLAR_RESEARCH_BUTTON_ID) {
            return Component.literal(selectedScholarPreview().disabledReason());
        }
        if (buttonId == SCHOLAR_PREVIOUS_BUTTON_ID) {
            return Component.literal("First research option selected.");
        }
        if (buttonId == SCHOLAR_NEXT_BUTTON_ID) {
            return Component.literal("Last research option selected.");
        }
        return Component.literal("");
    }

    public String scholarStatusMessage() {
        ScholarPreview preview = selectedScholarPreview();
        return preview.canResearch() ? "Ready to research." : preview.disabledReason();
    }

    /**
     * Returns the empty preview when no task is active. The target label is decoded from the
     * synced registry id. A completion cooldown overrides the ready or in-progress status text.
     */
    public TaskPreview currentTaskPreview() {
        if (taskField(TASK_ACTIVE_PRESENT) <= 0) {
            return TaskPreview.empty();
        }
        HubTaskType type = taskType(taskField(TASK_ACTIVE_TYPE));
        int progress = Math.max(0, taskField(TASK_ACTIVE_PROGRESS));
        int required = Math.max(0, taskField(TASK_ACTIVE_REQUIRED));
        boolean ready = taskField(TASK_ACTIVE_READY) > 0;
        String target = taskTargetLabel(type, taskField(TASK_ACTIVE_TARGET_ID));
        String title = taskTitle(type, target);
        String status = ready ? "Ready to turn in." : "Task in progress.";
        if (taskField(TASK_COMPLETION_COOLDOWN_SECONDS) > 0) {
            status = "Completion cooldown: " + taskField(TASK_COMPLETION_COOLDOWN_SECONDS) + "s.";
        }
        return new TaskPreview(true, title, type.displayName(), taskRequirement(type, target, required),
                progress, required, required > 0, status, ready);
    }

    /**
     * Checks run in order: tasks disabled, an active task blocking new offers, no pending offer
     * (showing the offer cooldown if one is running), and finally the pending offer decoded from
     * its synced fields.
     */
    public TaskOfferPreview taskOfferPreview() {
        if (!tasksUsable()) {
            return new TaskOfferPreview(false, "No offer", "", "Tasks disabled by server config.", false,
                    "Tasks disabled by server config.");
        }
        TaskPreview active = currentTaskPreview();
        if (active.active()) {
            return new TaskOfferPreview(false, "No offer", "", "Complete or abandon the current task first.", false,
                    "Active task in progress.");
        }
        if (taskField(TASK_OFFER_PRESENT) <= 0) {
            int cooldown = taskField(TASK_OFFER_COOLDOWN_SECONDS);
            String reason = cooldown > 0 ? "Offer cooldown: " + cooldown + "s." : "Ask Taskmaster for an offer.";
            return new TaskOfferPreview(false, "Ask Taskmaster for an offer", "", reason, false, reason);
        }
        HubTaskType type = taskType(taskField(TASK_OFFER_TYPE));
        int required = Math.max(0, taskField(TASK_OFFER_REQUIRED));
        String target = taskTargetLabel(type, taskField(TASK_OFFER_TARGET_ID));
        return new TaskOfferPreview(true, taskTitle(type, target), type.displayName(),
                taskRequirement(type, target, required), true, "");
    }

    /**
     * The offer's reward is shown only when no task is active; otherwise the active task's reward
     * is used.
     */
    public TaskRewardPreview taskRewardPreview() {
        boolean offer = taskField(TASK_OFFER_PRESENT) > 0 && taskField(TASK_ACTIVE_PRESENT) <= 0;
        boolean active = taskField(TASK_ACTIVE_PRESENT) > 0;
        if (!offer && !active) {
            return new TaskRewardPreview(List.of(), "Reward preview appears after an offer is available.");
        }
        int reward = offer ? taskField(TASK_OFFER_REWARD) : taskField(TASK_ACTIVE_REWARD);
        boolean bonus = (offer ? taskField(TASK_OFFER_BONUS) : taskField(TASK_ACTIVE_BONUS)) > 0;
        ArrayList<RewardLine> lines = new ArrayList<>();
        if (reward > 0) {
            lines.add(new RewardLine(Items.EMERALD.getDefaultInstance(), Component.literal("Emeralds"), reward));
        }
        // The bonus line and the arcane line carry count 0 because they are indicators, not fixed
        // amounts.
        if (bonus) {
            lines.add(new RewardLine(Items.BREAD.getDefaultInstance(), Component.literal("Bonus supplies"), 0));
        }
        // Both flags come from config; an arcane chance of 0% counts as disabled.
        boolean materials = BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                && BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIALS.get();
        boolean arcane = BrabeMexConfig.ARCANE_REWARD_TASK_ENABLED.get()
                && BrabeMexConfig.ARCANE_TASK_SCROLL_CHANCE_PERCENT.get() > 0;
        // A guarding scroll of normal quality is built only to serve as the icon for the chance
        // line.
        if (arcane) {
            lines.add(new RewardLine(ArcaneScrollItem.create(ArcaneScrollType.GUARDING, ArcaneScrollQuality.NORMAL),
                    Component.literal("Arcane Scroll chance"), 0));
        }
        // The fallback text depends on which of the two random reward sources are on.
        if (materials && arcane) {
            return new TaskRewardPreview(lines,
                    "Possible RPG materials and Arcane Scrolls. Exact rewards are rolled by server on turn-in.");
        }
        if (materials) {
            return new TaskRewardPreview(lines,
                    "Possible RPG materials. Exact material is rolled by server on turn-in.");
        }
        if (arcane) {
            return new TaskRewardPreview(lines,
                    "Possible Arcane Scroll. Exact scroll is rolled by server on turn-in.");
        }
        return new TaskRewardPreview(lines,
                bonus ? "Bonus supplies use existing Taskmaster rules." : "Emerald reward only.");
    }

    /**
     * Accepting needs tasks enabled, no active task and a pending offer.
     */
    public boolean canAcceptTask() {
        return tasksUsable() && !currentTaskPreview().active() && taskField(TASK_OFFER_PRESENT) > 0;
    }

    /**
     * Turn-in is offered while the completion cooldown is 0; whether the task is finished is
     * checked only by the server on click.
     */
    public boolean canTurnInTask() {
        return tasksUsable() && taskField(TASK_ACTIVE_PRESENT) > 0 && taskField(TASK_COMPLETION_COOLDOWN_SECONDS) <= 0;
    }

    /**
     * Abandoning applies to either an active task or a pending offer, and is blocked while the
     * abandon cooldown runs.
     */
    public boolean canAbandonTask() {
        return tasksUsable()
                && (taskField(TASK_ACTIVE_PRESENT) > 0 || taskField(TASK_OFFER_PRESENT) > 0)
                && taskField(TASK_ABANDON_COOLDOWN_SECONDS) <= 0;
    }

    /**
     * Refreshing is blocked while a task is active or the offer cooldown runs.
     */
    public boolean canRefreshTaskOffer() {
        return tasksUsable()
                && taskField(TASK_ACTIVE_PRESENT) <= 0
                && taskField(TASK_OFFER_COOLDOWN_SECONDS) <= 0;
    }

    /**
     * The disabled config check comes first for every button; each button then reports its first
     * blocking condition, or a hint when it is usable.
     */
    public Component taskButtonDisabledReason(int buttonId) {
        if (!tasksUsable()) {
            return Component.literal("Tasks disabled by server config.");
        }
        if (buttonId == TASKS_ACCEPT_BUTTON_ID) {
            if (taskField(TASK_ACTIVE_PRESENT) > 0) {
                return Component.literal("Complete or abandon the current task first.");
            }
            return Component.literal(taskField(TASK_OFFER_PRESENT) > 0 ? "Ready to accept." : "No pending offer.");
        }
        if (buttonId == TASKS_TURN_IN_BUTTON_ID) {
            if (taskField(TASK_ACTIVE_PRESENT) <= 0) {
                return Component.literal("No active task.");
            }
            if (taskField(TASK_COMPLETION_COOLDOWN_SECONDS) > 0) {
                return Component.literal("Completion cooldown: " + taskField(TASK_COMPLETION_COOLDOWN_SECONDS) + "s.");
            }
            return Component.literal("Server validates turn-in.");
        }
        if (buttonId == TASKS_ABANDON_BUTTON_ID) {
            if (taskField(TASK_ACTIVE_PRESENT) <= 0 && taskField(TASK_OFFER_PRESENT) <= 0) {
                return Component.literal("No task to abandon.");
            }
            if (taskField(TASK_ABANDON_COOLDOWN_SECONDS) > 0) {
                return Component.literal("Abandon cooldown: " + taskField(TASK_ABANDON_COOLDOWN_SECONDS) + "s.");
            }
            return Component.literal("Abandon current task or pending offer.");
        }
        if (buttonId == TASKS_REFRESH_BUTTON_ID) {
            if (taskField(TASK_ACTIVE_PRESENT) > 0) {
                return Component.literal("Finish or abandon the active task first.");
            }
            if (taskField(TASK_OFFER_COOLDOWN_SECONDS) > 0) {
                return Component.literal("Offer cooldown: " + taskField(TASK_OFFER_COOLDOWN_SECONDS) + "s.");
            }
            return Component.literal("Generate or refresh an offer.");
        }
        return Component.literal("");
    }

    public String taskStatusMessage() {
        if (!tasksUsable()) {
            return "Tasks disabled by server config.";
        }
        TaskPreview active = currentTaskPreview();
        if (!active.active()) {
            return taskField(TASK_OFFER_PRESENT) > 0 ? "No active task. Accept an offer." : "No active task. Accept an offer.";
        }
        if (active.ready()) {
            return "Ready to turn in.";
        }
        if (taskType(taskField(TASK_ACTIVE_TYPE)) == HubTaskType.DELIVERY) {
            return "Missing delivery items.";
        }
        return "Task in progress.";
    }

    /**
     * Returns empty text when the action is usable and priced. An empty cost list on a usable
     * action means the price is left to the server, so it says so instead of showing no costs.
     */
    public Component previewCostMessage(GearForgeAction action) {
        if (action == GearForgeAction.REPAIR_ALL) {
            return canUseAction(action) ? Component.empty() : disabledReason(action);
        }
        ItemStack mainHand = currentMainHandItem();
        if (mainHand.isEmpty()) {
            return Component.literal("Hold supported gear");
        }
        if (!EquipmentProgression.isSupported(mainHand)) {
            return Component.literal("Unsupported item");
        }
        if (!canUseAction(action)) {
            if (action == GearForgeAction.TRANSFER) {
                return Component.literal("Requires valid offhand target");
            }
            return disabledReason(action);
        }
        if (previewCost(action).isEmpty()) {
            return Component.literal("Server checked on click");
        }
        return Component.empty();
    }

    /**
     * Combines the synced recovery fields with the gear durability from equipmentData; health
     * values stay in tenths.
     */
    public RecoveryPreview recoveryPreview() {
        return new RecoveryPreview(
                recoveryField(RECOVERY_HEALTH_TENTHS),
                recoveryField(RECOVERY_MAX_HEALTH_TENTHS),
                recoveryField(RECOVERY_FOOD),
                recoveryField(RECOVERY_HARMFUL_EFFECTS),
                recoveryField(RECOVERY_NEEDS_HEAL) > 0,
                recoveryField(RECOVERY_NEEDS_CLEANSE) > 0,
                recoveryField(RECOVERY_HEALER_CAN_CLEANSE) > 0,
                supportedRpgGear(),
                durability(),
                maxDurability()
        );
    }

    /**
     * Cleansing also needs the healer's cleanse option enabled in config; any other id is not
     * usable.
     */
    public boolean canUseRecoveryAction(int buttonId) {
        RecoveryPreview preview = recoveryPreview();
        if (buttonId == RECOVERY_HEAL_BUTTON_ID) {
            return preview.needsHealing();
        }
        if (buttonId == RECOVERY_CLEANSE_BUTTON_ID) {
            return preview.cleanseSupported() && preview.needsCleanse();
        }
        return false;
    }

    public Component recoveryButtonDisabledReason(int buttonId) {
        RecoveryPreview preview = recoveryPreview();
        if (buttonId == RECOVERY_HEAL_BUTTON_ID) {
            return Component.literal(preview.needsHealing() ? "Ready to heal." : "Already healthy");
        }
        if (buttonId == RECOVERY_CLEANSE_BUTTON_ID) {
            if (!preview.cleanseSupported()) {
                return Component.literal("Cleansing disabled by config");
            }
            return Component.literal(preview.needsCleanse() ? "Ready to cleanse." : "No harmful effects");
        }
        return Component.literal("Use existing Healer service");
    }

    /**
     * Healing takes priority over cleansing in the status. Harmful effects that cannot be cleansed
     * because of config get their own message.
     */
    public String recoveryStatusMessage() {
        RecoveryPreview preview = recoveryPreview();
        if (preview.needsHealing()) {
            return "Ready to heal.";
        }
        if (preview.needsCleanse()) {
            return "Ready to cleanse harmful effects.";
        }
        if (preview.harmfulEffects() > 0 && !preview.cleanseSupported()) {
            return "Cleansing disabled by server config.";
        }
        return "Healthy. No recovery needed.";
    }

    /**
     * Rebuilds the stable state from the synced ints. The tack ordinal is clamped into the enum's
     * range and stored item ids of 0 become empty stacks, so bad or default values cannot throw.
     */
    public StablePreview stablePreview() {
        StableTackType[] tackTypes = StableTackType.values();
        int tackIndex = Math.max(0, Math.min(tackTypes.length - 1, stableField(STABLE_TACK_TYPE)));
        int saddleItemId = stableField(STABLE_STORED_SADDLE_ITEM_ID);
        int armorItemId = stableField(STABLE_STORED_ARMOR_ITEM_ID);
        // The variant is clamped to 0 to 6, the range that StablePreview.variantName names.
        return new StablePreview(
                stableField(STABLE_HAS_PROFILE) > 0,
                stableField(STABLE_HAS_ACTIVE_HORSE) > 0,
                stableField(STABLE_ACTIVE_HORSE_NEARBY),
                stableField(STABLE_SUMMON_COOLDOWN_SECONDS),
                saddleItemId <= 0 ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.byId(saddleItemId)),
                armorItemId <= 0 ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.byId(armorItemId)),
                tackTypes[tackIndex],
                Math.max(0, Math.min(6, stableField(STABLE_VARIANT))),
                stableField(STABLE_PREVIEW_AVAILABLE) > 0,
                stableField(STABLE_HAS_VALID_SADDLE_INPUT) > 0,
                stableField(STABLE_HAS_VALID_ARMOR_INPUT) > 0,
                stableField(STABLE_EQUIPMENT_SYNCED)
        );
    }

    /**
     * Config is checked first, and mode buttons are always usable. Shop buttons need SHOP mode,
     * while the horse buttons below need HORSE mode and depend on the synced profile and held-item
     * flags.
     */
    public boolean canUseStableAction(int buttonId) {
        StablePreview preview = stablePreview();
        if (!BrabeMexConfig.ENABLE_STABLEMASTER.get() || !BrabeMexConfig.ENABLE_PERSONAL_HORSE.get()) {
            return false;
        }
        if (buttonId == STABLE_MODE_HORSE_BUTTON_ID || buttonId == STABLE_MODE_SHOP_BUTTON_ID) {
            return true;
        }
        if (buttonId == STABLE_SHOP_PREVIOUS_BUTTON_ID) {
            return selectedStableMode == StableMode.SHOP && selectedStableShopIndex > 0;
        }
        if (buttonId == STABLE_SHOP_NEXT_BUTTON_ID) {
            return selectedStableMode == StableMode.SHOP && selectedStableShopIndex + 1 < stableShopPreviews().size();
        }
        if (buttonId == STABLE_SHOP_BUY_ONE_BUTTON_ID) {
            return selectedStableMode == StableMode.SHOP && canBuySelectedStableShopItem();
        }
        if (selectedStableMode != StableMode.HORSE) {
            return false;
        }
        if (buttonId == STABLE_PREVIOUS_VARIANT_BUTTON_ID
                || buttonId == STABLE_NEXT_VARIANT_BUTTON_ID) {
            return preview.hasProfile();
        }
        if (buttonId == STABLE_STORE_SADDLE_BUTTON_ID) {
            return preview.hasValidSaddleInput();
        }
        if (buttonId == STABLE_WITHDRAW_SADDLE_BUTTON_ID) {
            return !preview.storedSaddle().isEmpty();
        }
        if (buttonId == STABLE_STORE_ARMOR_BUTTON_ID) {
            return preview.hasValidArmorInput();
        }
        if (buttonId == STABLE_WITHDRAW_ARMOR_BUTTON_ID) {
            return !preview.storedArmor().isEmpty();
        }
        return false;
    }

    /**
     * Returns one fixed hint per button without repeating the availability checks, so it is meant
     * to be shown when canUseStableAction is false.
     */
    public Component stableButtonDisabledReason(int buttonId) {
        StablePreview preview = stablePreview();
        if (!BrabeMexConfig.ENABLE_STABLEMASTER.get() || !BrabeMexConfig.ENABLE_PERSONAL_HORSE.get()) {
            return Component.literal("Stablemaster disabled by server config");
        }
        if (buttonId == STABLE_MODE_HORSE_BUTTON_ID) {
            return Component.literal("Show horse management");
        }
        if (buttonId == STABLE_MODE_SHOP_BUTTON_ID) {
            return Component.literal("Show Stable Shop");
        }
        if (buttonId == STABLE_SHOP_PREVIOUS_BUTTON_ID) {
            return Component.literal("First shop item selected.");
        }
        if (buttonId == STABLE_SHOP_NEXT_BUTTON_ID) {
            return Component.literal("Last shop item selected.");
        }
        if (buttonId == STABLE_SHOP_BUY_ONE_BUTTON_ID) {
            StableShopPreview shopPreview = selectedStableShopPreview();
            return Component.literal(shopPreview == null ? "Select a shop item." : shopPreview.disabledReason());
        }
        if ((buttonId == STABLE_PREVIOUS_VARIANT_BUTTON_ID || buttonId == STABLE_NEXT_VARIANT_BUTTON_ID)
                && !preview.hasProfile()) {
            return Component.literal("No horse profile");
        }
        if (buttonId == STABLE_STORE_SADDLE_BUTTON_ID) {
            return Component.literal("Hold a saddle in main hand");
        }
        if (buttonId == STABLE_WITHDRAW_SADDLE_BUTTON_ID) {
            return Component.literal("No stored saddle");
        }
        if (buttonId == STABLE_STORE_ARMOR_BUTTON_ID) {
            return Component.literal("Hold horse armor in main hand");
        }
        if (buttonId == STABLE_WITHDRAW_ARMOR_BUTTON_ID) {
            return Component.literal("No stored horse armor");
        }
        return Component.literal("Server validates on click.");
    }

    /**
     * In shop mode the shop status replaces the horse status. Otherwise a stored saddle is
     * reported before stored armor.
     */
    public String stableStatusMessage() {
        if (selectedStableMode == StableMode.SHOP) {
            return stableShopStatusMessage();
        }
        StablePreview preview = stablePreview();
        if (!BrabeMexConfig.ENABLE_STABLEMASTER.get() || !BrabeMexConfig.ENABLE_PERSONAL_HORSE.get()) {
            return "Stablemaster disabled by server config.";
        }
        if (!preview.hasProfile()) {
            return "No horse profile.";
        }
        if (!preview.storedSaddle().isEmpty()) {
            return "Saddle stored.";
        }
        if (!preview.storedArmor().isEmpty()) {
            return "Armor stored.";
        }
        return "Horse profile ready.";
    }

    /**
     * Entries are indexed in order: every tack type except BASIC, then leather, iron, gold and
     * diamond horse armor at their configured emerald costs.
     */
    public List<StableShopPreview> stableShopPreviews() {
        ArrayList<StableShopPreview> previews = new ArrayList<>();
        int index = 0;
        for (StableTackType tack : StableTackType.values()) {
            if (tack != StableTackType.BASIC) {
                previews.add(stableTackShopPreview(index++, tack));
            }
        }
        previews.add(stableArmorShopPreview(index++, Items.LEATHER_HORSE_ARMOR, "Leather Horse Armor",
                BrabeMexConfig.LEATHER_HORSE_ARMOR_COST_EMERALDS.get()));
        previews.add(stableArmorShopPreview(index++, Items.IRON_HORSE_ARMOR, "Iron Horse Armor",
                BrabeMexConfig.IRON_HORSE_ARMOR_COST_EMERALDS.get()));
        previews.add(stableArmorShopPreview(index++, Items.GOLDEN_HORSE_ARMOR, "Gold Horse Armor",
                BrabeMexConfig.GOLD_HORSE_ARMOR_COST_EMERALDS.get()));
        previews.add(stableArmorShopPreview(index, Items.DIAMOND_HORSE_ARMOR, "Diamond Horse Armor",
                BrabeMexConfig.DIAMOND_HORSE_ARMOR_COST_EMERALDS.get()));
        return previews;
    }

    /**
     * The stored index is clamped into the list, so the result is null only for an empty list.
     */
    public StableShopPreview selectedStableShopPreview() {
        List<StableShopPreview> previews = stableShopPreviews();
        if (previews.isEmpty()) {
            return null;
        }
        int index = Math.max(0, Math.min(selectedStableShopIndex, previews.size() - 1));
        return previews.get(index);
    }

    public boolean canBuySelectedStableShopItem() {
        StableShopPreview preview = selectedStableShopPreview();
        return preview != null && preview.canBuy();
    }

    /**
     * These bounds checks use the raw index, without the clamp that selectedStableShopPreview
     * applies.
     */
    public boolean canSelectPreviousStableShopItem() {
        return selectedStableShopIndex > 0;
    }

    public boolean canSelectNextStableShopItem() {
        return selectedStableShopIndex + 1 < stableShopPreviews().size();
    }

    public String stableShopStatusMessage() {
        StableShopPreview preview = selectedStableShopPreview();
        if (preview == null) {
            return "Select a shop item.";
        }
        if (!preview.enabled()) {
            return "Locked.";
        }
        if (preview.owned()) {
            return "Already owned.";
        }
        if (!preview.hasPayment()) {
            return "Missing payment.";
        }
        return "Ready to buy.";
    }

    /**
     * Builds one preview per explore option index, cartographer targets first and the expedition
     * kit last.
     */
    public List<ExploreOptionPreview> exploreOptionPreviews() {
        ArrayList<ExploreOptionPreview> previews = new ArrayList<>();
        for (int index = 0; index < exploreOptionCount(); index++) {
            previews.add(exploreOptionPreview(index));
        }
        return previews;
    }

    public ExploreOptionPreview selectedExploreOptionPreview() {
        return exploreOptionPreview(selectedExploreOptionIndex);
    }

    /**
     * Buying needs an option that can run, is enabled, is off cooldown and has emeralds covering
     * the lower of its costs.
     */
    public boolean canUseExploreSelected() {
        ExploreOptionPreview preview = selectedExploreOptionPreview();
        return preview.executable()
                && preview.enabled()
                && preview.cooldownSeconds() <= 0
                && preview.ownedEmeralds() >= preview.minimumCost();
    }

    public boolean canSelectPreviousExploreOption() {
        return selectedExploreOptionIndex > 0;
    }

    public boolean canSelectNextExploreOption() {
        return selectedExploreOptionIndex + 1 < exploreOptionCount();
    }

    /**
     * For buy/use the first failing condition is reported, with the disabled message chosen by
     * option kind; previous and next return fixed hints.
     */
    public Component exploreButtonDisabledReason(int buttonId) {
        if (buttonId == EXPLORE_BUY_USE_BUTTON_ID) {
            ExploreOptionPreview preview = selectedExploreOptionPreview();
            if (!preview.executable()) {
                return Component.literal("Use Cartographer NPC");
            }
            if (!preview.enabled()) {
                return Component.literal(preview.kind() == ExploreOptionKind.EXPEDITION_KIT
                        ? "Expedition kits disabled by server config."
                        : "Cartographer disabled by server config.");
            }
            if (preview.cooldownSeconds() > 0) {
                return Component.literal("On cooldown.");
            }
            if (preview.ownedEmeralds() < preview.minimumCost()) {
                return Component.literal("Missing payment.");
            }
            return Component.literal("Server validates on click.");
        }
        if (buttonId == EXPLORE_PREVIOUS_BUTTON_ID) {
            return Component.literal("First option selected.");
        }
        if (buttonId == EXPLORE_NEXT_BUTTON_ID) {
            return Component.literal("Last option selected.");
        }
        return Component.literal("");
    }

    /**
     * Checks run in the same order as exploreButtonDisabledReason, and when they all pass it
     * returns "Ready.".
     */
    public String exploreStatusMessage() {
        ExploreOptionPreview preview = selectedExploreOptionPreview();
        if (preview == null) {
            return "Select a route option.";
        }
        if (!preview.executable()) {
            return "Select a route option.";
        }
        if (!preview.enabled()) {
            return preview.kind() == ExploreOptionKind.EXPEDITION_KIT
                    ? "Expedition kits disabled by server config."
                    : "Cartographer disabled by server config.";
        }
        if (preview.cooldownSeconds() > 0) {
            return "On cooldown.";
        }
        if (preview.ownedEmeralds() < preview.minimumCost()) {
            return "Missing payment.";
        }
        return "Ready.";
    }

    /**
     * Maps the forge action to the blacksmith action and lets HubServiceRegistry do the check,
     * payment and result. It always reports handled and broadcasts, so the previews refresh after
     * success or failure.
     */
    private boolean handleAction(ServerPlayer player, GearForgeAction action) {
        BlacksmithRepairAction repairAction = switch (action) {
            case REPAIR -> BlacksmithRepairAction.DURABILITY_REPAIR;
            case REPAIR_ALL -> BlacksmithRepairAction.ALL;
            case RISKY_UPGRADE -> BlacksmithRepairAction.UPGRADE_RISKY;
            case PROTECTED_UPGRADE -> BlacksmithRepairAction.UPGRADE_PROTECTED;
            case TRANSFER -> BlacksmithRepairAction.VALUE_TRANSFER;
        };
        HubServiceRegistry.useBlacksmithRepair(level, player, hub, repairAction, false);
        broadcastChanges();
        return true;
    }

    /**
     * Any id other than cleanse is treated as heal; the caller sends only the two recovery ids.
     */
    private boolean handleRecoveryHealerAction(ServerPlayer player, int buttonId) {
        HealerAction action = buttonId == RECOVERY_CLEANSE_BUTTON_ID ? HealerAction.CLEANSE : HealerAction.HEAL;
        HubServiceRegistry.useHealerAction(level, player, hub, action, false);
        broadcastChanges();
        return true;
    }

    /**
     * Picks the HubTaskManager call by id and sends its message to the player. Unknown ids give a
     * null result and return false.
     */
    private boolean handleTaskAction(ServerPlayer player, int buttonId) {
        HubTaskManager.Result result = switch (buttonId) {
            case TASKS_ACCEPT_BUTTON_ID -> HubTaskManager.accept(player, level);
            case TASKS_TURN_IN_BUTTON_ID -> HubTaskManager.turnIn(player, level);
            case TASKS_ABANDON_BUTTON_ID -> HubTaskManager.abandon(player, level);
            case TASKS_REFRESH_BUTTON_ID -> HubTaskManager.offer(player, level);
            default -> null;
        };
        if (result == null) {
            return false;
        }
        HubMessageUtil.sendWrapped(player, result.message(), false);
        broadcastChanges();
        return true;
    }

    /**
     * An empty category list still counts as handled and broadcasts so the client sees the current
     * state.
     */
    private boolean exchangeSelectedMaterial(ServerPlayer player, boolean max) {
        List<MerchantExchange> exchanges = materialExchanges();
        if (exchanges.isEmpty()) {
            broadcastChanges();
            return true;
        }
        // Clamping before get keeps the index valid if the exchange list shrank since the client
        // selected an entry.
        clampSelectedMaterialExchange();
        MerchantExchange exchange = exchanges.get(selectedMaterialExchangeIndex);
        // Max asks MerchantExchangeRegistry how many operations the player can afford; otherwise
        // one operation is requested.
        int operations = max ? MerchantExchangeRegistry.bulkOperations(player, exchange) : 1;
        HubServiceRegistry.useMerchantExchange(level, player, hub, exchange, operations, false);
        broadcastChanges();
        return true;
    }

    /**
     * A null option still counts as handled. Cartographer targets go through the hub registry,
     * while the expedition kit is bought directly from ExpeditionKitService and its message is
     * shown.
     */
    private boolean handleExploreAction(ServerPlayer player) {
        ExploreOption option = exploreOption(selectedExploreOptionIndex);
        if (option == null) {
            broadcastChanges();
            return true;
        }
        if (option.kind() == ExploreOptionKind.CARTOGRAPHER_TARGET && option.targetType() != null) {
            HubServiceRegistry.useCartographerTarget(level, player, hub, option.targetType(), false);
            broadcastChanges();
            return true;
        }
        if (option.kind() == ExploreOptionKind.EXPEDITION_KIT && option.kitType() != null) {
            ExpeditionKitService.BuyResult result = ExpeditionKitService.buy(player, level, option.kitType());
            HubMessageUtil.sendWrapped(player, result.message(), false);
            broadcastChanges();
            return true;
        }
        // Reached only for an option whose kind lacks its matching target or kit.
        HubMessageUtil.sendWrapped(player, Component.literal("Use Cartographer NPC"), false);
        broadcastChanges();
        return true;
    }

    /**
     * Uses the clamped selected category so a stale index still maps to a real category.
     */
    private boolean handleScholarResearch(ServerPlayer player) {
        HubServiceRegistry.useScholarResearch(level, player, hub, selectedScholarCategory(), false);
        broadcastChanges();
        return true;
    }

    /**
     * Config is checked again on the server. Each horse action calls one StableMountManager
     * operation and always shows the result message; an id that matches none returns false.
     */
    private boolean handleStableAction(ServerPlayer player, int buttonId) {
        if (!BrabeMexConfig.ENABLE_STABLEMASTER.get() || !BrabeMexConfig.ENABLE_PERSONAL_HORSE.get()) {
            HubMessageUtil.sendWrapped(player, Component.literal("Stablemaster services are disabled by server config."), false);
            broadcastChanges();
            return true;
        }
        if (buttonId == STABLE_PREVIOUS_VARIANT_BUTTON_ID || buttonId == STABLE_NEXT_VARIANT_BUTTON_ID) {
            // The previous button cycles the variant by -1 and the next button by +1.
            int delta = buttonId == STABLE_PREVIOUS_VARIANT_BUTTON_ID ? -1 : 1;
            StableMountManager.Result result = StableMountManager.cycleVariant(player, delta);
            HubMessageUtil.sendWrapped(player, result.message(), false);
            broadcastChanges();
            return true;
        }
        if (buttonId == STABLE_STORE_SADDLE_BUTTON_ID) {
            StableMountManager.Result result = StableMountManager.storeSaddleFromHand(player);
            HubMessageUtil.sendWrapped(player, result.message(), false);
            broadcastChanges();
            return true;
        }
        if (buttonId == STABLE_WITHDRAW_SADDLE_BUTTON_ID) {
            StableMountManager.Result result = StableMountManager.withdrawSaddle(player);
            HubMessageUtil.sendWrapped(player, result.message(), false);
            broadcastChanges();
            return true;
        }
        if (buttonId == STABLE_STORE_ARMOR_BUTTON_ID) {
            StableMountManager.Result result = StableMountManager.storeArmorFromHand(player);
            HubMessageUtil.sendWrapped(player, result.message(), false);
            broadcastChanges();
            return true;
        }
        if (buttonId == STABLE_WITHDRAW_ARMOR_BUTTON_ID) {
            StableMountManager.Result result = StableMountManager.withdrawArmor(player);
            HubMessageUtil.sendWrapped(player, result.message(), false);
            broadcastChanges();
            return true;
        }
        return false;
    }

    /**
     * Config is checked again on the server before buying; the selected index is clamped inside
     * stableShopEntry.
     */
    private boolean handleStableShopBuy(ServerPlayer player) {
        if (!BrabeMexConfig.ENABLE_STABLEMASTER.get() || !BrabeMexConfig.ENABLE_PERSONAL_HORSE.get()) {
            HubMessageUtil.sendWrapped(player, Component.literal("Stablemaster services are disabled by server config."), false);
            broadcastChanges();
            return true;
        }
        StableShopEntry entry = stableShopEntry(selectedStableShopIndex);
        if (entry == null) {
            HubMessageUtil.sendWrapped(player, Component.literal("Select a shop item."), false);
            broadcastChanges();
            return true;
        }
        // A tack entry buys a tack saddle at the tack's own price; an armor entry buys that item
        // at its configured emerald cost.
        StableMountManager.Result result = entry.tack() != null
                ? StableMountManager.buyTackSaddle(player, entry.tack())
                : StableMountManager.buyArmor(player, entry.item(), entry.cost());
        HubMessageUtil.sendWrapped(player, result.message(), false);
        broadcastChanges();
        return true;
    }

    /**
     * Keeps only registry exchanges in the "RPG Materials" category that the selected tier
     * includes, so switching category changes the list and its valid indices.
     */
    private List<MerchantExchange> materialExchanges() {
        return MerchantExchangeRegistry.exchanges().stream()
                .filter(exchange -> "RPG Materials".equals(exchange.category()))
                .filter(exchange -> selectedMaterialCategory.includes(exchange))
                .toList();
    }

    /**
     * An empty list resets the index to 0; otherwise it is clamped to 0 through size - 1.
     */
    private void clampSelectedMaterialExchange() {
        int size = materialExchanges().size();
        if (size <= 0) {
            selectedMaterialExchangeIndex = 0;
            return;
        }
        selectedMaterialExchangeIndex = Math.max(0, Math.min(selectedMaterialExchangeIndex, size - 1));
    }

    private void clampSelectedScholarCategory() {
        selectedScholarCategoryIndex = Math.max(0, Math.min(selectedScholarCategoryIndex, scholarOptionCount() - 1));
    }

    private void clampSelectedStableShop() {
        int size = stableShopEntryCount();
        if (size <= 0) {
            selectedStableShopIndex = 0;
            return;
        }
        selectedStableShopIndex = Math.max(0, Math.min(selectedStableShopIndex, size - 1));
    }

    private static int scholarOptionCount() {
        return ScholarResearchCategory.values().length;
    }

    /**
     * Fixed size matching stableShopEntry's layout: three tack entries, then four horse armor
     * entries.
     */
    private static int stableShopEntryCount() {
        return 7;
    }

    /**
     * Returns 0 when the exchange is unavailable. With bulk exchange off the result is at most 1;
     * otherwise it is the affordable count capped by config, so 40 affordable with a cap of 16
     * gives 16.
     */
    private static int maxPreviewOperations(MerchantExchange exchange, int available) {
        if (!MerchantExchangeRegistry.isExchangeAvailable(exchange)) {
            return 0;
        }
        if (!BrabeMexConfig.MERCHANT_ALLOW_BULK_EXCHANGE.get()) {
            return Math.min(1, Math.max(0, available));
        }
        return Math.min(Math.max(0, available), BrabeMexConfig.MERCHANT_BULK_EXCHANGE_MAX_OPERATIONS.get());
    }

    /**
     * Prefers the upgrade material's display name and falls back to the output stack's hover name.
     */
    private static String materialOutputName(MerchantExchange exchange) {
        RpgUpgradeMaterial material = RpgUpgradeMaterial.byItem(exchange.outputItem());
        if (material == null) {
            return exchange.outputStack().getHoverName().getString();
        }
        return material.displayName();
    }

    /**
     * The server reads data from the real stack. The client builds a copy from synced fields and
     * returns null unless the gear is supported, all five numeric fields are at least 0 and the
     * type code is valid.
     */
    private EquipmentData equipmentData() {
        ItemStack stack = currentMainHandItem();
        if (stack.isEmpty()) {
            return null;
        }
        if (!(inventory.player instanceof ServerPlayer)) {
            if (gearField(GEAR_SUPPORTED) <= 0) {
                return null;
            }
            if (gearField(GEAR_UPGRADE_LEVEL) < 0
                    || gearField(GEAR_UPGRADE_CAP) < 0
                    || gearField(GEAR_ITEM_POWER) < 0
                    || gearField(GEAR_DURABILITY) < 0
                    || gearField(GEAR_MAX_DURABILITY) < 0) {
                return null;
            }
            EquipmentType[] types = EquipmentType.values();
            // Type codes are the ordinal plus one, so code 0 (unsupported) becomes -1 and is
            // rejected.
            int typeIndex = gearField(GEAR_TYPE) - 1;
            if (typeIndex < 0 || typeIndex >= types.length) {
                return null;
            }
            // Only the fields the screen shows are rebuilt; the 1.0 factor and the empty map and
            // set are placeholders for data that is not synced.
            return new EquipmentData(types[typeIndex], gearField(GEAR_UPGRADE_LEVEL), gearField(GEAR_UPGRADE_CAP),
                    gearField(GEAR_ITEM_POWER), gearField(GEAR_DURABILITY), gearField(GEAR_MAX_DURABILITY), 1.0D,
                    Map.of(), Set.of());
        }
        return EquipmentProgression.get(stack);
    }

    /**
     * Repair costs count only exact items, while upgrades and transfers use the fallback-aware
     * count.
     */
    private int countAvailable(GearForgeAction action, Item item) {
        if (action == GearForgeAction.REPAIR || action == GearForgeAction.REPAIR_ALL) {
            return countItem(item);
        }
        return countAvailable(item);
    }

    /**
     * On the server RpgGearBalance decides what counts toward payment. On the client, an item that
     * belongs to an upgrade material is counted as the material's item plus its fallback item, and
     * a shared item is not counted twice.
     */
    private int countAvailable(Item item) {
        if (inventory.player instanceof ServerPlayer serverPlayer) {
            return RpgGearBalance.availableForPayment(serverPlayer, item);
        }
        RpgUpgradeMaterial material = RpgUpgradeMaterial.byItem(item);
        if (material != null && material.fallback() != item) {
            int count = countItem(material.item());
            if (material.fallback() != material.item()) {
                count += countItem(material.fallback());
            }
            return count;
        }
        return countItem(item);
    }

    /**
     * Players with free service payment are reported as owning Integer.MAX_VALUE so every cost
     * check passes; otherwise each inventory slot holding the item is summed.
     */
    private int countItem(Item item) {
        if (inventory.player instanceof ServerPlayer serverPlayer
                && HubServiceUtil.hasFreeServicePayment(serverPlayer)) {
            return Integer.MAX_VALUE;
        }
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Each DataSlot captures its own index: the server getter computes the live value, the client
     * getter returns the cached value and the setter stores incoming data.
     */
    private void addScholarPreviewSlots() {
        for (int fieldIndex = 0; fieldIndex < SCHOLAR_FIELD_COUNT; fieldIndex++) {
            int syncedFieldIndex = fieldIndex;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    if (inventory.player instanceof ServerPlayer serverPlayer) {
                        return scholarPreviewValue(serverPlayer, syncedFieldIndex);
                    }
                    return syncedScholarFields[syncedFieldIndex];
                }

                @Override
                public void set(int value) {
                    syncedScholarFields[syncedFieldIndex] = value;
                }
            });
        }
    }

    /**
     * The tab slot syncs selectedTab's ordinal from server to client.
     */
    private void addUiStateSlots() {
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                if (inventory.player instanceof ServerPlayer) {
                    return selectedTab.ordinal();
                }
                return syncedUiFields[0];
            }

            // Out-of-range ordinals are stored but do not change the tab; valid ones are
            // normalized through navigation before they are applied.
            @Override
            public void set(int value) {
                GearForgeMenu.this.syncedUiFields[0] = value;
                GearForgeTab[] tabs = GearForgeTab.values();
                if (value >= 0 && value < tabs.length) {
                    selectedTab = normalizeInitialTab(tabs[value]);
                }
            }
        });
    }

    /**
     * Registers GEAR_FIELD_COUNT slots whose server values come from gearPreviewValue.
     */
    private void addGearPreviewSlots() {
        for (int fieldIndex = 0; fieldIndex < GEAR_FIELD_COUNT; fieldIndex++) {
            int syncedFieldIndex = fieldIndex;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    if (inventory.player instanceof ServerPlayer serverPlayer) {
                        return gearPreviewValue(serverPlayer, syncedFieldIndex);
                    }
                    return syncedGearFields[syncedFieldIndex];
                }

                @Override
                public void set(int value) {
                    GearForgeMenu.this.syncedGearFields[syncedFieldIndex] = value;
                }
            });
        }
    }

    /**
     * Registers 15 slots per action in action order, so the slots for an action start at ordinal
     * times 15 within this group.
     */
    private void addPreviewCostSlots() {
        for (GearForgeAction action : GearForgeAction.values()) {
            for (int fieldIndex = 0; fieldIndex < COST_LINE_COUNT * COST_LINE_FIELDS; fieldIndex++) {
                int actionIndex = action.ordinal();
                int syncedFieldIndex = fieldIndex;
                addDataSlot(new DataSlot() {
                    @Override
                    public int get() {
                        if (inventory.player instanceof ServerPlayer serverPlayer) {
                            return previewCostValue(serverPlayer, action, syncedFieldIndex);
                        }
                        return syncedPreviewCosts[actionIndex][syncedFieldIndex];
                    }

                    @Override
                    public void set(int value) {
                        GearForgeMenu.this.syncedPreviewCosts[actionIndex][syncedFieldIndex] = value;
                    }
                });
            }
        }
    }

    /**
     * The task, recovery, explore and stable groups follow the same getter and setter pattern,
     * each with its own value function and cache array.
     */
    private void addTaskPreviewSlots() {
        for (int fieldIndex = 0; fieldIndex < TASK_FIELD_COUNT; fieldIndex++) {
            int syncedFieldIndex = fieldIndex;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    if (inventory.player instanceof ServerPlayer serverPlayer) {
                        return taskPreviewValue(serverPlayer, syncedFieldIndex);
                    }
                    return syncedTaskFields[syncedFieldIndex];
                }

                @Override
                public void set(int value) {
                    GearForgeMenu.this.syncedTaskFields[syncedFieldIndex] = value;
                }
            });
        }
    }

    private void addRecoveryPreviewSlots() {
        for (int fieldIndex = 0; fieldIndex < RECOVERY_FIELD_COUNT; fieldIndex++) {
            int syncedFieldIndex = fieldIndex;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    if (inventory.player instanceof ServerPlayer serverPlayer) {
                        return recoveryPreviewValue(serverPlayer, syncedFieldIndex);
                    }
                    return syncedRecoveryFields[syncedFieldIndex];
                }

                @Override
                public void set(int value) {
                    GearForgeMenu.this.syncedRecoveryFields[syncedFieldIndex] = value;
                }
            });
        }
    }

    private void addExplorePreviewSlots() {
        for (int fieldIndex = 0; fieldIndex < EXPLORE_FIELD_COUNT; fieldIndex++) {
            int syncedFieldIndex = fieldIndex;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    if (inventory.player instanceof ServerPlayer serverPlayer) {
                        return explorePreviewValue(serverPlayer, syncedFieldIndex);
                    }
                    return syncedExploreFields[syncedFieldIndex];
                }

                @Override
                public void set(int value) {
                    GearForgeMenu.this.syncedExploreFields[syncedFieldIndex] = value;
                }
            });
        }
    }

    private void addStablePreviewSlots() {
        for (int fieldIndex = 0; fieldIndex < STABLE_FIELD_COUNT; fieldIndex++) {
            int syncedFieldIndex = fieldIndex;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    if (inventory.player instanceof ServerPlayer serverPlayer) {
                        return stablePreviewValue(serverPlayer, syncedFieldIndex);
                    }
                    return syncedStableFields[syncedFieldIndex];
                }

                @Override
                public void set(int value) {
                    GearForgeMenu.this.syncedStableFields[syncedFieldIndex] = value;
                }
            });
        }
    }

    /**
     * An empty hand syncs item id 0 and -1 for every other field. Otherwise the gear type and data
     * are read once, and each field is derived from them.
     */
    private int gearPreviewValue(ServerPlayer player, int fieldIndex) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return fieldIndex == GEAR_ITEM_ID ? 0 : -1;
        }
        EquipmentType type = EquipmentProgression.typeOf(stack);
        EquipmentData data = EquipmentProgression.get(stack);
        return switch (fieldIndex) {
            case GEAR_ITEM_ID -> BuiltInRegistries.ITEM.getId(stack.getItem());
            case GEAR_COUNT -> stack.getCount();
            case GEAR_SUPPORTED -> type == null ? 0 : 1;
            // The type is stored as the ordinal plus one so that 0 can mean unsupported.
            case GEAR_TYPE -> type == null ? 0 : type.ordinal() + 1;
            case GEAR_UPGRADE_LEVEL -> data == null ? -1 : data.upgradeLevel();
            case GEAR_UPGRADE_CAP -> data == null ? -1 : data.maxUpgradeCap();
            case GEAR_ITEM_POWER -> data == null ? -1 : data.itemPower();
            case GEAR_DURABILITY -> data == null ? -1 : data.durability();
            case GEAR_MAX_DURABILITY -> data == null ? -1 : data.maxDurability();
            case GEAR_SUCCESS_CHANCE_TENTHS -> upgradeSuccessChanceTenths(type, data);
            case GEAR_SUPER_PLUS_TWO_CHANCE_TENTHS -> upgradeSuperSuccessChanceTenths(type, data, 2);
            case GEAR_SUPER_PLUS_THREE_CHANCE_TENTHS -> upgradeSuperSuccessChanceTenths(type, data, 3);
            case GEAR_RISKY_DOWNGRADE_CHANCE_TENTHS ->
                    upgradeRiskChanceTenths(type, data, EquipmentUpgradeMode.RISKY, false);
            case GEAR_RISKY_DESTRUCTION_CHANCE_TENTHS ->
                    upgradeRiskChanceTenths(type, data, EquipmentUpgradeMode.RISKY, true);
            case GEAR_PROTECTED_DOWNGRADE_CHANCE_TENTHS ->
                    upgradeRiskChanceTenths(type, data, EquipmentUpgradeMode.PROTECTED, false);
            case GEAR_PROTECTED_DESTRUCTION_CHANCE_TENTHS ->
                    upgradeRiskChanceTenths(type, data, EquipmentUpgradeMode.PROTECTED, true);
            default -> 0;
        };
    }

    /**
     * Returns -1 for unsupported, depleted or capped gear. Missing data is treated as level 0, and
     * the success chance is always taken from the RISKY mode preview, converted to tenths and
     * rounded.
     */
    private static int upgradeSuccessChanceTenths(EquipmentType type, EquipmentData data) {
        if (type == null) {
            return -1;
        }
        if (data != null && (data.durability() <= 0 || data.upgradeLevel() >= data.maxUpgradeCap())) {
            return -1;
        }
        int currentLevel = data == null ? 0 : data.upgradeLevel();
        return (int) Math.round(EquipmentProgression.riskPreview(currentLevel, EquipmentUpgradeMode.RISKY)
                .successChancePercent() * 10.0D);
    }

    /**
     * Same guards as the success chance; the mode and the destruction flag pick which of the four
     * risk figures is returned.
     */
    private static int upgradeRiskChanceTenths(EquipmentType type, EquipmentData data, EquipmentUpgradeMode mode,
                                               boolean destruction) {
        if (type == null) {
            return -1;
        }
        if (data != null && (data.durability() <= 0 || data.upgradeLevel() >= data.maxUpgradeCap())) {
            return -1;
        }
        int currentLevel = data == null ? 0 : data.upgradeLevel();
        UpgradeRiskPreview preview = EquipmentProgression.riskPreview(currentLevel, mode);
        double chance = destruction ? preview.destructionChancePercent() : preview.downgradeChancePercent();
        return (int) Math.round(chance * 10.0D);
    }

    /**
     * Without equipment data the global max cap stands in for the item's cap. Levels 3 picks the
     * +3 chance, and any other value picks +2.
     */
    private static int upgradeSuperSuccessChanceTenths(EquipmentType type, EquipmentData data, int levels) {
        if (type == null) {
            return -1;
        }
        if (data != null && (data.durability() <= 0 || data.upgradeLevel() >= data.maxUpgradeCap())) {
            return -1;
        }
        int currentLevel = data == null ? 0 : data.upgradeLevel();
        int maxUpgradeCap = data == null ? RpgGearBalance.globalMaxCap() : data.maxUpgradeCap();
        double chance = levels == 3
                ? RpgGearBalance.superSuccessPlusThreeChance(currentLevel, maxUpgradeCap)
                : RpgGearBalance.superSuccessPlusTwoChance(currentLevel, maxUpgradeCap);
        return (int) Math.round(chance * 10.0D);
    }

    private int previewCostValue(ServerPlayer player, GearForgeAction action, int fieldIndex) {
        HubServiceUtil.ItemPayment payment = authoritativePayment(player, action);
        if (payment == null) {
            return 0;
        }
        int lineIndex = fieldIndex / COST_LINE_FIELDS;
        int valueIndex = fieldIndex % COST_LINE_FIELDS;
        int index = 0;
        for (Map.Entry<Item, Integer> entry : payment.items().entrySet()) {
            if (index++ != lineIndex) {
                continue;
            }
            return switch (valueIndex) {
                case COST_FIELD_ITEM_ID -> BuiltInRegistries.ITEM.getId(entry.getKey());
                case COST_FIELD_REQUIRED -> entry.getValue();
                // The owned count is capped at Short.MAX_VALUE so that large counts, such as the
                // Integer.MAX_VALUE given for free service payment, stay within a 16-bit range.
                case COST_FIELD_OWNED -> Math.min(Short.MAX_VALUE, countAvailable(action, entry.getKey()));
                default -> 0;
            };
        }
        return 0;
    }

    /**
     * The two config flags are answered before HubTaskManager.view is called, and the remaining
     * fields are read from the active task, the pending offer and the view's cooldown ticks.
     */
    private int taskPreviewValue(ServerPlayer player, int fieldIndex) {
        if (level == null) {
            return 0;
        }
        if (fieldIndex == TASKS_ENABLED_FIELD) {
            return BrabeMexConfig.TASKS_ENABLED.get() ? 1 : 0;
        }
        if (fieldIndex == TASKMASTER_ENABLED_FIELD) {
            return BrabeMexConfig.TASKMASTER_SERVICE_ENABLED.get() ? 1 : 0;
        }
        HubTaskManager.TaskView view = HubTaskManager.view(player, level);
        HubTask active = view.activeTask().orElse(null);
        HubTask offer = view.pendingOffer().orElse(null);
        return switch (fieldIndex) {
            case TASK_ACTIVE_PRESENT -> active == null ? 0 : 1;
            case TASK_ACTIVE_TYPE -> taskTypeCode(active);
            case TASK_ACTIVE_TARGET_ID -> taskTargetId(active);
            case TASK_ACTIVE_PROGRESS -> active == null ? 0 : view.progress();
            case TASK_ACTIVE_REQUIRED -> active == null ? 0 : active.requiredCount();
            case TASK_ACTIVE_REWARD -> active == null ? 0 : active.rewardEmeralds();
            case TASK_ACTIVE_BONUS -> active != null && active.bonusSupplies() ? 1 : 0;
            case TASK_ACTIVE_READY -> view.readyToTurnIn() ? 1 : 0;
            case TASK_OFFER_PRESENT -> offer == null ? 0 : 1;
            case TASK_OFFER_TYPE -> taskTypeCode(offer);
            case TASK_OFFER_TARGET_ID -> taskTargetId(offer);
            case TASK_OFFER_REQUIRED -> offer == null ? 0 : offer.requiredCount();
            case TASK_OFFER_REWARD -> offer == null ? 0 : offer.rewardEmeralds();
            case TASK_OFFER_BONUS -> offer != null && offer.bonusSupplies() ? 1 : 0;
            case TASK_OFFER_COOLDOWN_SECONDS -> secondsRounded(view.offerCooldownTicks());
            case TASK_ABANDON_COOLDOWN_SECONDS -> secondsRounded(view.abandonCooldownTicks());
            case TASK_COMPLETION_COOLDOWN_SECONDS -> secondsRounded(view.completionCooldownTicks());
            default -> 0;
        };
    }

    /**
     * Health is multiplied by ten and rounded, so 13.5 health becomes 135. The heal flag is set
     * when either health or food needs restoring.
     */
    private int recoveryPreviewValue(ServerPlayer player, int fieldIndex) {
        if (level == null) {
            return 0;
        }
        return switch (fieldIndex) {
            case RECOVERY_HEALTH_TENTHS -> Math.round(player.getHealth() * 10.0F);
            case RECOVERY_MAX_HEALTH_TENTHS -> Math.round(player.getMaxHealth() * 10.0F);
            case RECOVERY_FOOD -> player.getFoodData().getFoodLevel();
            case RECOVERY_HARMFUL_EFFECTS -> harmfulEffects(player);
            case RECOVERY_NEEDS_HEAL -> HealerService.needsHealing(player) || HealerService.needsFood(player) ? 1 : 0;
            case RECOVERY_NEEDS_CLEANSE -> HealerService.needsCleanse(player) ? 1 : 0;
            case RECOVERY_HEALER_CAN_CLEANSE -> BrabeMexConfig.HEALER_REMOVES_NEGATIVE_EFFECTS.get() ? 1 : 0;
            default -> 0;
        };
    }

    /**
     * The cooldowns come from game-time ticks for the Cartographer role and for the exploration
     * kit, rounded up to whole seconds.
     */
    private int explorePreviewValue(ServerPlayer player, int fieldIndex) {
        if (level == null) {
            return 0;
        }
        return switch (fieldIndex) {
            case EXPLORE_EMERALDS -> HubServiceUtil.countEmeralds(player);
            case EXPLORE_CARTOGRAPHER_ENABLED -> CartographerService.isEnabled() ? 1 : 0;
            case EXPLORE_CARTOGRAPHER_COOLDOWN_SECONDS -> secondsRounded(HubServiceRegistry.remainingCooldownTicks(player, HubNpcRole.CARTOGRAPHER, level.getGameTime()));
            case EXPLORE_EXPEDITION_ENABLED -> BrabeMexConfig.EXPEDITION_KITS_ENABLED.get() ? 1 : 0;
            case EXPLORE_EXPEDITION_COOLDOWN_SECONDS -> secondsRounded(ExpeditionKitService.remainingCooldownTicks(player, ExpeditionKitType.EXPLORATION, level.getGameTime()));
            default -> 0;
        };
    }

    /**
     * Books and the book requirement are synced but not used for costs; the lapis cost comes from
     * ScholarService.
     */
    private int scholarPreviewValue(ServerPlayer player, int fieldIndex) {
        if (level == null) {
            return 0;
        }
        return switch (fieldIndex) {
            case SCHOLAR_EMERALDS -> HubServiceUtil.countEmeralds(player);
            case SCHOLAR_BOOKS -> HubServiceUtil.countItem(player, Items.BOOK);
            case SCHOLAR_LAPIS -> HubServiceUtil.countItem(player, Items.LAPIS_LAZULI);
            case SCHOLAR_ENABLED -> ScholarService.isEnabled() ? 1 : 0;
            case SCHOLAR_COOLDOWN_SECONDS -> secondsRounded(HubServiceRegistry.remainingCooldownTicks(player, HubNpcRole.SCHOLAR, level.getGameTime()));
            case SCHOLAR_REQUIRES_BOOK -> 0;
            case SCHOLAR_LAPIS_COST -> ScholarService.lapisCost();
            case SCHOLAR_COMPAT_UNUSED -> 0;
            default -> 0;
        };
    }

    /**
     * The stable profile is looked up by player UUID in the server's stable data. With no profile,
     * only the availability flag and the two held-item checks are filled, and every other field is
     * 0.
     */
    private int stablePreviewValue(ServerPlayer player, int fieldIndex) {
        if (level == null) {
            return 0;
        }
        Optional<StableProfile> maybeProfile = PlayerStableData.get(level.getServer()).get(player.getUUID());
        StableProfile profile = maybeProfile.orElse(null);
        boolean hasProfile = profile != null;
        ItemStack held = player.getMainHandItem();
        if (!hasProfile) {
            return switch (fieldIndex) {
                case STABLE_PREVIEW_AVAILABLE -> BrabeMexConfig.ENABLE_STABLEMASTER.get()
                        && BrabeMexConfig.ENABLE_PERSONAL_HORSE.get() ? 1 : 0;
                case STABLE_HAS_VALID_SADDLE_INPUT -> held.is(Items.SADDLE) ? 1 : 0;
                case STABLE_HAS_VALID_ARMOR_INPUT -> StableMountManager.isHorseArmor(held) ? 1 : 0;
                default -> 0;
            };
        }
        // The horse counts as near when within 64 blocks, compared with squared distance so no
        // square root is taken.
        Horse activeHorse = activeHorseInCurrentLevel(profile).orElse(null);
        boolean activeNearby = activeHorse != null && activeHorse.distanceToSqr(player) <= 64.0D * 64.0D;
        StableTackType tack = StableMountManager.equippedTack(profile);
        return switch (fieldIndex) {
            case STABLE_HAS_PROFILE -> 1;
            case STABLE_HAS_ACTIVE_HORSE -> profile.activeHorseId().isPresent() ? 1 : 0;
            // 1 means the horse is loaded and within range, 0 means no active horse or one that is
            // out of range, and 2 means the profile names an active horse that is not found alive
            // in this level.
            case STABLE_ACTIVE_HORSE_NEARBY -> activeHorse == null
                    ? (profile.activeHorseId().isPresent() ? 2 : 0)
                    : (activeNearby ? 1 : 0);
            case STABLE_SUMMON_COOLDOWN_SECONDS -> secondsRounded(StableMountManager.remainingCooldownTicks(profile, level.getGameTime()));
            case STABLE_STORED_SADDLE_ITEM_ID -> profile.saddleSlot().isEmpty()
                    ? 0
                    : BuiltInRegistries.ITEM.getId(profile.saddleSlot().getItem());
            case STABLE_STORED_ARMOR_ITEM_ID -> profile.armorSlot().isEmpty()
                    ? 0
                    : BuiltInRegistries.ITEM.getId(profile.armorSlot().getItem());
            case STABLE_TACK_TYPE -> tack.ordinal();
            case STABLE_VARIANT -> profile.horseVariant();
            case STABLE_PREVIEW_AVAILABLE -> BrabeMexConfig.ENABLE_STABLEMASTER.get()
                    && BrabeMexConfig.ENABLE_PERSONAL_HORSE.get() ? 1 : 0;
            case STABLE_HAS_VALID_SADDLE_INPUT -> held.is(Items.SADDLE) ? 1 : 0;
            case STABLE_HAS_VALID_ARMOR_INPUT -> StableMountManager.isHorseArmor(held) ? 1 : 0;
            case STABLE_EQUIPMENT_SYNCED -> equipmentSyncState(profile, activeHorse);
            default -> 0;
        };
    }

    /**
     * The task, recovery, explore, stable and Scholar readers floor values at 0, so the previews
     * never see negative numbers.
     */
    private int taskField(int fieldIndex) {
        return Math.max(0, syncedTaskFields[fieldIndex]);
    }

    private int recoveryField(int fieldIndex) {
        return Math.max(0, syncedRecoveryFields[fieldIndex]);
    }

    private int exploreField(int fieldIndex) {
        return Math.max(0, syncedExploreFields[fieldIndex]);
    }

    private int stableField(int fieldIndex) {
        return Math.max(0, syncedStableFields[fieldIndex]);
    }

    private int scholarField(int fieldIndex) {
        return Math.max(0, syncedScholarFields[fieldIndex]);
    }

    /**
     * Gear fields are returned raw because -1 marks missing or impossible values.
     */
    private int gearField(int fieldIndex) {
        return syncedGearFields[fieldIndex];
    }

    /**
     * Tasks are usable only when both the task system and the Taskmaster service are enabled in
     * the synced config.
     */
    private boolean tasksUsable() {
        return taskField(TASKS_ENABLED_FIELD) > 0 && taskField(TASKMASTER_ENABLED_FIELD) > 0;
    }

    /**
     * These are the horse-management buttons; the shop buy button is handled separately so it can
     * force SHOP mode.
     */
    private static boolean isStableAction(int id) {
        return id == STABLE_PREVIOUS_VARIANT_BUTTON_ID
                || id == STABLE_NEXT_VARIANT_BUTTON_ID
                || id == STABLE_STORE_SADDLE_BUTTON_ID
                || id == STABLE_WITHDRAW_SADDLE_BUTTON_ID
                || id == STABLE_STORE_ARMOR_BUTTON_ID
                || id == STABLE_WITHDRAW_ARMOR_BUTTON_ID;
    }

    /**
     * Resolves the profile's horse UUID in this level and keeps it only if it is a living horse
     * that StableMountManager accepts as a personal horse.
     */
    private Optional<Horse> activeHorseInCurrentLevel(StableProfile profile) {
        if (level == null || profile.activeHorseId().isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(level.getEntity(profile.activeHorseId().get()))
                .filter(Horse.class::isInstance)
                .map(Horse.class::cast)
                .filter(horse -> horse.isAlive() && StableMountManager.isPersonalHorse(horse));
    }

    /**
     * Returns 2 when there is no loaded active horse. Otherwise it returns 1 when the horse's
     * saddle and body slots match the profile and 0 when they do not.
     */
    private static int equipmentSyncState(StableProfile profile, Horse activeHorse) {
        if (profile.activeHorseId().isEmpty() || activeHorse == null) {
            return 2;
        }
        // An empty saddle slot in the profile still expects a plain saddle on the horse.
        ItemStack expectedSaddle = profile.saddleSlot().isEmpty() ? new ItemStack(Items.SADDLE) : profile.saddleSlot().copy();
        ItemStack actualSaddle = activeHorse.getItemBySlot(EquipmentSlot.SADDLE);
        ItemStack actualArmor = activeHorse.getItemBySlot(EquipmentSlot.BODY);
        boolean synced = ItemStack.matches(expectedSaddle, actualSaddle)
                && ItemStack.matches(profile.armorSlot(), actualArmor);
        return synced ? 1 : 0;
    }

    /**
     * Rounds up to whole seconds, so 21 ticks gives 2 and 20 ticks gives 1; zero or negative ticks
     * give 0.
     */
    private static int secondsRounded(long ticks) {
        return ticks <= 0L ? 0 : (int) Math.ceil(ticks / 20.0D);
    }

    /**
     * Counts every active effect whose isBeneficial is false.
     */
    private static int harmfulEffects(ServerPlayer player) {
        int count = 0;
        for (MobEffectInstance effect : player.getActiveEffects()) {
            if (!effect.getEffect().value().isBeneficial()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Codes 1 to 3 mark task types and 0 marks no task; taskType below decodes them.
     */
    private static int taskTypeCode(HubTask task) {
        if (task == null) {
            return 0;
        }
        return switch (task.type()) {
            case DELIVERY -> 1;
            case HUNT -> 2;
            case AMBUSH -> 3;
        };
    }

    /**
     * Any unknown code, including 0, decodes to DELIVERY, so callers check the presence flags
     * first.
     */
    private static HubTaskType taskType(int code) {
        return switch (code) {
            case 2 -> HubTaskType.HUNT;
            case 3 -> HubTaskType.AMBUSH;
            default -> HubTaskType.DELIVERY;
        };
    }

    /**
     * Delivery targets become numeric item ids and hunt targets numeric entity type ids. Unknown
     * ids and ambush tasks give 0.
     */
    private static int taskTargetId(HubTask task) {
        if (task == null) {
            return 0;
        }
        Identifier id = Identifier.parse(task.targetId());
        return switch (task.type()) {
            case DELIVERY -> BuiltInRegistries.ITEM.getOptional(id)
                    .map(BuiltInRegistries.ITEM::getId)
                    .orElse(0);
            case HUNT -> BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                    .map(BuiltInRegistries.ENTITY_TYPE::getId)
                    .orElse(0);
            case AMBUSH -> 0;
        };
    }

    /**
     * Ambush needs no target. Otherwise an id of 0 or less is shown as unknown, and positive ids
     * are decoded from the item or entity type registry by task type.
     */
    private static String taskTargetLabel(HubTaskType type, int targetId) {
        if (type == HubTaskType.AMBUSH) {
            return "Ambush";
        }
        if (targetId <= 0) {
            return "Unknown Target";
        }
        if (type == HubTaskType.DELIVERY) {
            Item item = BuiltInRegistries.ITEM.byId(targetId);
            return new ItemStack(item).getHoverName().getString();
        }
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.byId(targetId);
        return entityType.getDescription().getString();
    }

    /**
     * For example, a hunt against a target labelled Zombie becomes "Defeat Zombie".
     */
    private static String taskTitle(HubTaskType type, String target) {
        return switch (type) {
            case DELIVERY -> target + " Delivery";
            case HUNT -> "Defeat " + target;
            case AMBUSH -> "Clear " + target;
        };
    }

    private static String taskRequirement(HubTaskType type, String target, int required) {
        return switch (type) {
            case DELIVERY -> "Deliver " + required + " " + target;
            case HUNT -> "Defeat " + required + " " + target;
            case AMBUSH -> "Clear the encounter";
        };
    }

    /**
     * Cost previews on both paths go through this one call, so the menu and the blacksmith service
     * share the same pricing.
     */
    private static HubServiceUtil.ItemPayment authoritativePayment(ServerPlayer player, GearForgeAction action) {
        return BlacksmithService.previewActionPayment(player, blacksmithAction(action));
    }

    /**
     * Adds a bracketed tier badge when visual rarity is on and the tier is above COMMON, then
     * appends the level, so level 7 gives "[badge] Name +7".
     */
    private static String gearDisplayName(String baseName, EquipmentData data) {
        if (data == null) {
            return baseName;
        }
        EquipmentVisualTier tier = EquipmentVisualTier.fromUpgradeLevel(data.upgradeLevel());
        String prefix = EquipmentProgression.visualRarityEnabled() && tier != EquipmentVisualTier.COMMON
                ? "[" + tier.badge() + "] "
                : "";
        return prefix + baseName + " +" + data.upgradeLevel();
    }

    /**
     * Same mapping as handleAction uses.
     */
    private static BlacksmithRepairAction blacksmithAction(GearForgeAction action) {
        return switch (action) {
            case REPAIR -> BlacksmithRepairAction.DURABILITY_REPAIR;
            case REPAIR_ALL -> BlacksmithRepairAction.ALL;
            case RISKY_UPGRADE -> BlacksmithRepairAction.UPGRADE_RISKY;
            case PROTECTED_UPGRADE -> BlacksmithRepairAction.UPGRADE_PROTECTED;
            case TRANSFER -> BlacksmithRepairAction.VALUE_TRANSFER;
        };
    }

    /**
     * Transfer needs main-hand gear with a level above 0 and exactly one offhand item of the same
     * equipment type, read from its data when present and from EquipmentProgression.typeOf
     * otherwise.
     */
    private boolean canTransfer(EquipmentData data) {
        ItemStack offhand = currentOffhandItem();
        if (data == null || data.upgradeLevel() <= 0 || offhand.isEmpty() || offhand.getCount() != 1) {
            return false;
        }
        EquipmentData offhandData = EquipmentProgression.get(offhand);
        if (offhandData != null) {
            return data.type() == offhandData.type();
        }
        return data.type() == EquipmentProgression.typeOf(offhand);
    }

    /**
     * Reports the first failing transfer rule, in the same order that canTransfer checks.
     */
    private Component transferDisabledReason(EquipmentData data) {
        if (data == null) {
            return Component.literal("Main-hand gear has no upgrade value yet.");
        }
        if (data.upgradeLevel() <= 0) {
            return Component.literal("Main-hand gear has no upgrade value.");
        }
        ItemStack offhand = currentOffhandItem();
        if (offhand.isEmpty()) {
            return Component.literal("Hold target gear in the offhand.");
        }
        if (offhand.getCount() != 1 || !EquipmentProgression.isSupported(offhand)) {
            return Component.literal("Offhand item must be supported gear.");
        }
        EquipmentData offhandData = EquipmentProgression.get(offhand);
        if ((offhandData != null && data.type() != offhandData.type())
                || (offhandData == null && data.type() != EquipmentProgression.typeOf(offhand))) {
            return Component.literal("Offhand gear must match the same type.");
        }
        return Component.literal("Transfer unavailable.");
    }

    /**
     * Returns null for an index out of range. The kit uses one cost for both primary and minimum;
     * cartographer options show both the lead and the report price.
     */
    private ExploreOptionPreview exploreOptionPreview(int index) {
        ExploreOption option = exploreOption(index);
        if (option == null) {
            return null;
        }
        int emeralds = exploreField(EXPLORE_EMERALDS);
        if (option.kind() == ExploreOptionKind.EXPEDITION_KIT && option.kitType() != null) {
            int cost = option.kitType().emeraldCost();
            int cooldown = exploreField(EXPLORE_EXPEDITION_COOLDOWN_SECONDS);
            boolean enabled = exploreField(EXPLORE_EXPEDITION_ENABLED) > 0;
            return new ExploreOptionPreview(
                    index,
                    option.kind(),
                    option.displayName(),
                    "Expedition Kit",
                    "Provides " + ExpeditionKitService.contentsSummary(option.kitType()),
                    "Cost: " + cost + " emeralds",
                    ExpeditionKitService.effectSummary(option.kitType()),
                    "Prepared supplies for broad exploration routes.",
                    cost,
                    cost,
                    emeralds,
                    cooldown,
                    enabled,
                    true
            );
        }
        CartographerTargetType target = option.targetType();
        int scoutCost = CartographerService.costEmeralds(target);
        int fallbackCost = CartographerService.fallbackCostEmeralds();
        // The minimum is the cheaper of the lead and the fallback report, so a lead at 12 and a
        // report at 5 enables the button at 5 emeralds.
        int minimumCost = Math.min(scoutCost, fallbackCost);
        int cooldown = exploreField(EXPLORE_CARTOGRAPHER_COOLDOWN_SECONDS);
        boolean enabled = exploreField(EXPLORE_CARTOGRAPHER_ENABLED) > 0;
        return new ExploreOptionPreview(
                index,
                option.kind(),
                option.displayName(),
                target == CartographerTargetType.RANDOM_ADVENTURE ? "Regional Report" : "Structure Lead",
                target.description(),
                "Lead " + scoutCost + " / report " + fallbackCost + " emeralds",
                "Search radius: " + CartographerService.searchRadius() + " blocks",
                materialHint(target),
                scoutCost,
                minimumCost,
                emeralds,
                cooldown,
                enabled,
                true
        );
    }

    /**
     * One option per cartographer target plus one trailing expedition kit.
     */
    private static int exploreOptionCount() {
        return CartographerTargetType.values().length + 1;
    }

    /**
     * Indices below the number of targets map to targets in enum order, and the last index maps to
     * the exploration expedition kit.
     */
    private static ExploreOption exploreOption(int index) {
        if (index < 0 || index >= exploreOptionCount()) {
            return null;
        }
        CartographerTargetType[] targets = CartographerTargetType.values();
        if (index < targets.length) {
            CartographerTargetType target = targets[index];
            return new ExploreOption(ExploreOptionKind.CARTOGRAPHER_TARGET, target.displayName(), target, null);
        }
        return new ExploreOption(ExploreOptionKind.EXPEDITION_KIT, ExpeditionKitType.EXPLORATION.displayName(), null,
                ExpeditionKitType.EXPLORATION);
    }

    /**
     * Fixed hint per target type, shown as route prep in the preview.
     */
    private static String materialHint(CartographerTargetType targetType) {
        return switch (targetType) {
            case MINESHAFT, TRIAL_CHAMBER ->
                    "Broad source: caves, trials, low and mid forge materials.";
            case RUINED_PORTAL -> "Broad source: Nether-route materials and portal loot.";
            case WOODLAND_EXPLORER -> "Broad source: dangerous structure inputs and high-tier task routes.";
            case OCEAN_EXPLORER, SHIPWRECK -> "Broad source: ocean loot and mid-tier exchange inputs.";
            case RANDOM_ADVENTURE -> "Broad source: mixed adventure and regional material routes.";
        };
    }

    /**
     * Disabled and cooldown both show "Locked"; otherwise the result follows scholarOptionReady.
     */
    private String scholarOptionStatus(ScholarResearchCategory category) {
        if (scholarField(SCHOLAR_ENABLED) <= 0) {
            return "Locked";
        }
        if (scholarField(SCHOLAR_COOLDOWN_SECONDS) > 0) {
            return "Locked";
        }
        return scholarOptionReady(category) ? "OK" : "Missing";
    }

    /**
     * Applies the same conditions as canResearch in selectedScholarPreview, for any category
     * rather than only the selected one.
     */
    private boolean scholarOptionReady(ScholarResearchCategory category) {
        int lapisCost = scholarField(SCHOLAR_LAPIS_COST);
        return scholarField(SCHOLAR_ENABLED) > 0
                && scholarField(SCHOLAR_COOLDOWN_SECONDS) <= 0
                && ScholarService.categorySupports(EquipmentProgression.typeOf(inventory.player.getMainHandItem()), category)
                && scholarField(SCHOLAR_EMERALDS) >= ScholarService.costEmeralds(category)
                && scholarField(SCHOLAR_LAPIS) >= lapisCost;
    }

    /**
     * A tack entry is never marked owned; it can be bought whenever the stable is enabled and
     * emeralds cover the tack's cost.
     */
    private StableShopPreview stableTackShopPreview(int index, StableTackType tack) {
        int ownedEmeralds = countItem(Items.EMERALD);
        // Counts only saddles whose tack matches this entry.
        int ownedItems = countTackSaddles(tack);
        int cost = tack.emeraldCost();
        boolean enabled = BrabeMexConfig.ENABLE_STABLEMASTER.get()
                && BrabeMexConfig.ENABLE_PERSONAL_HORSE.get();
        boolean hasPayment = ownedEmeralds >= cost;
        return new StableShopPreview(
                index,
                StableShopKind.TACK,
                StableMountManager.tackSaddle(tack),
                tack.displayName(),
                cost,
                ownedEmeralds,
                ownedItems,
                "1 " + tack.displayName(),
                enabled,
                false,
                hasPayment,
                enabled && hasPayment,
                stableShopDisabledReason(enabled, hasPayment, false)
        );
    }

    /**
     * Armor purchase also needs its own config flag.
     */
    private StableShopPreview stableArmorShopPreview(int index, Item item, String name, int cost) {
        StablePreview stable = stablePreview();
        int ownedEmeralds = countItem(Items.EMERALD);
        int ownedItems = countItem(item);
        boolean enabled = BrabeMexConfig.ENABLE_STABLEMASTER.get()
                && BrabeMexConfig.ENABLE_PERSONAL_HORSE.get()
                && BrabeMexConfig.HORSE_ARMOR_PURCHASE_ENABLED.get();
        // Owned means the profile stores any horse armor, so once a piece is stored every armor
        // entry shows as owned whatever the item.
        boolean owned = !stable.storedArmor().isEmpty();
        boolean hasPayment = ownedEmeralds >= cost;
        return new StableShopPreview(
                index,
                StableShopKind.ARMOR,
                new ItemStack(item),
                name,
                cost,
                ownedEmeralds,
                ownedItems,
                "Stored armor slot",
                enabled,
                owned,
                hasPayment,
                enabled && !owned && hasPayment,
                stableShopDisabledReason(enabled, hasPayment, owned)
        );
    }

    private int countTackSaddles(StableTackType tack) {
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(Items.SADDLE) && StableMountManager.tackFromSaddle(stack) == tack) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Locked is checked before owned, and owned before payment.
     */
    private static String stableShopDisabledReason(boolean enabled, boolean hasPayment, boolean owned) {
        if (!enabled) {
            return "Locked.";
        }
        if (owned) {
            return "Already owned.";
        }
        if (!hasPayment) {
            return "Missing payment.";
        }
        return "Server validates on click.";
    }

    /**
     * Clamps the index to the seven entries: 0 to 2 map to TRAVEL, SWIFT and ROYAL tacks, and 3 to
     * 6 map to leather, iron, gold and diamond horse armor at their configured prices.
     */
    private static StableShopEntry stableShopEntry(int index) {
        int normalized = Math.max(0, Math.min(index, stableShopEntryCount() - 1));
        StableTackType[] tackTypes = {StableTackType.TRAVEL, StableTackType.SWIFT, StableTackType.ROYAL};
        if (normalized < tackTypes.length) {
            StableTackType tack = tackTypes[normalized];
            return new StableShopEntry(tack, null, tack.emeraldCost());
        }
        return switch (normalized - tackTypes.length) {
            case 0 -> new StableShopEntry(null, Items.LEATHER_HORSE_ARMOR, BrabeMexConfig.LEATHER_HORSE_ARMOR_COST_EMERALDS.get());
            case 1 -> new StableShopEntry(null, Items.IRON_HORSE_ARMOR, BrabeMexConfig.IRON_HORSE_ARMOR_COST_EMERALDS.get());
            case 2 -> new StableShopEntry(null, Items.GOLDEN_HORSE_ARMOR, BrabeMexConfig.GOLD_HORSE_ARMOR_COST_EMERALDS.get());
            case 3 -> new StableShopEntry(null, Items.DIAMOND_HORSE_ARMOR, BrabeMexConfig.DIAMOND_HORSE_ARMOR_COST_EMERALDS.get());
            default -> null;
        };
    }

    /**
     * Returns the first failing research condition, in the same order canResearch combines them.
     */
    private static String scholarDisabledReason(boolean enabled, int cooldown, boolean supportedCategory, int emeralds, int emeraldCost, int lapis, int lapisCost) {
        if (!enabled) {
            return "Research locked by config.";
        }
        if (cooldown > 0) {
            return "Research locked by cooldown.";
        }
        if (!supportedCategory) {
            return "Hold matching RPG equipment.";
        }
        if (emeralds < emeraldCost) {
            return "Missing emeralds.";
        }
        if (lapis < lapisCost) {
            return "Missing lapis.";
        }
        return "Server validates on click.";
    }

    /**
     * A line is enough when owned meets or exceeds required; owned may be a clamped or an
     * unlimited count.
     */
    public record GearForgeCostLine(ItemStack icon, Component label, int required, int owned) {
        public boolean enough() {
            return owned >= required;
        }
    }

    public record GearForgeMaterialLine(ItemStack icon, Component label, RpgUpgradeMaterial material, int owned) {
    }

    public record GearForgeOwnedLine(ItemStack icon, Component label, int owned) {
    }

    /**
     * One row in the Scholar option list; ready uses the same rule as research availability.
     */
    public record ScholarOptionPreview(int index, ItemStack icon, String name, String description,
                                       String possibleResults, String status, boolean ready) {
    }

    /**
     * Full Scholar detail for the selected category; the book fields are always 0 here.
     */
    public record ScholarPreview(
            ScholarResearchCategory category,
            int index,
            ItemStack icon,
            String name,
            String description,
            String possibleResults,
            String resultType,
            int emeraldCost,
            int bookCost,
            int lapisCost,
            int ownedEmeralds,
            int ownedBooks,
            int ownedLapis,
            int cooldownSeconds,
            boolean enabled,
            boolean canResearch,
            String disabledReason
    ) {
    }

    /**
     * The owned input counts exact items, while the owned output uses fallback-aware counting; the
     * max operations are already capped by config.
     */
    public record MaterialExchangePreview(
            int index,
            ItemStack outputIcon,
            Component shortOutputLabel,
            ItemStack inputIcon,
            Component inputLabel,
            int inputRequired,
            int inputOwned,
            ItemStack outputStack,
            Component outputLabel,
            int outputCount,
            int outputOwned,
            boolean enabled,
            boolean canExchange,
            int availableOperations,
            int maxOperations
    ) {
        /**
         * For example, 4 required of an item named Iron Nugget gives "4 Iron Nugget".
         */
        public String costSummary() {
            return inputRequired + " " + inputLabel.getString();
        }
    }

    /**
     * Each tier has a button id, the materials shown as owned, and the group key that exchanges
     * can name explicitly.
     */
    public enum MaterialExchangeCategory {
        LOW("Low", MATERIALS_CATEGORY_LOW_BUTTON_ID,
                List.of(RpgUpgradeMaterial.LOW_FRAGMENT, RpgUpgradeMaterial.LOW_DUST, RpgUpgradeMaterial.COMMON_ESSENCE),
                "low"),
        MID("Mid", MATERIALS_CATEGORY_MID_BUTTON_ID,
                List.of(RpgUpgradeMaterial.MID_METAL, RpgUpgradeMaterial.MID_CRYSTAL, RpgUpgradeMaterial.MID_CORE, RpgUpgradeMaterial.SUPERIOR_ESSENCE),
                "mid"),
        HIGH("High", MATERIALS_CATEGORY_HIGH_BUTTON_ID,
                List.of(RpgUpgradeMaterial.PROTECTION_STONE, RpgUpgradeMaterial.HIGH_CORE, RpgUpgradeMaterial.ANCIENT_FRAGMENT,
                        RpgUpgradeMaterial.NETHER_DUST, RpgUpgradeMaterial.NETHER_ESSENCE, RpgUpgradeMaterial.SUPERIOR_SEAL),
                "high"),
        REPAIR("Repair", MATERIALS_CATEGORY_REPAIR_BUTTON_ID,
                List.of(RpgUpgradeMaterial.REPAIR_VOUCHER, RpgUpgradeMaterial.MID_CORE),
                "repair");

        private final String label;
        private final int buttonId;
        private final List<RpgUpgradeMaterial> ownedMaterials;
        private final String gearForgeGroup;

        MaterialExchangeCategory(String label, int buttonId, List<RpgUpgradeMaterial> ownedMaterials, String gearForgeGroup) {
            this.label = label;
            this.buttonId = buttonId;
            this.ownedMaterials = ownedMaterials;
            this.gearForgeGroup = gearForgeGroup;
        }

        public String label() {
            return label;
        }

        public int buttonId() {
            return buttonId;
        }

        public List<RpgUpgradeMaterial> ownedMaterials() {
            return ownedMaterials;
        }

        /**
         * An explicit group on the exchange decides membership by equality with this tier's key.
         * Without one, the output item's material decides, and REPAIR matches only MID_CORE
         * outputs.
         */
        private boolean includes(MerchantExchange exchange) {
            if (exchange.gearForgeGroup().isPresent()) {
                return gearForgeGroup.equals(exchange.gearForgeGroup().orElse(""));
            }
            RpgUpgradeMaterial material = RpgUpgradeMaterial.byItem(exchange.outputItem());
            if (material == null) {
                return false;
            }
            return switch (this) {
                case LOW -> material == RpgUpgradeMaterial.LOW_FRAGMENT
                        || material == RpgUpgradeMaterial.LOW_DUST
                        || material == RpgUpgradeMaterial.COMMON_ESSENCE;
                case MID -> material == RpgUpgradeMaterial.MID_METAL
                        || material == RpgUpgradeMaterial.MID_CRYSTAL
                        || material == RpgUpgradeMaterial.MID_CORE
                        || material == RpgUpgradeMaterial.SUPERIOR_ESSENCE;
                case HIGH -> material == RpgUpgradeMaterial.PROTECTION_STONE
                        || material == RpgUpgradeMaterial.HIGH_CORE
                        || material == RpgUpgradeMaterial.ANCIENT_FRAGMENT
                        || material == RpgUpgradeMaterial.NETHER_DUST
                        || material == RpgUpgradeMaterial.NETHER_ESSENCE
                        || material == RpgUpgradeMaterial.SUPERIOR_SEAL;
                case REPAIR -> material == RpgUpgradeMaterial.MID_CORE;
            };
        }

        /**
         * Linear search over the four tiers; an unmatched id gives empty.
         */
        public static Optional<MaterialExchangeCategory> byButtonId(int id) {
            for (MaterialExchangeCategory category : values()) {
                if (category.buttonId == id) {
                    return Optional.of(category);
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Task display record; hasProgress is true when the required count is above 0.
     */
    public record TaskPreview(boolean active, String title, String type, String requirement,
                              int progressCurrent, int progressRequired, boolean hasProgress,
                              String statusText, boolean ready) {
        /**
         * Shown whenever no active task is synced.
         */
        private static TaskPreview empty() {
            return new TaskPreview(false, "No active task", "", "", 0, 0, false, "No active task. Accept an offer.", false);
        }
    }

    /**
     * The unavailable variants carry a reason in both the requirement text and the disabled
     * reason.
     */
    public record TaskOfferPreview(boolean available, String title, String type, String requirementText,
                                   boolean canAccept, String disabledReason) {
    }

    public record TaskRewardPreview(List<RewardLine> rewards, String fallbackText) {
    }

    /**
     * A count of 0 marks an indicator row such as bonus supplies or a scroll chance, not a fixed
     * amount.
     */
    public record RewardLine(ItemStack icon, Component label, int count) {
    }

    /**
     * Health values are in tenths; the gear durability fields are -1 when no equipment data is
     * available.
     */
    public record RecoveryPreview(
            int healthTenths,
            int maxHealthTenths,
            int food,
            int harmfulEffects,
            boolean needsHealing,
            boolean needsCleanse,
            boolean cleanseSupported,
            boolean supportedGear,
            int gearDurability,
            int gearMaxDurability
    ) {
    }

    /**
     * activeHorseNearby and equipmentSynced keep the 0, 1 and 2 codes from stablePreviewValue.
     */
    public record StablePreview(
            boolean hasProfile,
            boolean hasActiveHorse,
            int activeHorseNearby,
            int cooldownSeconds,
            ItemStack storedSaddle,
            ItemStack storedArmor,
            StableTackType tack,
            int variant,
            boolean previewAvailable,
            boolean hasValidSaddleInput,
            boolean hasValidArmorInput,
            int equipmentSynced
    ) {
        public boolean cooldownReady() {
            return cooldownSeconds <= 0;
        }

        /**
         * Names the seven variants 0 to 6, matching the clamp applied in stablePreview; other
         * values give "Unknown".
         */
        public String variantName() {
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

        public int variantIndex() {
            return variant;
        }

        public String storedSaddleName() {
            return storedSaddle.isEmpty() ? "Empty" : storedSaddle.getHoverName().getString();
        }

        public String storedArmorName() {
            return storedArmor.isEmpty() ? "Empty" : storedArmor.getHoverName().getString();
        }

        public String tackName() {
            return tack.displayName();
        }

        public String armorName() {
            return storedArmorName();
        }
    }

    /**
     * Selects whether the stable tab shows horse management or the shop; stable button handlers
     * force the matching mode.
     */
    public enum StableMode {
        HORSE,
        SHOP
    }

    public enum StableShopKind {
        TACK,
        ARMOR
    }

    /**
     * canBuy combines enabled, not owned and has payment, and disabledReason gives the first
     * reason it fails.
     */
    public record StableShopPreview(
            int index,
            StableShopKind kind,
            ItemStack icon,
            String name,
            int cost,
            int ownedPayment,
            int ownedItems,
            String receive,
            boolean enabled,
            boolean owned,
            boolean hasPayment,
            boolean canBuy,
            String disabledReason
    ) {
        /**
         * Short label for the status column, checked in the same order as the disabled reason.
         */
        public String status() {
            if (!enabled) {
                return "Locked";
            }
            if (owned) {
                return "Owned";
            }
            return hasPayment ? "OK" : "Missing";
        }

        public String costDisplay() {
            return cost + " emeralds";
        }
    }

    /**
     * Exactly one of tack and item is set; handleStableShopBuy branches on whether tack is null.
     */
    private record StableShopEntry(StableTackType tack, Item item, int cost) {
    }

    public enum ExploreOptionKind {
        CARTOGRAPHER_TARGET,
        EXPEDITION_KIT
    }

    public record ExploreOptionPreview(
            int index,
            ExploreOptionKind kind,
            String name,
            String category,
            String description,
            String costSummary,
            String detail,
            String routePrep,
            int primaryCost,
            int minimumCost,
            int ownedEmeralds,
            int cooldownSeconds,
            boolean enabled,
            boolean executable
    ) {
        /**
         * Unlike ready, this label ignores executable and reports disabled first, then cooldown,
         * then payment.
         */
        public String availabilityLabel() {
            if (!enabled) {
                return "Disabled";
            }
            if (cooldownSeconds > 0) {
                return "Cooldown";
            }
            return ownedEmeralds >= minimumCost ? "OK" : "Missing";
        }

        /**
         * Same rule as canUseExploreSelected.
         */
        public boolean ready() {
            return enabled && executable && cooldownSeconds <= 0 && ownedEmeralds >= minimumCost;
        }
    }

    /**
     * Internal description of one explore index; only the field that matches the kind is non-null.
     */
    private record ExploreOption(ExploreOptionKind kind, String displayName,
                                 CartographerTargetType targetType, ExpeditionKitType kitType) {
    }
}
