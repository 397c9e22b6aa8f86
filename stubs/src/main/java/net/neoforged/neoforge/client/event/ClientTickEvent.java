// Stand-in for the host's ClientTickEvent: only the members brabemex uses.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    // Posted at the end of each client tick.
    public static class Post extends ClientTickEvent {
    }
}
