/*
 * Decorates every item slot holding equipment that carries progression data. When visual rarity is
 * enabled and the item's tier has an aura, it draws that aura: corner arcs, a moving diagonal
 * gleam, upgrade pips and, for prestige tiers, extra frame marks. Damaged items also get a
 * colour-coded durability bar. All drawing uses the 16×16 slot offsets given by the caller, and
 * each path returns false.
 */
package com.brabemex.client;

import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentVisualTier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;

public final class RpgDurabilityItemDecorator implements IItemDecorator {
    /**
     * A single shared instance; the private constructor prevents others.
     */
    public static final RpgDurabilityItemDecorator INSTANCE = new RpgDurabilityItemDecorator();

    private RpgDurabilityItemDecorator() {
    }

    @Override
    public boolean render(GuiGraphicsExtractor guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        EquipmentData data = EquipmentProgression.get(stack);
        if (data == null) {
            return false;
        }

        // The aura is drawn before the durability check, so undamaged equipment still shows it.
        renderAura(guiGraphics, data, xOffset, yOffset);

        // A bar appears only below maximum durability, matching the vanilla convention of hiding
        // it on undamaged items.
        if (data.durability() >= data.maxDurability()) {
            return false;
        }

        // The bar occupies rows 13 and 14 of the slot, 13 pixels wide starting 2 pixels in. A
        // black two-row backing is drawn first, then a one-row coloured fill on top.
        int left = xOffset + 2;
        int top = yOffset + 13;
        int width = barWidth(data);
        guiGraphics.fill(left, top, left + 13, top + 2, 0xFF000000);
        if (width > 0) {
            guiGraphics.fill(left, top, left + width, top + 1, ARGB.opaque(barColor(data)));
        }
        return false;
    }

    private static void renderAura(GuiGraphicsExtractor guiGraphics, EquipmentData data, int xOffset, int yOffset) {
        if (!EquipmentProgression.visualRarityEnabled()) {
            return;
        }
        EquipmentVisualTier tier = EquipmentProgression.visualTier(data);
        if (!tier.hasAura()) {
            return;
        }

        // Cycles 0 to 7, advancing every 120 ms and offset by upgrade level so items at different
        // levels animate out of phase. At 1200 ms with level 3: (10 + 3) % 8 = 5.
        int tick = (int) ((System.currentTimeMillis() / 120L + data.upgradeLevel()) % 8L);
        int color = tier.auraColor();
        int strong = tier.strongAuraColor();
        int dark = tier.darkAuraColor();

        renderArcCorners(guiGraphics, xOffset, yOffset, color, strong, tier.prestige());
        renderDiagonalGleam(guiGraphics, xOffset, yOffset, tick, strong, dark);
        renderPowerPips(guiGraphics, data, tier, xOffset, yOffset);

        if (tier.prestige()) {
            int frame = tier.frameColor();
            guiGraphics.fill(xOffset + 7, yOffset, xOffset + 9, yOffset + 1, frame);
            guiGraphics.fill(xOffset + 7, yOffset + 15, xOffset + 9, yOffset + 16, frame);
            guiGraphics.fill(xOffset, yOffset + 7, xOffset + 1, yOffset + 9, frame);
            guiGraphics.fill(xOffset + 15, yOffset + 7, xOffset + 16, yOffset + 9, frame);
            // tick % 5 slides two sparkles 0 to 4 pixels in opposite directions. At tick 7 (offset
            // 2) the top one sits at x + 6 and the bottom one at x + 9.
            guiGraphics.fill(xOffset + 4 + tick % 5, yOffset + 1, xOffset + 5 + tick % 5, yOffset + 2, strong);
            guiGraphics.fill(xOffset + 11 - tick % 5, yOffset + 14, xOffset + 12 - tick % 5, yOffset + 15, strong);
        }
    }

    private static void renderArcCorners(GuiGraphicsExtractor guiGraphics, int xOffset, int yOffset, int color, int strong, boolean prestige) {
        // Arm length of each corner bracket. Top-left and bottom-right use the strong colour,
        // while the other two corners use the base colour.
        int reach = prestige ? 5 : 4;
        guiGraphics.fill(xOffset, yOffset, xOffset + reach, yOffset + 1, strong);
        guiGraphics.fill(xOffset, yOffset, xOffset + 1, yOffset + reach, strong);
        guiGraphics.fill(xOffset + 16 - reach, yOffset, xOffset + 16, yOffset + 1, color);
        guiGraphics.fill(xOffset + 15, yOffset, xOffset + 16, yOffset + reach, color);
        guiGraphics.fill(xOffset, yOffset + 15, xOffset + reach, yOffset + 16, color);
        guiGraphics.fill(xOffset, yOffset + 16 - reach, xOffset + 1, yOffset + 16, color);
        guiGraphics.fill(xOffset + 16 - reach, yOffset + 15, xOffset + 16, yOffset + 16, strong);
        guiGraphics.fill(xOffset + 15, yOffset + 16 - reach, xOffset + 16, yOffset + 16, strong);
    }

    private static void renderDiagonalGleam(GuiGraphicsExtractor guiGraphics, int xOffset, int yOffset, int tick, int strong, int dark) {
        // Three short dashes step 2 pixels left for every 2 pixels down. With tick 0 to 7 the top
        // dash moves from column 2 to column 9.
        int start = 2 + tick;
        guiGraphics.fill(xOffset + start, yOffset + 2, xOffset + start + 1, yOffset + 4, dark);
        guiGraphics.fill(xOffset + start - 2, yOffset + 4, xOffset + start - 1, yOffset + 6, strong);
        guiGraphics.fill(xOffset + start - 4, yOffset + 6, xOffset + start - 3, yOffset + 8, dark);
    }

    private static void renderPowerPips(GuiGraphicsExtractor guiGraphics, EquipmentData data, EquipmentVisualTier tier, int xOffset, int yOffset) {
        // One pip at the tier minimum, plus one per two further levels, clamped to 1 to 4. With
        // minimum 5 and level 9: 1 + 4/2 = 3. A level below the minimum still gives 1.
        int pips = Math.max(1, Math.min(4, 1 + (data.upgradeLevel() - tier.minimumLevel()) / 2));
        int color = tier.upgradeTextColor(data.upgradeLevel());
        for (int i = 0; i < pips; i++) {
            // Pips are 2 pixels wide on a 3-pixel pitch (columns 3, 6, 9, 12) along the bottom
            // row.
            int x = xOffset + 3 + i * 3;
            guiGraphics.fill(x, yOffset + 15, x + 2, yOffset + 16, color);
        }
    }

    private static int barWidth(EquipmentData data) {
        // With durability 50 of 100, 13 × 50 / 100 = 6.5, which rounds to 7. Negative durability
        // counts as 0, and a maximum under 1 is treated as 1 to avoid division by zero.
        return Math.round(13.0F * Math.max(0, data.durability()) / Math.max(1.0F, data.maxDurability()));
    }

    private static int barColor(EquipmentData data) {
        // The ratio is clamped to 0 to 1, and the hue is ratio / 3, running from red at 0 through
        // yellow at 0.5 (hue 1/6) to green at 1 (hue 1/3).
        float ratio = Math.max(0.0F, Math.min(1.0F, data.durability() / Math.max(1.0F, data.maxDurability())));
        return Mth.hsvToRgb(ratio / 3.0F, 1.0F, 1.0F);
    }
}
