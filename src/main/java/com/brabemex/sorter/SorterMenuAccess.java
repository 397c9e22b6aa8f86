/*
 * Decides whether a container menu can be sorted, then picks out from the menu's slots the player
 * and container slot lists that serve as sources and targets. isCompatible accepts the vanilla
 * generic, 3x3, hopper and shulker box menu types, any menu holding a GhostItemSlot, or a class
 * name matching the legacy pattern. Every container list is empty for an incompatible menu. Ghost
 * slots change which container slots count: the sorting list excludes them entirely, deposit
 * targets skip empty plain slots, and dump targets keep only the ghost slots. Player lists are
 * limited to inventory indices 0 to 35.
 */
package com.brabemex.sorter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SorterMenuAccess
{
	// Class-name fragments identifying legacy chest menus from the compat namespace.
	private static final String LEGACY_COMPAT_MENU_NAMESPACE = "ordinem";
	private static final String LEGACY_COMPAT_CHEST_HINT = "chest";

	private SorterMenuAccess() { }

	public static boolean isCompatible(AbstractContainerMenu menu)
	{
		MenuType<?> type = menuType(menu);
		if(type == MenuType.GENERIC_9x1 || type == MenuType.GENERIC_9x2 || type == MenuType.GENERIC_9x3
				|| type == MenuType.GENERIC_9x4 || type == MenuType.GENERIC_9x5 || type == MenuType.GENERIC_9x6
				|| type == MenuType.GENERIC_3x3 || type == MenuType.HOPPER
				|| type == MenuType.SHULKER_BOX)
			return true;

		// Lower-casing with the root locale keeps the substring test independent of the JVM
		// default locale.
		String className = menu.getClass().getName().toLowerCase(Locale.ROOT);
		return hasGhostSlots(menu)
				|| isLegacyCompatChestMenu(className);
	}

	private static boolean isLegacyCompatChestMenu(String className)
	{
		// Only consulted when the menu type check has not already accepted the container.
		return className.contains(LEGACY_COMPAT_MENU_NAMESPACE)
				&& className.contains(LEGACY_COMPAT_CHEST_HINT);
	}

	/**
	 * Some menus throw UnsupportedOperationException from getType; mapping that to null lets
	 * isCompatible fall through to the ghost-slot and class-name checks.
	 */
	private static MenuType<?> menuType(AbstractContainerMenu menu)
	{
		try
		{
			return menu.getType();
		}
		catch(UnsupportedOperationException ignored)
		{
			return null;
		}
	}

	public static boolean hasGhostSlots(AbstractContainerMenu menu)
	{
		for(Slot slot : menu.slots)
			if(slot instanceof GhostItemSlot)
				return true;
		return false;
	}

	/**
	 * Indices 0 to 35 cover the hotbar and the main grid, while armor and offhand lie above 35 and
	 * are dropped. With includeHotbar false, indices 0 to 8 are dropped as well, so a full
	 * inventory yields 27 slots.
	 */
	public static List<Slot> playerMainSlots(AbstractContainerMenu menu, Inventory inventory, boolean includeHotbar)
	{
		var result = new ArrayList<Slot>();
		for(Slot slot : menu.slots)
		{
			if(slot.container != inventory)
				continue;
			int index = slot.getContainerSlot();
			if(index < 0 || index >= 36)
				continue;
			if(!includeHotbar && Inventory.isHotbarSlot(index))
				continue;
			if(!slot.isActive() || slot.isFake())
				continue;
			result.add(slot);
		}
		return result;
	}

	/**
	 * Applies the same filter as playerMainSlots, with the hotbar always included.
	 */
	public static List<Slot> playerMatchSlots(AbstractContainerMenu menu, Inventory inventory)
	{
		var result = new ArrayList<Slot>();
		for(Slot slot : menu.slots)
		{
			if(slot.container != inventory)
				continue;
			if(slot.getContainerSlot() < 0 || slot.getContainerSlot() >= 36)
				continue;
			if(!slot.isActive() || slot.isFake())
				continue;
			result.add(slot);
		}
		return result;
	}

	/**
	 * Returns the slots that may be rearranged, and a menu with ghost slots yields none.
	 */
	public static List<Slot> containerSlots(AbstractContainerMenu menu, Inventory inventory, Player player)
	{
		var result = new ArrayList<Slot>();
		if(!isCompatible(menu) || hasGhostSlots(menu))
			return result;
		for(Slot slot : menu.slots)
		{
			if(slot.container == inventory)
				continue;
			if(!slot.isFake()
					&& slot.isActive()
					&& slot.allowModification(player))
			{
				ItemStack stack = slot.getItem();
				// An occupied slot is kept only if its item can be taken out and put back; testing
				// with a one-item copy keeps the stack size from affecting mayPlace.
				if(!stack.isEmpty() && (!slot.mayPickup(player) || !slot.mayPlace(stack.copyWithCount(1))))
					continue;
				result.add(slot);
			}
		}
		return result;
	}

	public static List<Slot> containerDepositTargets(AbstractContainerMenu menu, Inventory inventory, Player player)
	{
		var result = new ArrayList<Slot>();
		if(!isCompatible(menu))
			return result;
		boolean ghostStorage = hasGhostSlots(menu);

		for(Slot slot : menu.slots)
		{
			if(slot.container == inventory)
				continue;
			if(slot.isFake()
					|| !slot.isActive()
					|| !slot.allowModification(player))
				continue;
			// In ghost storage, a plain slot is a target only when it is already occupied, so
			// items can merge into it but never start a new stack there.
			if(ghostStorage && !(slot instanceof GhostItemSlot) && slot.getItem().isEmpty())
				continue;
			result.add(slot);
		}
		return result;
	}

	public static List<Slot> containerDumpTargets(AbstractContainerMenu menu, Inventory inventory, Player player)
	{
		var result = new ArrayList<Slot>();
		if(!isCompatible(menu))
			return result;
		boolean ghostStorage = hasGhostSlots(menu);
		for(Slot slot : menu.slots)
		{
			if(slot.container == inventory)
				continue;
			if(slot.isFake()
					|| !slot.isActive()
					|| !slot.allowModification(player))
				continue;
			if(ghostStorage && !(slot instanceof GhostItemSlot))
				continue;
			result.add(slot);
		}
		return result;
	}

	public static List<Slot> containerTransferSources(AbstractContainerMenu menu, Inventory inventory, Player player)
	{
		var result = new ArrayList<Slot>();
		if(!isCompatible(menu))
			return result;
		for(Slot slot : menu.slots)
		{
			if(slot.container == inventory)
				continue;
			if(slot.isFake()
					|| !slot.isActive()
					|| !slot.allowModification(player)
					|| !slot.hasItem())
				continue;
			ItemStack source = slot.getItem();
			// When the menu has ghost slots, mayPlace is not required, so items can be pulled even
			// from slots that would not accept them back.
			if(!slot.mayPickup(player) || !(hasGhostSlots(menu) || slot.mayPlace(source.copyWithCount(1))))
				continue;
			result.add(slot);
		}
		return result;
	}
}
