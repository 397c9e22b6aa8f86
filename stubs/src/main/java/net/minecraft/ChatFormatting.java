// Stand-in for the host's ChatFormatting: only the members brabemex uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE,
    GOLD,
    GRAY,
    DARK_GRAY,
    BLUE,
    GREEN,
    AQUA,
    RED,
    LIGHT_PURPLE,
    YELLOW,
    WHITE
}
