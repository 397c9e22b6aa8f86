// Stand-in for the host's SharedSuggestionProvider: only the members brabemex uses.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
