/*
 * Shows a read-only 27-slot menu of expedition kits to a player near a hub, and buys a kit when
 * its button is used. The constructor fills the buttons before adding slots, and `clicked` routes
 * Back, Close and kit slots. A kit's help click sends details to chat, while a use click calls
 * `ExpeditionKitService.buy` and shows its message. Either way all buttons are rebuilt and
 * broadcast afterwards. `stillValid` takes its hub range from `EXPEDITION_HUB_RANGE_BUFFER`.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.service.ExpeditionKitService;
import com.brabemex.service.ExpeditionKitType;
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
public final class ExpeditionKitMenu extends ReadOnlyHubMenu {
	/**
	 * Kits take slots 10 to 13, so Back and Close sit at 16 and 17; the title is at 4 and the
	 * rules at 22.
	 */
	private static final int TITLE_SLOT = 4;
	private static final int INFO_SLOT = 22;
	private static final int BACK_SLOT = 16;
	private static final int CLOSE_SLOT = 17;

	/**
	 * The icon stacks are static and shared by every open menu; `populateButtons` copies them
	 * before naming, so these templates never gain a name or lore.
	 */
	private static final List<KitButton> KIT_BUTTONS = List.of(
			new KitButton(10, ExpeditionKitType.MINING, new ItemStack(Items.IRON_PICKAXE)),
			new KitButton(11, ExpeditionKitType.COMBAT, new ItemStack(Items.IRON_SWORD)),
			new KitButton(12, ExpeditionKitType.EXPLORATION, new ItemStack(Items.MAP)),
			new KitButton(13, ExpeditionKitType.NETHER, new ItemStack(Items.MAGMA_CREAM))
	);

	private final SimpleContainer buttons = new SimpleContainer(27);
	private final ServerLevel level;
	private final HubInstance hub;

	/**
	 * Buttons must be populated before `addReadOnlyMenuSlots` wraps the container; `viewer` only
	 * feeds per-kit cooldown lore.
	 */
	public ExpeditionKitMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
		super(containerId);
		this.level = level;
		this.hub = hub;
		populateButtons(viewer);
		addReadOnlyMenuSlots(buttons);
		addPlayerInventorySlots(inventory);
	}

	public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
		player.openMenu(new SimpleMenuProvider(
				(containerId, inventory, ignored) -> new ExpeditionKitMenu(containerId, inventory, level, hub, player),
				Component.literal("Expedition Kits")
		));
	}

	@Override
	public boolean stillValid(Player player) {
		// The range is read from config on each call, so a changed buffer applies to menus that
		// are already open.
		return player instanceof ServerPlayer serverPlayer
				&& serverPlayer.level() == level
				&& hub.dimension().equals(level.dimension())
				&& HubServiceUtil.nearbyHub(serverPlayer, level, BrabeMexConfig.EXPEDITION_HUB_RANGE_BUFFER.get()) != null;
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(input) || !isMenuSlot(slotId)) {
			return;
		}
		// Only a use click acts here; other clicks on Back or Close reach `kitAt`, find no kit and
		// do nothing.
		if (slotId == BACK_SLOT && isUseClick(button, input)) {
			HubServiceMenu.open(serverPlayer, level, hub);
			return;
		}
		if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
			serverPlayer.closeContainer();
			return;
		}
		// A help click only sends text and buys nothing; a use click performs the purchase. Both
		// refresh so cost status and cooldown lore match the new state.
		kitAt(slotId).ifPresent(kitButton -> {
			ExpeditionKitType type = kitButton.type();
			if (isHelpClick(button, input)) {
				sendKitHelp(serverPlayer, type);
				refresh(serverPlayer);
			} else if (isUseClick(button, input)) {
				ExpeditionKitService.BuyResult result = ExpeditionKitService.buy(serverPlayer, level, type);
				// The true argument shows the purchase result on the overlay above the hotbar
				// instead of in chat.
				serverPlayer.sendSystemMessage(result.message(), true);
				refresh(serverPlayer);
			}
		});
	}

	private void populateButtons(ServerPlayer player) {
		fillWithFiller(buttons);
		setButton(TITLE_SLOT, Items.COMPASS.getDefaultInstance(), "Expedition Kits", List.of(
				Component.literal("Buy preparation kits before leaving the hub."),
				Component.literal("Left-click a kit to buy it."),
				Component.literal("Right-click or shift-click for details.")
		));
		for (KitButton button : KIT_BUTTONS) {
			// `copy()` gives each rebuild its own stack; naming the shared icon directly would
			// change the static template for every menu.
			setButton(button.slot(), button.icon().copy(), button.type().displayName(), lore(button.type(), player));
		}
		setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Hub Services.")));
		setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu.")));
		// The status line reads the config on each rebuild, so a refresh reflects a changed
		// setting.
		setButton(INFO_SLOT, Items.EMERALD.getDefaultInstance(), "Kit Rules", List.of(
				Component.literal(BrabeMexConfig.EXPEDITION_KITS_ENABLED.get() ? "Status: enabled." : "Status: disabled by server config."),
				Component.literal("Payment and cooldowns use the same service logic as commands."),
				Component.literal("Commands still work: /brabemex expedition buy <kit>")
		));
	}

	private void refresh(ServerPlayer player) {
		populateButtons(player);
		broadcastChanges();
	}

	private void setButton(int slot, ItemStack stack, String name, List<Component> lore) {
		HubServiceUtil.withName(stack, Component.literal(name));
		HubServiceUtil.withLore(stack, lore);
		buttons.setItem(slot, stack);
	}

	/**
	 * Builds lines in this order: contents, effect, emerald cost, a disabled notice or
	 * cooldown/ready line, then two click hints.
	 */
	private List<Component> lore(ExpeditionKitType type, ServerPlayer player) {
		ArrayList<Component> lore = new ArrayList<>();
		lore.add(Component.literal(ExpeditionKitService.contentsSummary(type)));
		lore.add(Component.literal(ExpeditionKitService.effectSummary(type)));
		lore.add(Component.literal("Cost: " + type.emeraldCost() + " emeralds."));
		if (!BrabeMexConfig.EXPEDITION_KITS_ENABLED.get()) {
			lore.add(Component.literal("Status: disabled by server config."));
		} else {
			// The cooldown is looked up per kit type, so each kit button can show a different
			// remaining time.
			long remaining = ExpeditionKitService.remainingCooldownTicks(player, type, level.getGameTime());
			lore.add(Component.literal(remaining > 0L ? "Cooldown: " + seconds(remaining) + "s remaining." : "Status: ready."));
		}
		lore.add(Component.literal("Left-click: buy kit."));
		lore.add(Component.literal("Right-click: details."));
		return lore;
	}

	private static Optional<KitButton> kitAt(int slot) {
		return KIT_BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
	}

	/**
	 * Sends four chat lines (overlay false) so the details stay readable; nothing is charged and
	 * no cooldown starts here.
	 */
	private static void sendKitHelp(ServerPlayer player, ExpeditionKitType type) {
		player.sendSystemMessage(Component.literal(type.displayName()), false);
		player.sendSystemMessage(Component.literal(ExpeditionKitService.contentsSummary(type)), false);
		player.sendSystemMessage(Component.literal(ExpeditionKitService.effectSummary(type)), false);
		player.sendSystemMessage(ExpeditionKitService.listLine(type), false);
	}

	/**
	 * Rounds ticks up to whole seconds at 20 per second: 19 ticks gives 1, 60 gives 3.
	 */
	private static String seconds(long ticks) {
		return Long.toString((long) Math.ceil(ticks / 20.0D));
	}

	private record KitButton(int slot, ExpeditionKitType type, ItemStack icon) {
	}
}
