// Stand-in for the host's BlockEntityRenderer: turns a block entity into the state it is drawn from.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity, S> {
    S createRenderState();

    void extractRenderState(T blockEntity, S state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress);
}
