// Stand-in for the host's IntegerArgumentType: only the members brabemex uses.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
