/*
 * Builds the stablemaster's 27-slot read-only hub menu, which links to horse management, the
 * stable shop, a horse summon and back to hub services. The constructor fills the buttons from the
 * viewer's StableProfile, from config and from the level's game time before adding slots. clicked
 * maps the fixed slot constants to actions. Only the summon action stays in this menu and
 * refreshes it, so its cooldown lore updates; the other actions open a different menu or close it.
 * stillValid delegates to StableMenuAccess.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.stable.StableMountManager;
import com.brabemex.stable.StableProfile;

import java.util.ArrayList;
import java.util.List;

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
public final class StablemasterMenu extends ReadOnlyHubMenu {
	/**
	 * Slots within three rows of nine: the title is centred in row 0, horse, shop and summon are
	 * spread across row 1, and row 2 has back at its start, info in its middle and close at its
	 * end.
	 */
	private static final int TITLE_SLOT = 4;
	private static final int HORSE_SLOT = 11;
	private static final int SHOP_SLOT = 13;
	private static final int SUMMON_SLOT = 15;
	private static final int INFO_SLOT = 22;
	private static final int BACK_SLOT = 18;
	private static final int CLOSE_SLOT = 26;

	/**
	 * Backs every menu slot and is rewritten in place by populateButtons.
	 */
	private final SimpleContainer buttons = new SimpleContainer(27);
	private final ServerLevel level;
	private final HubInstance hub;

	/**
	 * Buttons are filled before being wrapped in slots and the player inventory comes after,
	 * matching clicked's direct use of container indices as slot ids.
	 */
	public StablemasterMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
		super(containerId);
		this.level = level;
		this.hub = hub;
		populateButtons(viewer);
		addReadOnlyMenuSlots(buttons);
		addPlayerInventorySlots(inventory);
	}

	public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
		// The provider's player argument is ignored; the captured player is the viewer.
		player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) -> new StablemasterMenu(containerId, inventory, level, hub, player), Component.literal("Stablemaster")));
	}

	@Override
	public boolean stillValid(Player player) {
		return StableMenuAccess.isStableMenuValid(player, level, hub);
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// Clicks from non-server players, non-action inputs or slots outside the menu do nothing;
		// the info slot and filler have no handler either and cause no refresh.
		if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(input) || !isMenuSlot(slotId)) {
			return;
		}

		if (slotId == HORSE_SLOT && isUseClick(button, input)) {
			StableHorseMenu.open(serverPlayer, level, hub);
			return;
		}

		if (slotId == SHOP_SLOT && isUseClick(button, input)) {
			StableShopMenu.open(serverPlayer, level, hub);
			return;
		}

		if (slotId == SUMMON_SLOT && isUseClick(button, input)) {
			// The result goes to the action bar, then the buttons are rebuilt so the summon
			// cooldown and status reflect the attempt.
			StableMountManager.Result result = StableMountManager.summonPersonalHorse(serverPlayer);
			serverPlayer.sendSystemMessage(result.message(), true);
			refresh(serverPlayer);
			return;
		}

		if (slotId == BACK_SLOT && isUseClick(button, input)) {
			HubServiceMenu.open(serverPlayer, level, hub);
			return;
		}

		if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
			serverPlayer.closeContainer();
		}
	}

	private void populateButtons(ServerPlayer player) {
		fillWithFiller(buttons);
		// The profile is read once and used for both the horse details and the summon lore.
		StableProfile profile = StableMountManager.profile(player);

		setButton(TITLE_SLOT, Items.LEAD.getDefaultInstance(), "Stablemaster", List.of(
				Component.literal("Personal horse management."),
				Component.literal("Use the Horse screen for variant/equipment."),
				Component.literal("Use the Shop for tack and armor purchases.")
		));
		setButton(HORSE_SLOT, Items.HORSE_SPAWN_EGG.getDefaultInstance(), "Horse", List.of(
				Component.literal("Variant: " + StableMountManager.variantName(profile.horseVariant()) + "."),
				Component.literal("Saddle: " + itemName(profile.saddleSlot()) + "."),
				Component.literal("Armor: " + itemName(profile.armorSlot()) + "."),
				Component.literal("Left-click: open horse management.")
		));
		setButton(SHOP_SLOT, Items.EMERALD.getDefaultInstance(), "Stable Shop", List.of(
				Component.literal("Buy/select tack speed upgrades."),
				Component.literal("Buy horse armor into your stable slot."),
				Component.literal("Left-click: open purchases.")
		));
		setButton(SUMMON_SLOT, Items.SADDLE.getDefaultInstance(), "Summon Horse", summonLore(profile));
		setButton(INFO_SLOT, Items.WRITABLE_BOOK.getDefaultInstance(), "Rules", List.of(
				Component.literal("Stable slots are player-bound and global."),
				Component.literal("Horse equipment is controlled here only."),
				Component.literal("Personal horses have 1 health and drop nothing.")
		));
		setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Hub Services.")));
		setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu.")));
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
	 * An instance method because the cooldown needs this menu's level game time; the status line
	 * reads config at build time.
	 */
	private List<Component> summonLore(StableProfile profile) {
		ArrayList<Component> lore = new ArrayList<>();
		lore.add(Component.literal(BrabeMexConfig.ENABLE_PERSONAL_HORSE.get() ? "Status: enabled." : "Status: disabled by server config."));
		// A remaining cooldown of zero or below shows as ready.
		long remaining = StableMountManager.remainingCooldownTicks(profile, level.getGameTime());
		lore.add(Component.literal(remaining > 0L ? "Cooldown: " + seconds(remaining) + "s remaining." : "Cooldown: ready."));
		// Name and speed come from the profile's current tack type.
		lore.add(Component.literal("Tack: " + profile.tack().displayName() + ", speed " + profile.tack().speed() + "."));
		lore.add(Component.literal("Left-click: summon or teleport horse."));
		return lore;
	}

	private static String itemName(ItemStack stack) {
		return stack.isEmpty() ? "empty" : stack.getHoverName().getString();
	}

	/**
	 * Rounds up to whole seconds at 20 ticks each, so 1 remaining tick shows 1s and 41 ticks shows
	 * 3s (41 / 20 = 2.05, ceiling 3).
	 */
	private static String seconds(long ticks) {
		return Long.toString((long) Math.ceil(ticks / 20.0D));
	}
}
