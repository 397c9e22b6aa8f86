/*
 * Sends service messages to a player. Short single-line text goes as-is, to the action bar when
 * preferred. Longer or multi-line plain text is broken into chat lines of at most 64 characters.
 * Styled components skip wrapping and go to chat whole. Wrapping splits on line breaks, packs
 * space-separated words greedily onto each line, and cuts words longer than the limit into
 * fixed-size chunks.
 */
package com.brabemex.service;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class HubMessageUtil {
    private static final int ACTIONBAR_LIMIT = 70;
    private static final int CHAT_LINE_LIMIT = 64;

    private HubMessageUtil() {
    }

    public static void sendServiceMessage(ServerPlayer player, Component message) {
        sendWrapped(player, message, true);
    }

    public static void sendWrapped(ServerPlayer player, Component message, boolean preferActionbar) {
        String text = message.getString();
        // A line of up to 70 characters with no newline is sent in one piece. Anything longer, or
        // containing a newline, is always sent to chat rather than the action bar.
        if (text.length() <= ACTIONBAR_LIMIT && !text.contains("\n")) {
            player.sendSystemMessage(message, preferActionbar);
            return;
        }
        // Styled messages are sent whole so their formatting is not lost by re-wrapping plain text.
        if (hasVisualStyle(message)) {
            player.sendSystemMessage(message, false);
            return;
        }
        // Wrapping works on message.getString(), so any click or hover data on the component is
        // not carried into the literal lines.
        for (String line : wrap(text, CHAT_LINE_LIMIT)) {
            if (!line.isBlank()) {
                player.sendSystemMessage(Component.literal(line), false);
            }
        }
    }

    private static boolean hasVisualStyle(Component message) {
        if (!message.getStyle().isEmpty()) {
            return true;
        }
        for (Component sibling : message.getSiblings()) {
            if (hasVisualStyle(sibling)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> wrap(String text, int limit) {
        ArrayList<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty paragraphs, but wrapParagraph adds no line for them,
        // so blank lines collapse away.
        for (String paragraph : text.split("\\R", -1)) {
            wrapParagraph(paragraph, limit, lines);
        }
        return lines;
    }

    private static void wrapParagraph(String paragraph, int limit, List<String> lines) {
        StringBuilder line = new StringBuilder();
        // Runs of spaces produce empty words, which are skipped, so several spaces become one.
        for (String word : paragraph.split(" ")) {
            if (word.isBlank()) {
                continue;
            }
            if (line.isEmpty()) {
                appendWord(lines, line, word, limit);
            } else if (line.length() + 1 + word.length() > limit) {
                lines.add(line.toString());
                line.setLength(0);
                appendWord(lines, line, word, limit);
            } else {
                line.append(' ').append(word);
            }
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
    }

    /**
     * A word longer than the limit is written straight into lines in chunks. For example, a
     * 150-character word with limit 64 becomes chunks of 64, 64 and 22, and the builder stays
     * empty for the next word.
     */
    private static void appendWord(List<String> lines, StringBuilder line, String word, int limit) {
        if (word.length() <= limit) {
            line.append(word);
            return;
        }
        // Words longer than the limit are split into chunks, each on its own line.
        for (int start = 0; start < word.length(); start += limit) {
            int end = Math.min(start + limit, word.length());
            lines.add(word.substring(start, end));
        }
    }
}
