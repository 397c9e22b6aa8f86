// Stand-in for the host's MultiPlayerGameMode: the client's menu clicks, applied to the server's menu as their packets are.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(serverPlayer) && menu.clickMenuButton(serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(serverPlayer)) {
            // Applied straight to the server's menu; the real client also clicks its own menu
            // first, then sends the changed slots.
            menu.clicked(slotId, button, input, serverPlayer);
            menu.broadcastChanges();
        }
    }
}
