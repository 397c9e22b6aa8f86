// Stand-in for the host's BlockEntityRendererProvider: only the members brabemex uses.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S> {
    BlockEntityRenderer<T, S> create(Context context);

    // The host passes its model and texture sets here; the stand-in has none.
    class Context {
    }
}
