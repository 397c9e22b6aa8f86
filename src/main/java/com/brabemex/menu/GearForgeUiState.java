/*
 * Holds the selection state of a tabbed gear forge screen as an immutable value: the open tab, the
 * chosen stable mode and material category, and positions in the material exchange, explore
 * option, scholar category and stable shop lists. Each with-method copies all seven components
 * into a new instance and replaces only the one it names, so a caller changes state by keeping the
 * returned value.
 */
package com.brabemex.menu;

public record GearForgeUiState(
        GearForgeTab tab,
        GearForgeMenu.StableMode stableMode,
        GearForgeMenu.MaterialExchangeCategory materialCategory,
        int materialExchangeIndex,
        int exploreOptionIndex,
        int scholarCategoryIndex,
        int stableShopIndex
) {
    /**
     * The receiver is never changed, because record components are final, so a caller that drops
     * the result keeps the old state. No null or range checks are made here, so any enum value or
     * index passed in is stored as given.
     */
    public GearForgeUiState withTab(GearForgeTab tab) {
        return new GearForgeUiState(tab, stableMode, materialCategory, materialExchangeIndex, exploreOptionIndex, scholarCategoryIndex, stableShopIndex);
    }

    public GearForgeUiState withStableMode(GearForgeMenu.StableMode mode) {
        return new GearForgeUiState(tab, mode, materialCategory, materialExchangeIndex, exploreOptionIndex, scholarCategoryIndex, stableShopIndex);
    }

    public GearForgeUiState withMaterialCategory(GearForgeMenu.MaterialExchangeCategory category) {
        return new GearForgeUiState(tab, stableMode, category, materialExchangeIndex, exploreOptionIndex, scholarCategoryIndex, stableShopIndex);
    }

    public GearForgeUiState withMaterialExchangeIndex(int index) {
        return new GearForgeUiState(tab, stableMode, materialCategory, index, exploreOptionIndex, scholarCategoryIndex, stableShopIndex);
    }

    public GearForgeUiState withExploreOptionIndex(int index) {
        return new GearForgeUiState(tab, stableMode, materialCategory, materialExchangeIndex, index, scholarCategoryIndex, stableShopIndex);
    }

    public GearForgeUiState withScholarCategoryIndex(int index) {
        return new GearForgeUiState(tab, stableMode, materialCategory, materialExchangeIndex, exploreOptionIndex, index, stableShopIndex);
    }

    public GearForgeUiState withStableShopIndex(int index) {
        return new GearForgeUiState(tab, stableMode, materialCategory, materialExchangeIndex, exploreOptionIndex, scholarCategoryIndex, index);
    }
}
