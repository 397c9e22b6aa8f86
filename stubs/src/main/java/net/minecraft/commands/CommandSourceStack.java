// Stand-in for the host's CommandSourceStack: only the members brabemex uses.
package net.minecraft.commands;

public class CommandSourceStack {
}
