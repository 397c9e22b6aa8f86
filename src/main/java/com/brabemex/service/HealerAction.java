/*
 * Three healer services, each holding a fixed display name, a description and an icon item, all
 * read through plain accessors.
 */
package com.brabemex.service;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * HealerService switches over every constant with no default, so a new constant needs a case
 * there too.
 */
public enum HealerAction {
    HEAL("Heal", "Restores your health and raises hunger to 5 if lower.", Items.GLISTERING_MELON_SLICE),
    CLEANSE("Cleanse", "Removes every harmful status effect.", Items.MILK_BUCKET),
    /**
     * HEAL_AND_CLEANSE is its own constant, not a combination of the other two, so a switch over
     * the constants must handle it as a separate case.
     */
    HEAL_AND_CLEANSE("Heal and Cleanse", "Heals, feeds and cleanses in one visit.", Items.GOLDEN_APPLE);

    private final String displayName;
    private final String description;
    private final Item icon;

    HealerAction(String displayName, String description, Item icon) {
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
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
}
