// Stand-in for the host's SimpleJsonResourceReloadListener: only the members brabemex uses.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener {
}
