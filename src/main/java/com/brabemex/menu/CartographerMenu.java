/*
 * Shows a read-only 27-slot menu where a player near a hub picks a cartographer scouting target.
 * `open` gives the game a provider that builds the menu for the opening player. The constructor
 * fills the button container before adding slots, so the first sync already carries names, costs
 * and cooldown lore. `clicked` sends Back to the hub services menu, closes on Close, and passes
 * target slots to `HubServiceRegistry.useCartographerTarget`. After a target action it rebuilds
 * every button and broadcasts the changes.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.CartographerService;
import com.brabemex.service.CartographerTargetType;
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
public final class CartographerMenu extends ReadOnlyHubMenu {
	/**
	 * Indexes into the 27-entry button container; targets take 10 to 16 and these fixed controls
	 * take 4, 22, 25 and 26.
	 */
	private static final int TITLE_SLOT = 4;
	private static final int INFO_SLOT = 22;
	private static final int BACK_SLOT = 25;
	private static final int CLOSE_SLOT = 26;

	/**
	 * Binds each container slot to one target type; `targetAt` returns the first entry whose slot
	 * matches, so a slot listed twice would only reach its first target.
	 */
	private static final List<TargetButton> TARGET_BUTTONS = List.of(
			new TargetButton(10, CartographerTargetType.TRIAL_CHAMBER),
			new TargetButton(11, CartographerTargetType.MINESHAFT),
			new TargetButton(12, CartographerTargetType.RUINED_PORTAL),
			new TargetButton(13, CartographerTargetType.SHIPWRECK),
			new TargetButton(14, CartographerTargetType.OCEAN_EXPLORER),
			new TargetButton(15, CartographerTargetType.WOODLAND_EXPLORER),
			new TargetButton(16, CartographerTargetType.RANDOM_ADVENTURE)
	);

	/**
	 * Holds 27 entries, so every slot constant here (highest 26) is in range.
	 */
	private final SimpleContainer buttons = new SimpleContainer(27);
	private final ServerLevel level;
	private final HubInstance hub;

	/**
	 * Buttons are populated before `addReadOnlyMenuSlots` so the slots wrap a container that
	 * already holds them; `viewer` only feeds the per-player cooldown lore.
	 */
	public CartographerMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
		super(containerId);
		this.level = level;
		this.hub = hub;
		populateButtons(viewer);
		addReadOnlyMenuSlots(buttons);
		addPlayerInventorySlots(inventory);
	}

	/**
	 * The provider's own player argument is ignored; the player passed to this call is captured
	 * and used as the viewer.
	 */
	public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
		player.openMenu(new SimpleMenuProvider(
				(containerId, inventory, ignored) -> new CartographerMenu(containerId, inventory, level, hub, player),
				Component.literal("Cartographer Scouting")
		));
	}

	@Override
	public boolean stillValid(Player player) {
		// The game checks this while the menu is open, and a false result closes it: same level
		// object, hub dimension equal to the level's, and `nearbyHub` finding a hub with a
		// distance argument of 4.
		return player instanceof ServerPlayer serverPlayer
				&& serverPlayer.level() == level
				&& hub.dimension().equals(level.dimension())
				&& HubServiceUtil.nearbyHub(serverPlayer, level, 4) != null;
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// Drops non-server players, inputs that `isMenuActionInput` rejects and slots that
		// `isMenuSlot` rejects, before any action runs.
		if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(input) || !isMenuSlot(slotId)) {
			return;
		}
		// Back and Close react only to a use click; any other click on them falls through to
		// `targetAt`, which finds no button there and does nothing.
		if (slotId == BACK_SLOT && isUseClick(button, input)) {
			HubServiceMenu.open(serverPlayer, level, hub);
			return;
		}
		if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
			serverPlayer.closeContainer();
			return;
		}
		// Help and use clicks call the same registry method and differ only in the last flag, true
		// for help and false for use; `refresh` then rebuilds lore so status and cooldown show the
		// outcome.
		targetAt(slotId).ifPresent(targetButton -> {
			CartographerTargetType targetType = targetButton.targetType();
			if (isHelpClick(button, input)) {
				HubServiceRegistry.useCartographerTarget(level, serverPlayer, hub, targetType, true);
				refresh(serverPlayer);
			} else if (isUseClick(button, input)) {
				HubServiceRegistry.useCartographerTarget(level, serverPlayer, hub, targetType, false);
				refresh(serverPlayer);
			}
		});
	}

	private void populateButtons(ServerPlayer player) {
		// Filler goes in first and named slots are overwritten afterwards, so any slot not set
		// below keeps the filler item.
		fillWithFiller(buttons);
		setButton(TITLE_SLOT, Items.FILLED_MAP.getDefaultInstance(), "Cartographer Scouting", List.of(
				Component.literal("Choose an adventure target category."),
				Component.literal("Left-click scouts. Right-click shows details.")
		));
		for (TargetButton targetButton : TARGET_BUTTONS) {
			CartographerTargetType targetType = targetButton.targetType();
			setButton(targetButton.slot(), targetType.icon().getDefaultInstance(), targetType.displayName(), lore(targetType, player));
		}
		setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Hub Services.")));
		setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu.")));
		// Reads the config value on every rebuild, so a refresh picks up a changed setting.
		setButton(INFO_SLOT, Items.COMPASS.getDefaultInstance(), "Scouting Rules", List.of(
				Component.literal(BrabeMexConfig.CARTOGRAPHER_SERVICE_ENABLED.get() ? "Status: enabled." : "Status: disabled by server config."),
				Component.literal("Exact targets are not guaranteed."),
				Component.literal("If exact scouting misses, another lead may be found."),
				Component.literal("If no structure is found, a regional report may be created."),
				Component.literal("Material hint: mines feed low materials; Nether/End and dangerous leads feed higher-tier sources."),
				Component.literal("Use Merchant RPG exchanges to convert gathered resources.")
		));
	}

	/**
	 * Rebuilds all buttons from current state, then `broadcastChanges` sends the changed slots to
	 * the client.
	 */
	private void refresh(ServerPlayer player) {
		populateButtons(player);
		broadcastChanges();
	}

	/**
	 * Name and lore go onto the given stack before it is stored; callers pass a fresh
	 * `getDefaultInstance()` stack on each rebuild.
	 */
	private void setButton(int slot, ItemStack stack, String name, List<Component> lore) {
		HubServiceUtil.withName(stack, Component.literal(name));
		HubServiceUtil.withLore(stack, lore);
		buttons.setItem(slot, stack);
	}

	/**
	 * Builds lines in this order: description, reliability note, structure-lead cost,
	 * regional-report cost, search radius, material hint, a disabled notice or cooldown/ready
	 * line, then two click hints.
	 */
	private List<Component> lore(CartographerTargetType targetType, ServerPlayer player) {
		ArrayList<Component> lore = new ArrayList<>();
		lore.add(Component.literal(targetType.description()));
		lore.add(Component.literal(targetType == CartographerTargetType.RANDOM_ADVENTURE
				? "Most reliable: finds any supported lead."
				: "If not found, may provide another adventure lead."));
		lore.add(Component.literal("Structure lead: " + CartographerService.costEmeralds(targetType) + " emeralds."));
		lore.add(Component.literal("Regional report: " + CartographerService.fallbackCostEmeralds() + " emeralds."));
		lore.add(Component.literal("Search radius: " + CartographerService.searchRadius() + " blocks."));
		lore.add(Component.literal(materialHint(targetType)));
		if (!CartographerService.isEnabled()) {
			lore.add(Component.literal("Status: disabled by server config."));
		} else {
			// The cooldown is looked up by the CARTOGRAPHER role rather than by target, so every
			// target button shows the same remaining time.
			long remaining = HubServiceRegistry.remainingCooldownTicks(player, HubNpcRole.CARTOGRAPHER, level.getGameTime());
			lore.add(Component.literal(remaining > 0L ? "Cooldown: " + seconds(remaining) + "s remaining." : "Status: ready."));
		}
		lore.add(Component.literal("Left-click: scout this target."));
		lore.add(Component.literal("Right-click: details."));
		return lore;
	}

	private static Optional<TargetButton> targetAt(int slot) {
		return TARGET_BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
	}

	/**
	 * Rounds ticks up to whole seconds at 20 ticks per second: 40 ticks gives 2, 41 gives 3, and 1
	 * tick gives 1 rather than 0.
	 */
	private static String seconds(long ticks) {
		return Long.toString((long) Math.ceil(ticks / 20.0D));
	}

	private static String materialHint(CartographerTargetType targetType) {
		// The switch expression has no default, so each target type must have a case; a new type
		// fails to compile until it gets a hint.
		return switch (targetType) {
			case MINESHAFT, TRIAL_CHAMBER -> "Material hint: caves/trials support Iron Fragment, Forge Dust, and mid-tier exchanges.";
			case RUINED_PORTAL -> "Material hint: use Nether routes for Nether Dust and Nether Essence sources.";
			case WOODLAND_EXPLORER -> "Material hint: dangerous structures support high-tier exchange inputs and tasks.";
			case OCEAN_EXPLORER, SHIPWRECK -> "Material hint: exploration loot supports mid-tier Merchant material exchanges.";
			case RANDOM_ADVENTURE -> "Material hint: broad scouting for mixed RPG material farming leads.";
		};
	}

	private record TargetButton(int slot, CartographerTargetType targetType) {
	}
}
