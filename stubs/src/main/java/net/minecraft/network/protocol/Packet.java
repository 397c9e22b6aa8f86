// Stand-in for the host's Packet: a message the server sends to a client.
package net.minecraft.network.protocol;

public interface Packet {
}
