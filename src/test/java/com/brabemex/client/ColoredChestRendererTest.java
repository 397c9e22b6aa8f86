/*
 * Fetches the renderer provider registered for the vanilla chest block entity type, builds a
 * renderer from it, and compares the render state it extracts before and after dyeing. An undyed
 * chest must leave customSprite null. After lime dye is used on the chest, the sprite texture must
 * be the mod's lime chest texture.
 */
package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brabemex.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ColoredChestRendererTest {
    /**
     * The registry lookup returns a provider without the chest generic types, so the cast to the
     * chest types is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Test
    void registeredChestRendererDrawsADyedChestWithItsColouredSprite() {
        Minecraft minecraft = TestHost.client();
        TestHost.freshAt(60000, 60000);
        // Setting air before chest replaces any block entity already at this spot, so the chest
        // checked below is a new, undyed one.
        TestHost.run("setblock 60002 64 60000 air");
        TestHost.run("setblock 60002 64 60000 chest");
        ChestBlockEntity chest = (ChestBlockEntity) TestHost.level().getBlockEntity(new BlockPos(60002, 64, 60000));
        BlockEntityRenderer<ChestBlockEntity, ChestRenderState> renderer = ((BlockEntityRendererProvider<ChestBlockEntity, ChestRenderState>)
                minecraft.blockEntityRenderers.get(BlockEntityType.CHEST)).create(new BlockEntityRendererProvider.Context());

        ChestRenderState plain = new ChestRenderState();
        // Uses partial tick 0, a camera at the origin and a null last argument; only customSprite
        // is read back from the state.
        renderer.extractRenderState(chest, plain, 0.0F, Vec3.ZERO, null);
        assertNull(plain.customSprite);

        // The dye is given and then used on the chest, and only that use separates the plain
        // extraction from the dyed one.
        TestHost.run("give lime_dye");
        TestHost.run("use block 60002 64 60000");
        ChestRenderState dyed = new ChestRenderState();
        renderer.extractRenderState(chest, dyed, 0.0F, Vec3.ZERO, null);
        // The same chest and renderer are reused, so the only change between the two states is the
        // dye.
        assertEquals(Identifier.parse("brabemex:entity/chest/colored_chest_lime"), dyed.customSprite.texture());
    }
}
