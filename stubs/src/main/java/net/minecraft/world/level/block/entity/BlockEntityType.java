// Stand-in for the host's BlockEntityType: only the members brabemex uses.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    /**
     * Trapped chests are given this CHEST type here, while the game registers them under a
     * separate TRAPPED_CHEST type.
     */
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            register("chest", ChestBlockEntity::new, Blocks.CHEST, Blocks.TRAPPED_CHEST);
    public static final BlockEntityType<EnderChestBlockEntity> ENDER_CHEST =
            register("ender_chest", EnderChestBlockEntity::new, Blocks.ENDER_CHEST);

    private final Set<Block> validBlocks;

    // Block entities are made by their block (EntityBlock.newBlockEntity), so the factory is not kept.
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this.validBlocks = Set.of(validBlocks);
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntitySupplier<T> factory, Block... blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(name), new BlockEntityType<>(factory, blocks));
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
