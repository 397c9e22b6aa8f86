/*
 * Turns a clicked button id into a new `GearForgeUiState` for the gear forge screen, without side
 * effects. `navigate` tries tab ids first, then material category ids, then the id ranges and
 * single ids defined on `GearForgeMenu`. The first match wins. `bounds` supplies the list sizes
 * used to keep stored indexes valid. `tabForRole` and `normalizeInitialTab` choose the tab the
 * screen opens on.
 */
package com.brabemex.menu;

import com.brabemex.npc.HubNpcRole;

import java.util.Optional;

final class GearForgeNavigation {
	private GearForgeNavigation() {
	}

	static GearForgeTab normalizeInitialTab(GearForgeTab tab) {
		return tab == null ? GearForgeTab.GEAR : tab;
	}

	/**
	 * A null role falls back to GEAR. The switch expression has no default, so adding a
	 * `HubNpcRole` without a case here fails to compile.
	 */
	static GearForgeTab tabForRole(HubNpcRole role) {
		if (role == null) {
			return GearForgeTab.GEAR;
		}
		return switch (role) {
			case BLACKSMITH -> GearForgeTab.GEAR;
			case SCHOLAR -> GearForgeTab.SCHOLAR;
			case MERCHANT -> GearForgeTab.MATERIALS;
			case TASKMASTER -> GearForgeTab.TASKS;
			case HEALER -> GearForgeTab.RECOVERY;
			case CARTOGRAPHER -> GearForgeTab.EXPLORATION;
			case STABLEMASTER -> GearForgeTab.STABLE;
		};
	}

