/*
 * Turns each wanderer into a humanoid drawing whose body shape and skin follow one per-entity
 * flag. extractRenderState copies that flag into the render state. submit then points the
 * inherited model field at the slim or wide model before the superclass draws. getTextureLocation
 * picks the matching texture from the same flag. The model field is shared across all wanderers,
 * so it is set again on every submit.
 */
package com.brabemex.client;

import com.brabemex.encounter.WandererEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;

/**
 * Draws a wanderer as a player-shaped humanoid with the default wide (Steve) or slim (Alex) skin,
 * as WandererEntity.usesAlexSkin decides. HumanoidMobRenderer adds the held-item layer; the armour
 * layer is added here.
 */
public final class WandererRenderer extends HumanoidMobRenderer<WandererEntity, WandererRenderer.WandererRenderState, HumanoidModel<WandererRenderer.WandererRenderState>> {
    private static final Identifier WIDE_SKIN = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private static final Identifier SLIM_SKIN = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png");

    private final HumanoidModel<WandererRenderState> wideModel;
    private final HumanoidModel<WandererRenderState> slimModel;

    public WandererRenderer(EntityRendererProvider.Context context) {
        // The 0.5F is the shadow radius; the wide player model passed here becomes the inherited
        // model.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        // Keeps the superclass model so submit can switch back to it after drawing a slim
        // wanderer.
        this.wideModel = this.model;
        this.slimModel = new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM));
        addLayer(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getEquipmentRenderer()));
    }

    @Override
    public WandererRenderState createRenderState() {
        return new WandererRenderState();
    }

    @Override
    public void extractRenderState(WandererEntity entity, WandererRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Copied here because submit and getTextureLocation see only the state, not the entity.
        state.slim = entity.usesAlexSkin();
    }

    /**
     * States are extracted for every entity before any is drawn, so the model is picked here, per
     * wanderer, rather than during extraction.
     */
    @Override
    public void submit(WandererRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        this.model = state.slim ? slimModel : wideModel;
        super.submit(state, poseStack, collector, camera);
    }

    @Override
    public Identifier getTextureLocation(WandererRenderState state) {
        // Must follow the same flag as the model chosen in submit, or slim arms get the wide
        // texture.
        return state.slim ? SLIM_SKIN : WIDE_SKIN;
    }

    public static final class WandererRenderState extends HumanoidRenderState {
        /**
         * Defaults to false, so a state left unextracted draws wide.
         */
        public boolean slim;
    }
}
