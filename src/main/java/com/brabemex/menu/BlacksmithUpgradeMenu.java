/*
 * Runs a server-side chest-style menu where a player upgrades one piece of equipment, optionally
 * with an Arcane Scroll catalyst. The top 27 slots hold read-only buttons plus two real slots, one
 * for the item and one for the catalyst; player inventory slots start at index 27. Clicking Forge
 * runs startForge, which checks the item and payment, consumes the catalyst and registers the menu
 * in the shared static ACTIVE_MENUS set. The server tick handler then counts each registered menu
 * down for FORGE_TICKS ticks before BlacksmithService.upgradeStack applies the real upgrade. Every
 * state change ends in refresh, which rebuilds all button icons and lore from the current slots
 * and status.
 */
package com.brabemex.menu;

import com.brabemex.arcane.ArcaneScrollItem;
import com.brabemex.arcane.ArcaneScrollQuality;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.equipment.UpgradeRiskPreview;
import com.brabemex.hub.HubInstance;
import com.brabemex.service.BlacksmithService;
import com.brabemex.service.HubServiceResult;
import com.brabemex.service.HubServiceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The constants are top-grid indices; slotX and slotY turn index 13 into x = 8 + 4*18 = 80 and y =
 * 18 + 1*18 = 36, so 13 is the middle of the second row.
 */
public final class BlacksmithUpgradeMenu extends ReadOnlyHubMenu {
    private static final int TITLE_SLOT = 4;
    private static final int INPUT_SLOT = 10;
    private static final int CATALYST_SLOT = 12;
    private static final int PREVIEW_SLOT = 13;
    private static final int UPGRADE_SLOT = 16;
    /**
     * Holds room for at most seven cost entries; populateMaterialSlots leaves out any further
     * entries of an upgrade cost.
     */
    private static final int[] MATERIAL_SLOTS = {18, 19, 20, 21, 22, 23, 24};
    private static final int BACK_SLOT = 25;
    private static final int CLOSE_SLOT = 26;
    private static final int FORGE_TICKS = 30;
    /**
     * Shared by every open instance on the server and touched only from server code; a menu is in
     * it just between a started forge and its finish, stop or close.
     */
    private static final Set<BlacksmithUpgradeMenu> ACTIVE_MENUS = new HashSet<>();

    /**
     * Only the button positions of this 27-slot container are shown; indices 10 and 12 are covered
     * by the real input and catalyst containers instead.
     */
    private final SimpleContainer buttons = new SimpleContainer(27);
    private final SimpleContainer inputSlot = new SimpleContainer(1);
    private final SimpleContainer catalystSlot = new SimpleContainer(1);
    private final ServerLevel level;
    private final HubInstance hub;
    private final ServerPlayer owner;
    private final EquipmentUpgradeMode mode;
    /**
     * Always the first line of the preview lore, so the last validation or forge result stays
     * visible until the next one replaces it.
     */
    private Component status = Component.literal("Insert one supported item.");
    /**
     * Empty means unarmed; it holds the risky-mode key of an item once the first Forge click has
     * armed the high-risk warning.
     */
    private String riskyUpgradeConfirmationKey = "";
    private boolean forging;
    private int forgeTicksRemaining;
    /**
     * Captured when forging starts, because the scroll is shrunk at that moment and the slot may
     * be empty by the time upgradeStack runs.
     */
    private UpgradeRiskPreview.Catalyst pendingCatalyst = UpgradeRiskPreview.Catalyst.NONE;

    public BlacksmithUpgradeMenu(int containerId, Inventory playerInventory, ServerLevel level, HubInstance hub, ServerPlayer owner, EquipmentUpgradeMode mode) {
        super(containerId);
        this.level = level;
        this.hub = hub;
        this.owner = owner;
        this.mode = mode;
        // Buttons are filled before slots are added so the read-only slots show their icons as
        // soon as they exist.
        populateButtons(owner);
        addUpgradeMenuSlots();
        addPlayerInventorySlots(playerInventory);
    }

