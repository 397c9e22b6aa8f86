/*
 * Draws a compass in a slot-style frame just right of the hotbar, with its needle pointing toward
 * the nearest hub. The server sends the hub position in a payload. handlePayload stores it in the
 * shared static nearestHubCenter, and the GUI layer added by registerLayer reads it each frame.
 * Rendering goes render → drawSlotFrame → drawCompass → drawNeedle, and nothing is drawn until a
 * payload with present() true has arrived.
 */
package com.brabemex.client;

import com.brabemex.network.NearestHubPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class NearestHubHud {
    private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath("brabemex", "nearest_hub_compass");
    /**
     * Half of the 182-pixel hotbar, so screen centre plus this value is the hotbar's right edge.
     */
    private static final int HOTBAR_HALF_WIDTH = 91;
    private static final int SLOT_SIZE = 22;
    private static final int COMPASS_PADDING = 3;
    /**
     * Written by the payload handler and read by every render; null means no hub is known and
     * hides the whole layer.
     */
    private static BlockPos nearestHubCenter;

    private NearestHubHud() {
    }

    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, LAYER_ID, NearestHubHud::render);
    }

    public static void handlePayload(NearestHubPayload payload, IPayloadContext context) {
        // A payload without a hub clears the stored position, so the compass disappears instead of
        // pointing at a stale hub.
        nearestHubCenter = payload.present() ? payload.center() : null;
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker ignored) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Skips drawing when no player exists, when the GUI is hidden with F1, or when no hub is
        // known; drawNeedle depends on the last check because it dereferences nearestHubCenter.
        if (player == null || minecraft.options.hideGui || nearestHubCenter == null) {
            return;
        }

        // For a 320×240 scaled GUI: hotbarRight = 160 + 91 = 251, x = 255 leaves a 4-pixel gap,
        // and y = 240 − 22 = 218 makes the 22-pixel slot sit flush with the bottom edge.
        int hotbarRight = graphics.guiWidth() / 2 + HOTBAR_HALF_WIDTH;
        int x = hotbarRight + 4;
        int y = graphics.guiHeight() - SLOT_SIZE;
        drawSlotFrame(graphics, x, y);

        // The compass face spans 16 pixels (offsets 1 to 15), so a 3-pixel inset centres it inside
        // the 22-pixel frame.
        drawCompass(graphics, player, x + COMPASS_PADDING, y + COMPASS_PADDING);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        // Later fills paint over earlier ones: translucent background first, then light top and
        // left bevels, dark bottom and right bevels, and last a gold strip along the bottom inner
        // edge.
        graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0x44000000);
        graphics.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0x55202020);
        graphics.fill(x, y, x + SLOT_SIZE, y + 1, 0xA0D8D8D8);
        graphics.fill(x, y, x + 1, y + SLOT_SIZE, 0xA0D8D8D8);
        graphics.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + 2, 0x80686868);
        graphics.fill(x + 1, y + 1, x + 2, y + SLOT_SIZE - 1, 0x80686868);
        graphics.fill(x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, 0xC0141414);
        graphics.fill(x + SLOT_SIZE - 1, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xC0141414);
        graphics.fill(x + 2, y + SLOT_SIZE - 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 1, 0xB0303028);
        graphics.fill(x + SLOT_SIZE - 2, y + 2, x + SLOT_SIZE - 1, y + SLOT_SIZE - 2, 0xB0303028);
        graphics.fill(x + 3, y + SLOT_SIZE - 2, x + SLOT_SIZE - 3, y + SLOT_SIZE - 1, 0xD0CFB15A);
    }

    private static void drawCompass(GuiGraphicsExtractor graphics, LocalPlayer player, int x, int y) {
        // The centre sits 8 pixels into the 16-pixel face; the cardinal tick marks and the needle
        // pivot are placed from it.
        int centerX = x + 8;
        int centerY = y + 8;
        graphics.fill(x + 4, y + 1, x + 12, y + 2, 0xFF303030);
        graphics.fill(x + 2, y + 3, x + 14, y + 4, 0xFF303030);
        graphics.fill(x + 1, y + 4, x + 15, y + 12, 0xFF303030);
        graphics.fill(x + 2, y + 12, x + 14, y + 14, 0xFF303030);
        graphics.fill(x + 4, y + 14, x + 12, y + 15, 0xFF303030);
        graphics.fill(x + 5, y + 3, x + 11, y + 4, 0xFFCFC9B8);
        graphics.fill(x + 4, y + 4, x + 12, y + 5, 0xFFE4DDCA);
        graphics.fill(x + 3, y + 5, x + 13, y + 11, 0xFFB8B2A4);
        graphics.fill(x + 4, y + 11, x + 12, y + 12, 0xFF8F897E);
        graphics.fill(x + 5, y + 12, x + 11, y + 13, 0xFF6E6A63);
        graphics.fill(centerX - 1, y + 3, centerX + 1, y + 5, 0xFF68645C);
        graphics.fill(centerX - 1, y + 11, centerX + 1, y + 13, 0xFF68645C);
        graphics.fill(x + 3, centerY - 1, x + 5, centerY + 1, 0xFF68645C);
        graphics.fill(x + 11, centerY - 1, x + 13, centerY + 1, 0xFF68645C);
        // The needle is drawn before the dark centre dot so the dot covers the pivot where the two
        // halves meet.
        drawNeedle(graphics, player, centerX, centerY);
        graphics.fill(centerX - 1, centerY - 1, centerX + 1, centerY + 1, 0xFF151515);
    }

    private static void drawNeedle(GuiGraphicsExtractor graphics, LocalPlayer player, int centerX, int centerY) {
        // Adding 0.5 aims at the middle of the hub block rather than its corner.
        double dx = nearestHubCenter.getX() + 0.5D - player.getX();
        double dz = nearestHubCenter.getZ() + 0.5D - player.getZ();
        // Bearing to the hub relative to where the player is facing
        float targetDegrees = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float relativeDegrees = targetDegrees - player.getYRot();

        // The translate and rotate apply only between push and pop, so later HUD drawing is
        // unaffected.
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, centerY);
        graphics.pose().rotate((float) Math.toRadians(relativeDegrees));
        // At rotation 0 the red half extends toward −y (up, meaning toward the hub) and the pale
        // half extends downward as the tail.
        graphics.fill(RenderPipelines.GUI, -1, -6, 1, 1, 0xFFE6362E);
        graphics.fill(RenderPipelines.GUI, -2, -5, 2, -3, 0xFFE6362E);
        graphics.fill(RenderPipelines.GUI, -1, 1, 1, 6, 0xFFF2F2E8);
        graphics.fill(RenderPipelines.GUI, -2, 3, 2, 5, 0xFFF2F2E8);
        graphics.pose().popMatrix();
    }
}
