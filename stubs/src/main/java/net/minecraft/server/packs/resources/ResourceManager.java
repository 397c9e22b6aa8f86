// Stand-in for the host's ResourceManager: only the members brabemex uses.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
