/*
 * Lists the saddle tiers a stable profile can carry and maps each one to its stored name, label,
 * item model, equipment asset, emerald price and speed. BASIC uses the vanilla saddle model and
 * asset and costs nothing. The other tiers use brabemex:<name>_saddle resources, and their price
 * and speed are read from BrabeMexConfig on every call, so config changes apply without a restart
 * of this enum. byName is the reverse lookup StableProfile uses to normalize stored names.
 */
package com.brabemex.stable;

import com.brabemex.config.BrabeMexConfig;

import java.util.Arrays;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public enum StableTackType {
    BASIC("basic", "Basic Saddle", 0),
    TRAVEL("travel", "Travel Saddle", 8),
    SWIFT("swift", "Swift Saddle", 16),
    ROYAL("royal", "Royal Saddle", 32);

    private final String serializedName;
    private final String displayName;
    private final int fallbackCost;

    StableTackType(String serializedName, String displayName, int fallbackCost) {
        this.serializedName = serializedName;
        this.displayName = displayName;
        this.fallbackCost = fallbackCost;
    }

    public String serializedName() {
        return serializedName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * BASIC reuses the vanilla saddle model. The others resolve to names such as
     * brabemex:travel_saddle.
     */
    public Identifier itemModelId() {
        return this == BASIC
                ? Identifier.withDefaultNamespace("saddle")
                : Identifier.fromNamespaceAndPath("brabemex", serializedName + "_saddle");
    }

    public ResourceKey<EquipmentAsset> equipmentAsset() {
        // Non-BASIC tiers build a key under EquipmentAssets.ROOT_ID with the same id as
        // itemModelId, for example brabemex:royal_saddle.
        return this == BASIC
                ? EquipmentAssets.SADDLE
                : ResourceKey.create(EquipmentAssets.ROOT_ID,
                        Identifier.fromNamespaceAndPath("brabemex", serializedName + "_saddle"));
    }

    public int emeraldCost() {
        // BASIC is fixed at 0 in code; the other three prices come from config each time.
        return switch (this) {
            case BASIC -> 0;
            case TRAVEL -> BrabeMexConfig.TRAVEL_SADDLE_COST_EMERALDS.get();
            case SWIFT -> BrabeMexConfig.SWIFT_SADDLE_COST_EMERALDS.get();
            case ROYAL -> BrabeMexConfig.ROYAL_SADDLE_COST_EMERALDS.get();
        };
    }

    public double speed() {
        // All four speeds, BASIC's included, are read from config when called.
        return switch (this) {
            case BASIC -> BrabeMexConfig.BASIC_SADDLE_SPEED.get();
            case TRAVEL -> BrabeMexConfig.TRAVEL_SADDLE_SPEED.get();
            case SWIFT -> BrabeMexConfig.SWIFT_SADDLE_SPEED.get();
            case ROYAL -> BrabeMexConfig.ROYAL_SADDLE_SPEED.get();
        };
    }

    public static StableTackType byName(String value) {
        // Matches the serialized name ignoring case with a linear scan over the four values, so
        // "Travel" gives TRAVEL; any non-match, including null, falls back to BASIC instead of
        // throwing.
        return Arrays.stream(values())
                .filter(type -> type.serializedName.equalsIgnoreCase(value))
                .findFirst()
                .orElse(BASIC);
    }
}
