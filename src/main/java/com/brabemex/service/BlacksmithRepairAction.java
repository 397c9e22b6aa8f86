/*
 * Lists the blacksmith service's repair and upgrade options, each carrying a fixed display name, a
 * one-line description and an item used as its icon. The constants hold only this presentation
 * data; the enum contains no repair or charging logic.
 */
package com.brabemex.service;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Constant order is declaration order, which values() and ordinal() follow; DURABILITY_REPAIR and
 * ALL share the anvil icon, so the icon alone does not identify an action.
 */
public enum BlacksmithRepairAction {
    HELD("Repair Held Item", "Repairs the damaged item in your main hand.", Items.IRON_PICKAXE),
    DURABILITY_REPAIR("Repair Durability", "Restores durability on supported held equipment.", Items.ANVIL),
    UPGRADE_RISKY("Risky Upgrade", "Attempts a cheaper upgrade; high-level failures can destroy the item.", Items.SMITHING_TABLE),
    UPGRADE_PROTECTED("Protected Upgrade", "Attempts a costly upgrade that can fail or downgrade but cannot destroy the item.", Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
    VALUE_TRANSFER("Value Transfer", "Destroys the main-hand item to move 20%-80% of its upgrade level into a same-type offhand item.", Items.ENDER_EYE),
    REROLL_ATTRIBUTES("Reroll Attributes", "Scholar-style reroll for supported held equipment attributes.", Items.LAPIS_LAZULI),
    ARMOR("Repair Armor", "Repairs damaged equipped armor pieces.", Items.IRON_CHESTPLATE),
    ALL("Repair All Equipment", "Repairs main hand, offhand, and worn armor.", Items.ANVIL),
    INSPECT("Inspect Repair Costs", "Shows repair material estimates without charging.", Items.PAPER);

    /**
     * Set once by the constructor and never changed, so every constant keeps the text and icon
     * given in its declaration.
     */
    private final String displayName;
    private final String description;
    private final Item icon;

    BlacksmithRepairAction(String displayName, String description, Item icon) {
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

    /**
     * Returns the item type only; building a stack for display is left to the caller.
     */
    public Item icon() {
        return icon;
    }
}
