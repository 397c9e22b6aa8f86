/*
 * Renders chests with a texture chosen by dye colour. A sprite set for each dye colour is built
 * once into a static map. While extracting render state, the renderer asks ColoredChestColor for
 * the block entity's colour and picks the single, left or right sprite that matches the chest's
 * type. When no colour is found, the custom sprite is null.
 */
package com.brabemex.client;

import com.brabemex.storage.ColoredChestColor;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiblockChestResources;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ColoredChestRenderer extends ChestRenderer<ChestBlockEntity> {
    /**
     * Filled for every DyeColor value, so the lookup in getCustomSprite never returns null for a
     * colour.
     */
    private static final Map<DyeColor, MultiblockChestResources<SpriteId>> SPRITES = createSprites();

    public ColoredChestRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void extractRenderState(ChestBlockEntity blockEntity, ChestRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        // Assigned after super so the state ends up holding this renderer's choice, including null
        // for an uncoloured chest.
        state.customSprite = getCustomSprite(blockEntity, state);
    }

    @Override
    protected @Nullable SpriteId getCustomSprite(ChestBlockEntity blockEntity, ChestRenderState renderState) {
        return ColoredChestColor.colorOf(blockEntity)
                .map(color -> SPRITES.get(color).select(renderState.type))
                .orElse(null);
    }

    private static Map<DyeColor, MultiblockChestResources<SpriteId>> createSprites() {
        EnumMap<DyeColor, MultiblockChestResources<SpriteId>> sprites = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values()) {
            String name = color.getName();
            // Expects textures named colored_chest_<colour>, plus _left and _right variants, in
            // the brabemex namespace. For example, red gives colored_chest_red_left.
            sprites.put(color, new MultiblockChestResources<>(
                    chestSprite("colored_chest_" + name),
                    chestSprite("colored_chest_" + name + "_left"),
                    chestSprite("colored_chest_" + name + "_right")
            ));
        }
        return sprites;
    }

    private static SpriteId chestSprite(String path) {
        // Runs each brabemex identifier through the vanilla chest sprite mapper, so these textures
        // are looked up where chest sprites are.
        return Sheets.CHEST_MAPPER.apply(Identifier.fromNamespaceAndPath("brabemex", path));
    }
}
