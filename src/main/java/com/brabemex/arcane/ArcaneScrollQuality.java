/*
 * Two scroll quality tiers, each carrying the name stored in a scroll's custom data; names that
 * match no tier read back as NORMAL.
 */
package com.brabemex.arcane;

import net.minecraft.util.RandomSource;

public enum ArcaneScrollQuality {
    NORMAL("normal"),
    GREATER("greater");

    private final String serializedName;

    ArcaneScrollQuality(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public static ArcaneScrollQuality byName(String name) {
        for (ArcaneScrollQuality quality : values()) {
            if (quality.serializedName.equals(name)) {
                return quality;
            }
        }
        return NORMAL;
    }

    public static ArcaneScrollQuality roll(RandomSource random, int greaterChancePercent) {
        // The chance is clamped to 0..100 and compared with nextInt(100), which yields 0..99. With
        // 25, rolls 0 to 24 give GREATER, which is 25 percent.
        int chance = Math.max(0, Math.min(100, greaterChancePercent));
        return random.nextInt(100) < chance ? GREATER : NORMAL;
    }
}
