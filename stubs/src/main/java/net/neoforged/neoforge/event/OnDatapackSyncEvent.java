// Stand-in for the host's OnDatapackSyncEvent: only the members brabemex uses.
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final List<ServerPlayer> players;

    public OnDatapackSyncEvent(List<ServerPlayer> players) {
        this.players = List.copyOf(players);
    }

    public Stream<ServerPlayer> getRelevantPlayers() {
        return players.stream();
    }
}
