// Stand-in for the host's KeyEvent: only the members brabemex uses.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
