/*
 * Fixed set of research categories the scholar offers, each holding a display name, a description,
 * an icon item and a preview line for display. ScholarService.attributePool maps each constant to
 * the attributes it can actually roll. The preview strings are display text only and are not
 * checked against those pools. RANDOM draws from every attribute.
 */
package com.brabemex.service;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum ScholarResearchCategory {
    MINING(
            "Mining Research",
            "Tool and resource-gathering attributes.",
            Items.IRON_PICKAXE,
            "Efficiency, Bonus Yield, Max Durability, Use Speed"
    ),
    COMBAT(
            "Combat Research",
            "Melee weapon attributes.",
            Items.IRON_SWORD,
            "Physical Damage, Critical Chance, Armor Penetration, Attack Speed"
    ),
    DEFENSE(
            "Defense Research",
            "Armor and survival attributes.",
            Items.SHIELD,
            "Defense, Max Health, Critical Resistance, Damage Reduction"
    ),
    RANGED(
            "Ranged Research",
            "Bow and ranged combat attributes.",
            Items.BOW,
            "PvE Damage, Critical Chance, Armor Penetration, Attack Speed"
    ),
    UTILITY(
            "Utility Research",
            "General-purpose field attributes.",
            Items.LAPIS_LAZULI,
            "Max Durability, Use Speed, Movement Speed, Max Health"
    ),
    /**
     * RANDOM reuses the lapis icon that UTILITY also uses, so the two categories can't be told
     * apart by icon alone.
     */
    RANDOM(
            "Random Research",
            "A curated random attribute result from all allowed research.",
            Items.LAPIS_LAZULI,
            "Any supported RPG equipment attribute"
    );

    /**
     * All four fields are set once in the constructor and only read through the accessors below.
     */
    private final String displayName;
    private final String description;
    private final Item icon;
    private final String preview;

    ScholarResearchCategory(String displayName, String description, Item icon, String preview) {
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.preview = preview;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public Item icon() {
        return icon;
    }

    public String preview() {
        return preview;
    }
}
