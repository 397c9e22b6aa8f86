/*
 * Backs the stable horse screen on both sides: the client constructor builds the same slot layout
 * with no level, hub or owner, while the server constructor fills buttons and equipment from the
 * viewer's StableProfile. Grid slots 0–26 come first, where 0 and 9 are real saddle and
 * horse-armor slots over a two-item container and the rest are read-only buttons; player inventory
 * follows at 27–62. Button clicks cycle the horse variant, summon the horse or switch menus, and
 * StableEquipmentSlot writes equipment edits back to the profile. Two data slots carry the
 * selected variant and tack ordinal to the client.
 */
package com.brabemex.menu;

import com.brabemex.hub.HubInstance;
import com.brabemex.registry.ModMenus;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.stable.StableMountManager;
import com.brabemex.stable.StableProfile;
import com.brabemex.stable.StableTackType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@Deprecated(forRemoval = false)
public final class StableHorseMenu extends ReadOnlyHubMenu {
	/**
	 * These values are both grid positions and container-menu slot ids, which holds because
	 * addHorseMenuSlots adds the grid in order 0 to 26; clicked and quickMoveStack rely on it.
	 */
	public static final int SADDLE_SLOT = 0;
	public static final int ARMOR_SLOT = 9;
	public static final int PREV_VARIANT_SLOT = 6;
	public static final int PREVIEW_SLOT = 4;
	public static final int NEXT_VARIANT_SLOT = 8;
	public static final int SUMMON_SLOT = 17;
	public static final int BACK_SLOT = 18;
	public static final int SHOP_SLOT = 22;
	public static final int CLOSE_SLOT = 26;
	/**
	 * Coordinates far outside the screen for slots that have no drawn position.
	 */
	private static final int HIDDEN_SLOT_X = -10000;
	private static final int HIDDEN_SLOT_Y = -10000;
	private static final int HORSE_PLAYER_INVENTORY_X = 8;
	private static final int HORSE_PLAYER_INVENTORY_Y = 84;
	private static final int HORSE_PLAYER_HOTBAR_Y = 142;
	private static final Identifier EMPTY_SADDLE_SLOT = Identifier.withDefaultNamespace("container/slot/saddle");
	private static final Identifier EMPTY_HORSE_ARMOR_SLOT = Identifier.withDefaultNamespace("container/slot/horse_armor");

	private final SimpleContainer buttons = new SimpleContainer(27);
	private final SimpleContainer equipment = new SimpleContainer(2);
	private final ServerLevel level;
	private final HubInstance hub;
	private final ServerPlayer owner;
	/**
	 * Index 0 holds the horse variant and index 1 the equipped tack ordinal; the shared data slots
	 * copy both to the client instance.
	 */
	private final int[] syncedStats = new int[2];

	/**
	 * Client-side constructor: level, hub and owner are null, so stillValid always passes and
	 * equipment edits are not saved; data slots and slots are added in the same order as on the
	 * server so their indices line up.
	 */
	public StableHorseMenu(int containerId, Inventory inventory) {
		super(ModMenus.STABLE_HORSE.get(), containerId);
		this.level = null;
		this.hub = null;
		this.owner = null;
		fillWithFiller(buttons);
		addDataSlot(DataSlot.shared(syncedStats, 0));
		addDataSlot(DataSlot.shared(syncedStats, 1));
		addHorseMenuSlots();
		addHorsePlayerInventorySlots(inventory);
	}

