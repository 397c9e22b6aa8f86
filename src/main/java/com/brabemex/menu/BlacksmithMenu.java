/*
 * Shows a read-only chest-style menu of blacksmith buttons and turns clicks into blacksmith
 * service calls or into navigation to other hub menus. The constructor fills a 27-slot button
 * container and adds it before the player's inventory slots. clicked routes a slot to back, forge
 * screen, close or an action button, and action clicks rebuild every button so cost, cooldown and
 * preview lore follow the player's current state. Risky and protected upgrades hand off to
 * BlacksmithUpgradeMenu instead of acting here.
 */
package com.brabemex.menu;

import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.hub.HubInstance;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.BlacksmithRepairAction;
import com.brabemex.service.BlacksmithService;
import com.brabemex.service.HubServiceRegistry;
import com.brabemex.service.HubServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Deprecated legacy blacksmith action menu; its title button links to {@link GearForgeMenu}.
 */
@Deprecated(forRemoval = false)
public final class BlacksmithMenu extends ReadOnlyHubMenu {
    /**
     * Fixed slot indices in the 27-slot grid; none of them is an action slot, so the early checks
     * in clicked never hide an action.
     */
    private static final int TITLE_SLOT = 4;
    private static final int INFO_SLOT = 22;
    private static final int BACK_SLOT = 25;
    private static final int CLOSE_SLOT = 26;
    /**
     * Maps grid slots to actions: slots 9 to 16 form one row and slot 21 holds the all-action.
     * Each slot appears once, so actionAt finds at most one match.
     */
    private static final List<ActionButton> ACTION_BUTTONS = List.of(
            new ActionButton(9, BlacksmithRepairAction.HELD),
            new ActionButton(10, BlacksmithRepairAction.DURABILITY_REPAIR),
            new ActionButton(11, BlacksmithRepairAction.UPGRADE_RISKY),
            new ActionButton(12, BlacksmithRepairAction.UPGRADE_PROTECTED),
            new ActionButton(13, BlacksmithRepairAction.REROLL_ATTRIBUTES),
            new ActionButton(14, BlacksmithRepairAction.VALUE_TRANSFER),
            new ActionButton(15, BlacksmithRepairAction.ARMOR),
            new ActionButton(16, BlacksmithRepairAction.INSPECT),
            new ActionButton(21, BlacksmithRepairAction.ALL));

    private final SimpleContainer buttons = new SimpleContainer(27);
    private final ServerLevel level;
    private final HubInstance hub;

