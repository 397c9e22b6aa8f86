// Stand-in for the host's EnderChestBlockEntity: only the members brabemex uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class EnderChestBlockEntity extends BlockEntity {
    public EnderChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.ENDER_CHEST, pos, state);
    }

    /**
     * Allows a fixed 8-block reach to the block's center, while the host measures against the
     * player's block interaction range.
     */
    public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.position().distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 64.0D;
    }
}
