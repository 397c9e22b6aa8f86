// Stand-in for the host's ServerLevel: only the members brabemex uses.
package net.minecraft.server.level;

public class ServerLevel {
}
