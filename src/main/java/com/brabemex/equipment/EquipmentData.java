/*
 * Holds an immutable snapshot of one item's progression: upgrade level and cap, durability, base
 * stat, rolled attributes and locked attributes. The compact constructor normalises every
 * instance: attributes are re-sorted into enum order and made unmodifiable, locks are copied into
 * an immutable set, and item power is recomputed whenever a non-positive value is passed. The
 * with-methods build new instances; those changing upgrade level or attributes pass 0 so power is
 * recalculated, while durability changes keep the stored power.
 */
package com.brabemex.equipment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public record EquipmentData(
        EquipmentType type,
        int upgradeLevel,
        int maxUpgradeCap,
        int itemPower,
        int durability,
        int maxDurability,
        double baseStat,
        Map<EquipmentAttribute, Integer> attributes,
        Set<EquipmentAttribute> lockedAttributes
) {
    private static final double WEAPON_PRIMARY_POWER_SCALE = 12.0D;
    private static final double ARMOR_PRIMARY_POWER_SCALE = 10.0D;
    private static final double TOOL_PRIMARY_POWER_SCALE = 9.0D;
    private static final double TOOL_PRIMARY_STAT_PER_UPGRADE_PERCENT = 1.5D;

    public EquipmentData {
        attributes = orderedAttributeMap(attributes);
        lockedAttributes = Set.copyOf(lockedAttributes);
        // A non-positive item power means it is derived from the other stats.
        itemPower = itemPower > 0 ? itemPower : calculateItemPower(type, upgradeLevel, baseStat, attributes);
    }

    /**
     * The level is stored as given and not checked against maxUpgradeCap here; power calculation
     * treats a negative level as 0.
     */
    public EquipmentData withUpgradeLevel(int level) {
        return new EquipmentData(type, level, maxUpgradeCap, 0, durability, maxDurability, baseStat, attributes, lockedAttributes);
    }

    /**
     * Clamps into 0..maxDurability, e.g. with max 250 a value of 300 becomes 250 and -5 becomes 0.
     */
    public EquipmentData withDurability(int value) {
        return new EquipmentData(type, upgradeLevel, maxUpgradeCap, itemPower, Math.max(0, Math.min(maxDurability, value)), maxDurability, baseStat, attributes, lockedAttributes);
    }

    /**
     * Max is at least 1, and current durability is pulled down to fit, e.g. durability 200 with
     * value 150 gives 150/150.
     */
    public EquipmentData withMaxDurability(int value) {
        int max = Math.max(1, value);
        return new EquipmentData(type, upgradeLevel, maxUpgradeCap, itemPower, Math.min(durability, max), max, baseStat, attributes, lockedAttributes);
    }

    /**
     * Replaces attributes but keeps the current locks; the constructor reorders the copy and
     * recomputes power.
     */
    public EquipmentData withAttributes(Map<EquipmentAttribute, Integer> values) {
        return new EquipmentData(type, upgradeLevel, maxUpgradeCap, 0, durability, maxDurability, baseStat, new LinkedHashMap<>(values), lockedAttributes);
    }

    public EquipmentData withAttributesAndLocks(Map<EquipmentAttribute, Integer> values, Set<EquipmentAttribute> locks) {
        return new EquipmentData(type, upgradeLevel, maxUpgradeCap, 0, durability, maxDurability, baseStat, new LinkedHashMap<>(values), locks);
    }

    /**
     * Attributes absent from the map read as 0.
     */
    public int attribute(EquipmentAttribute attribute) {
        return attributes.getOrDefault(attribute, 0);
    }

    /**
     * Example for TOOL, upgrade 2, base 10, {EFFICIENCY: 4}: scaled stat 10 × 1.03 = 10.3, base
     * 92.7 rounds to 93, upgrade 2 × 3 = 6, attributes 4 × 0.25 = 1, total 100, above the floor of
     * 20.
     */
    public static int calculateItemPower(EquipmentType type, int upgradeLevel, double baseStat, Map<EquipmentAttribute, Integer> attributes) {
        int safeUpgrade = Math.max(0, upgradeLevel);
        int basePower = Math.max(1, (int) Math.round(scaledPrimaryStat(type, safeUpgrade, baseStat) * primaryPowerScale(type)));
        int upgradePower = safeUpgrade * upgradePower(type);
        // Negative attribute values contribute nothing; the weighted sum is rounded once, not per
        // entry.
        int attributePower = (int) Math.round(attributes.entrySet().stream()
                .mapToDouble(entry -> Math.max(0, entry.getValue()) * attributePowerWeight(entry.getKey()))
                .sum());
        // A weak item still reports at least this much, e.g. a tool with base 0.1, no upgrades and
        // no attributes sums to 1 but returns 20.
        int typeFloor = switch (type) {
            case WEAPON -> 40;
            case ARMOR -> 20;
            case TOOL -> 20;
        };
        return Math.max(typeFloor, basePower + upgradePower + attributePower);
    }

    /**
     * Base stat is floored at 0.1 so a zero or negative stat still scales; weapon and armor rates
     * come from RpgGearBalance, while tools use the fixed 1.5 percent per level.
     */
    static double scaledPrimaryStat(EquipmentType type, int upgradeLevel, double baseStat) {
        double perUpgradePercent = switch (type) {
            case WEAPON -> RpgGearBalance.damagePerUpgradePercent();
            case ARMOR -> RpgGearBalance.defensePerUpgradePercent();
            case TOOL -> TOOL_PRIMARY_STAT_PER_UPGRADE_PERCENT;
        };
        return Math.max(0.1D, baseStat) * (1.0D + Math.max(0, upgradeLevel) * perUpgradePercent / 100.0D);
    }

    private static double primaryPowerScale(EquipmentType type) {
        return switch (type) {
            case WEAPON -> WEAPON_PRIMARY_POWER_SCALE;
            case ARMOR -> ARMOR_PRIMARY_POWER_SCALE;
            case TOOL -> TOOL_PRIMARY_POWER_SCALE;
        };
    }

    private static int upgradePower(EquipmentType type) {
        return switch (type) {
            case WEAPON -> 4;
            case ARMOR, TOOL -> 3;
        };
    }

    private static double attributePowerWeight(EquipmentAttribute attribute) {
        return switch (attribute) {
            case PHYSICAL_DAMAGE, DEFENSE -> 0.7D;
            case PVE_DAMAGE, PVP_DAMAGE, MONSTER_DAMAGE_REDUCTION, PVP_DAMAGE_REDUCTION -> 0.4D;
            case ARMOR_PENETRATION -> 0.5D;
            // Weight grows with the critical damage multiplier, e.g. 1.5 gives 0.5 × 0.65 = 0.325,
            // and is 0 when the multiplier is at most 1.
            case CRITICAL_CHANCE -> Math.max(0.0D, RpgGearBalance.criticalDamageMultiplier() - 1.0D) * 0.65D;
            case CRITICAL_RESISTANCE, MAX_HEALTH, EFFICIENCY, MAX_DURABILITY -> 0.25D;
            case ATTACK_SPEED, MOVEMENT_SPEED, BONUS_YIELD, USE_SPEED -> 0.15D;
        };
    }

    /**
     * Rebuilding in enum order makes iteration identical regardless of the input map's order;
     * entries with null values are dropped.
     */
    private static Map<EquipmentAttribute, Integer> orderedAttributeMap(Map<EquipmentAttribute, Integer> values) {
        LinkedHashMap<EquipmentAttribute, Integer> ordered = new LinkedHashMap<>();
        for (EquipmentAttribute attribute : EquipmentAttribute.values()) {
            Integer value = values.get(attribute);
            if (value != null) {
                ordered.put(attribute, value);
            }
        }
        return Collections.unmodifiableMap(ordered);
    }
}
