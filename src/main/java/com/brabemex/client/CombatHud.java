/*
 * Draws a small combat panel above the hotbar from the latest combat state. handlePayload replaces
 * one static payload, and render reads it each frame. The panel shows a three-dot combo indicator,
 * cooldown boxes for three keyed abilities and, while a target is locked, a corner reticle at the
 * screen centre. It is hidden while the GUI is off, while a screen is open, or while every counter
 * is idle and there is no target. registerLayer places render above the crosshair layer.
 */
package com.brabemex.client;

import com.brabemex.network.CombatStatePayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class CombatHud {
    private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath("brabemex", "combat_hud");
    /**
     * Used until the first payload arrives; a negative target id means no target is locked.
     */
    private static CombatStatePayload state = new CombatStatePayload(0, 0, 0, 0, 0, 0, -1);

    private CombatHud() {
    }

    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, LAYER_ID, CombatHud::render);
    }

    public static void handlePayload(CombatStatePayload payload, IPayloadContext context) {
        state = payload;
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker ignored) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || minecraft.screen != null || inactive()) {
            return;
        }

        Font font = minecraft.font;
        int centerX = graphics.guiWidth() / 2;
        int hotbarY = graphics.guiHeight() - 40;
        int width = 126;
        int height = 17;
        int x = centerX - width / 2;
        int y = hotbarY - height - 2;

        graphics.fill(x, y, x + width, y + height, 0x5E0B0A08);
        // The bottom edge turns gold while a target is locked and stays dim brown otherwise.
        graphics.fill(x, y + height - 1, x + width, y + height, state.targetId() >= 0 ? 0x99E4BE63 : 0x66443D34);

        drawCombo(graphics, x + 6, y + 6);
        // The ALT box shows greyed out when it is ready but there is no target and no combat time
        // left.
        boolean dashCombatEligible = state.targetId() >= 0 || state.combatRemainingTicks() > 0;
        drawCooldown(graphics, font, "ALT", state.dashCooldownRemaining(), x + 36, y + 3, 24, 0xFF7CC7A0, !dashCombatEligible);
        drawCooldown(graphics, font, "R", state.rushCooldownRemaining(), x + 70, y + 3, 120, 0xFFE4BE63, false);
        drawCooldown(graphics, font, "V", state.cleaveCooldownRemaining(), x + 97, y + 3, 160, 0xFFB9D4E8, false);

        if (state.targetId() >= 0) {
            drawTargetReticle(graphics, centerX, graphics.guiHeight() / 2);
        }
    }

    private static void drawCombo(GuiGraphicsExtractor graphics, int x, int y) {
        for (int i = 1; i <= 3; i++) {
            // Only the dot equal to comboStep lights, so a step outside 1..3 lights none.
            int color = state.comboStep() == i ? 0xFFE4BE63 : 0x995E554A;
            int px = x + (i - 1) * 7;
            graphics.fill(px, y, px + 4, y + 4, color);
        }
    }

    private static void drawCooldown(GuiGraphicsExtractor graphics, Font font, String label, int remainingTicks, int x,
                                     int y, int maxTicks, int accent, boolean disabled) {
        int width = label.length() > 1 ? 27 : 20;
        graphics.fill(x, y, x + width, y + 10, 0x66100F0C);
        if (remainingTicks > 0) {
            // Bar length is the remaining fraction of maxTicks, capped at 1, times the inner
            // width, rounded up and kept between 1 and width minus 2. For ALT with 12 of 24 ticks
            // left, 25 times 0.5 is 12.5, which is drawn as 13 pixels.
            int fill = Math.max(1, Math.min(width - 2,
                    (int) Math.ceil((width - 2) * Math.min(1.0, remainingTicks / (double) Math.max(1, maxTicks)))));
            graphics.fill(x + 1, y + 8, x + 1 + fill, y + 9, 0xAAE4BE63);
            // At 20 ticks or more the box shows whole seconds rounded up, so 30 ticks shows 2;
            // below 20 ticks it shows the label.
            String seconds = remainingTicks >= 20 ? Integer.toString((int) Math.ceil(remainingTicks / 20.0)) : label;
            graphics.text(font, seconds, x + width / 2 - font.width(seconds) / 2, y + 1, 0xFFEDE7D5, false);
        } else {
            graphics.text(font, label, x + width / 2 - font.width(label) / 2, y + 1,
                    disabled ? 0xFF7A7468 : 0xFFEDE7D5, false);
            graphics.fill(x + 1, y + 8, x + width - 1, y + 9, disabled ? 0xFF514A41 : accent);
        }
    }

    private static void drawTargetReticle(GuiGraphicsExtractor graphics, int cx, int cy) {
        int color = 0x99E4BE63;
        // Four L-shaped corner brackets, each made of two 1-pixel bars, placed 5 to 9 pixels from
        // the centre.
        graphics.fill(cx - 9, cy - 7, cx - 5, cy - 6, color);
        graphics.fill(cx - 7, cy - 9, cx - 6, cy - 5, color);
        graphics.fill(cx + 5, cy - 7, cx + 9, cy - 6, color);
        graphics.fill(cx + 6, cy - 9, cx + 7, cy - 5, color);
        graphics.fill(cx - 9, cy + 6, cx - 5, cy + 7, color);
        graphics.fill(cx - 7, cy + 5, cx - 6, cy + 9, color);
        graphics.fill(cx + 5, cy + 6, cx + 9, cy + 7, color);
        graphics.fill(cx + 6, cy + 5, cx + 7, cy + 9, color);
    }

    private static boolean inactive() {
        // actionLockRemaining is read only here, so an action lock alone keeps the panel visible.
        return state.comboStep() <= 0
                && state.actionLockRemaining() <= 0
                && state.dashCooldownRemaining() <= 0
                && state.rushCooldownRemaining() <= 0
                && state.cleaveCooldownRemaining() <= 0
                && state.combatRemainingTicks() <= 0
                && state.targetId() < 0;
    }
}
