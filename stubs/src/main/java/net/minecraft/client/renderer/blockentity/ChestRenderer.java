// Stand-in for the host's ChestRenderer: only the members brabemex uses.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

public class ChestRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, ChestRenderState> {
    public ChestRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public ChestRenderState createRenderState() {
        return new ChestRenderState();
    }

    @Override
    public void extractRenderState(T blockEntity, ChestRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // Only the shape and custom sprite are filled in; the real renderer also records facing,
        // lid openness and chest material.
        BlockState blockState = blockEntity.getBlockState();
        state.type = blockState.hasProperty(ChestBlock.TYPE) ? blockState.getValue(ChestBlock.TYPE) : ChestType.SINGLE;
        state.customSprite = getCustomSprite(blockEntity, state);
    }

    // Null: the chest's own texture.
    protected SpriteId getCustomSprite(T blockEntity, ChestRenderState state) {
        return null;
    }
}
