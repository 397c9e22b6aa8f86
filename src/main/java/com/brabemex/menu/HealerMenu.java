/*
 * Shows healer services on a 27-slot read-only chest screen built for one viewing player. The
 * constructor fills the button container for that player and then exposes it and the player's
 * inventory as slots. Clicks are routed by slot. The back and close slots leave the screen. Each
 * of the three action slots calls HubServiceRegistry.useHealerAction, either as a details request
 * or as a real use, and then rebuilds the buttons so their status lines match the player's current
 * state.
 */
package com.brabemex.menu;

import com.brabemex.hub.HubInstance;
import com.brabemex.service.HealerAction;
import com.brabemex.service.HealerService;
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

@Deprecated(forRemoval = false)
public final class HealerMenu extends ReadOnlyHubMenu {
    private static final int TITLE_SLOT = 4;
    private static final int INFO_SLOT = 22;
    private static final int BACK_SLOT = 25;
    private static final int CLOSE_SLOT = 26;
    /**
     * Maps slots 10, 12 and 14 to the three healer actions. populateButtons draws its icons from
     * this list and actionAt looks clicks up in it, so a new action needs only an entry with an
     * unused slot.
     */
    private static final List<ActionButton> ACTION_BUTTONS = List.of(
            new ActionButton(10, HealerAction.HEAL),
            new ActionButton(12, HealerAction.CLEANSE),
            new ActionButton(14, HealerAction.HEAL_AND_CLEANSE)
    );

    private final SimpleContainer buttons = new SimpleContainer(27);
    private final ServerLevel level;
    private final HubInstance hub;

    /**
     * The viewer is needed at construction because each action's lore includes a status line
     * computed for that player.
     */
    public HealerMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
        super(containerId);
        this.level = level;
        this.hub = hub;
        populateButtons(viewer);
        addReadOnlyMenuSlots(buttons);
        addPlayerInventorySlots(inventory);
    }

    /**
     * The provider's own player argument is ignored, and the menu is built for the player passed
     * to open.
     */
    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new HealerMenu(containerId, inventory, level, hub, player),
                Component.literal("Healer Services")
        ));
    }

    @Override
    public boolean stillValid(Player player) {
        // The screen stays open only while the player is a server player in this exact level, the
        // hub belongs to that level's dimension, and nearbyHub with a distance argument of 4 still
        // finds a hub for the player.
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.level() == level
                && hub.dimension().equals(level.dimension())
                && HubServiceUtil.nearbyHub(serverPlayer, level, 4) != null;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(clickType) || !isMenuSlot(slotId)) {
            return;
        }
        // Back and close are handled before the action lookup. They react only to a use click, so
        // other input on them does nothing.
        if (slotId == BACK_SLOT && isUseClick(button, clickType)) {
            HubServiceMenu.open(serverPlayer, level, hub);
            return;
        }
        if (slotId == CLOSE_SLOT && isUseClick(button, clickType)) {
            serverPlayer.closeContainer();
            return;
        }
        actionAt(slotId).ifPresent(actionButton -> {
            HealerAction action = actionButton.action();
            // The last argument marks a details request: a help click passes true and a use click
            // passes false, and any other input on an action slot is ignored. Both branches
            // rebuild the buttons, because the status line is recomputed from the player each
            // time.
            if (isHelpClick(button, clickType)) {
                HubServiceRegistry.useHealerAction(level, serverPlayer, hub, action, true);
                refresh(serverPlayer);
            } else if (isUseClick(button, clickType)) {
                HubServiceRegistry.useHealerAction(level, serverPlayer, hub, action, false);
                refresh(serverPlayer);
            }
        });
    }

    private void populateButtons(ServerPlayer player) {
        // Every slot starts as filler, and only title, action, info, back and close slots are
        // overwritten. A click on a filler slot matches neither back, close nor an action, so
        // nothing happens.
        fillWithFiller(buttons);
        setButton(TITLE_SLOT, Items.GOLDEN_APPLE.getDefaultInstance(), "Healer Services", List.of(Component.literal("Free town healing support."), Component.literal("Healing, cleansing, and hunger support.")));
        for (ActionButton actionButton : ACTION_BUTTONS) {
            HealerAction action = actionButton.action();
            setButton(actionButton.slot(), action.icon().getDefaultInstance(), action.displayName(), lore(action, player));
        }
        setButton(INFO_SLOT, Items.AMETHYST_SHARD.getDefaultInstance(), "Healer Rules", List.of(Component.literal("Healing and cleansing are free."), Component.literal("Hunger is raised to 5 if lower."), Component.literal("Your inventory and XP are kept on death.")));
        setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Hub Services.")));
        setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu.")));
    }

    private void refresh(ServerPlayer player) {
        populateButtons(player);
        broadcastChanges();
    }

    /**
     * The stack is named and given lore in place before it is stored, so each caller passes a
     * stack of its own from getDefaultInstance.
     */
    private void setButton(int slot, ItemStack stack, String name, List<Component> lore) {
        HubServiceUtil.withName(stack, Component.literal(name));
        HubServiceUtil.withLore(stack, lore);
        buttons.setItem(slot, stack);
    }

    private List<Component> lore(HealerAction action, ServerPlayer player) {
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal(action.description()));
        lore.add(Component.literal("Cost: free."));
        lore.add(Component.literal("Status: " + HealerService.statusLine(player, action)));
        lore.add(Component.literal("Left-click: use this service."));
        lore.add(Component.literal("Right-click: details."));
        return lore;
    }

    private static Optional<ActionButton> actionAt(int slot) {
        return ACTION_BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
    }

    private record ActionButton(int slot, HealerAction action) {
    }
}
