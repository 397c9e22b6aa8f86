/*
 * Registers the mod's blocks in three property families: the two reforge machines, the boss ward,
 * and a set of marker blocks that differ only in map color. Each factory receives the registry
 * Identifier and turns it into the block ResourceKey set on the properties, which the properties
 * must carry before the block is built. Nothing is registered until register binds the deferred
 * register to the mod event bus.
 */
package com.brabemex.registry;

import com.brabemex.reforge.BreakerBlock;
import com.brabemex.reforge.ReconstructorBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "brabemex");

    public static final DeferredHolder<Block, BreakerBlock> BREAKER =
            BLOCKS.register("breaker", key -> new BreakerBlock(machineProperties(key)));

    public static final DeferredHolder<Block, ReconstructorBlock> RECONSTRUCTOR =
            BLOCKS.register("reconstructor", key -> new ReconstructorBlock(machineProperties(key)));

    public static final DeferredHolder<Block, Block> STRUCTURE_BOSS_WARD =
            BLOCKS.register("structure_boss_ward", key -> new Block(wardProperties(key)));

    /**
     * Hub and anchor markers are all plain Block instances sharing markerProperties; only the name
     * and map color vary.
     */
    public static final DeferredHolder<Block, Block> HUB_CENTER = marker("hub_center", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, Block> HUB_BOUNDS_MARKER = marker("hub_bounds_marker", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, Block> ANCHOR_MERCHANT = marker("anchor_merchant", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, Block> ANCHOR_BLACKSMITH = marker("anchor_blacksmith", MapColor.METAL);
    public static final DeferredHolder<Block, Block> ANCHOR_HEALER = marker("anchor_healer", MapColor.SNOW);
    public static final DeferredHolder<Block, Block> ANCHOR_SCHOLAR = marker("anchor_scholar", MapColor.LAPIS);
    public static final DeferredHolder<Block, Block> ANCHOR_CARTOGRAPHER = marker("anchor_cartographer", MapColor.COLOR_LIGHT_BLUE);
    public static final DeferredHolder<Block, Block> ANCHOR_TASKMASTER = marker("anchor_taskmaster", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, Block> ANCHOR_STABLEMASTER = marker("anchor_stablemaster", MapColor.DIRT);

    private ModBlocks() {
    }

    /**
     * Must receive the mod event bus; ModItems and ModBlockEntities call get() on these holders
     * inside their own suppliers.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }

    /**
     * Hardness 3.5 and blast resistance 6.0; requiresCorrectToolForDrops means breaking without a
     * suitable tool yields no drop.
     */
    private static BlockBehaviour.Properties machineProperties(Identifier id) {
        return BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, id))
                .mapColor(MapColor.METAL)
                .strength(3.5F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * Registers a plain Block under the given name, used for every hub and anchor marker so they
     * stay identical apart from color.
     */
    private static DeferredHolder<Block, Block> marker(String name, MapColor color) {
        return BLOCKS.register(name, key -> new Block(markerProperties(key, color)));
    }

    // Unbreakable, non-colliding marker blocks that drop nothing
    private static BlockBehaviour.Properties markerProperties(Identifier id, MapColor color) {
        return BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, id))
                .mapColor(color)
                .strength(-1.0F, 3_600_000.0F)
                .noCollision()
                .noOcclusion()
                .noLootTable()
                .sound(SoundType.STONE);
    }

    /**
     * Hardness 5.0 and blast resistance 9.0 make the ward tougher than the machines; lightLevel
     * returns 4 for every state, so it always gives off a dim light.
     */
    private static BlockBehaviour.Properties wardProperties(Identifier id) {
        return BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, id))
                .mapColor(MapColor.COLOR_PURPLE)
                .strength(5.0F, 9.0F)
                .requiresCorrectToolForDrops()
                .lightLevel(state -> 4)
                .sound(SoundType.STONE);
    }
}
