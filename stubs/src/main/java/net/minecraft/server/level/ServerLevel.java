// Stand-in for the host's ServerLevel: only the members brabemex uses.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager(this);
    private final StructureManager structureManager = new StructureManager(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(entity -> entity instanceof ServerPlayer && !entity.isRemoved()).map(ServerPlayer.class::cast).toList();
    }

    public Iterable<Entity> getAllEntities() {
        return entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public Entity getEntityInAnyDimension(UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    // The middle of the nearest recorded start of a structure in the tag within radiusChunks of origin, or null.
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos origin, int radiusChunks, boolean skipKnownStructures) {
        // skipKnownStructures is ignored and only starts already recorded in structureManager are
        // searched, whereas the game also finds structures in chunks not yet generated.
        Registry<Structure> registry = registryAccess().lookupOrThrow(Registries.STRUCTURE);
        ChunkPos originChunk = ChunkPos.containing(origin);
        BlockPos nearest = null;
        for (StructureStart start : structureManager.starts()) {
            ChunkPos chunk = start.getChunkPos();
            if (registry.isInTag(tag, start.getStructure())
                    && Math.abs(chunk.x() - originChunk.x()) <= radiusChunks && Math.abs(chunk.z() - originChunk.z()) <= radiusChunks) {
                BlockPos center = start.getBoundingBox().getCenter();
                if (nearest == null || center.distSqr(origin) < nearest.distSqr(origin)) {
                    nearest = center;
                }
            }
        }
        return nearest;
    }

    // Particles are not shown by the stand-in.
    public void sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }
}
