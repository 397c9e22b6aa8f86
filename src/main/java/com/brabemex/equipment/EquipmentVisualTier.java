/*
 * Maps an upgrade level to a rarity tier holding its label, chat formatting, base, dark and faded
 * colors, aura opacity and glint flag, and derives opaque or translucent ARGB colors from them.
 * Constants are declared in ascending minimumLevel order, and both fromUpgradeLevel and
 * maximumDisplayLevel depend on that order. Each tier spans from its minimum to one below the next
 * tier's minimum, and the last tier ends at 24.
 */
package com.brabemex.equipment;

import net.minecraft.ChatFormatting;

public enum EquipmentVisualTier {
    COMMON("Common", "Plain", "faded ironwork", 0, ChatFormatting.WHITE, 0xD8D8D8, 0x8A8A8A, 0x8F8F8F, 0, false),
    REFINED("Refined", "Refined", "tempered green edge", 1, ChatFormatting.GREEN, 0x55FF55, 0x1F8F42, 0x7EA87E, 42, false),
    RARE("Rare", "Rare", "runic blue aura", 6, ChatFormatting.AQUA, 0x55FFFF, 0x1E7EAA, 0x6A9CAD, 56, false),
    EPIC("Epic", "Epic", "violet arcane wake", 11, ChatFormatting.BLUE, 0x6D73FF, 0x3438A8, 0x7678B8, 74, false),
    LEGENDARY("Legendary", "Legendary", "golden ascension", 16, ChatFormatting.GOLD, 0xFFD34A, 0xB86A12, 0xB98635, 96, true),
    PRESTIGE("Prestige", "Prestige", "gold prestige halo", 21, ChatFormatting.GOLD, 0xFFAA00, 0xD35F00, 0xB9822E, 126, true);

    private final String displayName;
    private final String badge;
    private final String visualEffect;
    private final int minimumLevel;
    private final ChatFormatting formatting;
    private final int rgb;
    private final int darkRgb;
    private final int fadedRgb;
    private final int auraAlpha;
    private final boolean glint;

    EquipmentVisualTier(
            String displayName,
            String badge,
            String visualEffect,
            int minimumLevel,
            ChatFormatting formatting,
            int rgb,
            int darkRgb,
            int fadedRgb,
            int auraAlpha,
            boolean glint
    ) {
        this.displayName = displayName;
        this.badge = badge;
        this.visualEffect = visualEffect;
        this.minimumLevel = minimumLevel;
        this.formatting = formatting;
        this.rgb = rgb;
        this.darkRgb = darkRgb;
        this.fadedRgb = fadedRgb;
        this.auraAlpha = auraAlpha;
        this.glint = glint;
    }

    /**
     * Keeps the last tier whose minimum is reached, so level 13 passes COMMON, REFINED, RARE and
     * EPIC and returns EPIC. Negative levels match nothing and fall back to COMMON.
     */
    public static EquipmentVisualTier fromUpgradeLevel(int level) {
        EquipmentVisualTier result = COMMON;
        for (EquipmentVisualTier tier : values()) {
            if (level >= tier.minimumLevel) {
                result = tier;
            }
        }
        return result;
    }

    public String displayName() {
        return displayName;
    }

    public String badge() {
        return badge;
    }

    public String visualEffect() {
        return visualEffect;
    }

    public int minimumLevel() {
        return minimumLevel;
    }

    public ChatFormatting formatting() {
        return formatting;
    }

    public int rgb() {
        return rgb;
    }

    public int darkRgb() {
        return darkRgb;
    }

    /**
     * Fades from the faded color at the tier's first level to the full color at its last. For
     * RARE, spanning 6 to 10, level 8 gives progress 2 / 4 = 0.5, halfway between; level 6 or
     * below gives the faded color and 10 or above the full color, always fully opaque.
     */
    public int upgradeTextColor(int level) {
        int start = minimumLevel;
        int end = maximumDisplayLevel();
        if (level <= start) {
            return 0xFF000000 | (fadedRgb & 0x00FFFFFF);
        }
        if (level >= end) {
            return textColor();
        }
        // The max(1, …) keeps a one-level span from dividing by zero.
        double progress = (double) (level - start) / Math.max(1, end - start);
        return 0xFF000000 | lerpRgb(fadedRgb, rgb, progress);
    }

    public String upgradeBand() {
        // For example, EPIC yields "+11 - +15" and PRESTIGE "+21 - +24".
        return "+" + minimumLevel + " - +" + maximumDisplayLevel();
    }

    public boolean hasAura() {
        // Only COMMON has alpha 0, so it is the only tier without an aura.
        return auraAlpha > 0;
    }

    public int auraColor() {
        return argb(auraAlpha);
    }

    public int strongAuraColor() {
        // Adds 42 to the alpha, capped at 180: COMMON 0 becomes 42, LEGENDARY 96 becomes 138,
        // PRESTIGE 126 becomes 168.
        return argb(Math.min(180, auraAlpha + 42));
    }

    public int darkAuraColor() {
        // Same alpha as auraColor, clamped to 0–255, but over the dark color.
        return (Math.max(0, Math.min(255, auraAlpha)) << 24) | (darkRgb & 0x00FFFFFF);
    }

    public int textColor() {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    public int frameColor() {
        return 0xFF000000 | (darkRgb & 0x00FFFFFF);
    }

    public boolean glint() {
        return glint;
    }

    public boolean prestige() {
        return this == PRESTIGE;
    }

    private int argb(int alpha) {
        // Clamps alpha to 0–255 and places it in the top byte above the base RGB.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Returns one below the first tier with a higher minimum, which is the next tier because
     * constants ascend. PRESTIGE has no higher tier and gets 24.
     */
    private int maximumDisplayLevel() {
        EquipmentVisualTier[] tiers = values();
        for (int index = 0; index < tiers.length; index++) {
            EquipmentVisualTier tier = tiers[index];
            if (tier.minimumLevel > minimumLevel) {
                return tier.minimumLevel - 1;
            }
        }
        return 24;
    }

    private static int lerpRgb(int from, int to, double progress) {
        // Progress is clamped to 0–1, and each 8-bit channel is blended separately before being
        // repacked without alpha.
        double clamped = Math.max(0.0, Math.min(1.0, progress));
        int red = lerpChannel((from >> 16) & 0xFF, (to >> 16) & 0xFF, clamped);
        int green = lerpChannel((from >> 8) & 0xFF, (to >> 8) & 0xFF, clamped);
        int blue = lerpChannel(from & 0xFF, to & 0xFF, clamped);
        return (red << 16) | (green << 8) | blue;
    }

    private static int lerpChannel(int from, int to, double progress) {
        // Rounds to the nearest integer, so blending 100 toward 200 at 0.25 gives 125.
        return (int) Math.round(from + (to - from) * progress);
    }
}
