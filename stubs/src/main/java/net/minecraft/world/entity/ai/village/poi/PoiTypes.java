// Stand-in for the host's PoiTypes: the meeting point, homes and job sites, by the blocks that make them.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only village types are registered here, so each one joins the village tag; the real class also
 * has other types, such as beehives and nether portals.
 */
public class PoiTypes {
    private static final Registry<PoiType> REGISTRY = BuiltInRegistries.registry(Registries.POINT_OF_INTEREST_TYPE);
    private static final List<PoiType> VILLAGE = new ArrayList<>();

    public static final ResourceKey<PoiType> MEETING = register("meeting", Blocks.BELL);
    /**
     * The real home type takes the head half of every bed colour; here only a white bed counts,
     * and either half of it.
     */
    public static final ResourceKey<PoiType> HOME = register("home", Blocks.WHITE_BED);
    public static final ResourceKey<PoiType> ARMORER = register("armorer", Blocks.BLAST_FURNACE);
    public static final ResourceKey<PoiType> BUTCHER = register("butcher", Blocks.SMOKER);
    public static final ResourceKey<PoiType> CARTOGRAPHER = register("cartographer", Blocks.CARTOGRAPHY_TABLE);
    public static final ResourceKey<PoiType> CLERIC = register("cleric", Blocks.BREWING_STAND);
    public static final ResourceKey<PoiType> FARMER = register("farmer", Blocks.COMPOSTER);
    public static final ResourceKey<PoiType> FISHERMAN = register("fisherman", Blocks.BARREL);
    public static final ResourceKey<PoiType> FLETCHER = register("fletcher", Blocks.FLETCHING_TABLE);
    public static final ResourceKey<PoiType> LEATHERWORKER = register("leatherworker",
            Blocks.CAULDRON, Blocks.WATER_CAULDRON, Blocks.LAVA_CAULDRON, Blocks.POWDER_SNOW_CAULDRON);
    public static final ResourceKey<PoiType> LIBRARIAN = register("librarian", Blocks.LECTERN);
    public static final ResourceKey<PoiType> MASON = register("mason", Blocks.STONECUTTER);
    public static final ResourceKey<PoiType> SHEPHERD = register("shepherd", Blocks.LOOM);
    public static final ResourceKey<PoiType> TOOLSMITH = register("toolsmith", Blocks.SMITHING_TABLE);
    public static final ResourceKey<PoiType> WEAPONSMITH = register("weaponsmith", Blocks.GRINDSTONE);

    static {
        REGISTRY.bindTag(PoiTypeTags.VILLAGE, VILLAGE);
    }

    static Registry<PoiType> registry() {
        return REGISTRY;
    }

    private static ResourceKey<PoiType> register(String name, Block... blocks) {
        Identifier id = Identifier.withDefaultNamespace(name);
        PoiType type = Registry.register(REGISTRY, id, new PoiType(Set.of(blocks)));
        VILLAGE.add(type);
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id);
    }
}
