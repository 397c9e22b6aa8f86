// Stand-in for the host's MouseButtonEvent: only the members brabemex uses.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
