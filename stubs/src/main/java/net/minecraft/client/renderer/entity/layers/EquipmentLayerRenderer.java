// Stand-in for the host's EquipmentLayerRenderer: draws worn equipment; the stand-in draws nothing.
package net.minecraft.client.renderer.entity.layers;

public class EquipmentLayerRenderer {
}
