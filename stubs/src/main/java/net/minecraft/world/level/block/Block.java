// Stand-in for the host's Block: only the members brabemex uses.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;

    // What a block needs under it to stay (the stand-in's short form of the game's survival rules).
    enum Support { NONE, BELOW, SOIL, FARMLAND }

    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;
    Support support = Support.NONE;
    boolean partialShape;
    boolean signalSource;

    public Block(Properties properties) {
        super(properties);
        this.defaultState = stateFor(Map.of());
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        // Decodes nothing: every decode builds a block from default properties, whereas the game's
        // codec reads the properties from the data.
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    // Used by subclasses with properties: the given values become the default state.
    protected final void registerDefaultState(Map<Property<?>, Comparable<?>> values) {
        this.defaultState = stateFor(values);
    }

    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), copy -> new BlockState(this, copy));
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    @Override
    protected VoxelShape collisionShape(BlockState state) {
        VoxelShape shape = super.collisionShape(state);
        return partialShape && !shape.isEmpty() ? VoxelShape.PARTIAL : shape;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return signalSource;
    }

    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return switch (support) {
            case NONE -> true;
            case BELOW -> below.isFaceSturdy(level, pos.below(), Direction.UP);
            case SOIL -> below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.DIRT) || below.is(Blocks.COARSE_DIRT)
                    || below.is(Blocks.PODZOL) || below.is(Blocks.ROOTED_DIRT) || below.is(Blocks.MOSS_BLOCK)
                    || below.is(Blocks.MUD) || below.is(Blocks.FARMLAND);
            case FARMLAND -> below.is(Blocks.FARMLAND);
        };
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
