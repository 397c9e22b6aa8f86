// Stand-in for the host's EntityRendererProvider: makes the renderer of an entity type.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EquipmentLayerRenderer equipmentRenderer = new EquipmentLayerRenderer();

        // A model's parts, named after the layer they were baked from; the stand-in has no geometry.
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return new ModelPart(layer);
        }

        public EquipmentLayerRenderer getEquipmentRenderer() {
            return equipmentRenderer;
        }
    }
}
