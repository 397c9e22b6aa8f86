// Stand-in for the host's ClientPacketDistributor: only the members brabemex uses.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    // Through the payload's codec to its server handler, which runs for the server's copy of the local player.
    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(Minecraft.getInstance().player.serverPlayer, payload);
    }
}
