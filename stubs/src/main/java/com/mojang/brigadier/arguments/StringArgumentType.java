// Stand-in for the host's StringArgumentType: only the members brabemex uses.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
