// Stand-in for the host's Commands: only the members brabemex uses.
package net.minecraft.commands;

public class Commands {
}