	public StableHorseMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
		super(ModMenus.STABLE_HORSE.get(), containerId);
		this.level = level;
		this.hub = hub;
		this.owner = viewer;
		// Buttons, equipment and syncedStats are filled before the data slots and slots are
		// registered.
		populateButtons(viewer);
		addDataSlot(DataSlot.shared(syncedStats, 0));
		addDataSlot(DataSlot.shared(syncedStats, 1));
		addHorseMenuSlots();
		addHorsePlayerInventorySlots(inventory);
	}

	public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
		player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) -> new StableHorseMenu(containerId, inventory, level, hub, player), Component.literal("Horse")));
	}

	@Override
	public boolean stillValid(Player player) {
		// A null level or hub marks the client-side instance, which has nothing to check against.
		return level == null || hub == null || StableMenuAccess.isStableMenuValid(player, level, hub);
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}
		// Equipment and player inventory slots use the normal container handling; refresh then
		// reloads equipment from the saved profile and rebuilds the buttons.
		if (slotId == SADDLE_SLOT || slotId == ARMOR_SLOT || slotId >= 27) {
			super.clicked(slotId, button, input, player);
			refresh(serverPlayer);
			return;
		}
		if (!isMenuActionInput(input) || !isMenuSlot(slotId)) {
			return;
		}
		// Variant and summon results go to the action bar and fall through to refresh; a click
		// that matches no branch also refreshes.
		if (slotId == PREV_VARIANT_SLOT && isUseClick(button, input)) {
			send(serverPlayer, StableMountManager.cycleVariant(serverPlayer, -1));
		} else if (slotId == NEXT_VARIANT_SLOT && isUseClick(button, input)) {
			send(serverPlayer, StableMountManager.cycleVariant(serverPlayer, 1));
		} else if (slotId == SUMMON_SLOT && isUseClick(button, input)) {
			send(serverPlayer, StableMountManager.summonPersonalHorse(serverPlayer));
		} else if (slotId == SHOP_SLOT && isUseClick(button, input)) {
			// Menu switches and close return before refresh, since this menu is being replaced or
			// closed.
			StableShopMenu.open(serverPlayer, level, hub);
			return;
		} else if (slotId == BACK_SLOT && isUseClick(button, input)) {
			HubServiceMenu.open(serverPlayer, level, hub);
			return;
		} else if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
			serverPlayer.closeContainer();
			return;
		}
		refresh(serverPlayer);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (index < 0 || index >= slots.size()) {
			return ItemStack.EMPTY;
		}
		Slot slot = slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		int playerStart = 27;
		if (index == SADDLE_SLOT || index == ARMOR_SLOT) {
			// reverse true fills the player range from its highest index down, so the hotbar end
			// is tried first.
			if (!moveItemStackTo(stack, playerStart, slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else if (index >= playerStart) {
			if (stack.is(Items.SADDLE)) {
				if (!moveItemStackTo(stack, SADDLE_SLOT, SADDLE_SLOT + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else if (StableMountManager.isHorseArmor(stack)) {
				if (!moveItemStackTo(stack, ARMOR_SLOT, ARMOR_SLOT + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else {
				return ItemStack.EMPTY;
			}
		} else {
			return ItemStack.EMPTY;
		}
		// An emptied slot is cleared through setByPlayer, so an emptied equipment slot saves the
		// removal to the profile.
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// On the server this rebuilds from the profile; on the client, with no owner, it only
		// broadcasts.
		refreshOwner();
		// A copy of the stack before the move signals that items moved; EMPTY signals that nothing
		// did.
		return original;
	}

	// Slots without a visible position are parked off-screen.
	private static int slotX(int slot) {
		return switch (slot) {
			case SADDLE_SLOT, ARMOR_SLOT -> 7;
			case PREV_VARIANT_SLOT -> 136;
			case NEXT_VARIANT_SLOT -> 150;
			case SHOP_SLOT -> 146;
			default -> HIDDEN_SLOT_X;
		};
	}

	private static int slotY(int slot) {
		return switch (slot) {
			// Saddle and armor share x 7 and sit at y 17 and 35; preview, summon, back, close and
			// filler slots fall to the hidden defaults.
			case SADDLE_SLOT -> 17;
			case ARMOR_SLOT -> 35;
			case PREV_VARIANT_SLOT, NEXT_VARIANT_SLOT -> 17;
			case SHOP_SLOT -> 52;
			default -> HIDDEN_SLOT_Y;
		};
	}

	private void addHorseMenuSlots() {
		// Grid index equals menu slot id; grid 0 and 9 map to equipment indices 0 and 1.
		for (int slot = 0; slot < 27; slot++) {
			if (slot == SADDLE_SLOT) {
				addSlot(new StableEquipmentSlot(equipment, 0, slotX(slot), slotY(slot), true, owner));
			} else if (slot == ARMOR_SLOT) {
				addSlot(new StableEquipmentSlot(equipment, 1, slotX(slot), slotY(slot), false, owner));
			} else {
				addReadOnlyMenuSlot(buttons, slot, slotX(slot), slotY(slot));
			}
		}
	}

	private void addHorsePlayerInventorySlots(Inventory inventory) {
		// Main rows take inventory indices 9–35 and the hotbar 0–8, as menu ids 27–53 and 54–62;
		// row 1, column 2 is inventory index 20 at x 44, y 102.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(inventory, column + row * 9 + 9, HORSE_PLAYER_INVENTORY_X + column * 18, HORSE_PLAYER_INVENTORY_Y + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inventory, column, HORSE_PLAYER_INVENTORY_X + column * 18, HORSE_PLAYER_HOTBAR_Y));
		}
	}

	private void populateButtons(ServerPlayer player) {
		fillWithFiller(buttons);
		StableProfile profile = StableMountManager.profile(player);
		syncedStats[0] = profile.horseVariant();
		syncedStats[1] = StableMountManager.equippedTack(profile).ordinal();
		// Profile stacks are copied in with setItem on the container, which skips
		// StableEquipmentSlot's setters and so does not write back to the profile.
		equipment.setItem(0, profile.saddleSlot().copy());
		equipment.setItem(1, profile.armorSlot().copy());
		setButton(PREV_VARIANT_SLOT, ItemStack.EMPTY, "Previous Variant", List.of(Component.literal("Left-click: previous horse skin."), Component.literal("Current: " + StableMountManager.variantName(profile.horseVariant()) + ".")));
		setButton(PREVIEW_SLOT, Items.HORSE_SPAWN_EGG.getDefaultInstance(), "Preview: " + StableMountManager.variantName(profile.horseVariant()), previewLore(profile));
		setButton(NEXT_VARIANT_SLOT, ItemStack.EMPTY, "Next Variant", List.of(Component.literal("Left-click: next horse skin."), Component.literal("Current: " + StableMountManager.variantName(profile.horseVariant()) + ".")));
		setButton(SUMMON_SLOT, Items.SADDLE.getDefaultInstance(), "Summon Horse", summonLore(profile));
		setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Hub Services.")));
		setButton(SHOP_SLOT, Items.EMERALD.getDefaultInstance(), "Stable Shop", List.of(Component.literal("Buy tack upgrades and horse armor."), Component.literal("Left-click: open shop.")));
		setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu.")));
	}

	private void refresh(ServerPlayer player) {
		populateButtons(player);
		broadcastChanges();
	}

	public int syncedVariant() {
		return syncedStats[0];
	}

	public StableTackType syncedTack() {
		StableTackType[] values = StableTackType.values();
		// Clamps a bad ordinal into range: with three enum values, 7 gives index 2 and -1 gives 0.
		int index = Math.max(0, Math.min(values.length - 1, syncedStats[1]));
		return values[index];
	}
	/**
	 * Used where no ServerPlayer argument is at hand; only the server instance has an owner to
	 * rebuild from.
	 */
	private void refreshOwner() {
		if (owner != null) {
			refresh(owner);
		} else {
			broadcastChanges();
		}
	}

	private void setButton(int slot, ItemStack stack, String name, List<Component> lore) {
		HubServiceUtil.withName(stack, Component.literal(name));
		HubServiceUtil.withLore(stack, lore);
		buttons.setItem(slot, stack);
	}

	private static List<Component> previewLore(StableProfile profile) {
		ArrayList<Component> lore = new ArrayList<>();
		lore.add(Component.literal("This represents the horse that will be generated."));
		lore.add(Component.literal("Variant: " + StableMountManager.variantName(profile.horseVariant()) + "."));
		lore.add(Component.literal("Tack: " + StableMountManager.equippedTack(profile).displayName() + "."));
		lore.add(Component.literal("Saddle: " + itemName(profile.saddleSlot()) + "."));
		lore.add(Component.literal("Armor: " + itemName(profile.armorSlot()) + "."));
		lore.add(Component.literal("Preview uses selected variant and stored armor."));
		return lore;
	}

	private List<Component> summonLore(StableProfile profile) {
		ArrayList<Component> lore = new ArrayList<>();
		// Only reached from populateButtons on the server, where level is set.
		long remaining = StableMountManager.remainingCooldownTicks(profile, level.getGameTime());
		lore.add(Component.literal(remaining > 0L
				? "Cooldown: " + seconds(remaining) + "s remaining."
				: "Cooldown: ready."));
		lore.add(Component.literal("The summoned horse is tamed, saddled, and has 1 health."));
		lore.add(Component.literal("Left-click: summon or teleport horse."));
		return lore;
	}

	private static void send(ServerPlayer player, StableMountManager.Result result) {
		player.sendSystemMessage(result.message(), true);
	}

	private static String itemName(ItemStack stack) {
		return stack.isEmpty() ? "empty" : stack.getHoverName().getString();
	}

	private static String seconds(long ticks) {
		return Long.toString((long) Math.ceil(ticks / 20.0));
	}

	/**
	 * Holds one saddle or one piece of horse armor, saves each change to the owner's profile and
	 * refreshes the owner's active horse.
	 */
	private static final class StableEquipmentSlot extends Slot {
		private final boolean saddleSlot;
		private final ServerPlayer owner;
		/**
		 * saveCurrent returns early while this flag is true; each setter raises it around the
		 * superclass call and saves after lowering it.
		 */
		private boolean syncing;

		private StableEquipmentSlot(Container container, int slot, int x, int y, boolean saddleSlot, ServerPlayer owner) {
			super(container, slot, x, y);
			this.saddleSlot = saddleSlot;
			this.owner = owner;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return saddleSlot ? stack.is(Items.SADDLE) : StableMountManager.isHorseArmor(stack);
		}

		@Override
		public boolean mayPickup(Player player) {
			return true;
		}

		public Identifier getNoItemIcon() {
			return saddleSlot ? EMPTY_SADDLE_SLOT : EMPTY_HORSE_ARMOR_SLOT;
		}

		public int getMaxStackSize() {
			return 1;
		}

		@Override
		public int getMaxStackSize(ItemStack stack) {
			return 1;
		}

		@Override
		public ItemStack remove(int amount) {
			// Removal is capped at one item, the slot's stack limit, and the new contents are
			// saved.
			ItemStack removed = super.remove(Math.min(amount, 1));
			saveCurrent();
			return removed;
		}

		@Override
		public void set(ItemStack stack) {
			syncing = true;
			super.set(validSingle(stack));
			syncing = false;
			saveCurrent();
		}

		@Override
		public void setByPlayer(ItemStack stack) {
			syncing = true;
			super.setByPlayer(validSingle(stack));
			syncing = false;
			saveCurrent();
		}

		@Override
		public void setByPlayer(ItemStack stack, ItemStack oldStack) {
			syncing = true;
			super.setByPlayer(validSingle(stack), oldStack);
			syncing = false;
			saveCurrent();
		}

		/**
		 * Items the slot rejects become EMPTY, so setting an invalid stack clears the slot; valid
		 * stacks are cut to one item.
		 */
		private ItemStack validSingle(ItemStack stack) {
			if (stack.isEmpty()) {
				return ItemStack.EMPTY;
			}
			return mayPlace(stack) ? stack.copyWithCount(1) : ItemStack.EMPTY;
		}

		private void saveCurrent() {
			// Nothing is saved on the client instance, which has no owner, or while a setter is in
			// progress.
			if (syncing || owner == null) {
				return;
			}
			StableProfile profile = StableMountManager.profile(owner);
			// An empty slot gives a copy with count 0, which is empty; otherwise one item is
			// saved.
			ItemStack current = getItem().copyWithCount(Math.min(1, getItem().getCount()));
			StableMountManager.saveProfile(owner, saddleSlot ? profile.withSaddleSlot(current) : profile.withArmorSlot(current));
			StableMountManager.refreshActiveHorse(owner);
		}
	}
}
