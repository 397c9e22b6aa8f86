// Stand-in for the host's Variant: only the members brabemex uses.
package net.minecraft.world.entity.animal.equine;

import java.util.Locale;

public enum Variant {
    WHITE,
    CREAMY,
    CHESTNUT,
    BROWN,
    BLACK,
    GRAY,
    DARK_BROWN;

    // Ids outside the range wrap around.
    public static Variant byId(int id) {
        return values()[Math.floorMod(id, values().length)];
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
