// Stand-in for the host's Level: block states in a map over a flat ground, block entities in a map, entities in a list.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Blocks missing from the map read as the flat ground from groundState. setBlock keeps that map
 * and the block entities in step. tick advances the clocks and ticks entities. Block updates,
 * lighting, fluids and real chunk storage are left out, unlike the game's Level.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);

    // The flat ground: bedrock at MIN_Y, stone up to 59, dirt 60-62, grass at 63, air above.
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    public static final int GROUND_Y = 63;
    // Chunks within this many chunks of a player count as loaded.
    public static final int VIEW_DISTANCE = 8;
    // The flat world is a single plains biome.
    private static final Holder<Biome> PLAINS = new Holder.Reference<>(Biome.PLAINS, new Biome());

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private final DamageSources damageSources = new DamageSources();
    private int highestChangedY = GROUND_Y;
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public abstract MinecraftServer getServer();

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDefaultClockTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public int getSeaLevel() {
        return GROUND_Y;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Ignores pos and builds a default instance on every call, where the game derives
        // difficulty from the world setting, the day time and the chunk's inhabited time.
        return new DifficultyInstance();
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return PLAINS;
    }

    // --- blocks ---

    public static BlockState groundState(int y) {
        if (y < MIN_Y || y > GROUND_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        return y == GROUND_Y ? Blocks.GRASS_BLOCK.defaultBlockState() : y >= GROUND_Y - 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : groundState(pos.getY());
    }

    // The positions whose state differs from the flat ground.
    public Map<BlockPos, BlockState> placedBlocks() {
        return Collections.unmodifiableMap(blocks);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    // Stores the state (or forgets it when it equals the ground again) and replaces the block entity when the block changes.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is never read: unlike the game, no neighbours or clients are told of the change,
        // no shapes update and the old block gets no removal handling.
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        BlockPos key = pos.immutable();
        if (state == groundState(key.getY())) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
            highestChangedY = Math.max(highestChangedY, key.getY());
        }
        loadedChunks.add(ChunkPos.containing(key));
        BlockEntity blockEntity = blockEntities.get(key);
        if (blockEntity != null && blockEntity.getType().isValid(state)) {
            blockEntity.setBlockState(state);
        } else {
            removeBlockEntity(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(key, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(key, created);
                }
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the block always becomes air, whereas the game leaves the fluid
        // of a waterlogged block in place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // Replaces the block with air; with drop, its item falls as an item entity.
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        // Unlike the game, this drops only the block's own item rather than rolling its loot
        // table, and it shows no break particles or sound.
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop && state.getBlock().properties().hasLootTable() && !state.getBlock().asItem().getDefaultInstance().isEmpty()) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, new ItemStack(state.getBlock().asItem())));
        }
        return removeBlock(pos, false);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    // The y above the highest block of the column that the heightmap type counts.
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = highestChangedY; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    // Walks the segment in small steps and stops at the first block with a collision shape.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        // Sampling twenty points per block can miss a thin corner, and every hit reports the UP
        // face, while the game traces block shapes exactly and reports the face that was entered.
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 20.0D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                return new BlockHitResult(point, Direction.UP, pos, false);
            }
        }
        return new BlockHitResult(context.getTo(), Direction.UP, BlockPos.containing(context.getTo()), true);
    }

    // --- chunks ---

    public boolean hasChunk(int chunkX, int chunkZ) {
        if (loadedChunks.contains(new ChunkPos(chunkX, chunkZ))) {
            return true;
        }
        for (Entity entity : entities) {
            if (entity instanceof Player && !entity.isRemoved()) {
                ChunkPos at = entity.chunkPosition();
                if (Math.abs(at.x() - chunkX) <= VIEW_DISTANCE && Math.abs(at.z() - chunkZ) <= VIEW_DISTANCE) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    // Touching a chunk loads it.
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        loadedChunks.add(pos);
        return new LevelChunk(this, pos);
    }

    // Chunks near players stay loaded once touched.
    protected void loadChunksNearPlayers() {
        for (Entity entity : entities) {
            if (entity instanceof Player && !entity.isRemoved()) {
                ChunkPos at = entity.chunkPosition();
                for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
                    for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                        loadedChunks.add(new ChunkPos(at.x() + dx, at.z() + dz));
                    }
                }
            }
        }
    }

    // --- entities ---

    // Posts EntityJoinLevelEvent; a cancelled event, or an entity with a UUID already here, stays out.
    public boolean addFreshEntity(Entity entity) {
        if (getEntity(entity.getUUID()) != null || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (!entity.isRemoved() && entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    // True when no block with a collision shape overlaps the box.
    public boolean noCollision(Entity entity, AABB box) {
        // Any cell with a non-empty shape counts, even when a partial shape misses the box, and
        // entities and the world border are never checked, unlike the game.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    // Sounds are not played by the stand-in.
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // One game tick: the clocks advance, entities tick, removed ones are dropped.
    public void tick() {
        gameTime++;
        dayTime++;
        loadChunksNearPlayers();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
