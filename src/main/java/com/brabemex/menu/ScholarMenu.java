/*
 * Builds a read-only 27-slot server-side menu of item buttons for the scholar hub service and
 * routes clicks on them to HubServiceRegistry calls. populateButtons fills every slot with filler,
 * then writes the title, six research category buttons, a reroll button, three attribute lock
 * buttons, a rules panel, back and close. Category and lock lore is derived from the viewer's
 * main-hand item. Each research, reroll or lock click calls refresh, which rebuilds all buttons
 * and broadcasts them, so costs, cooldowns and lock previews follow the new state. The menu stays
 * open only while the player stays in the hub's dimension near a hub.
 */
package com.brabemex.menu;

import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.RpgUpgradeMaterial;
import com.brabemex.hub.HubInstance;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.HubServiceRegistry;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.service.ScholarResearchCategory;
import com.brabemex.service.ScholarService;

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
public final class ScholarMenu extends ReadOnlyHubMenu {
	private static final int TITLE_SLOT = 4;
	private static final int ATTRIBUTE_SLOT = 15;
	private static final int INFO_SLOT = 22;
	private static final int BACK_SLOT = 25;
	private static final int CLOSE_SLOT = 26;
	/**
	 * Position in this list is the lock index passed to the service: slot 1 gives 0, slot 2 gives
	 * 1, slot 3 gives 2; the button label adds one.
	 */
	private static final List<Integer> ATTRIBUTE_LOCK_SLOTS = List.of(1, 2, 3);
	/**
	 * These slots differ from each other and from every other named slot, so clicked can test
	 * category, reroll and lock slots in sequence without one click running two actions.
	 */
	private static final List<CategoryButton> CATEGORY_BUTTONS = List.of(
			new CategoryButton(10, ScholarResearchCategory.MINING),
			new CategoryButton(11, ScholarResearchCategory.COMBAT),
			new CategoryButton(12, ScholarResearchCategory.DEFENSE),
			new CategoryButton(13, ScholarResearchCategory.RANGED),
			new CategoryButton(14, ScholarResearchCategory.UTILITY),
			new CategoryButton(16, ScholarResearchCategory.RANDOM));

	private final SimpleContainer buttons = new SimpleContainer(27);
	private final ServerLevel level;
	private final HubInstance hub;

