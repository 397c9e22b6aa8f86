/*
 * Lists the expedition kits, each with a lowercase key used for lookup and a display label. Each
 * kit's emerald price comes from the mod config.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;

public enum ExpeditionKitType {
    MINING("mining", "Mining Kit"),
    COMBAT("combat", "Combat Kit"),
    EXPLORATION("exploration", "Exploration Kit"),
    NETHER("nether", "Nether Kit");

    private final String serializedName;
    private final String displayName;

    ExpeditionKitType(String serializedName, String displayName) {
        this.serializedName = serializedName;
        this.displayName = displayName;
    }

    public String serializedName() {
        return serializedName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * The price is fetched from config on every call rather than stored in the enum constant.
     */
    public int emeraldCost() {
        return switch (this) {
            case MINING -> BrabeMexConfig.MINING_KIT_COST_EMERALDS.get();
            case COMBAT -> BrabeMexConfig.COMBAT_KIT_COST_EMERALDS.get();
            case EXPLORATION -> BrabeMexConfig.EXPLORATION_KIT_COST_EMERALDS.get();
            case NETHER -> BrabeMexConfig.NETHER_KIT_COST_EMERALDS.get();
        };
    }

    /**
     * Matching ignores case, so "NETHER" returns NETHER; a null or unmatched name ends in
     * IllegalArgumentException.
     */
    public static ExpeditionKitType bySerializedName(String name) {
        for (ExpeditionKitType type : values()) {
            if (type.serializedName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown expedition kit: " + name);
    }
}
