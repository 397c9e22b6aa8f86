// Stand-in for the host's LocalPlayer: the client's copy of the one player, mirrored from the server's player in this process.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        mirrorServer();
    }

    // What the client learns from the server's packets: where the player is and looks, and what it carries.
    public void mirrorServer() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
            getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        }
    }

    // As the close packet does: the server's player closes its menu, and this copy returns to its inventory.
    @Override
    public void closeContainer() {
        serverPlayer.closeContainer();
        containerMenu = inventoryMenu;
    }
}
