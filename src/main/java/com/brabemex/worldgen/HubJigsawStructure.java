/*
 * Implements a jigsaw structure that samples the terrain around a chunk's center before building
 * its hub from the configured start pool. If the sample finds too many water-covered columns or
 * too wide a spread of floor heights, or the hub placement comes back empty, a separately
 * configured fallback pool is built instead. Without a fallback config the chunk gets no
 * structure. The codec adds terrain limits and the optional fallback to the usual jigsaw settings.
 * It rejects configs whose horizontal reach plus the terrain-adaptation margin exceeds 128. Both
 * attempts go through JigsawPlacement.addPieces and share this structure's projection, alias,
 * padding and liquid settings.
 */
package com.brabemex.worldgen;

import com.google.common.annotations.VisibleForTesting;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.BrabeMex;
import com.brabemex.registry.ModWorldgen;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasBinding;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public final class HubJigsawStructure extends Structure
{
    public static final DimensionPadding DEFAULT_DIMENSION_PADDING = DimensionPadding.ZERO;
    public static final LiquidSettings DEFAULT_LIQUID_SETTINGS = LiquidSettings.APPLY_WATERLOGGING;
    /**
     * Terrain-check defaults: the sample radius in blocks around the chunk center, the number of
     * water-covered samples allowed, and the allowed spread of floor heights in blocks.
     */
    public static final int DEFAULT_TERRAIN_CHECK_RADIUS = 28;
    public static final int DEFAULT_MAX_WATER_COLUMNS = 24;
    public static final int DEFAULT_MAX_HEIGHT_DELTA = 16;

    /**
     * Codec ranges are size (jigsaw depth) 0 to 20, terrain_check_radius 4 to 80,
     * max_water_columns 0 to 400 and max_height_delta 0 to 64. Values outside them fail decoding
     * before verifyRange runs on the built structure.
     */
    public static final MapCodec<HubJigsawStructure> CODEC = RecordCodecBuilder.<HubJigsawStructure>mapCodec(
            instance -> instance.group(
                            settingsCodec(instance),
                            StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(structure -> structure.startPool),
                            Identifier.CODEC.optionalFieldOf("start_jigsaw_name").forGetter(structure -> structure.startJigsawName),
                            Codec.intRange(0, 20).fieldOf("size").forGetter(structure -> structure.maxDepth),
                            HeightProvider.CODEC.fieldOf("start_height").forGetter(structure -> structure.startHeight),
                            Codec.BOOL.fieldOf("use_expansion_hack").forGetter(structure -> structure.useExpansionHack),
                            Heightmap.Types.CODEC.optionalFieldOf("project_start_to_heightmap").forGetter(structure -> structure.projectStartToHeightmap),
                            JigsawStructure.MaxDistance.CODEC
                                    .fieldOf("max_distance_from_center")
                                    .forGetter(structure -> structure.maxDistanceFromCenter),
                            Codec.list(PoolAliasBinding.CODEC).optionalFieldOf("pool_aliases", List.of())
                                    .forGetter(structure -> structure.poolAliases),
                            DimensionPadding.CODEC.optionalFieldOf("dimension_padding", DEFAULT_DIMENSION_PADDING)
                                    .forGetter(structure -> structure.dimensionPadding),
                            LiquidSettings.CODEC.optionalFieldOf("liquid_settings", DEFAULT_LIQUID_SETTINGS)
                                    .forGetter(structure -> structure.liquidSettings),
                            Codec.intRange(4, 80).optionalFieldOf("terrain_check_radius", DEFAULT_TERRAIN_CHECK_RADIUS)
                                    .forGetter(structure -> structure.terrainCheckRadius),
                            Codec.intRange(0, 400).optionalFieldOf("max_water_columns", DEFAULT_MAX_WATER_COLUMNS)
                                    .forGetter(structure -> structure.maxWaterColumns),
                            Codec.intRange(0, 64).optionalFieldOf("max_height_delta", DEFAULT_MAX_HEIGHT_DELTA)
                                    .forGetter(structure -> structure.maxHeightDelta),
                            FallbackConfig.CODEC.optionalFieldOf("terrain_rejection_fallback")
                                    .forGetter(structure -> structure.terrainRejectionFallback)
                    )
                    .apply(instance, HubJigsawStructure::new))
            .validate(HubJigsawStructure::verifyRange);

    private final Holder<StructureTemplatePool> startPool;
    private final Optional<Identifier> startJigsawName;
    private final int maxDepth;
    private final HeightProvider startHeight;
    private final boolean useExpansionHack;
    private final Optional<Heightmap.Types> projectStartToHeightmap;
    private final JigsawStructure.MaxDistance maxDistanceFromCenter;
    private final List<PoolAliasBinding> poolAliases;
    private final DimensionPadding dimensionPadding;
    private final LiquidSettings liquidSettings;
    private final int terrainCheckRadius;
    private final int maxWaterColumns;
    private final int maxHeightDelta;
    /**
     * When empty, rejected terrain or an empty hub placement leaves the chunk without this
     * structure.
     */
    private final Optional<FallbackConfig> terrainRejectionFallback;

    public HubJigsawStructure(
            StructureSettings settings,
            Holder<StructureTemplatePool> startPool,
            Optional<Identifier> startJigsawName,
            int maxDepth,
            HeightProvider startHeight,
            boolean useExpansionHack,
            Optional<Heightmap.Types> projectStartToHeightmap,
            JigsawStructure.MaxDistance maxDistanceFromCenter,
            List<PoolAliasBinding> poolAliases,
            DimensionPadding dimensionPadding,
            LiquidSettings liquidSettings,
            int terrainCheckRadius,
            int maxWaterColumns,
            int maxHeightDelta,
            Optional<FallbackConfig> terrainRejectionFallback)
    {
        super(settings);
        this.startPool = startPool;
        this.startJigsawName = startJigsawName;
        this.maxDepth = maxDepth;
        this.startHeight = startHeight;
        this.useExpansionHack = useExpansionHack;
        this.projectStartToHeightmap = projectStartToHeightmap;
        this.maxDistanceFromCenter = maxDistanceFromCenter;
        this.poolAliases = poolAliases;
        this.dimensionPadding = dimensionPadding;
        this.liquidSettings = liquidSettings;
        this.terrainCheckRadius = terrainCheckRadius;
        this.maxWaterColumns = maxWaterColumns;
        this.maxHeightDelta = maxHeightDelta;
        this.terrainRejectionFallback = terrainRejectionFallback;
    }

    /**
     * Any terrain adaptation other than NONE adds a 12-block margin. With BURY, a horizontal max
     * distance of 116 passes (116 + 12 = 128) and 117 fails.
     */
    private static DataResult<HubJigsawStructure> verifyRange(HubJigsawStructure structure)
    {
        int edgeNeeded = switch (structure.terrainAdaptation()) {
            case NONE -> 0;
            case BURY, BEARD_THIN, BEARD_BOX, ENCAPSULATE -> 12;
        };
        return structure.maxDistanceFromCenter.horizontal() + edgeNeeded > 128
                ? DataResult.error(() -> "Horizontal structure size including terrain adaptation must not exceed 128")
                : DataResult.success(structure);
    }

    @Override
    public Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context)
    {
        ChunkPos chunkPos = context.chunkPos();
        int desiredX = chunkPos.getMiddleBlockX();
        int desiredZ = chunkPos.getMiddleBlockZ();
        int startY = this.startHeight.sample(
                context.random(),
                new WorldGenerationContext(context.chunkGenerator(), context.heightAccessor())
        );
        // The terrain check centers on the chunk's middle block, while pieces start at its minimum
        // corner at the sampled height. This one position is reused for the fallback, so both
        // attempts start at the same spot.
        BlockPos startPos = new BlockPos(chunkPos.getMinBlockX(), startY, chunkPos.getMinBlockZ());
        // Rejected terrain skips the hub attempt entirely and goes straight to the fallback.
        if (!this.terrainIsSuitable(context, desiredX, desiredZ))
        {
            return this.placeFallback(context, startPos, "terrain rejected");
        }

        Optional<Structure.GenerationStub> hubPlacement = this.placePieces(
                context,
                startPos,
                this.startPool,
                this.startJigsawName,
                this.maxDepth,
                this.useExpansionHack,
                this.maxDistanceFromCenter
        );
        // An empty hub result also falls through to the fallback, with a different reason in the
        // log.
        if (hubPlacement.isPresent())
        {
            return hubPlacement;
        }

        return this.placeFallback(context, startPos, "hub jigsaw returned empty");
    }

    /**
     * Makes no attempt and returns empty when no fallback is configured. The fallback always has
     * no start jigsaw name but uses this structure's projection, pool aliases, padding and liquid
     * settings. The reason string only feeds the debug logs.
     */
    private Optional<Structure.GenerationStub> placeFallback(Structure.GenerationContext context, BlockPos startPos, String reason)
    {
        Optional<Structure.GenerationStub> fallbackPlacement = this.terrainRejectionFallback.flatMap(
                fallback -> this.placePieces(
                        context,
                        startPos,
                        fallback.startPool(),
                        Optional.empty(),
                        fallback.maxDepth(),
                        fallback.useExpansionHack(),
                        fallback.maxDistanceFromCenter()
                )
        );
        if (fallbackPlacement.isPresent())
        {
            BrabeMex.LOGGER.debug("Using vanilla village fallback at chunk {} because {}.", context.chunkPos(), reason);
        }
        else if (this.terrainRejectionFallback.isPresent())
        {
            BrabeMex.LOGGER.debug("Vanilla village fallback also returned empty at chunk {} after {}.", context.chunkPos(), reason);
        }
        return fallbackPlacement;
    }

    private Optional<Structure.GenerationStub> placePieces(
            Structure.GenerationContext context,
            BlockPos startPos,
            Holder<StructureTemplatePool> startPool,
            Optional<Identifier> startJigsawName,
            int maxDepth,
            boolean useExpansionHack,
            JigsawStructure.MaxDistance maxDistanceFromCenter)
    {
        return JigsawPlacement.addPieces(
                context,
                startPool,
                startJigsawName,
                maxDepth,
                startPos,
                useExpansionHack,
                this.projectStartToHeightmap,
                maxDistanceFromCenter,
                PoolAliasLookup.create(this.poolAliases, startPos, context.seed()),
                this.dimensionPadding,
                this.liquidSettings
        );
    }

    /**
     * Samples a grid every 4 blocks across a square centered on (centerX, centerZ). With radius 28
     * the offsets run -28, -24 … 28, giving 15 by 15 = 225 columns. It returns false as soon as
     * either limit is passed, so later columns may never be sampled.
     */
    private boolean terrainIsSuitable(Structure.GenerationContext context, int centerX, int centerZ)
    {
        int sampleStep = 4;
        int waterColumns = 0;
        int minHeight = Integer.MAX_VALUE;
        int maxHeight = Integer.MIN_VALUE;

        for (int x = centerX - this.terrainCheckRadius; x <= centerX + this.terrainCheckRadius; x += sampleStep)
        {
            for (int z = centerZ - this.terrainCheckRadius; z <= centerZ + this.terrainCheckRadius; z += sampleStep)
            {
                // WORLD_SURFACE_WG counts water as occupied and OCEAN_FLOOR_WG does not, which is
                // why the two heights differ over water.
                int surface = context.chunkGenerator().getFirstOccupiedHeight(
                        x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState()
                );
                int floor = context.chunkGenerator().getFirstOccupiedHeight(
                        x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState()
                );
                // A surface noticeably above the solid floor means the column is covered by water
                if (surface - floor > 1)
                {
                    waterColumns++;
                    // Rejects once the count exceeds the limit: with the default 24, the 25th
                    // water-covered sample fails the check.
                    if (waterColumns > this.maxWaterColumns)
                    {
                        return false;
                    }
                }
                // The spread uses floor heights, so seabeds count rather than water surfaces. For
                // example, floors from 62 to 79 differ by 17, which exceeds the default 16 and
                // rejects.
                minHeight = Math.min(minHeight, floor);
                maxHeight = Math.max(maxHeight, floor);
                if (maxHeight - minHeight > this.maxHeightDelta)
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public StructureType<?> type()
    {
        return ModWorldgen.HUB_JIGSAW.get();
    }

    @VisibleForTesting
    public Holder<StructureTemplatePool> getStartPool()
    {
        return this.startPool;
    }

    /**
     * Gives the fallback its own pool, depth, expansion flag and max distance. It has no start
     * jigsaw name or alias and height settings of its own, so it uses the enclosing structure's.
     */
    public record FallbackConfig(
            Holder<StructureTemplatePool> startPool,
            int maxDepth,
            boolean useExpansionHack,
            JigsawStructure.MaxDistance maxDistanceFromCenter)
    {
        public static final Codec<FallbackConfig> CODEC = RecordCodecBuilder.create(
                instance -> instance.group(
                                StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(FallbackConfig::startPool),
                                Codec.intRange(0, 20).fieldOf("size").forGetter(FallbackConfig::maxDepth),
                                Codec.BOOL.fieldOf("use_expansion_hack").forGetter(FallbackConfig::useExpansionHack),
                                JigsawStructure.MaxDistance.CODEC
                                        .fieldOf("max_distance_from_center")
                                        .forGetter(FallbackConfig::maxDistanceFromCenter)
                        )
                        .apply(instance, FallbackConfig::new)
        );
    }
}
