// Stand-in for the host's CommandSyntaxException: only the members brabemex uses.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
