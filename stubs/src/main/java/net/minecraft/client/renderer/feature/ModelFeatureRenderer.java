// Stand-in for the host's ModelFeatureRenderer: only the members brabemex uses.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    // How far a block is broken, for the cracks drawn over it.
    public record CrumblingOverlay(int progress) {
    }
}
