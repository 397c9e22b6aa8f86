/*
 * Builds a 27-slot read-only chest menu where a player buys stable tack saddles and horse armor.
 * The static open method builds the menu on the server for one viewer. populateButtons fills the
 * button container from that viewer's StableProfile and from live config. clicked maps slot ids to
 * actions through the fixed slot constants and the TACK_BUTTONS and ARMOR_BUTTONS lists. Any click
 * that reaches the purchase handlers rebuilds and broadcasts the whole container, so the lore
 * shows the new profile state, and stillValid delegates to StableMenuAccess.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.stable.StableMountManager;
import com.brabemex.stable.StableProfile;
import com.brabemex.stable.StableTackType;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@Deprecated(forRemoval = false)
public final class StableShopMenu extends ReadOnlyHubMenu {
	/**
	 * The layout is three rows of nine: row 0 holds the title at its centre, row 1 starts at 9
	 * with the saddle label then tack buttons 10–13, and row 2 starts at 18 with the armor label
	 * then armor buttons 19–22.
	 */
	private static final int TITLE_SLOT = 4;
	private static final int SADDLE_CATEGORY_SLOT = 9;
	private static final int ARMOR_CATEGORY_SLOT = 18;

	/**
	 * Navigation buttons sit at the end of the last row; Back and Horse Management both open
	 * StableHorseMenu.
	 */
	private static final int BACK_SLOT = 24;
	private static final int HORSE_SLOT = 25;
	private static final int CLOSE_SLOT = 26;

	/**
	 * These slots must not overlap ARMOR_BUTTONS or the fixed constants, because clicked checks
	 * the navigation slots first and then tries both lists.
	 */
	private static final List<TackButton> TACK_BUTTONS = List.of(
			new TackButton(10, StableTackType.BASIC),
			new TackButton(11, StableTackType.TRAVEL),
			new TackButton(12, StableTackType.SWIFT),
			new TackButton(13, StableTackType.ROYAL)
	);

	/**
	 * Prices are not stored here: ArmorButton.cost reads config on each call, and the name is used
	 * for both the button title and the help text.
	 */
	private static final List<ArmorButton> ARMOR_BUTTONS = List.of(
			new ArmorButton(19, Items.LEATHER_HORSE_ARMOR, "Leather Horse Armor"),
			new ArmorButton(20, Items.IRON_HORSE_ARMOR, "Iron Horse Armor"),
			new ArmorButton(21, Items.GOLDEN_HORSE_ARMOR, "Gold Horse Armor"),
			new ArmorButton(22, Items.DIAMOND_HORSE_ARMOR, "Diamond Horse Armor")
	);
	/**
	 * Backs every menu slot; each refresh rewrites this same container in place rather than
	 * replacing it.
	 */
	private final SimpleContainer buttons = new SimpleContainer(27);
	private final ServerLevel level;
	private final HubInstance hub;

	/**
	 * Buttons are filled before the container is wrapped in slots, and the player inventory comes
	 * after, so clicked can compare slotId directly with container indices.
	 */
	public StableShopMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
		super(containerId);
		this.level = level;
		this.hub = hub;
		populateButtons(viewer);
		addReadOnlyMenuSlots(buttons);
		addPlayerInventorySlots(inventory);
	}

	/**
	 * The provider's own player argument is ignored; the captured player becomes the viewer whose
	 * profile drives the lore.
	 */
	public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
		player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) -> new StableShopMenu(containerId, inventory, level, hub, player), Component.literal("Stablemaster - Shop")));
	}

	@Override
	public boolean stillValid(Player player) {
		return StableMenuAccess.isStableMenuValid(player, level, hub);
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(input) || !isMenuSlot(slotId)) {
			return;
		}

		if (slotId == BACK_SLOT && isUseClick(button, input)) {
			StableHorseMenu.open(serverPlayer, level, hub);
			return;
		}

		if (slotId == HORSE_SLOT && isUseClick(button, input)) {
			StableHorseMenu.open(serverPlayer, level, hub);
			return;
		}

		if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
			serverPlayer.closeContainer();
			return;
		}

		// A use click buys the saddle for this tack type and shows the result on the action bar; a
		// help click sends speed and price to chat instead.
		tackAt(slotId).ifPresent(tack -> {
			if (isUseClick(button, input)) {
				send(serverPlayer, StableMountManager.buyTackSaddle(serverPlayer, tack.type()));
			} else if (isHelpClick(button, input)) {
				serverPlayer.sendSystemMessage(Component.literal(tack.type().displayName() + ": speed " + tack.type().speed() + ", cost " + tack.type().emeraldCost() + " emeralds. Equip it in the Stablemaster saddle slot."), false);
			}
		});

		// The price comes from cost() at click time, so the purchase and the displayed lore use
		// the same config value.
		armorAt(slotId).ifPresent(armor -> {
			if (isUseClick(button, input)) {
				send(serverPlayer, StableMountManager.buyArmor(serverPlayer, armor.item(), armor.cost()));
			} else if (isHelpClick(button, input)) {
				serverPlayer.sendSystemMessage(Component.literal(armor.name() + ": " + armor.cost() + " emeralds. Stored in your armor slot if it is empty."), false);
			}
		});

		// Runs for any menu slot that passed the guards, filler included, so the lore is rebuilt
		// after every attempt whether or not anything was bought.
		refresh(serverPlayer);
	}

	private void populateButtons(ServerPlayer player) {
		// Filler goes in first so slots without a button still show something; the later setButton
		// calls overwrite their own slots.
		fillWithFiller(buttons);
		// The profile is read once per rebuild and shared by the tack and armor lore.
		StableProfile profile = StableMountManager.profile(player);

		setButton(TITLE_SLOT, Items.EMERALD.getDefaultInstance(), "Stable Shop", List.of(
				Component.literal("Saddles and horse armor are separated by row."),
				Component.literal("Armor purchases require an empty armor slot.")
		));

		setButton(SADDLE_CATEGORY_SLOT, Items.SADDLE.getDefaultInstance(), "Saddles", List.of(
				Component.literal("Row: saddle speed upgrades."),
				Component.literal("Different icons mark different saddle types.")
		));

		setButton(ARMOR_CATEGORY_SLOT, Items.IRON_HORSE_ARMOR.getDefaultInstance(), "Horse Armor", List.of(
				Component.literal("Row: horse armor purchases."),
				Component.literal("Armor is stored directly in your armor slot.")
		));

		for (TackButton button : TACK_BUTTONS) {
			// BASIC shows a plain saddle; every other type shows the item tackSaddle returns for
			// it.
			ItemStack icon = button.type() == StableTackType.BASIC ? Items.SADDLE.getDefaultInstance() : StableMountManager.tackSaddle(button.type());
			setButton(button.slot(), icon, button.type().displayName(), tackLore(profile, button.type()));
		}

		for (ArmorButton button : ARMOR_BUTTONS) {
			setButton(button.slot(), new ItemStack(button.item()), "Buy " + button.name(), armorLore(profile, button));
		}

		setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to horse management.")));
		setButton(HORSE_SLOT, Items.HORSE_SPAWN_EGG.getDefaultInstance(), "Horse Management", List.of(Component.literal("Open variant and equipment screen.")));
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
	 * BASIC gets its own wording for description, cost and left-click text; the status line
	 * compares the tack against equippedTack for the profile.
	 */
	private static List<Component> tackLore(StableProfile profile, StableTackType tack) {
		ArrayList<Component> lore = new ArrayList<>();
		lore.add(Component.literal(tack == StableTackType.BASIC ? "Use a normal saddle for basic speed." : "Buys a saddle item with speed " + tack.speed() + "."));
		lore.add(Component.literal(tack == StableTackType.BASIC ? "Cost: not sold here." : "Cost: " + tack.emeraldCost() + " emeralds."));
		lore.add(Component.literal(StableMountManager.equippedTack(profile) == tack ? "Status: equipped." : "Status: available."));
		lore.add(Component.literal(tack == StableTackType.BASIC ? "Left-click: info only." : "Left-click: buy saddle item."));
		lore.add(Component.literal("Right-click: details."));
		return lore;
	}

	private static List<Component> armorLore(StableProfile profile, ArmorButton armor) {
		ArrayList<Component> lore = new ArrayList<>();
		// Config is read at build time, so a change appears after the next refresh or reopen.
		lore.add(Component.literal(BrabeMexConfig.HORSE_ARMOR_PURCHASE_ENABLED.get() ? "Status: enabled." : "Status: disabled by server config."));
		lore.add(Component.literal("Cost: " + armor.cost() + " emeralds."));
		// Shows the hover name of the profile's current armor, or empty when the slot holds
		// nothing.
		lore.add(Component.literal("Current armor slot: " + (profile.armorSlot().isEmpty() ? "empty" : profile.armorSlot().getHoverName().getString()) + "."));
		lore.add(Component.literal("Left-click: buy into armor slot."));
		lore.add(Component.literal("Right-click: details."));
		return lore;
	}

	/**
	 * Linear search over the four buttons; returns empty for any other slot.
	 */
	private static Optional<TackButton> tackAt(int slot) {
		return TACK_BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
	}

	private static Optional<ArmorButton> armorAt(int slot) {
		return ARMOR_BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
	}

	/**
	 * Passing true shows the result as an action-bar overlay rather than a chat line.
	 */
	private static void send(ServerPlayer player, StableMountManager.Result result) {
		player.sendSystemMessage(result.message(), true);
	}

	private record TackButton(int slot, StableTackType type) {
	}

	private record ArmorButton(int slot, Item item, String name) {
		/**
		 * Any item other than leather, iron or gold falls through to the diamond price.
		 */
		private int cost() {
			if (item == Items.LEATHER_HORSE_ARMOR) {
				return BrabeMexConfig.LEATHER_HORSE_ARMOR_COST_EMERALDS.get();
			}
			if (item == Items.IRON_HORSE_ARMOR) {
				return BrabeMexConfig.IRON_HORSE_ARMOR_COST_EMERALDS.get();
			}
			if (item == Items.GOLDEN_HORSE_ARMOR) {
				return BrabeMexConfig.GOLD_HORSE_ARMOR_COST_EMERALDS.get();
			}
			return BrabeMexConfig.DIAMOND_HORSE_ARMOR_COST_EMERALDS.get();
		}
	}
}