    /**
     * The lambda ignores the player it is handed and keeps the captured player as owner, the one
     * player every tick, refresh and payment check is made for.
     */
    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub, EquipmentUpgradeMode mode) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, gameplayPlayer) -> new BlacksmithUpgradeMenu(containerId, playerInventory, level, hub, player, mode),
                Component.literal(mode.displayName() + " Upgrade")));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE_MENUS.isEmpty()) {
            return;
        }
        // Iterates over a copy because tickForgeAnimation and stopForging remove the menu from
        // ACTIVE_MENUS while the loop runs.
        for (BlacksmithUpgradeMenu menu : List.copyOf(ACTIVE_MENUS)) {
            menu.tickForgeAnimation();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // All four checks must hold: same level, hub in that dimension, and
        // HubServiceUtil.nearbyHub finding a hub with 4 as its range argument; failing during a
        // forge makes the next tick cancel it.
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.level() == level
                && hub.dimension().equals(level.dimension())
                && HubServiceUtil.nearbyHub(serverPlayer, level, 4) != null;
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Clicks on the two real slots or the player inventory go to the normal handling, but not
        // while forging, so the item and scroll cannot move mid-ritual; any such change disarms a
        // pending risky confirmation.
        if (slotIndex == INPUT_SLOT || slotIndex == CATALYST_SLOT || slotIndex >= 27) {
            if (!forging) {
                super.clicked(slotIndex, button, clickType, player);
                riskyUpgradeConfirmationKey = "";
                refresh(serverPlayer);
            }
            return;
        }
        if (!isMenuActionInput(clickType) || !isMenuSlot(slotIndex)) {
            return;
        }
        // Back hands both inserted stacks to the player before switching menus, so nothing stays
        // in this menu's containers.
        if (slotIndex == BACK_SLOT && isUseClick(button, clickType)) {
            returnInsertedItems(serverPlayer);
            HubServiceMenu.open(serverPlayer, level, hub);
            return;
        }
        // Close only closes; the items go back through removed().
        if (slotIndex == CLOSE_SLOT && isUseClick(button, clickType)) {
            serverPlayer.closeContainer();
            return;
        }
        if (slotIndex == UPGRADE_SLOT && isUseClick(button, clickType)) {
            startForge(serverPlayer);
            return;
        }
        // Any other accepted click on a button slot only redraws the menu.
        refresh(serverPlayer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks are ignored during a forge for the same reason the real slots refuse pickup
        // then.
        if (forging || index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        ItemStack original = source.copy();
        // Top-grid slot indices equal container indices because addUpgradeMenuSlots adds slots 0
        // to 26 in order, so the constants can be compared with index directly.
        if (index == INPUT_SLOT || index == CATALYST_SLOT) {
            // Moves the stack out of the input or catalyst slot into the player inventory, trying
            // from the end toward slot 27.
            if (!moveItemStackTo(source, 27, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < 27) {
            return ItemStack.EMPTY;
        } else if (isCatalyst(source)) {
            if (!moveItemStackTo(source, CATALYST_SLOT, CATALYST_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (source.getCount() == 1 && EquipmentProgression.isSupported(source)) {
            if (!moveItemStackTo(source, INPUT_SLOT, INPUT_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // Emptying the source through setByPlayer lets the slot react to the removal; a partly
        // moved stack only needs marking changed.
        if (source.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        riskyUpgradeConfirmationKey = "";
        refreshOwner();
        // Returns a copy taken before the move, following the usual quickMoveStack rule that a
        // non-empty result means something moved.
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        ACTIVE_MENUS.remove(this);
        // Cancels a running forge without calling upgradeStack; a scroll already shrunk at the
        // start stays spent.
        forging = false;
        pendingCatalyst = UpgradeRiskPreview.Catalyst.NONE;
        if (player instanceof ServerPlayer serverPlayer) {
            returnInsertedItems(serverPlayer);
        }
    }

    private void addUpgradeMenuSlots() {
        for (int slot = 0; slot < 27; slot++) {
            int x = slotX(slot);
            int y = slotY(slot);
            if (slot == INPUT_SLOT) {
                // Both real slots keep a reference to this menu so their placement rules can read
                // the forging flag.
                addSlot(new UpgradeInputSlot(inputSlot, 0, x, y, this));
            } else if (slot == CATALYST_SLOT) {
                addSlot(new CatalystSlot(catalystSlot, 0, x, y, this));
            } else {
                addReadOnlyMenuSlot(buttons, slot, x, y);
            }
        }
    }

    private void startForge(ServerPlayer player) {
        ItemStack target = inputSlot.getItem(0);
        // Checks run in a fixed order and each failure sets its own status and redraws; the first
        // failing check wins.
        if (forging) {
            status = Component.literal("Forging already in progress.");
            refresh(player);
            return;
        }
        if (target.isEmpty()) {
            status = Component.literal("Insert the item to upgrade first.");
            refresh(player);
            return;
        }
        if (target.getCount() != 1 || !EquipmentProgression.isSupported(target)) {
            status = target.getCount() > 1
                    ? Component.translatable("brabemex.equipment.stack_invalid")
                    : Component.translatable("brabemex.equipment.unsupported");
            refresh(player);
            return;
        }
        EquipmentData data = EquipmentProgression.getOrCreate(target, player);
        if (data == null) {
            status = Component.translatable("brabemex.equipment.unsupported");
            refresh(player);
            return;
        }
        // Also rejects items already at their cap, so upgradeStack is never started for them.
        if (data.upgradeLevel() >= data.maxUpgradeCap()) {
            status = Component.translatable("brabemex.equipment.at_cap", data.upgradeLevel(), data.maxUpgradeCap());
            refresh(player);
            return;
        }
        if (data.durability() <= 0) {
            status = Component.translatable("brabemex.equipment.depleted_repair_first");
            refresh(player);
            return;
        }
        // Only counts what the player has against each cost entry; nothing is taken here.
        if (!hasRequiredUpgradePayment(player, data)) {
            status = Component.translatable("brabemex.equipment.missing_materials",
                    EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, mode)));
            refresh(player);
            return;
        }
        // A risky upgrade that needs confirmation starts only when the armed key equals the item's
        // current key. The first click stores the key and stops; a second click with the same
        // item, level and cap goes on.
        if (mode == EquipmentUpgradeMode.RISKY
                && EquipmentProgression.requiresRiskConfirmation(target)
                && !riskyConfirmationKey(target).equals(riskyUpgradeConfirmationKey)) {
            riskyUpgradeConfirmationKey = riskyConfirmationKey(target);
            status = Component.literal("High-risk attempt armed. Click Forge again to confirm destruction risk.");
            refresh(player);
            return;
        }

        // The scroll is read and consumed before forging is set, so the catalyst slot is still
        // unlocked at that moment.
        pendingCatalyst = catalystFrom(catalystSlot.getItem(0));
        consumeCatalyst(player, pendingCatalyst);
        forging = true;
        forgeTicksRemaining = FORGE_TICKS;
        status = Component.literal("Forging...");
        // Joining ACTIVE_MENUS is what makes onServerTick start counting this menu down.
        ACTIVE_MENUS.add(this);
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.8F, 0.9F);
        refresh(player);
    }

    private void tickForgeAnimation() {
        // Stops a forge once the owner disconnects, opens another menu, or leaves the hub's range.
        if (!forging || owner.hasDisconnected() || owner.containerMenu != this || !stillValid(owner)) {
            stopForging();
            return;
        }
        // Decrementing first makes the effect steps fall at 24, 18, 12, 6 and 0 remaining ticks;
        // the pitch rises from 1.0 + 6/60 = 1.1 to 1.0 + 30/60 = 1.5.
        forgeTicksRemaining--;
        if (forgeTicksRemaining % 6 == 0) {
            level.playSound(null, owner.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.35F, 1.0F + (FORGE_TICKS - forgeTicksRemaining) / 60.0F);
            level.sendParticles(ParticleTypes.FLAME, owner.getX(), owner.getY() + 1.0D, owner.getZ(), 6, 0.35D, 0.25D, 0.35D, 0.02D);
            refresh(owner);
        }
        if (forgeTicksRemaining > 0) {
            return;
        }

        // Clearing forging before upgradeStack lets the final refresh draw the idle Forge button
        // and unlock the slots.
        forging = false;
        ACTIVE_MENUS.remove(this);
        // The stack in the input slot is handed over directly, so any change upgradeStack makes to
        // it shows in the slot.
        HubServiceResult result = BlacksmithService.upgradeStack(owner, inputSlot.getItem(0), mode, pendingCatalyst);
        pendingCatalyst = UpgradeRiskPreview.Catalyst.NONE;
        status = result.message();
        owner.sendSystemMessage(result.message(), true);
        // Success gives 12 happy-villager particles, anything else 8 smoke particles.
        level.sendParticles(result.performed() ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.SMOKE,
                owner.getX(), owner.getY() + 1.0D, owner.getZ(), result.performed() ? 12 : 8,
                0.35D, 0.25D, 0.35D, 0.02D);
        // Clearing the key after every attempt means another risky try must be confirmed again,
        // even if the item's key is unchanged.
        riskyUpgradeConfirmationKey = "";
        refresh(owner);
    }

    private void stopForging() {
        forging = false;
        forgeTicksRemaining = 0;
        pendingCatalyst = UpgradeRiskPreview.Catalyst.NONE;
        ACTIVE_MENUS.remove(this);
    }

    private void populateButtons(ServerPlayer player) {
        // Filler covers every button position first; the named buttons below then overwrite their
        // own slots.
        fillWithFiller(buttons);

        setButton(TITLE_SLOT, Items.ANVIL.getDefaultInstance(), mode.displayName() + " Upgrade",
                List.of(Component.literal("Insert one supported item in the empty slot."),
                        Component.literal("Optional: add an Arcane Scroll catalyst beside the item."),
                        Component.literal("Click Forge to start a short upgrade ritual."),
                        Component.literal("Catalysts are consumed when the attempt starts.")));
        ItemStack target = inputSlot.getItem(0);
        setButton(PREVIEW_SLOT, previewIcon(target), "Upgrade Preview", previewLore(target, player));
        setButton(UPGRADE_SLOT,
                forging ? Items.FIRE_CHARGE.getDefaultInstance() : Items.SMITHING_TABLE.getDefaultInstance(),
                forging ? "Forging..." : "Forge Upgrade",
                upgradeButtonLore(target, player));
        populateMaterialSlots(target, player);
        setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Blacksmith Forge.")));
        setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu and return the inserted item.")));
    }

    private void populateMaterialSlots(ItemStack target, ServerPlayer player) {
        for (int slot : MATERIAL_SLOTS) {
            // Material slots are reset on every redraw so entries from a former item or level do
            // not linger.
            buttons.setItem(slot, fillerStack());
        }
        EquipmentData data = target.isEmpty() ? null : EquipmentProgression.getOrCreate(target, player);
        // With no item, an unsupported item or an item at its cap, the material row stays filler.
        if (data == null || data.upgradeLevel() >= data.maxUpgradeCap()) {
            return;
        }

        int index = 0;
        for (Map.Entry<Item, Integer> entry : EquipmentProgression.upgradeCost(data, mode).items().entrySet()) {
            if (index >= MATERIAL_SLOTS.length) {
                break;
            }
            Item item = entry.getKey();
            int required = entry.getValue();
            // Example: 5 required and 3 available gives a red "You have: 3" line and "Status:
            // missing 2."
            int owned = RpgGearBalance.availableForPayment(player, item);
            ItemStack icon = new ItemStack(item);
            HubServiceUtil.withName(icon, Component.literal(new ItemStack(item).getHoverName().getString()));
            HubServiceUtil.withLore(icon, List.of(
                    Component.literal("Required: " + required),
                    Component.literal("You have: " + owned).withStyle(owned >= required ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED),
                    Component.literal(owned >= required ? "Status: enough." : "Status: missing " + (required - owned) + ".")
            ));
            buttons.setItem(MATERIAL_SLOTS[index], icon);
            index++;
        }
    }

    private List<Component> previewLore(ItemStack target, ServerPlayer player) {
        List<Component> lore = new ArrayList<>();
        lore.add(status);
        // The catalyst is read live from the slot, so the preview follows the scroll before it is
        // consumed.
        UpgradeRiskPreview.Catalyst catalyst = catalystFrom(catalystSlot.getItem(0));
        if (target.isEmpty()) {
            lore.add(Component.literal("Input: empty."));
            lore.add(catalystLine(catalyst));
            return lore;
        }
        EquipmentData data = EquipmentProgression.getOrCreate(target, player);
        if (data == null) {
            lore.add(Component.translatable("brabemex.equipment.unsupported"));
            return lore;
        }
        lore.add(Component.literal("Item: " + target.getHoverName().getString()));
        lore.add(Component.literal("Upgrade: +" + data.upgradeLevel() + " / +" + data.maxUpgradeCap()));
        lore.add(Component.literal("Durability: " + data.durability() + " / " + data.maxDurability()));
        // Odds are shown only below the cap; riskPreview gets the current level, mode and
        // catalyst, and percentages use Locale.ROOT with one decimal, such as "12.5%".
        if (data.upgradeLevel() < data.maxUpgradeCap()) {
            UpgradeRiskPreview riskPreview = EquipmentProgression.riskPreview(data.upgradeLevel(), mode, catalyst);
            lore.add(Component.literal("Attempt: +" + data.upgradeLevel() + " -> +" + (data.upgradeLevel() + 1)));
            lore.add(Component.literal("Success chance: " + String.format(java.util.Locale.ROOT, "%.1f%%", riskPreview.successChancePercent())));
            lore.add(Component.literal(riskPreview.downgradePossible()
                    ? "Downgrade: " + String.format(java.util.Locale.ROOT, "%.1f%%", riskPreview.downgradeChancePercent())
                    : "Downgrade: none at this level."));
            lore.add(Component.literal(riskPreview.destructionPossible()
                    ? "Destruction: " + String.format(java.util.Locale.ROOT, "%.1f%%", riskPreview.destructionChancePercent())
                    : "Destruction: none."));
        }
        lore.add(catalystLine(catalyst));
        return lore;
    }

    private List<Component> upgradeButtonLore(ItemStack target, ServerPlayer player) {
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("Mode: " + mode.displayName()));
        lore.add(Component.literal("Left-click: start upgrade."));
        if (forging) {
            // Math.max keeps the countdown from showing a negative number.
            lore.add(Component.literal("Animation: " + Math.max(0, forgeTicksRemaining) + " ticks remaining."));
        }
        if (!target.isEmpty()) {
            lore.addAll(EquipmentProgression.upgradeModeLore(target, player, mode, catalystFrom(catalystSlot.getItem(0))));
        }
        return lore;
    }

    private void refresh(ServerPlayer player) {
        populateButtons(player);
        broadcastChanges();
    }

    /**
     * Falls back to just sending changes if no owner is set.
     */
    private void refreshOwner() {
        if (owner != null) {
            refresh(owner);
        } else {
            broadcastChanges();
        }
    }

    private void returnInputItem(ServerPlayer player) {
        ItemStack stored = inputSlot.getItem(0);
        if (stored.isEmpty()) {
            return;
        }
        inputSlot.setItem(0, ItemStack.EMPTY);
        // Hands over a copy after the slot is cleared, so the returned stack never shares an
        // object with the container.
        HubServiceUtil.giveOrDrop(player, stored.copy());
    }

    private void returnCatalystItem(ServerPlayer player) {
        ItemStack stored = catalystSlot.getItem(0);
        if (stored.isEmpty()) {
            return;
        }
        catalystSlot.setItem(0, ItemStack.EMPTY);
        HubServiceUtil.giveOrDrop(player, stored.copy());
    }

    private void returnInsertedItems(ServerPlayer player) {
        returnInputItem(player);
        returnCatalystItem(player);
    }

    private boolean hasRequiredUpgradePayment(ServerPlayer player, EquipmentData data) {
        for (Map.Entry<Item, Integer> entry : EquipmentProgression.upgradeCost(data, mode).items().entrySet()) {
            // Any one cost entry with too little available fails the whole check.
            if (RpgGearBalance.availableForPayment(player, entry.getKey()) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    private void consumeCatalyst(ServerPlayer player, UpgradeRiskPreview.Catalyst catalyst) {
        // Players with instabuild keep their scroll; the chosen catalyst still applies to the
        // attempt.
        if (catalyst == UpgradeRiskPreview.Catalyst.NONE || player.getAbilities().instabuild) {
            return;
        }
        // Only one scroll of the stack of up to 16 is used per attempt.
        ItemStack stored = catalystSlot.getItem(0);
        stored.shrink(1);
        if (stored.isEmpty()) {
            catalystSlot.setItem(0, ItemStack.EMPTY);
        }
    }

    /**
     * Changes the given stack in place before storing it, so callers pass fresh instances from
     * getDefaultInstance or copies.
     */
    private void setButton(int slot, ItemStack stack, String name, List<Component> lore) {
        HubServiceUtil.withName(stack, Component.literal(name));
        HubServiceUtil.withLore(stack, lore);
        buttons.setItem(slot, stack);
    }

    private static ItemStack previewIcon(ItemStack target) {
        // Paper stands in for an empty input; otherwise a one-item copy is shown so the button
        // cannot alias the real stack.
        return target.isEmpty() ? Items.PAPER.getDefaultInstance() : target.copyWithCount(1);
    }

    private static boolean isCatalyst(ItemStack stack) {
        return catalystFrom(stack) != UpgradeRiskPreview.Catalyst.NONE;
    }

    private static UpgradeRiskPreview.Catalyst catalystFrom(ItemStack stack) {
        // Any readable Arcane Scroll counts: GREATER quality gives the greater catalyst, every
        // other quality the normal one, and anything else gives NONE.
        return ArcaneScrollItem.read(stack)
                .map(data -> data.quality() == ArcaneScrollQuality.GREATER
                        ? UpgradeRiskPreview.Catalyst.GREATER_SCROLL
                        : UpgradeRiskPreview.Catalyst.NORMAL_SCROLL)
                .orElse(UpgradeRiskPreview.Catalyst.NONE);
    }

    private static Component catalystLine(UpgradeRiskPreview.Catalyst catalyst) {
        return catalyst == UpgradeRiskPreview.Catalyst.NONE
                ? Component.literal("Catalyst: none.")
                : Component.literal("Catalyst: " + catalyst.displayName()
                + " (+" + catalyst.successBonusPercentagePoints() + "pp success, x"
                + String.format(java.util.Locale.ROOT, "%.2f", catalyst.failureRiskMultiplier()) + " failure risk).");
    }

    private static int slotX(int slot) {
        return 8 + (slot % 9) * 18;
    }

    private static int slotY(int slot) {
        return 18 + (slot / 9) * 18;
    }

    /**
     * Built from item, equipment type, upgrade level and cap, so any change to these after arming
     * makes the key differ and forces a new confirmation.
     */
    private static String riskyConfirmationKey(ItemStack stack) {
        var data = EquipmentProgression.get(stack);
        if (data == null) {
            // An item with no stored data gives an empty key.
            return "";
        }
        return String.valueOf(stack.getItem()) + "|" + data.type() + "|" + data.upgradeLevel() + "|" + data.maxUpgradeCap();
    }

    private static final class UpgradeInputSlot extends Slot {
        private final BlacksmithUpgradeMenu menu;

        private UpgradeInputSlot(Container container, int index, int x, int y, BlacksmithUpgradeMenu menu) {
            super(container, index, x, y);
            this.menu = menu;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Rejects stacks of more than one as well as unsupported items, and accepts nothing
            // while a forge is running.
            return !menu.forging && stack.getCount() == 1 && EquipmentProgression.isSupported(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return !menu.forging;
        }

        @Override
        public int getMaxStackSize() {
            // Both overloads return 1 so neither placement path can put more than one item in.
            return 1;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 1;
        }
    }

    private static final class CatalystSlot extends Slot {
        private final BlacksmithUpgradeMenu menu;

        private CatalystSlot(Container container, int index, int x, int y, BlacksmithUpgradeMenu menu) {
            super(container, index, x, y);
            this.menu = menu;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Takes any readable Arcane Scroll, but not while forging, so the captured catalyst
            // cannot be swapped mid-ritual.
            return !menu.forging && BlacksmithUpgradeMenu.isCatalyst(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return !menu.forging;
        }

        @Override
        public int getMaxStackSize() {
            // Caps the catalyst slot at 16 scrolls whatever the item's own stack limit.
            return 16;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 16;
        }
    }
}
