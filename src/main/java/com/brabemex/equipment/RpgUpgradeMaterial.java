/*
 * Lists the upgrade materials, each pairing a display name, a supplier for the mod's own item and
 * a vanilla fallback item. item() resolves the supplier on every call and returns the fallback
 * when the supplier yields null or throws, and usesFallback reports that case. tier, useSummary
 * and sourceSummary return fixed descriptive text per constant. byItem maps an item back to its
 * material by matching either the resolved or the fallback item.
 */
package com.brabemex.equipment;

import com.brabemex.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum RpgUpgradeMaterial {
    /**
     * Supplier and fallback are the same item here, which is why usesFallback treats this constant
     * separately.
     */
    EMERALD_CURRENCY("Emeralds", () -> Items.EMERALD, Items.EMERALD),
    LOW_FRAGMENT("Iron Fragment", ModItems.IRON_FRAGMENT, Items.IRON_NUGGET),
    LOW_DUST("Forge Dust", ModItems.FORGE_DUST, Items.REDSTONE),
    COMMON_ESSENCE("Common Essence", ModItems.COMMON_ESSENCE, Items.COAL),
    MID_METAL("Tempered Steel", ModItems.TEMPERED_STEEL, Items.IRON_INGOT),
    MID_CRYSTAL("Forge Crystal", ModItems.FORGE_CRYSTAL, Items.AMETHYST_SHARD),
    NETHER_DUST("Nether Dust", ModItems.NETHER_DUST, Items.BLAZE_POWDER),
    MID_CORE("Repair Core", ModItems.REPAIR_CORE, Items.COPPER_INGOT),
    SUPERIOR_ESSENCE("Superior Essence", ModItems.SUPERIOR_ESSENCE, Items.LAPIS_LAZULI),
    HIGH_CORE("Unstable Core", ModItems.UNSTABLE_CORE, Items.DIAMOND),
    ANCIENT_FRAGMENT("Ancient Fragment", ModItems.ANCIENT_FRAGMENT, Items.NETHERITE_SCRAP),
    NETHER_ESSENCE("Nether Essence", ModItems.NETHER_ESSENCE, Items.BLAZE_ROD),
    SUPERIOR_SEAL("Superior Seal", ModItems.SUPERIOR_SEAL, Items.ENDER_PEARL),
    PROTECTION_STONE("Protection Stone", ModItems.PROTECTION_STONE, Items.ECHO_SHARD),
    REPAIR_VOUCHER("Repair Voucher", ModItems.REPAIR_VOUCHER, Items.PAPER);

    private final String displayName;
    /**
     * Held as a supplier so the item is looked up only when item() is called, not when the enum is
     * initialised.
     */
    private final Supplier<? extends Item> item;
    /**
     * Each constant has a different fallback, so a vanilla item maps to at most one material in
     * byItem.
     */
    private final Item fallback;

    RpgUpgradeMaterial(String displayName, Supplier<? extends Item> item, Item fallback) {
        this.displayName = displayName;
        this.item = item;
        this.fallback = fallback;
    }

    public String displayName() {
        return this.displayName;
    }

    /**
     * The result is not cached; every call invokes the supplier again.
     */
    public Item item() {
        try {
            Item resolved = this.item.get();
            return resolved == null ? this.fallback : resolved;
        } catch (RuntimeException exception) {
            return this.fallback;
        }
    }

    public Item fallback() {
        return this.fallback;
    }

    public boolean usesFallback() {
        // For emeralds the resolved item always equals the fallback, so without the explicit
        // exclusion this would wrongly report true. The comparison is by identity, matching how
        // items are compared elsewhere in this enum.
        return this != EMERALD_CURRENCY && this.item() == this.fallback;
    }

    public String tier() {
        // These switch expressions have no default branch, so the compiler requires every constant
        // to be covered; adding a constant breaks compilation until tier, useSummary and
        // sourceSummary all handle it.
        return switch (this) {
            case EMERALD_CURRENCY -> "Currency";
            case LOW_FRAGMENT, LOW_DUST, COMMON_ESSENCE -> "Low";
            case MID_METAL, MID_CRYSTAL, NETHER_DUST, MID_CORE, SUPERIOR_ESSENCE -> "Mid";
            case HIGH_CORE, ANCIENT_FRAGMENT, NETHER_ESSENCE, SUPERIOR_SEAL, PROTECTION_STONE -> "High";
            case REPAIR_VOUCHER -> "Repair";
        };
    }

    /**
     * Player-facing text describing what each material is spent on; several constants share one
     * string.
     */
    public String useSummary() {
        return switch (this) {
            case EMERALD_CURRENCY -> "currency component for repairs, upgrades, and rerolls";
            case LOW_FRAGMENT, LOW_DUST, COMMON_ESSENCE -> "early upgrades and Scholar rerolls";
            case MID_METAL -> "normal upgrades";
            case MID_CRYSTAL -> "serious upgrades";
            case NETHER_DUST, NETHER_ESSENCE -> "high upgrades with Nether pressure";
            case MID_CORE -> "repair and serious upgrades";
            case SUPERIOR_ESSENCE -> "serious upgrades and locked Scholar rerolls";
            case HIGH_CORE -> "high-risk upgrades";
            case ANCIENT_FRAGMENT, SUPERIOR_SEAL -> "prestige upgrades";
            case PROTECTION_STONE -> "protected upgrade surcharge";
            case REPAIR_VOUCHER -> "full durability repair support";
        };
    }

    /**
     * Player-facing text describing where each material is obtained; these are fixed descriptions
     * and are not read by any drop logic.
     */
    public String sourceSummary() {
        return switch (this) {
            case EMERALD_CURRENCY -> "vanilla economy, mining, chests, and Merchant inputs";
            case LOW_FRAGMENT -> "mines, low dungeon loot, low Taskmaster rewards, Merchant mining exchanges";
            case LOW_DUST -> "mining surplus, low dungeon loot, low Taskmaster rewards, Merchant dust exchanges";
            case COMMON_ESSENCE -> "monster loot, low dungeon loot, low Taskmaster rewards, Merchant salvage exchanges";
            case MID_METAL -> "structure loot, raid/event drops, mid Taskmaster rewards, Merchant iron exchange";
            case MID_CRYSTAL -> "dungeon/structure loot, powered hostile drops, mid/high Taskmaster rewards, Merchant amethyst exchange";
            case NETHER_DUST -> "Nether structure loot, blaze/wither skeleton drops, Nether-themed Taskmaster rewards";
            case MID_CORE -> "powered hostile repair sustain, dungeon loot, repair economy, mid Taskmaster rewards, Merchant copper exchange";
            case SUPERIOR_ESSENCE -> "dangerous structure loot, raid/event drops, high Taskmaster rewards, Merchant lapis exchange";
            case HIGH_CORE -> "high-power hostile drops, high structure loot, rare high Taskmaster rewards, Merchant diamond exchange";
            case ANCIENT_FRAGMENT -> "ancient city, bastion, and end-game structure loot; rare high Taskmaster rewards";
            case NETHER_ESSENCE -> "Nether fortress/bastion loot, blaze/wither skeleton drops, Nether-themed high rewards";
            case SUPERIOR_SEAL -> "End structure loot, enderman/shulker drops, rare high Taskmaster rewards";
            case PROTECTION_STONE -> "rare event drops, ancient/dangerous structure loot, rare high Taskmaster rewards";
            case REPAIR_VOUCHER -> "rare high-power hostile sustain, rare Taskmaster reward, and repair-focused economy reward";
        };
    }

    /**
     * Returns the first match in declaration order. Example: Items.REDSTONE yields LOW_DUST even
     * when the mod's Forge Dust resolves normally. Unknown items give null, so callers must check
     * for it.
     */
    public static RpgUpgradeMaterial byItem(Item item) {
        for (RpgUpgradeMaterial material : values()) {
            if (material.item() == item || material.fallback() == item) {
                return material;
            }
        }
        return null;
    }
}
