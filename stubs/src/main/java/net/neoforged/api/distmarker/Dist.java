// Stand-in for the host's Dist: only the members brabemex uses.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
