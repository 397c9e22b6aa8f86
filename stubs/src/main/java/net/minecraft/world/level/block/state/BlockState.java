// Stand-in for the host's BlockState: only the members brabemex uses.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

// One instance per block and property values: Block keeps them, so states compare with == as in the game.
public final class BlockState {
    // Written as the game's command syntax, e.g. minecraft:lantern[hanging=true].
    public static final Codec<BlockState> CODEC = Codec.STRING.comapFlatMap(text -> {
        // The game's BlockState.CODEC reads and writes an object with Name and Properties fields,
        // not this string form.
        try {
            return DataResult.success(parse(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(e::getMessage);
        }
    }, BlockState::toString);

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateFor(changed);
    }

    public boolean isAir() {
        return block.properties().isAir;
    }

    public boolean liquid() {
        return block.properties().liquid;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    public boolean isSignalSource() {
        return ((BlockBehaviour) block).isSignalSource(this);
    }

    public FluidState getFluidState() {
        return liquid() ? new FluidState(block) : FluidState.EMPTY;
    }

    /**
     * Level and pos are ignored here, so callers may pass null, while the game hands both to the
     * block's own shape code.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return ((BlockBehaviour) block).collisionShape(this);
    }

    public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) {
        return getCollisionShape(level, pos) == VoxelShape.BLOCK;
    }

    /**
     * Each face counts as sturdy only when the whole collision shape is a full cube, while the
     * game checks that face's support shape, so a bottom slab's underside is sturdy there but not
     * here.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        return isCollisionShapeFullBlock(level, pos);
    }

    public boolean isRedstoneConductor(Level level, BlockPos pos) {
        return isCollisionShapeFullBlock(level, pos);
    }

    public boolean canSurvive(Level level, BlockPos pos) {
        return ((BlockBehaviour) block).canSurvive(this, level, pos);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return ((BlockBehaviour) block).useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public static BlockState parse(String text) {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        if (block == null) {
            throw new IllegalArgumentException("Unknown block: " + id);
        }
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=", 2);
                state = state.withText(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
            }
        }
        return state;
    }

    private <T extends Comparable<T>> BlockState withText(String name, String text) {
        for (Property<?> property : values.keySet()) {
            if (property.getName().equals(name)) {
                @SuppressWarnings("unchecked")
                Property<T> typed = (Property<T>) property;
                T value = typed.getValue(text).orElseThrow(() -> new IllegalArgumentException("Bad value " + text + " for " + name));
                return setValue(typed, value);
            }
        }
        throw new IllegalArgumentException("Block " + block + " has no property " + name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        // The game prints a state as Block{id}[...], while this gives the bare id form that parse
        // and CODEC read back.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) {
            return id;
        }
        return id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
