// Stand-in for the host's FormattedCharSequence: a line of styled text ready to draw, kept as its plain text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
