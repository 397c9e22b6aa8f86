/*
 * Presents the hub's service directory as a 27-slot read-only chest screen for one player. A
 * static button list fixes each button's slot, icon, name and cost line, and gives it either an
 * NPC role or an information purpose. populateButtons and refresh turn that list into named icons
 * whose lore is computed for the viewer from config switches and per-role cooldowns. A click is
 * matched to a button by slot and then routed: close shuts the screen, the expedition button opens
 * the kit menu or prints kit costs, and role buttons open a role menu, the stable shop, or a help
 * action.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.ExpeditionKitService;
import com.brabemex.service.ExpeditionKitType;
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
public final class HubServiceMenu extends ReadOnlyHubMenu {
    private static final String EXPEDITION_BUTTON = "Expedition Kits";
    private static final String INFO_BUTTON = "Hub Services";
    private static final String CLOSE_BUTTON = "Close";
    /**
     * Role buttons occupy slots 10 to 16 and information buttons slots 20, 22 and 26, and every
     * other slot is filler. These icon stacks are shared by every menu instance, which is why
     * rendering copies them.
     */
    private static final List<ServiceButton> BUTTONS = List.of(
            ServiceButton.role(10, HubNpcRole.MERCHANT, new ItemStack(Items.EMERALD_BLOCK), "Open fixed-ratio resource exchanges."),
            ServiceButton.role(11, HubNpcRole.BLACKSMITH, new ItemStack(Items.ANVIL), "Repair held gear or worn armor."),
            ServiceButton.role(12, HubNpcRole.HEALER, new ItemStack(Items.GOLDEN_APPLE), "Heal, cleanse, and restore hunger."),
            ServiceButton.role(13, HubNpcRole.STABLEMASTER, new ItemStack(Items.SADDLE), "Manage and summon your personal horse."),
            ServiceButton.role(14, HubNpcRole.SCHOLAR, new ItemStack(Items.LAPIS_LAZULI), "Refine held RPG equipment attributes."),
            ServiceButton.role(15, HubNpcRole.CARTOGRAPHER, new ItemStack(Items.FILLED_MAP), "Scout nearby adventure targets."),
            ServiceButton.role(16, HubNpcRole.TASKMASTER, new ItemStack(Items.WRITABLE_BOOK), "Use the notice-board task system."),
            ServiceButton.info(20, INFO_BUTTON, new ItemStack(Items.BELL), "Quick services for this protected hub.", "Normal right-click uses a quick NPC service."),
            ServiceButton.info(22, EXPEDITION_BUTTON, new ItemStack(Items.COMPASS), "Adventure preparation kits.", "Command: /brabemex expedition buy <kit>"),
            ServiceButton.info(26, CLOSE_BUTTON, new ItemStack(Items.BARRIER), "Close this service menu.", "Inventory actions are blocked here.")
    );

    private final SimpleContainer buttons = new SimpleContainer(27);
    private final ServerLevel level;
    private final HubInstance hub;

    public HubServiceMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
        super(containerId);
        this.level = level;
        this.hub = hub;
        populateButtons(viewer);
        addReadOnlyMenuSlots(buttons);
        addPlayerInventorySlots(inventory);
    }

    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new HubServiceMenu(containerId, inventory, level, hub, player),
                Component.literal("Hub Services")
        ));
    }

    @Override
    public boolean stillValid(Player player) {
        // Same conditions as the healer screen: the player must stay in this level, the hub must
        // be in its dimension, and nearbyHub with a distance argument of 4 must still find a hub.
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

        // Slots with no button do nothing. The close check acts only on a use click, so other
        // input on the close button falls through, finds no role and is dropped.
        buttonAt(slotId).ifPresent(serviceButton -> {
            if (serviceButton.close() && isUseClick(button, clickType)) {
                serverPlayer.closeContainer();
                return;
            }
            // The expedition button is recognised by its display name. Its buttons are rebuilt
            // after any input on it, including input that is neither a use nor a help click.
            if (serviceButton.displayName().equals(EXPEDITION_BUTTON)) {
                if (isUseClick(button, clickType)) {
                    ExpeditionKitMenu.open(serverPlayer, level, hub);
                } else if (isHelpClick(button, clickType)) {
                    showExpeditionHelp(serverPlayer);
                }
                refresh(serverPlayer);
                return;
            }
            serviceButton.role().ifPresent(role -> {
                // A help click on the stablemaster opens the stable shop, and any use click opens
                // that role's own menu. A help click on any other role reaches useRole with true
                // and then refreshes, so the cooldown lore is current. Other inputs are ignored.
                if (isUseClick(button, clickType) || isHelpClick(button, clickType)) {
                    if (role == HubNpcRole.STABLEMASTER && isHelpClick(button, clickType)) {
                        StableShopMenu.open(serverPlayer, level, hub);
                    } else if (isUseClick(button, clickType)) {
                        HubServiceRegistry.openRoleMenu(level, serverPlayer, hub, role);
                    } else {
                        HubServiceRegistry.useRole(level, serverPlayer, hub, role, isHelpClick(button, clickType));
                        refresh(serverPlayer);
                    }
                }
            });
        });
    }

    private void populateButtons(ServerPlayer player) {
        fillWithFiller(buttons);
        for (ServiceButton button : BUTTONS) {
            // The template is copied before naming so the shared stack in BUTTONS is not altered
            // and each rebuild starts from the plain item.
            ItemStack icon = button.icon().copy();
            HubServiceUtil.withName(icon, Component.literal(button.displayName()));
            HubServiceUtil.withLore(icon, lore(button, player));
            buttons.setItem(button.slot(), icon);
        }
    }

    /**
     * Rebuilds the buttons exactly as populateButtons does, then calls broadcastChanges so the
     * open screen receives the new names and lore.
     */
    private void refresh(ServerPlayer player) {
        fillWithFiller(buttons);
        for (ServiceButton button : BUTTONS) {
            ItemStack icon = button.icon().copy();
            HubServiceUtil.withName(icon, Component.literal(button.displayName()));
            HubServiceUtil.withLore(icon, lore(button, player));
            buttons.setItem(button.slot(), icon);
        }
        broadcastChanges();
    }

    private static Optional<ServiceButton> buttonAt(int slot) {
        return BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
    }

    /**
     * Lore runs description, cost line, status, then click hints. A role's status is chosen in
     * order: disabled by config wins over any cooldown. Otherwise the player's remaining cooldown,
     * measured against the level's game time, is shown in seconds when above zero, and anything
     * else reads as ready.
     */
    private List<Component> lore(ServiceButton button, ServerPlayer player) {
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal(button.description()));
        lore.add(Component.literal(button.costLine()));
        if (button.role().isPresent()) {
            HubNpcRole role = button.role().get();
            if (!HubServiceRegistry.isEnabled(role)) {
                lore.add(Component.literal("Status: disabled by server config."));
            } else if (player != null) {
                long remaining = HubServiceRegistry.remainingCooldownTicks(player, role, level.getGameTime());
                lore.add(Component.literal(remaining > 0L ? "Cooldown: " + seconds(remaining) + "s remaining." : "Status: ready."));
            } else {
                lore.add(Component.literal("Status: ready."));
            }
            if (role == HubNpcRole.STABLEMASTER) {
                lore.add(Component.literal("Left-click: open horse screen."));
                lore.add(Component.literal("Right-click: open stable shop."));
                lore.add(Component.literal("Summon key: Z, or /brabemex horse summon."));
            } else {
                lore.add(Component.literal("Left-click: use service."));
                lore.add(Component.literal("Right-click: service help."));
            }
            // These lines add to the generic click hints. The stablemaster gets none here because
            // its lines above already describe both clicks.
            if (role == HubNpcRole.TASKMASTER) {
                lore.add(Component.literal("Left-click opens the Task Board menu."));
            } else if (role == HubNpcRole.MERCHANT) {
                lore.add(Component.literal("Left-click opens fixed exchanges."));
            } else if (role == HubNpcRole.BLACKSMITH) {
                lore.add(Component.literal("Left-click opens repair options."));
            } else if (role == HubNpcRole.HEALER) {
                lore.add(Component.literal("Left-click opens healer options."));
            } else if (role == HubNpcRole.CARTOGRAPHER) {
                lore.add(Component.literal("Left-click opens scouting categories."));
            } else if (role == HubNpcRole.SCHOLAR) {
                lore.add(Component.literal("Left-click opens research categories."));
            }
        } else {
            // The expedition status reads EXPEDITION_KITS_ENABLED on every rebuild, unlike the
            // cost line, which is fixed in the record.
            lore.add(Component.literal(button.extraLine()));
            if (button.displayName().equals(EXPEDITION_BUTTON)) {
                lore.add(Component.literal(BrabeMexConfig.EXPEDITION_KITS_ENABLED.get() ? "Status: command-driven kit purchase." : "Status: disabled by server config."));
                lore.add(Component.literal("Left-click: open kit menu."));
                lore.add(Component.literal("Right-click: list kit costs."));
            } else if (button.close()) {
                lore.add(Component.literal("Left-click: close menu."));
            } else {
                lore.add(Component.literal("Shift-right-click any Hub NPC to open this menu."));
            }
        }
        return lore;
    }

    /**
     * Converts ticks to whole seconds at 20 ticks per second, rounding up so a short remainder
     * never shows as zero. For example, 21 ticks gives 1.05 and prints 2, and 20 ticks prints 1.
     */
    private static String seconds(long ticks) {
        return Long.toString((long) Math.ceil(ticks / 20.0D));
    }

    /**
     * Each kit is named explicitly, so a kit type added to ExpeditionKitType appears here only if
     * it is also added to this string.
     */
    private static String expeditionCostSummary() {
        return "Costs: mining " + ExpeditionKitType.MINING.emeraldCost()
                + ", combat " + ExpeditionKitType.COMBAT.emeraldCost()
                + ", exploration " + ExpeditionKitType.EXPLORATION.emeraldCost()
                + ", nether " + ExpeditionKitType.NETHER.emeraldCost()
                + " emeralds.";
    }

    /**
     * The switch has no default, so it compiles only while every HubNpcRole constant has a case.
     * The scholar line adds lapis only when SCHOLAR_REQUIRES_LAPIS is on; for example, cost 5 with
     * lapis 3 gives "Cost: 5 emeralds, 3 lapis."
     */
    private static String roleCostLine(HubNpcRole role) {
        return switch (role) {
            case MERCHANT -> "Cost: fixed per exchange.";
            case BLACKSMITH -> "Cost: vanilla repair materials or RPG Repair Core.";
            case HEALER -> "Cost: free.";
            case SCHOLAR -> "Cost: "
                    + BrabeMexConfig.SCHOLAR_RESEARCH_COST_EMERALDS.get()
                    + " emeralds"
                    + (BrabeMexConfig.SCHOLAR_REQUIRES_LAPIS.get()
                    ? ", " + BrabeMexConfig.SCHOLAR_LAPIS_COST.get() + " lapis"
                    : "")
                    + ".";
            case CARTOGRAPHER -> "Cost: " + BrabeMexConfig.CARTOGRAPHER_SCOUT_COST_EMERALDS.get() + " emeralds.";
            case TASKMASTER -> "Cost: none to accept tasks.";
            case STABLEMASTER -> "Cost: summon free; upgrades use emeralds.";
        };
    }

    private static void showExpeditionHelp(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("Expedition kits:"), false);
        for (ExpeditionKitType type : ExpeditionKitType.values()) {
            player.sendSystemMessage(ExpeditionKitService.listLine(type), false);
        }
        player.sendSystemMessage(Component.literal("Use /brabemex expedition buy <kit> to buy one."), false);
    }

    /**
     * A button acts as a role button when role is present; otherwise its displayName and close
     * flag decide what a click does.
     */
    private record ServiceButton(int slot, Optional<HubNpcRole> role, String displayName, ItemStack icon, String description, String costLine, String extraLine, boolean close) {
        static ServiceButton role(int slot, HubNpcRole role, ItemStack icon, String description) {
            // The name comes from the role and the cost line from roleCostLine. That cost line is
            // computed once, when BUTTONS is built, not on each refresh.
            return new ServiceButton(slot, Optional.of(role), role.displayName(), icon, description, roleCostLine(role), "", false);
        }

        static ServiceButton info(int slot, String displayName, ItemStack icon, String description, String extraLine) {
            String cost = switch (displayName) {
                // Only the expedition button gets a cost line: "No kits registered." when kitNames
                // is empty, else the cost summary. close is true only for the button named
                // CLOSE_BUTTON.
                case EXPEDITION_BUTTON -> ExpeditionKitService.kitNames().isEmpty() ? "No kits registered." : expeditionCostSummary();
                default -> "";
            };
            return new ServiceButton(slot, Optional.empty(), displayName, icon, description, cost, extraLine, CLOSE_BUTTON.equals(displayName));
        }
    }
}
