// Stand-in for the host's KeyConflictContext: only the members brabemex uses.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL,
    IN_GAME
}
