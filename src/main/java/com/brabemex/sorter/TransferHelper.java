/*
 * Moves items between slot lists. Each matching source stack is sized against what the targets can
 * take and removed. It is then inserted by merging into ghost slots and same-item stacks before
 * any empty slot is filled. Any leftover is put back into its source. insertableCount and
 * insertIntoTargets walk the targets in the same two-pass order: first existing stacks, then empty
 * slots.
 */
package com.brabemex.sorter;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class TransferHelper
{
	private TransferHelper() { }

	/**
	 * Returns the total number of items inserted. For example, a source of 40 with room for 30 has
	 * 30 removed; if all 30 land, onTake receives 30 and moved grows by 30.
	 */
	public static int moveMatching(Player player, List<Slot> sources, List<Slot> targets, Predicate<ItemStack> matcher)
	{
		int moved = 0;
		for(Slot source : sources)
		{
			if(!source.hasItem() || !source.mayPickup(player))
				continue;

			ItemStack sourceStack = source.getItem();
			if(sourceStack.isEmpty() || !matcher.test(sourceStack))
				continue;

			int insertable = insertableCount(targets, sourceStack);
			if(insertable <= 0)
				continue;

			int amount = Math.min(insertable, sourceStack.getCount());
			ItemStack removed = source.remove(amount);
			if(removed.isEmpty())
				continue;

			// The copy preserves the item and components for onTake, because insertIntoTargets
			// shrinks removed in place.
			ItemStack taken = removed.copy();
			int before = removed.getCount();
			insertIntoTargets(targets, removed);
			int inserted = before - removed.getCount();
			if(inserted > 0)
			{
				source.onTake(player, taken.copyWithCount(inserted));
				source.setChanged();
				moved += inserted;
			}
			if(!removed.isEmpty())
				restoreToSource(source, removed);
		}
		return moved;
	}

	/**
	 * Returns as much as safeInsert accepts. Any rest is written directly into an empty slot, or
	 * merged only if all of it fits; otherwise the rest stays in remainder.
	 */
	private static void restoreToSource(Slot source, ItemStack remainder)
	{
		ItemStack failed = source.safeInsert(remainder, remainder.getCount());
		int restored = remainder.getCount() - failed.getCount();
		if(restored > 0)
		{
			remainder.shrink(restored);
			source.setChanged();
		}
		if(remainder.isEmpty())
			return;

		ItemStack existing = source.getItem();
		if(existing.isEmpty())
		{
			source.setByPlayer(remainder.copy());
			remainder.setCount(0);
			source.setChanged();
			return;
		}

		if(ItemStack.isSameItemSameComponents(existing, remainder))
		{
			int limit = Math.min(source.getMaxStackSize(existing), existing.getMaxStackSize());
			int move = Math.max(0, limit - existing.getCount());
			// Partial merges are not done: with a limit of 64, an existing 60 and a remainder of
			// 5, move is 4, which is less than 5, so nothing changes.
			if(move < remainder.getCount())
				return;
			existing.grow(remainder.getCount());
			remainder.setCount(0);
			source.setChanged();
		}
	}

	public static int insertableCount(List<Slot> targets, ItemStack source)
	{
		if(source.isEmpty())
			return 0;
		int remaining = source.getCount();

		for(Slot target : targets)
		{
			if(remaining <= 0)
				break;
			ItemStack existing = target.getItem();
			if(existing.isEmpty())
				continue;

			// A ghost slot counts its capacity minus its stored amount, but only when it already
			// shows an item, since empty slots were skipped above.
			if(target instanceof GhostItemSlot ghostSlot)
			{
				if(target.mayPlace(source))
					remaining -= Math.max(0, Math.min(remaining, ghostSlot.capacity() - ghostSlot.amount()));
				continue;
			}
			if(target.mayPlace(source) && ItemStack.isSameItemSameComponents(existing, source) && existing.isStackable())
			{
				int limit = Math.min(target.getMaxStackSize(existing), existing.getMaxStackSize());
				remaining -= Math.max(0, Math.min(remaining, limit - existing.getCount()));
			}
		}
		// In the second pass, each empty slot that accepts the item can take up to one full stack.
		for(Slot target : targets)
		{
			if(remaining <= 0)
				break;
			if(!target.getItem().isEmpty() || !target.mayPlace(source))
				continue;
			int limit = Math.min(target.getMaxStackSize(source), source.getMaxStackSize());
			remaining -= Math.max(0, Math.min(remaining, limit));
		}
		// For example, 20 items with one same-item stack at 58 of 64 and one empty slot fill 6,
		// then 14, and the method returns 20.
		return source.getCount() - remaining;
	}

	public static void insertIntoTargets(List<Slot> targets, ItemStack moving)
	{
		if(moving.isEmpty())
			return;
		for(Slot target : targets)
		{
			if(moving.isEmpty())
				return;
			ItemStack existing = target.getItem();
			// A ghost slot takes whatever its safeInsert accepts whenever mayPlace allows, and the
			// leftover count is copied back into moving.
			if(target instanceof GhostItemSlot)
			{
				if(!target.mayPlace(moving))
					continue;
				ItemStack remainder = target.safeInsert(moving, moving.getCount());
				moving.setCount(remainder.getCount());
				target.setChanged();
				continue;
			}
			if(!existing.isEmpty() && target.mayPlace(moving) && ItemStack.isSameItemSameComponents(existing, moving) && existing.isStackable())
			{
				int limit = Math.min(target.getMaxStackSize(existing), existing.getMaxStackSize());
				int move = Math.min(moving.getCount(), limit - existing.getCount());
				if(move <= 0)
					continue;
				existing.grow(move);
				moving.shrink(move);
				target.setChanged();
			}
		}

		// Empty slots are filled only after every merge has been tried, so partial stacks are
		// topped up before new ones are started.
		for(Slot target : targets)
		{
			if(moving.isEmpty())
				return;
			if(!target.getItem().isEmpty() || !target.mayPlace(moving))
				continue;
			int move = Math.min(moving.getCount(), Math.min(target.getMaxStackSize(moving), moving.getMaxStackSize()));
			if(move <= 0)
				continue;
			target.setByPlayer(moving.copyWithCount(move));
			moving.shrink(move);
			target.setChanged();
		}
	}
}
