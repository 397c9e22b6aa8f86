/*
 * Three equipment categories, each with a display label and a lookup by exact constant name.
 */
package com.brabemex.equipment;

public enum EquipmentType {
    WEAPON("Weapon"),
    ARMOR("Armor"),
    TOOL("Tool");

    private final String displayName;

    EquipmentType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Matches constant names exactly and case-sensitively, returning null for unknown names rather
     * than throwing as valueOf would.
     */
    public static EquipmentType byName(String name) {
        for (EquipmentType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
