package com.brabemex.client.gearforge;

import com.brabemex.menu.GearForgeMenu;

import net.minecraft.client.Minecraft;

/**
 * Sends Gear Forge clicks to the server as menu button clicks, which reach
 * GearForgeMenu.clickMenuButton there.
 */
public final class GearForgeClientActions {
    private GearForgeClientActions() {
    }

    /**
     * Without a game mode (no connected level) nothing is sent.
     */
    public static void sendButton(GearForgeMenu menu, int buttonId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }
}
