// Stand-in for the host's ARGB: only the members brabemex uses.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int opaque(int color) {
        return color | 0xFF000000;
    }
}