	/**
	 * An empty result means the id is not a navigation button. Because checks run in order, an id
	 * matching an earlier check never reaches a later one.
	 */
	static Optional<GearForgeUiState> navigate(
			int buttonId,
			GearForgeUiState state,
			GearForgeNavigationBounds bounds
	) {
		Optional<GearForgeTab> tab = GearForgeTab.byButtonId(buttonId);
		if (tab.isPresent()) {
			// Switching tabs re-clamps the stored exchange index against the current count, so
			// index 5 with 3 exchanges becomes 2.
			return Optional.of(state
					.withTab(tab.get())
					.withMaterialExchangeIndex(clampIndex(state.materialExchangeIndex(), bounds.materialExchangeCount())));
		}

		Optional<GearForgeMenu.MaterialExchangeCategory> materialCategory =
				GearForgeMenu.MaterialExchangeCategory.byButtonId(buttonId);
		if (materialCategory.isPresent()) {
			// A new category resets the exchange index to 0, since the old index referred to a
			// different list.
			return Optional.of(state
					.withTab(GearForgeTab.MATERIALS)
					.withMaterialCategory(materialCategory.get())
					.withMaterialExchangeIndex(0));
		}

		// Direct selection of a material exchange entry.
		if (buttonId >= GearForgeMenu.MATERIALS_SELECT_EXCHANGE_BUTTON_BASE
				&& buttonId < GearForgeMenu.MATERIALS_SELECT_EXCHANGE_BUTTON_BASE + GearForgeMenu.MATERIALS_SELECT_EXCHANGE_BUTTON_COUNT) {
			// The offset from the base is the chosen index, clamped: base + 4 with 3 exchanges
			// selects index 2.
			return Optional.of(state
					.withTab(GearForgeTab.MATERIALS)
					.withMaterialExchangeIndex(clampIndex(buttonId - GearForgeMenu.MATERIALS_SELECT_EXCHANGE_BUTTON_BASE, bounds.materialExchangeCount())));
		}
		if (buttonId == GearForgeMenu.MATERIALS_PREVIOUS_EXCHANGE_BUTTON_ID) {
			// Previous only floors at 0, so index 0 stays 0.
			return Optional.of(state
					.withTab(GearForgeTab.MATERIALS)
					.withMaterialExchangeIndex(Math.max(0, state.materialExchangeIndex() - 1)));
		}
		if (buttonId == GearForgeMenu.MATERIALS_NEXT_EXCHANGE_BUTTON_ID) {
			// Next stops at the last entry: index 2 with 3 exchanges stays 2, and with no
			// exchanges the index becomes 0.
			return Optional.of(state
					.withTab(GearForgeTab.MATERIALS)
					.withMaterialExchangeIndex(clampIndex(state.materialExchangeIndex() + 1, bounds.materialExchangeCount())));
		}

		if (buttonId == GearForgeMenu.MATERIALS_BACK_TO_GEAR_BUTTON_ID) {
			return Optional.of(state.withTab(GearForgeTab.GEAR));
		}
		// Direct selection of a scholar category.
		if (buttonId >= GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE
				&& buttonId < GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE + GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_COUNT) {
			// The offset is clamped against `scholarOptionCount`, not the button count, so unused
			// category buttons select the last option.
			return Optional.of(state
					.withTab(GearForgeTab.SCHOLAR)
					.withScholarCategoryIndex(clampIndex(buttonId - GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE, bounds.scholarOptionCount())));
		}
		if (buttonId == GearForgeMenu.SCHOLAR_PREVIOUS_BUTTON_ID) {
			return Optional.of(state
					.withTab(GearForgeTab.SCHOLAR)
					.withScholarCategoryIndex(Math.max(0, state.scholarCategoryIndex() - 1)));
		}
		if (buttonId == GearForgeMenu.SCHOLAR_NEXT_BUTTON_ID) {
			return Optional.of(state
					.withTab(GearForgeTab.SCHOLAR)
					.withScholarCategoryIndex(clampIndex(state.scholarCategoryIndex() + 1, bounds.scholarOptionCount())));
		}
		if (buttonId == GearForgeMenu.SCHOLAR_GEAR_BUTTON_ID) {
			return Optional.of(state.withTab(GearForgeTab.GEAR));
		}
		if (buttonId == GearForgeMenu.SCHOLAR_MATERIALS_BUTTON_ID) {
			return Optional.of(state.withTab(GearForgeTab.MATERIALS));
		}
		if (buttonId == GearForgeMenu.EXPLORE_PREVIOUS_BUTTON_ID) {
			return Optional.of(state
					.withTab(GearForgeTab.EXPLORATION)
					.withExploreOptionIndex(Math.max(0, state.exploreOptionIndex() - 1)));
		}
		if (buttonId == GearForgeMenu.EXPLORE_NEXT_BUTTON_ID) {
			return Optional.of(state
					.withTab(GearForgeTab.EXPLORATION)
					.withExploreOptionIndex(clampIndex(state.exploreOptionIndex() + 1, bounds.exploreOptionCount())));
		}
		if (buttonId == GearForgeMenu.EXPLORE_MATERIALS_BUTTON_ID) {
			return Optional.of(state.withTab(GearForgeTab.MATERIALS));
		}
		if (buttonId == GearForgeMenu.STABLE_MODE_HORSE_BUTTON_ID) {
			return Optional.of(state.withTab(GearForgeTab.STABLE).withStableMode(GearForgeMenu.StableMode.HORSE));
		}
		if (buttonId == GearForgeMenu.STABLE_MODE_SHOP_BUTTON_ID) {
			// Entering shop mode re-clamps the kept shop index in case the shop list has shrunk.
			return Optional.of(state
					.withTab(GearForgeTab.STABLE)
					.withStableMode(GearForgeMenu.StableMode.SHOP)
					.withStableShopIndex(clampIndex(state.stableShopIndex(), bounds.stableShopEntryCount())));
		}
		if (buttonId == GearForgeMenu.STABLE_SHOP_PREVIOUS_BUTTON_ID) {
			return Optional.of(state
					.withTab(GearForgeTab.STABLE)
					.withStableMode(GearForgeMenu.StableMode.SHOP)
					.withStableShopIndex(Math.max(0, state.stableShopIndex() - 1)));
		}
		if (buttonId == GearForgeMenu.STABLE_SHOP_NEXT_BUTTON_ID) {
			return Optional.of(state
					.withTab(GearForgeTab.STABLE)
					.withStableMode(GearForgeMenu.StableMode.SHOP)
					.withStableShopIndex(clampIndex(state.stableShopIndex() + 1, bounds.stableShopEntryCount())));
		}
		return Optional.empty();
	}

	/**
	 * A count of 0 or less yields 0; otherwise the index is forced into 0..count-1, so (-1, 5)
	 * gives 0 and (7, 5) gives 4.
	 */
	private static int clampIndex(int index, int count) {
		if (count <= 0) {
			return 0;
		}
		return Math.max(0, Math.min(index, count - 1));
	}
}
