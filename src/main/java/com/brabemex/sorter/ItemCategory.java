/*
 * Item categories; their declaration order is the order CATEGORY sorting uses, from STONE first to
 * MISC last.
 */
package com.brabemex.sorter;

public enum ItemCategory {
    STONE,
    NATURAL,
    WOOD,
    MINERALS,
    REDSTONE,
    FOOD,
    FARMING,
    MOB_DROPS,
    NETHER,
    END,
    BREWING,
    ENCHANTING,
    TOOLS,
    WEAPONS,
    ARMOR,
    UTILITY,
    RARE,
    MISC
}
