// Stand-in for the host's MinecraftServer: only the members brabemex uses.
package net.minecraft.server;

public class MinecraftServer {
}
