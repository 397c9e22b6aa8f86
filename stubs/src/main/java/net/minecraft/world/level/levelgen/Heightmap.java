// Stand-in for the host's Heightmap: only the members brabemex uses.
package net.minecraft.world.level.levelgen;

import java.util.Locale;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /**
     * Only four of the game's heightmap types exist here, so CODEC rejects names such as
     * motion_blocking or ocean_floor.
     */
    public enum Types implements StringRepresentable {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(Types::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(state -> (blocksMotion(state) || state.liquid()) && !state.is(BlockTags.LEAVES));

        public static final Codec<Types> CODEC = StringRepresentable.fromEnum(Types::values);

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        private static boolean blocksMotion(BlockState state) {
            return !state.isAir() && !state.liquid() && !state.getCollisionShape(null, null).isEmpty();
        }
    }
}
