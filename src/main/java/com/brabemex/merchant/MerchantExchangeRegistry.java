/*
 * Holds the active merchant exchanges as three immutable snapshots (ordered list, lookup by id,
 * category list) and runs trades for server players. Data-pack loads go through replaceFromData,
 * which resolves every entry and rejects the whole reload if any entry fails or two ids collide,
 * so the previous set stays active. replaceSynced installs an already-built list without resolving
 * anything. A trade checks the config flags and category, clamps the operation count, can simulate
 * whether the outputs fit, takes the inputs, then gives one output stack per operation.
 */
package com.brabemex.merchant;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.RpgEquipmentStatsData;
import com.brabemex.service.HubServiceResult;
import com.brabemex.service.HubServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MerchantExchangeRegistry {
	public static final String RPG_MATERIAL_CATEGORY = "RPG Materials";

	/**
	 * These fields are only ever reassigned to immutable collections in replaceExchanges, so
	 * readers can return them directly without copying.
	 */
	private static volatile List<MerchantExchange> exchanges = List.of();
	private static volatile Map<String, MerchantExchange> exchangesById = Map.of();
	/**
	 * Until the first load, the category list holds only the "All" entry, which has no key and no
	 * icon.
	 */
	private static volatile List<MerchantCategory> categories = List.of(new MerchantCategory("All", null, null));

	private MerchantExchangeRegistry() {
	}

	public static List<MerchantExchange> exchanges() {
		return exchanges;
	}

	public static Optional<MerchantExchange> exchange(String id) {
		return Optional.ofNullable(exchangesById.get(id));
	}

	public static List<MerchantCategory> categories() {
		return categories;
	}

	public static void replaceFromData(Map<Identifier, MerchantExchangeData> data) {
		replaceFromData(data, BuiltInRegistries.ITEM::getOptional);
	}

	/**
	 * Lets tests pass their own item lookup in place of the built-in item registry.
	 */
	static void replaceFromDataForTests(Map<Identifier, MerchantExchangeData> data, MerchantExchangeData.ItemResolver resolver) {
		replaceFromData(data, resolver);
	}

	private static void replaceFromData(
			Map<Identifier, MerchantExchangeData> data,
			MerchantExchangeData.ItemResolver resolver) {
		List<MerchantExchange> resolved = new ArrayList<>(data.size());
		AtomicBoolean invalid = new AtomicBoolean(false);
		// Entries are resolved in sortOrder order, then by id string, so log output is
		// deterministic. Every entry is still attempted after one fails, so a single reload logs
		// all of its errors.
		data.entrySet().stream()
				.sorted(Comparator.<Map.Entry<Identifier, MerchantExchangeData>>comparingInt(entry -> entry.getValue().sortOrder())
						.thenComparing(entry -> entry.getKey().toString()))
				.forEach(entry -> entry.getValue().toExchange(entry.getKey(), resolver)
						.ifSuccess(resolved::add)
						.ifError(error -> {
							invalid.set(true);
							BrabeMex.LOGGER.error("Couldn't resolve merchant exchange '{}': {}", entry.getKey(), error);
						}));

		// The reload is all-or-nothing: one unresolved entry discards the whole new set.
		if (invalid.get()) {
			BrabeMex.LOGGER.error(
					"Merchant exchange reload rejected; keeping {} active exchanges.",
					exchanges.size());
			return;
		}
		// A duplicate id throws here, and catching it leaves the old set untouched in the same
		// way.
		try {
			replaceExchanges(resolved);
		} catch (IllegalArgumentException exception) {
			BrabeMex.LOGGER.error(
					"Merchant exchange reload rejected; keeping {} active exchanges.",
					exchanges.size(), exception);
			return;
		}
		BrabeMex.LOGGER.info("Loaded {} merchant exchanges from data packs.", resolved.size());
	}

	public static void replaceSynced(List<MerchantExchange> syncedExchanges) {
		replaceExchanges(syncedExchanges);
	}

	static void replaceForTests(Collection<MerchantExchange> testExchanges) {
		replaceExchanges(testExchanges);
	}

	static void clearForTests() {
		replaceExchanges(List.of());
	}

	/**
	 * Synchronized so that a data reload and a sync cannot interleave their writes. Ordering is by
	 * sortOrder, then by id. For example, (0,"b"), (0,"a") and (-1,"z") become z, a, b. The
	 * duplicate check finishes before any field is assigned, so a throw changes nothing.
	 */
	private static synchronized void replaceExchanges(Collection<MerchantExchange> replacements) {
		List<MerchantExchange> ordered = new ArrayList<>(replacements);
		ordered.sort(Comparator.comparingInt(MerchantExchange::sortOrder)
				.thenComparing(MerchantExchange::id));
		LinkedHashMap<String, MerchantExchange> byId = new LinkedHashMap<>();
		for (MerchantExchange exchange : ordered) {
			MerchantExchange previous = byId.put(exchange.id(), exchange);
			if (previous != null) {
				throw new IllegalArgumentException("Duplicate merchant exchange id: " + exchange.id());
			}
		}

		exchanges = List.copyOf(ordered);
		exchangesById = Collections.unmodifiableMap(byId);
		categories = buildCategories(ordered);
	}

	/**
	 * "All" is stored under the empty-string key and takes the first exchange's icon, or null when
	 * there are none. Each other category appears once, at the position of its first exchange, and
	 * uses that exchange's label and icon. An exchange whose category is "" is folded into All.
	 */
	private static List<MerchantCategory> buildCategories(List<MerchantExchange> ordered) {
		LinkedHashMap<String, MerchantCategory> byKey = new LinkedHashMap<>();
		byKey.put("", new MerchantCategory("All", null, ordered.isEmpty() ? null : ordered.getFirst().iconItem()));
		for (MerchantExchange exchange : ordered) {
			byKey.putIfAbsent(exchange.category(), new MerchantCategory(
					exchange.categoryLabel(),
					exchange.category(),
					exchange.iconItem()));
		}
		return List.copyOf(byKey.values());
	}

	/**
	 * All conditions must hold: the global toggle, the exchange's own flag, and the extra toggle
	 * when the exchange is in the RPG material category.
	 */
	public static boolean isExchangeAvailable(MerchantExchange exchange) {
		return BrabeMexConfig.MERCHANT_EXCHANGE_ENABLED.get()
				&& exchange.enabled()
				&& (!RPG_MATERIAL_CATEGORY.equals(exchange.category())
				|| BrabeMexConfig.MERCHANT_RPG_MATERIAL_EXCHANGES_ENABLED.get());
	}

	/**
	 * Integer division rounds down to whole operations. For example, holding 10 inputs at 3 per
	 * operation gives 3.
	 */
	public static int availableOperations(ServerPlayer player, MerchantExchange exchange) {
		if (!isExchangeAvailable(exchange)) {
			return 0;
		}
		return HubServiceUtil.countItem(player, exchange.inputItem()) / exchange.inputCount();
	}

	/**
	 * With bulk exchange off this returns 1 regardless of stock. Otherwise it returns the
	 * affordable count capped by the configured maximum.
	 */
	public static int bulkOperations(ServerPlayer player, MerchantExchange exchange) {
		if (!BrabeMexConfig.MERCHANT_ALLOW_BULK_EXCHANGE.get()) {
			return 1;
		}
		return Math.min(availableOperations(player, exchange), BrabeMexConfig.MERCHANT_BULK_EXCHANGE_MAX_OPERATIONS.get());
	}

	public static HubServiceResult exchange(
			ServerPlayer player,
			MerchantExchange exchange,
			int requestedOperations) {
		if (!isExchangeAvailable(exchange)) {
			return HubServiceResult.fail(Component.translatable("brabemex.service.merchant.unavailable"));
		}
		// A request below 1 becomes a single operation, and the bulk cap applies only when more
		// than one was requested. For example, requesting 50 while affording 20 with a max of 16
		// gives 16. Requesting 0 while affording 5 gives 1.
		int operations = Math.max(1, requestedOperations);
		operations = Math.min(operations, availableOperations(player, exchange));
		if (requestedOperations > 1) {
			operations = Math.min(operations,
					BrabeMexConfig.MERCHANT_BULK_EXCHANGE_MAX_OPERATIONS.get());
		}
		if (operations <= 0) {
			// For example, needing 4 while holding 1 reports 3 missing. Math.max keeps the number
			// at least 1 when the count was zeroed for another reason, such as a bulk max of 0.
			int missing = exchange.inputCount() - HubServiceUtil.countItem(player, exchange.inputItem());
			return HubServiceResult.fail(Component.translatable(
					"brabemex.service.merchant.missing_input",
					Math.max(1, missing),
					new ItemStack(exchange.inputItem()).getHoverName()));
		}

		// The fit check runs only when dropping is off; with dropping on, any overflow goes
		// through giveOrDrop instead.
		if (!BrabeMexConfig.MERCHANT_DROP_OUTPUT_IF_INVENTORY_FULL.get()
				&& !canFitOutput(player, exchange, operations)) {
			return HubServiceResult.fail(Component.translatable("brabemex.service.merchant.inventory_full"));
		}

		// Inputs for every operation are taken in one call before any output is given, so a
		// failure here hands out nothing.
		if (!HubServiceUtil.takeItem(player, exchange.inputItem(), exchange.inputCount() * operations)) {
			return HubServiceResult.fail(Component.translatable(
					"brabemex.service.merchant.missing_input",
					exchange.inputCount(),
					exchange.inputStack().getHoverName()));
		}

		boolean allInserted = true;
		// Each operation gives one output stack. If any insert reports false, the message switches
		// to the "dropped" variant.
		for (int operation = 0; operation < operations; operation++) {
			allInserted &= giveOutput(player, exchange.outputStack());
		}
		if (RPG_MATERIAL_CATEGORY.equals(exchange.category())) {
			RpgEquipmentStatsData.get(player).recordMerchantRpgExchange(operations);
		}
		return HubServiceResult.success(Component.translatable(
				allInserted
						? "brabemex.service.merchant.exchange_success"
						: "brabemex.service.merchant.exchange_success_dropped",
				operations,
				exchange.outputStack().getHoverName()));
	}

	/**
	 * A copy is passed to the inventory because adding shrinks the stack it is given.
	 */
	private static boolean giveOutput(ServerPlayer player, ItemStack stack) {
		return BrabeMexConfig.MERCHANT_DROP_OUTPUT_IF_INVENTORY_FULL.get()
				? HubServiceUtil.giveOrDrop(player, stack)
				: player.getInventory().add(stack.copy());
	}

	// Simulates all outputs on a copy of the inventory so nothing is taken if they would not fit.
	private static boolean canFitOutput(ServerPlayer player, MerchantExchange exchange, int operations) {
		// Each slot is copied, so the simulated growth never touches the real inventory.
		List<ItemStack> virtualInventory = new ArrayList<>(player.getInventory().getContainerSize());
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			virtualInventory.add(player.getInventory().getItem(slot).copy());
		}
		for (int operation = 0; operation < operations; operation++) {
			if (!insertVirtual(virtualInventory, exchange.outputStack())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Works in two passes, like normal inventory stacking. First it tops up existing stacks with
	 * the same item and components to their max size, then it fills empty slots with up to a full
	 * stack each. For example, 20 items against a slot at 60/64 place 4 there and 16 in the first
	 * empty slot. The passed stack is shrunk as items are placed.
	 */
	private static boolean insertVirtual(List<ItemStack> inventory, ItemStack stack) {
		for (ItemStack slotStack : inventory) {
			if (stack.isEmpty()) {
				return true;
			}
			if (slotStack.isEmpty() || !ItemStack.isSameItemSameComponents(slotStack, stack)) {
				continue;
			}
			int inserted = Math.min(stack.getCount(), slotStack.getMaxStackSize() - slotStack.getCount());
			if (inserted > 0) {
				slotStack.grow(inserted);
				stack.shrink(inserted);
			}
		}
		for (int slot = 0; slot < inventory.size(); slot++) {
			if (stack.isEmpty()) {
				return true;
			}
			if (inventory.get(slot).isEmpty()) {
				int inserted = Math.min(stack.getCount(), stack.getMaxStackSize());
				ItemStack insertedStack = stack.copy();
				insertedStack.setCount(inserted);
				inventory.set(slot, insertedStack);
				stack.shrink(inserted);
			}
		}
		return stack.isEmpty();
	}

	/**
	 * key is null only for the "All" entry; otherwise it is the exchange's category string.
	 */
	public record MerchantCategory(String name, String key, Item iconItem) {
	}
}
