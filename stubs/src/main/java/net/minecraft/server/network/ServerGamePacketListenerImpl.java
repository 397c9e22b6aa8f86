// Stand-in for the host's ServerGamePacketListenerImpl: a player's connection; packets sent to the player are kept.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    public final List<Object> sentPackets = new ArrayList<>();

    public void send(Object packet) {
        sentPackets.add(packet);
    }
}
