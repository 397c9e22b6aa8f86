// Stand-in for the host's ChestRenderState: what a chest is drawn with, as data.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.level.block.state.properties.ChestType;

public class ChestRenderState {
    public ChestType type = ChestType.SINGLE;
    public SpriteId customSprite;
}
