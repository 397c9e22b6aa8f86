package com.brabemex.service;

import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Inventory payments and hub range checks shared by the services and menus. Counts and takes
 * cover every slot of the player inventory and never look at hasFreeServicePayment; callers that
 * waive payment check it themselves.
 */
public final class HubServiceUtil {
    private HubServiceUtil() {
    }

    /**
     * Item costs in the order they were put, so listings print them in that order.
     */
    public record ItemPayment(Map<Item, Integer> items) {
        public ItemPayment {
            items = Collections.unmodifiableMap(new LinkedHashMap<>(items));
        }
    }

    public static int countItem(ServerPlayer player, Item item) {
        Inventory inventory = player.getInventory();
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public static int countEmeralds(ServerPlayer player) {
        return countItem(player, Items.EMERALD);
    }

    /**
     * Takes nothing and returns false when the player holds fewer than count. A count of zero or
     * less takes nothing and succeeds.
     */
    public static boolean takeItem(ServerPlayer player, Item item, int count) {
        if (count <= 0) {
            return true;
        }
        if (countItem(player, item) < count) {
            return false;
        }
        Inventory inventory = player.getInventory();
        int remaining = count;
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
        return true;
    }

    public static boolean takeEmeralds(ServerPlayer player, int count) {
        return takeItem(player, Items.EMERALD, count);
    }

    /**
     * All or nothing: every entry is checked before any is taken.
     */
    public static boolean takePayment(ServerPlayer player, ItemPayment payment) {
        for (Map.Entry<Item, Integer> entry : payment.items().entrySet()) {
            if (countItem(player, entry.getKey()) < entry.getValue()) {
                return false;
            }
        }
        for (Map.Entry<Item, Integer> entry : payment.items().entrySet()) {
            takeItem(player, entry.getKey(), entry.getValue());
        }
        return true;
    }

    /**
     * Returns true when the whole stack went into the inventory. Whatever did not fit is dropped
     * at the player's feet and the result is false. The given stack is not changed.
     */
    public static boolean giveOrDrop(ServerPlayer player, ItemStack stack) {
        ItemStack remaining = stack.copy();
        player.getInventory().add(remaining);
        if (remaining.isEmpty()) {
            return true;
        }
        ServerLevel level = player.level();
        level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), remaining));
        return false;
    }

    /**
     * The hub of the level's dimension whose square of radius plus buffer holds the player
     * horizontally, the nearest one when several do. A radius-48 hub with buffer 4 reaches 52
     * blocks from its center. Null when none does.
     */
    public static HubInstance nearbyHub(ServerPlayer player, ServerLevel level, int buffer) {
        BlockPos pos = player.blockPosition();
        HubInstance nearest = null;
        for (HubInstance hub : HubManager.data(level).hubsIn(level.dimension())) {
            int reach = hub.bounds().horizontalRadius() + Math.max(0, buffer);
            if (Math.abs(pos.getX() - hub.center().getX()) > reach || Math.abs(pos.getZ() - hub.center().getZ()) > reach) {
                continue;
            }
            if (nearest == null || hub.bounds().horizontalDistanceSquared(pos) < nearest.bounds().horizontalDistanceSquared(pos)) {
                nearest = hub;
            }
        }
        return nearest;
    }

    /**
     * Creative (instabuild) players pay nothing where a caller honours this.
     */
    public static boolean hasFreeServicePayment(ServerPlayer player) {
        return player.getAbilities().instabuild;
    }

    public static ItemStack createNamedItem(Item item, int count, Component name) {
        return withName(new ItemStack(item, count), name);
    }

    public static ItemStack withName(ItemStack stack, Component name) {
        stack.set(DataComponents.CUSTOM_NAME, name);
        return stack;
    }

    public static ItemStack withLore(ItemStack stack, List<Component> lore) {
        stack.set(DataComponents.LORE, new ItemLore(List.copyOf(lore)));
        return stack;
    }
}
