// Stand-in for the host's PoiManager: answers from the blocks placed in its level.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
    private final Level level;

    public PoiManager(Level level) {
        this.level = level;
    }

    // Every placed block within radius of origin whose point-of-interest type passes typeFilter.
    public Stream<BlockPos> findAll(Predicate<Holder<PoiType>> typeFilter, Predicate<BlockPos> posFilter, BlockPos origin, int radius, Occupancy occupancy) {
        Registry<PoiType> registry = PoiTypes.registry();
        long radiusSqr = (long) radius * radius;
        // Unlike the real PoiManager, which reads its tracked point records and filters them by
        // occupancy, this scans the level's placed blocks and ignores the occupancy argument.
        return level.placedBlocks().entrySet().stream()
                .filter(entry -> entry.getKey().distSqr(origin) <= radiusSqr)
                .filter(entry -> typeOf(registry, entry.getValue()).filter(typeFilter).isPresent())
                .map(Map.Entry::getKey)
                .toList()
                .stream()
                .filter(posFilter);
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> typeFilter, Predicate<BlockPos> posFilter, BlockPos origin, int radius, Occupancy occupancy) {
        return findAll(typeFilter, posFilter, origin, radius, occupancy).min(Comparator.comparingDouble(pos -> pos.distSqr(origin)));
    }

    private static Optional<Holder<PoiType>> typeOf(Registry<PoiType> registry, BlockState state) {
        for (PoiType type : registry) {
            if (type.is(state)) {
                return Optional.of(registry.wrapAsHolder(type));
            }
        }
        return Optional.empty();
    }

    // The stand-in has no villagers claiming points, so every point is free.
    public enum Occupancy {
        ANY
    }
}
