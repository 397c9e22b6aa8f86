// Stand-in for the host's ModelPart: a baked model, known by the layer it came from.
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {
}
