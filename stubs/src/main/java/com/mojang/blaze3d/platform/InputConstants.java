// Stand-in for the host's InputConstants: only the members brabemex uses.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_A = 65;
    public static final int KEY_D = 68;
    public static final int KEY_E = 69;
    public static final int KEY_R = 82;
    public static final int KEY_S = 83;
    public static final int KEY_V = 86;
    public static final int KEY_W = 87;
    public static final int KEY_Z = 90;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LALT = 342;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
