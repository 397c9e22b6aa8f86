// Stand-in for the host's ServerPlayer: only the members brabemex uses.
package net.minecraft.server.level;

public class ServerPlayer {
}