	/**
	 * The button container is filled from the viewer before the read-only slots wrap it, and the
	 * menu slots are added before the player inventory slots.
	 */
	public ScholarMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
		super(containerId);
		this.level = level;
		this.hub = hub;
		populateButtons(viewer);
		addReadOnlyMenuSlots(buttons);
		addPlayerInventorySlots(inventory);
	}
	public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
		// The viewer captured here supplies the held-item lore and cooldowns for the new menu.
		player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) -> new ScholarMenu(containerId, inventory, level, hub, player), Component.literal("Scholar Research")));
	}

	@Override
	public boolean stillValid(Player player) {
		// Needs a server-side player in this menu's level, a hub whose dimension matches that
		// level, and HubServiceUtil.nearbyHub finding a hub for distance argument 4; any failure
		// makes the menu invalid and it closes.
		return player instanceof ServerPlayer serverPlayer && serverPlayer.level() == level && hub.dimension().equals(level.dimension())
				&& HubServiceUtil.nearbyHub(serverPlayer, level, 4) != null;
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// Clicks from a client-side player, non-action inputs and slots outside the button grid
		// are dropped with no effect.
		if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(input) || !isMenuSlot(slotId)) {
			return;
		}
		if (slotId == BACK_SLOT && isUseClick(button, input)) {
			HubServiceMenu.open(serverPlayer, level, hub);
			return;
		}
		if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
			serverPlayer.closeContainer();
			return;
		}
		// The return inside this lambda only leaves the lambda; the reroll and lock checks below
		// still run but cannot match, since category slots are never 15 or 1–3.
		categoryAt(slotId).ifPresent(categoryButton -> {
			ScholarResearchCategory category = categoryButton.category();
			// Help clicks pass true as the last argument and use clicks pass false; any other
			// input on a category slot does nothing and skips the refresh.
			if (isHelpClick(button, input)) {
				HubServiceRegistry.useScholarResearch(level, serverPlayer, hub, category, true);
				refresh(serverPlayer);
				return;
			}
			if (isUseClick(button, input)) {
				HubServiceRegistry.useScholarResearch(level, serverPlayer, hub, category, false);
				refresh(serverPlayer);
			}
		});
		if (slotId == ATTRIBUTE_SLOT) {
			if (isHelpClick(button, input)) {
				HubServiceRegistry.useScholarAttributeReroll(level, serverPlayer, hub, true);
				refresh(serverPlayer);
				return;
			}
			if (isUseClick(button, input)) {
				HubServiceRegistry.useScholarAttributeReroll(level, serverPlayer, hub, false);
				refresh(serverPlayer);
				return;
			}
		}
		// indexOf gives -1 for any slot that is not a lock button, which skips this block.
		int attributeIndex = ATTRIBUTE_LOCK_SLOTS.indexOf(slotId);
		if (attributeIndex >= 0) {
			if (isHelpClick(button, input)) {
				HubServiceRegistry.useScholarAttributeLock(level, serverPlayer, hub, attributeIndex, true);
				refresh(serverPlayer);
				return;
			}
			if (isUseClick(button, input)) {
				HubServiceRegistry.useScholarAttributeLock(level, serverPlayer, hub, attributeIndex, false);
				refresh(serverPlayer);
			}
		}
	}

	/**
	 * Starts from filler in all 27 slots and then overwrites the named ones, so a slot with no
	 * assignment shows filler.
	 */
	private void populateButtons(ServerPlayer player) {
		fillWithFiller(buttons);
		setButton(TITLE_SLOT, Items.LAPIS_LAZULI.getDefaultInstance(), "Scholar Research", List.of(
				Component.literal("Choose a broad attribute category."),
				Component.literal("Research modifies supported held RPG equipment."),
				Component.literal("Attribute locks use the upper buttons.")));
		for (CategoryButton button : CATEGORY_BUTTONS) {
			ScholarResearchCategory category = button.category();
			setButton(button.slot(), category.icon().getDefaultInstance(), category.displayName(), lore(category, player));
		}
		setButton(ATTRIBUTE_SLOT, new ItemStack(RpgUpgradeMaterial.LOW_DUST.item()), "Reroll Equipment Attributes", List.of(
				Component.literal("Rerolls simple numeric attributes on held supported equipment."),
				Component.literal("Cost preview is updated by the lock buttons above."),
				Component.literal("Locked attributes increase the reroll cost."),
				Component.literal("Values can improve or worsen."),
				Component.literal("Movement, attack speed, use speed, and yield are metadata-only for now."),
				Component.literal("Left-click: reroll held item."),
				Component.literal("Right-click: details.")));
		// Each lock's lore is computed by EquipmentProgression from the held item and the
		// zero-based lock index i.
		for (int i = 0; i < ATTRIBUTE_LOCK_SLOTS.size(); i++) {
			setButton(ATTRIBUTE_LOCK_SLOTS.get(i), Items.BOOK.getDefaultInstance(), "Attribute Lock " + (i + 1),
					EquipmentProgression.attributeLockLore(player.getMainHandItem(), player, i));
		}
		setButton(INFO_SLOT, Items.LAPIS_LAZULI.getDefaultInstance(), "Research Rules", List.of(
				Component.literal(ScholarService.isEnabled() ? "Status: enabled." : "Status: disabled by server config."),
				Component.literal("Category choice narrows the attribute pool."),
				Component.literal("It does not guarantee an exact attribute value."),
				Component.literal("Attribute locks preserve selected values during rerolls."),
				Component.literal("No enchanted books are generated.")));
		setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Hub Services.")));
		setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu.")));
	}

	/**
	 * Rebuilds every button from the player's current state and pushes the container to the client
	 * after each service action.
	 */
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
	 * Lines in order: description, possible attributes for the held item's equipment type, emerald
	 * cost with lapis added only when lapisCost is positive, a hint when the type does not support
	 * the category, then the disabled notice or the cooldown/ready status, then click hints.
	 */
	private List<Component> lore(ScholarResearchCategory category, ServerPlayer player) {
		ArrayList<Component> lore = new ArrayList<>();
		lore.add(Component.literal(category.description()));
		lore.add(Component.literal("Possible: " + ScholarService.possibleAttributeSummary(
				EquipmentProgression.typeOf(player.getMainHandItem()), category) + "."));
		lore.add(Component.literal("Cost: " + ScholarService.costEmeralds(category) + " emeralds"
				+ (ScholarService.lapisCost() > 0 ? ", " + ScholarService.lapisCost() + " lapis" : "") + "."));
		if (!ScholarService.categorySupports(EquipmentProgression.typeOf(player.getMainHandItem()), category)) {
			lore.add(Component.literal("Hold matching supported RPG equipment."));
		}
		if (!ScholarService.isEnabled()) {
			lore.add(Component.literal("Status: disabled by server config."));
		} else {
			// The cooldown is looked up by player and scholar role against the level's game time,
			// with no category, so all six buttons show the same value.
			long remaining = HubServiceRegistry.remainingCooldownTicks(player, HubNpcRole.SCHOLAR, level.getGameTime());
			lore.add(Component.literal(remaining > 0L
					? "Cooldown: " + seconds(remaining) + "s remaining."
					: "Status: ready."));
		}
		lore.add(Component.literal("Left-click: research this category."));
		lore.add(Component.literal("Right-click: details."));
		return lore;
	}

	/**
	 * Linear search over the six buttons; slots are unique, so at most one matches, and
	 * non-category slots give an empty Optional.
	 */
	private static Optional<CategoryButton> categoryAt(int slot) {
		return CATEGORY_BUTTONS.stream().filter(button -> button.slot() == slot).findFirst();
	}

	private static String seconds(long ticks) {
		// Rounds up to whole seconds at 20 ticks per second: 21 ticks gives 1.05 and shows 2, 20
		// ticks shows 1, so any remaining cooldown shows at least 1s.
		return Long.toString((long) Math.ceil(ticks / 20.0));
	}
	/**
	 * Binds a grid slot to the research category it triggers.
	 */
	private record CategoryButton(int slot, ScholarResearchCategory category) {
	}
}
