// Stand-in for the host's StructureManager: the structure starts recorded in a level (the stand-in generates none itself).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

public class StructureManager {
    private final Level level;
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(Level level) {
        this.level = level;
    }

    // Records a start of the structure over the box, as world generation would have placed it (the
    // launcher's "place structure"). An id not yet in the structure registry is registered as a
    // plain jigsaw structure; its tags come from the tag data like any other structure's.
    public StructureStart place(Identifier structureId, BoundingBox box) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Structure structure = registry.getOptional(structureId).orElseGet(() -> Registry.register(registry, structureId,
                new JigsawStructure(new Structure.StructureSettings(TerrainAdjustment.NONE))));
        StructureStart start = new StructureStart(structure, ChunkPos.containing(new BlockPos(box.minX(), box.minY(), box.minZ())), box);
        starts.add(start);
        return start;
    }

    public List<StructureStart> starts() {
        return List.copyOf(starts);
    }

    // The first recorded start of a structure in the tag whose box holds pos, or INVALID_START.
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        for (StructureStart start : starts) {
            if (registry.isInTag(tag, start.getStructure()) && start.getBoundingBox().isInside(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
