// Stand-in for the host's Font: a fixed-pitch font, each character 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    // Word wrap: words are kept whole unless one alone is wider than the line.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Only the plain string is wrapped, so any styling in the component is dropped, unlike the
        // game's split, which keeps it in each line.
        for (String word : text.getString().split(" ", -1)) {
            if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            while (word.length() > perLine) {
                lines.add(new FormattedCharSequence(word.substring(0, perLine)));
                word = word.substring(perLine);
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
