/*
 * Defines the rollable equipment stats: six for weapons, six for armor and four for tools, each
 * tied to exactly one EquipmentType with a minimum and maximum value. Each constant carries a
 * stable id string, and byId turns a stored string back into a constant by scanning the
 * declaration order. pool asks EquipmentProgression.typeOf for a stack's type and returns only the
 * attributes of that type. Callers therefore get an empty pool for stacks with no recognised type,
 * and a null from byId for unknown ids.
 */
package com.brabemex.equipment;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public enum EquipmentAttribute {
    PHYSICAL_DAMAGE("physical_damage", "Physical Damage", EquipmentType.WEAPON, 1, 10),
    CRITICAL_CHANCE("critical_chance", "Critical Chance", EquipmentType.WEAPON, 1, 8),
    PVP_DAMAGE("pvp_damage", "PvP Damage", EquipmentType.WEAPON, 1, 8),
    PVE_DAMAGE("pve_damage", "PvE Damage", EquipmentType.WEAPON, 1, 10),
    ARMOR_PENETRATION("armor_penetration", "Armor Penetration", EquipmentType.WEAPON, 1, 8),
    ATTACK_SPEED("attack_speed", "Attack Speed", EquipmentType.WEAPON, 1, 6),
    DEFENSE("defense", "Defense", EquipmentType.ARMOR, 1, 10),
    MAX_HEALTH("max_health", "Max Health", EquipmentType.ARMOR, 1, 8),
    CRITICAL_RESISTANCE("critical_resistance", "Critical Resistance", EquipmentType.ARMOR, 1, 8),
    PVP_DAMAGE_REDUCTION("pvp_damage_reduction", "PvP Damage Reduction", EquipmentType.ARMOR, 1, 8),
    MONSTER_DAMAGE_REDUCTION("monster_damage_reduction", "Monster Damage Reduction", EquipmentType.ARMOR, 1, 10),
    MOVEMENT_SPEED("movement_speed", "Movement Speed", EquipmentType.ARMOR, 1, 5),
    EFFICIENCY("efficiency", "Efficiency", EquipmentType.TOOL, 1, 10),
    BONUS_YIELD("bonus_yield", "Bonus Yield", EquipmentType.TOOL, 1, 8),
    MAX_DURABILITY("max_durability", "Max Durability", EquipmentType.TOOL, 1, 10),
    USE_SPEED("use_speed", "Use Speed", EquipmentType.TOOL, 1, 8);

    /**
     * Only this field is matched by byId, so changing an id string makes values already stored
     * under the old id unresolvable.
     */
    private final String id;
    private final String displayName;
    private final EquipmentType type;
    private final int minValue;
    private final int maxValue;

    EquipmentAttribute(String id, String displayName, EquipmentType type, int minValue, int maxValue) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public EquipmentType type() { return type; }
    public int minValue() { return minValue; }
    public int maxValue() { return maxValue; }

    /**
     * Linear scan using an exact, case-sensitive match; an unknown id or a null argument falls
     * through and yields null, so callers must null-check.
     */
    public static EquipmentAttribute byId(String id) {
        for (EquipmentAttribute attribute : values()) {
            if (attribute.id.equals(id)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The result keeps enum declaration order, e.g. a tool stack gives EFFICIENCY, BONUS_YIELD,
     * MAX_DURABILITY, USE_SPEED; both return paths give unmodifiable lists.
     */
    public static List<EquipmentAttribute> pool(ItemStack stack) {
        EquipmentType type = EquipmentProgression.typeOf(stack);
        if (type == null) {
            return List.of();
        }
        return Arrays.stream(values()).filter(attribute -> attribute.type == type).toList();
    }
}
