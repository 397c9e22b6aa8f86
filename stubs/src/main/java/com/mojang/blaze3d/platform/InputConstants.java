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

    // A key by its name in the options file. The stand-in knows key.keyboard.<letter or digit>, whose key code is that character upper-cased.
    public static Key getKey(String name) {
        if (!name.matches("key\\.keyboard\\.[a-z0-9]")) {
            throw new IllegalArgumentException("Unknown key " + name + "; known: key.keyboard.<letter or digit>");
        }
        return new Key(Type.KEYSYM, Character.toUpperCase(name.charAt(13)));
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
