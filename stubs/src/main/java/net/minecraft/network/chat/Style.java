// Stand-in for the host's Style: the formatting of a text component, kept as data.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color) {
    public static final Style EMPTY = new Style(null);

    public Style applyFormat(ChatFormatting formatting) {
        return new Style(formatting);
    }

    public boolean isEmpty() {
        return color == null;
    }
}