    /**
     * The viewer is needed up front because button lore is built from their held item, inventory
     * and cooldown; buttons are populated before the read-only slots are added.
     */
    public BlacksmithMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
        super(containerId);
        this.level = level;
        this.hub = hub;
        populateButtons(viewer);
        addReadOnlyMenuSlots(buttons);
        addPlayerInventorySlots(inventory);
    }

    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new BlacksmithMenu(containerId, inventory, level, hub, player),
                Component.literal("Blacksmith Forge")));
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires the player's current level to be the same level object the menu was opened
        // with, the hub to be in that dimension, and nearbyHub with an argument of 4 to return a
        // hub.
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.level() == level
                && hub.dimension().equals(level.dimension())
                && HubServiceUtil.nearbyHub(serverPlayer, level, 4) != null;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Non-server players, input that is not a menu action and slots that isMenuSlot rejects
        // are ignored.
        if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(input) || !isMenuSlot(slotId)) {
            return;
        }
        if (slotId == BACK_SLOT && isUseClick(button, input)) {
            HubServiceMenu.open(serverPlayer, level, hub);
            return;
        }
        if (slotId == TITLE_SLOT && isUseClick(button, input)) {
            GearForgeMenu.open(serverPlayer, level, hub);
            return;
        }
        if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
            serverPlayer.closeContainer();
            return;
        }

        actionAt(slotId).ifPresent(actionButton -> {
            BlacksmithRepairAction action = actionButton.action();
            // A help click calls the service with true as its last argument, the preview the title
            // lore describes for right-click, then rebuilds the buttons. Upgrade buttons also take
            // this path, since the redirect below applies to use clicks only.
            if (isHelpClick(button, input)) {
                HubServiceRegistry.useBlacksmithRepair(level, serverPlayer, hub, action, true);
                refresh(serverPlayer);
                return;
            }
            if (isUseClick(button, input)) {
                // A use click on an upgrade opens the dedicated upgrade station in the matching
                // mode instead of calling the service, and skips the refresh because a different
                // menu is opened.
                if (action == BlacksmithRepairAction.UPGRADE_RISKY || action == BlacksmithRepairAction.UPGRADE_PROTECTED) {
                    BlacksmithUpgradeMenu.open(
                            serverPlayer,
                            level,
                            hub,
                            action == BlacksmithRepairAction.UPGRADE_RISKY
                                    ? EquipmentUpgradeMode.RISKY
                                    : EquipmentUpgradeMode.PROTECTED);
                    return;
                }
                HubServiceRegistry.useBlacksmithRepair(level, serverPlayer, hub, action, false);
                refresh(serverPlayer);
            }
        });
    }

    private void populateButtons(ServerPlayer player) {
        // Filler goes in first so every slot not given a button below still shows an item; this
        // method also runs on each refresh and overwrites all buttons.
        fillWithFiller(buttons);
        setButton(TITLE_SLOT, Items.ANVIL.getDefaultInstance(), "Blacksmith Forge", List.of(
                Component.literal("Repair, upgrade, and transfer RPG gear."),
                Component.literal("Left-click: open Gear / Forge screen."),
                Component.literal("Other buttons act on current inventory."),
                Component.literal("Right-click previews before spending.")));
        for (ActionButton button : ACTION_BUTTONS) {
            BlacksmithRepairAction action = button.action();
            setButton(button.slot(), action.icon().getDefaultInstance(), action.displayName(), lore(action, player));
        }
        setButton(INFO_SLOT, Items.IRON_INGOT.getDefaultInstance(), "Forge Rules", List.of(
                Component.literal(BlacksmithService.isEnabled() || EquipmentProgression.isEnabled()
                        ? "Status: enabled." : "Status: disabled by server config."),
                Component.literal("Upgrades consume materials on failure."),
                Component.literal("Protected mode prevents destruction, not failure."),
                Component.literal("Risky high-tier attempts can destroy items."),
                Component.literal("Durability 0 never deletes gear; repair it here."),
                Component.literal("Right-click a button for details.")));
        setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(
                Component.literal("Return to Hub Services.")));
        setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(
                Component.literal("Close this menu.")));
    }

    private void refresh(ServerPlayer player) {
        // Rebuilds the lore so cooldowns and estimates reflect the action just taken, then
        // broadcasts so the client receives the new stacks.
        populateButtons(player);
        broadcastChanges();
    }

    /**
     * The stack is given its name and lore through HubServiceUtil, then stored at the slot,
     * replacing whatever was there.
     */
    private void setButton(int slot, ItemStack stack, String name, List<Component> lore) {
        HubServiceUtil.withName(stack, Component.literal(name));
        HubServiceUtil.withLore(stack, lore);
        buttons.setItem(slot, stack);
    }

    private List<Component> lore(BlacksmithRepairAction action, ServerPlayer player) {
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal(action.description()));
        if (action == BlacksmithRepairAction.UPGRADE_RISKY) {
            lore.addAll(EquipmentProgression.upgradeModeLore(player.getMainHandItem(), player, EquipmentUpgradeMode.RISKY));
        } else if (action == BlacksmithRepairAction.UPGRADE_PROTECTED) {
            lore.addAll(EquipmentProgression.upgradeModeLore(player.getMainHandItem(), player, EquipmentUpgradeMode.PROTECTED));
        } else if (action == BlacksmithRepairAction.VALUE_TRANSFER) {
            lore.addAll(EquipmentProgression.transferPreviewLore(player));
        } else if (action == BlacksmithRepairAction.DURABILITY_REPAIR || action == BlacksmithRepairAction.REROLL_ATTRIBUTES) {
            lore.add(Component.literal("Target: held supported equipment."));
            if (action == BlacksmithRepairAction.DURABILITY_REPAIR) {
                lore.add(Component.literal("Restores durability; depletion never deletes gear."));
            } else {
                lore.add(Component.literal("Scholar shortcut: locks still affect reroll cost."));
            }
        } else {
            // Only held, armor, inspect and all reach this branch and show a cost estimate from
            // BlacksmithService.
            lore.add(Component.literal("Estimated cost: " + BlacksmithService.estimateLine(action, player) + "."));
        }
        // Disabled config takes precedence over every other status, so a disabled inspect still
        // shows as disabled; otherwise inspect reads as always available and the upgrades point to
        // their station.
        if (!BlacksmithService.isActionEnabled(action)) {
            lore.add(Component.literal("Status: disabled by server config."));
        } else if (action == BlacksmithRepairAction.INSPECT) {
            lore.add(Component.literal("Status: always available."));
        } else if (action == BlacksmithRepairAction.UPGRADE_RISKY || action == BlacksmithRepairAction.UPGRADE_PROTECTED) {
            lore.add(Component.literal("Status: opens dedicated upgrade station."));
        } else {
            // The remaining actions share one blacksmith cooldown, read for the player at the
            // level's current game time.
            long remaining = HubServiceRegistry.remainingCooldownTicks(player, HubNpcRole.BLACKSMITH, level.getGameTime());
            lore.add(Component.literal(remaining > 0
                    ? "Cooldown: " + seconds(remaining) + "s remaining."
                    : "Status: ready."));
        }
        lore.add(Component.literal(action == BlacksmithRepairAction.UPGRADE_RISKY
                || action == BlacksmithRepairAction.UPGRADE_PROTECTED
                ? "Left-click: open upgrade station."
                : "Left-click: " + action.displayName() + "."));
        lore.add(Component.literal("Right-click: details."));
        return lore;
    }

    private static Optional<ActionButton> actionAt(int slot) {
        // Linear scan over the nine buttons; a slot with no action gives an empty Optional, so
        // clicked does nothing for it.
        return ACTION_BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
    }

    private static String seconds(long ticks) {
        // Converts ticks to whole seconds at 20 ticks per second, rounding up so a cooldown never
        // shows 0s while ticks remain: 21 ticks gives 2, 20 ticks gives 1.
        return Long.toString((long) Math.ceil(ticks / 20.0));
    }

    private record ActionButton(int slot, BlacksmithRepairAction action) {
    }
}
