// Stand-in for the host's Items: the vanilla items brabemex names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers a chosen set of vanilla items under minecraft ids at class load, each through
 * register, which sets the id on the properties before the factory builds the item. The static
 * block then registers items for further blocks and binds a few item tags in code. Most entries
 * are plain Item or BlockItem instances with only the components named here, far fewer than
 * Minecraft gives the same items.
 */
public class Items {
    public static final Item AIR = block(Blocks.AIR);

    /**
     * Several ids registered through item() here, such as ladder, lever, observer, cactus, sugar
     * cane, redstone and string, along with the oak sign and cake further down, are block items in
     * Minecraft; here they are plain items that place no block.
     */
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item ARMADILLO_SCUTE = item("armadillo_scute");
    public static final Item ARROW = item("arrow");
    public static final Item BAMBOO = item("bamboo");
    public static final Item BAMBOO_PLANKS = item("bamboo_planks");
    public static final Item BARRIER = item("barrier");
    public static final Item BEACON = item("beacon");
    public static final Item BLACKSTONE = item("blackstone");
    public static final Item BLACK_STAINED_GLASS_PANE = item("black_stained_glass_pane");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item BLAZE_ROD = item("blaze_rod");
    public static final Item BONE = item("bone");
    public static final Item BONE_MEAL = item("bone_meal");
    public static final Item BOOK = item("book");
    public static final Item BOWL = item("bowl");
    public static final Item BROWN_STAINED_GLASS_PANE = item("brown_stained_glass_pane");
    public static final Item CACTUS = item("cactus");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item CLOCK = item("clock");
    public static final Item COAL = item("coal");
    public static final Item COCOA_BEANS = item("cocoa_beans");
    public static final Item COMPARATOR = item("comparator");
    public static final Item COMPASS = item("compass");
    public static final Item CONDUIT = item("conduit");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item CRIMSON_FUNGUS = item("crimson_fungus");
    public static final Item DARK_OAK_SAPLING = item("dark_oak_sapling");
    public static final Item DAYLIGHT_DETECTOR = item("daylight_detector");
    public static final Item DIAMOND = item("diamond");
    public static final Item DISC_FRAGMENT_5 = item("disc_fragment_5");
    public static final Item DRAGON_BREATH = item("dragon_breath");
    public static final Item ECHO_SHARD = item("echo_shard");
    public static final Item EMERALD = item("emerald");
    public static final Item ENDER_EYE = item("ender_eye");
    public static final Item END_STONE = item("end_stone");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item FEATHER = item("feather");
    public static final Item FERMENTED_SPIDER_EYE = item("fermented_spider_eye");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item FLINT = item("flint");
    public static final Item GHAST_TEAR = item("ghast_tear");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item GLISTERING_MELON_SLICE = item("glistering_melon_slice");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item GRAY_STAINED_GLASS_PANE = item("gray_stained_glass_pane");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea");
    public static final Item HORSE_SPAWN_EGG = item("horse_spawn_egg");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item IRON_NUGGET = item("iron_nugget");
    public static final Item KELP = item("kelp");
    public static final Item LADDER = item("ladder");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item LEAD = item("lead");
    public static final Item LEATHER = item("leather");
    public static final Item LEVER = item("lever");
    public static final Item MAGMA_CREAM = item("magma_cream");
    public static final Item MAP = item("map");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item NETHERITE_SCRAP = item("netherite_scrap");
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = item("netherite_upgrade_smithing_template");
    public static final Item NETHERRACK = item("netherrack");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item NETHER_WART = item("nether_wart");
    public static final Item NOTE_BLOCK = item("note_block");
    public static final Item OBSERVER = item("observer");
    public static final Item OBSIDIAN = item("obsidian");
    public static final Item OMINOUS_TRIAL_KEY = item("ominous_trial_key");
    public static final Item PAPER = item("paper");
    public static final Item PHANTOM_MEMBRANE = item("phantom_membrane");
    public static final Item POPPED_CHORUS_FRUIT = item("popped_chorus_fruit");
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = item("prismarine_shard");
    public static final Item QUARTZ = item("quartz");
    public static final Item RABBIT_HIDE = item("rabbit_hide");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item REDSTONE = item("redstone");
    public static final Item REDSTONE_TORCH = item("redstone_torch");
    public static final Item REPEATER = item("repeater");
    public static final Item SHULKER_SHELL = item("shulker_shell");
    public static final Item SLIME_BALL = item("slime_ball");
    public static final Item SOUL_SAND = item("soul_sand");
    public static final Item SOUL_SOIL = item("soul_soil");
    public static final Item STICK = item("stick");
    public static final Item STRING = item("string");
    public static final Item SUGAR_CANE = item("sugar_cane");
    public static final Item TARGET = item("target");
    public static final Item TRIAL_KEY = item("trial_key");
    public static final Item TRIPWIRE_HOOK = item("tripwire_hook");
    public static final Item TURTLE_SCUTE = item("turtle_scute");
    public static final Item WARPED_FUNGUS = item("warped_fungus");
    public static final Item WHEAT = item("wheat");
    public static final Item WITHER_SKELETON_SKULL = item("wither_skeleton_skull");

    public static final Item ACACIA_FENCE = block(Blocks.ACACIA_FENCE);
    public static final Item ACACIA_PLANKS = block(Blocks.ACACIA_PLANKS);
    public static final Item ACACIA_SLAB = block(Blocks.ACACIA_SLAB);
    public static final Item ANVIL = block(Blocks.ANVIL);
    public static final Item BELL = block(Blocks.BELL);
    public static final Item BIRCH_PLANKS = block(Blocks.BIRCH_PLANKS);
    public static final Item BLUE_CARPET = block(Blocks.BLUE_CARPET);
    public static final Item BLUE_WOOL = block(Blocks.BLUE_WOOL);
    public static final Item BOOKSHELF = block(Blocks.BOOKSHELF);
    public static final Item BREWING_STAND = block(Blocks.BREWING_STAND);
    public static final Item BROWN_CARPET = block(Blocks.BROWN_CARPET);
    public static final Item CAMPFIRE = block(Blocks.CAMPFIRE);
    public static final Item CAULDRON = block(Blocks.CAULDRON);
    public static final Item CHERRY_PLANKS = block(Blocks.CHERRY_PLANKS);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item CHISELED_BOOKSHELF = block(Blocks.CHISELED_BOOKSHELF);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item COBBLESTONE_WALL = block(Blocks.COBBLESTONE_WALL);
    public static final Item DARK_OAK_PLANKS = block(Blocks.DARK_OAK_PLANKS);
    public static final Item DISPENSER = block(Blocks.DISPENSER);
    public static final Item DROPPER = block(Blocks.DROPPER);
    public static final Item EMERALD_BLOCK = block(Blocks.EMERALD_BLOCK);
    public static final Item ENCHANTING_TABLE = block(Blocks.ENCHANTING_TABLE);
    public static final Item GRINDSTONE = block(Blocks.GRINDSTONE);
    public static final Item HAY_BLOCK = block(Blocks.HAY_BLOCK);
    public static final Item HOPPER = block(Blocks.HOPPER);
    public static final Item JUNGLE_PLANKS = block(Blocks.JUNGLE_PLANKS);
    public static final Item LANTERN = block(Blocks.LANTERN);
    public static final Item LECTERN = block(Blocks.LECTERN);
    public static final Item LIGHT_BLUE_CARPET = block(Blocks.LIGHT_BLUE_CARPET);
    public static final Item LIGHT_BLUE_WOOL = block(Blocks.LIGHT_BLUE_WOOL);
    public static final Item MANGROVE_PLANKS = block(Blocks.MANGROVE_PLANKS);
    public static final Item MELON = block(Blocks.MELON);
    public static final Item MOSSY_COBBLESTONE_WALL = block(Blocks.MOSSY_COBBLESTONE_WALL);
    public static final Item OAK_FENCE = block(Blocks.OAK_FENCE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_SLAB = block(Blocks.OAK_SLAB);
    public static final Item ORANGE_WOOL = block(Blocks.ORANGE_WOOL);
    public static final Item PINK_CARPET = block(Blocks.PINK_CARPET);
    public static final Item PISTON = block(Blocks.PISTON);
    public static final Item PUMPKIN = block(Blocks.PUMPKIN);
    public static final Item RED_CARPET = block(Blocks.RED_CARPET);
    public static final Item SANDSTONE_WALL = block(Blocks.SANDSTONE_WALL);
    public static final Item SMITHING_TABLE = block(Blocks.SMITHING_TABLE);
    public static final Item SOUL_LANTERN = block(Blocks.SOUL_LANTERN);
    public static final Item SOUL_TORCH = block(Blocks.SOUL_TORCH);
    public static final Item SPRUCE_FENCE = block(Blocks.SPRUCE_FENCE);
    public static final Item SPRUCE_PLANKS = block(Blocks.SPRUCE_PLANKS);
    public static final Item SPRUCE_SLAB = block(Blocks.SPRUCE_SLAB);
    public static final Item STICKY_PISTON = block(Blocks.STICKY_PISTON);
    public static final Item STONE_BRICK_WALL = block(Blocks.STONE_BRICK_WALL);
    public static final Item STONE_SLAB = block(Blocks.STONE_SLAB);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item WHITE_CARPET = block(Blocks.WHITE_CARPET);
    public static final Item WHITE_WOOL = block(Blocks.WHITE_WOOL);
    public static final Item YELLOW_CARPET = block(Blocks.YELLOW_CARPET);
    public static final Item YELLOW_WOOL = block(Blocks.YELLOW_WOOL);

    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);
    public static final Item BEETROOT_SEEDS = block("beetroot_seeds", Blocks.BEETROOTS);
    public static final Item MELON_SEEDS = block("melon_seeds", Blocks.MELON_STEM);
    public static final Item PUMPKIN_SEEDS = block("pumpkin_seeds", Blocks.PUMPKIN_STEM);
    public static final Item CARROT = register("carrot", p -> new BlockItem(Blocks.CARROTS, p), food(3, 3.6F));
    public static final Item POTATO = register("potato", p -> new BlockItem(Blocks.POTATOES, p), food(1, 0.6F));
    public static final Item BEETROOT = item("beetroot", food(1, 1.2F));
    public static final Item BREAD = item("bread", food(5, 6.0F));
    public static final Item COOKED_BEEF = item("cooked_beef", food(8, 12.8F));
    public static final Item GOLDEN_APPLE = item("golden_apple", food(4, 9.6F));
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple",
            food(4, 9.6F).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final Item CHORUS_FRUIT = item("chorus_fruit", food(4, 2.4F));
    public static final Item ROTTEN_FLESH = item("rotten_flesh", food(4, 0.8F));
    public static final Item SPIDER_EYE = item("spider_eye", food(2, 3.2F));

    public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item OAK_SIGN = item("oak_sign", new Item.Properties().stacksTo(16));
    public static final Item BUCKET = register("bucket", BucketItem::new, new Item.Properties().stacksTo(16));
    /**
     * Minecraft also gives the water, lava and milk buckets the empty bucket as their crafting
     * remainder; these properties set only the stack size.
     */
    public static final Item WATER_BUCKET = register("water_bucket", BucketItem::new, new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", BucketItem::new, new Item.Properties().stacksTo(1));
    public static final Item MILK_BUCKET = single("milk_bucket");
    public static final Item CAKE = single("cake");
    public static final Item MINECART = single("minecart");
    public static final Item CHEST_MINECART = single("chest_minecart");
    public static final Item WRITABLE_BOOK = single("writable_book");
    public static final Item ENCHANTED_BOOK = item("enchanted_book", new Item.Properties().stacksTo(1)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    /**
     * Minecraft's potion items also start with empty potion contents and a drinkable consumable
     * component; here they only stack to one.
     */
    public static final Item POTION = single("potion");
    public static final Item SPLASH_POTION = single("splash_potion");
    public static final Item LINGERING_POTION = single("lingering_potion");
    public static final Item TOTEM_OF_UNDYING = single("totem_of_undying");
    public static final Item SPYGLASS = single("spyglass");
    public static final Item SADDLE = item("saddle", new Item.Properties().stacksTo(1)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.SADDLE)
                    .setAsset(EquipmentAssets.SADDLE).setEquipOnInteract(true).setCanBeSheared(true).build()));

    public static final Item GRAY_DYE = register("gray_dye", p -> new DyeItem(DyeColor.GRAY, p), new Item.Properties());
    public static final Item LIME_DYE = register("lime_dye", p -> new DyeItem(DyeColor.LIME, p), new Item.Properties());
    public static final Item RED_DYE = register("red_dye", p -> new DyeItem(DyeColor.RED, p), new Item.Properties());

    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    public static final Item TRIDENT = item("trident", new Item.Properties().durability(250));
    public static final Item MACE = item("mace", new Item.Properties().durability(500));
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", new Item.Properties().durability(64));
    public static final Item SHIELD = item("shield", new Item.Properties().durability(336).repairable(ItemTags.PLANKS));
    /**
     * Minecraft's elytra also carries a glider component, which is not set here.
     */
    public static final Item ELYTRA = item("elytra", new Item.Properties().durability(432).repairable(PHANTOM_MEMBRANE)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).build()));
    /**
     * These durabilities match Minecraft, but its swords also carry tool, weapon and attack
     * attribute components, which these properties leave out.
     */
    public static final Item WOODEN_SWORD = item("wooden_sword", new Item.Properties().durability(59).repairable(ItemTags.PLANKS));
    public static final Item STONE_SWORD = item("stone_sword", new Item.Properties().durability(131).repairable(ItemTags.STONE_TOOL_MATERIALS));
    public static final Item STONE_AXE = item("stone_axe", new Item.Properties().durability(131).repairable(ItemTags.STONE_TOOL_MATERIALS));
    public static final Item COPPER_SWORD = item("copper_sword", new Item.Properties().durability(190).repairable(COPPER_INGOT));
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250).repairable(IRON_INGOT));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().durability(250).repairable(IRON_INGOT));
    public static final Item GOLDEN_SWORD = item("golden_sword", new Item.Properties().durability(32).repairable(GOLD_INGOT));
    public static final Item GOLDEN_AXE = item("golden_axe", new Item.Properties().durability(32).repairable(GOLD_INGOT));
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().durability(1561).repairable(DIAMOND));
    public static final Item NETHERITE_SWORD = item("netherite_sword", new Item.Properties().durability(2031).repairable(NETHERITE_INGOT));

    public static final Item LEATHER_HELMET = armor("leather_helmet", EquipmentSlot.HEAD, "leather", 5, LEATHER);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", EquipmentSlot.CHEST, "leather", 5, LEATHER);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", EquipmentSlot.LEGS, "leather", 5, LEATHER);
    public static final Item LEATHER_BOOTS = armor("leather_boots", EquipmentSlot.FEET, "leather", 5, LEATHER);
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", EquipmentSlot.HEAD, "chainmail", 15, IRON_INGOT);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", EquipmentSlot.CHEST, "chainmail", 15, IRON_INGOT);
    public static final Item CHAINMAIL_LEGGINGS = armor("chainmail_leggings", EquipmentSlot.LEGS, "chainmail", 15, IRON_INGOT);
    public static final Item CHAINMAIL_BOOTS = armor("chainmail_boots", EquipmentSlot.FEET, "chainmail", 15, IRON_INGOT);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlot.CHEST, "iron", 15, IRON_INGOT);
    public static final Item GOLDEN_HELMET = armor("golden_helmet", EquipmentSlot.HEAD, "gold", 7, GOLD_INGOT);
    public static final Item GOLDEN_CHESTPLATE = armor("golden_chestplate", EquipmentSlot.CHEST, "gold", 7, GOLD_INGOT);
    public static final Item GOLDEN_LEGGINGS = armor("golden_leggings", EquipmentSlot.LEGS, "gold", 7, GOLD_INGOT);
    public static final Item GOLDEN_BOOTS = armor("golden_boots", EquipmentSlot.FEET, "gold", 7, GOLD_INGOT);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", EquipmentSlot.HEAD, "diamond", 33, DIAMOND);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", EquipmentSlot.CHEST, "diamond", 33, DIAMOND);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", EquipmentSlot.LEGS, "diamond", 33, DIAMOND);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", EquipmentSlot.FEET, "diamond", 33, DIAMOND);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", EquipmentSlot.HEAD, "netherite", 37, NETHERITE_INGOT);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", EquipmentSlot.CHEST, "netherite", 37, NETHERITE_INGOT);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", EquipmentSlot.LEGS, "netherite", 37, NETHERITE_INGOT);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", EquipmentSlot.FEET, "netherite", 37, NETHERITE_INGOT);
    public static final Item LEATHER_HORSE_ARMOR = horseArmor("leather_horse_armor", "leather");
    public static final Item COPPER_HORSE_ARMOR = horseArmor("copper_horse_armor", "copper");
    public static final Item IRON_HORSE_ARMOR = horseArmor("iron_horse_armor", "iron");
    public static final Item GOLDEN_HORSE_ARMOR = horseArmor("golden_horse_armor", "gold");
    public static final Item DIAMOND_HORSE_ARMOR = horseArmor("diamond_horse_armor", "diamond");
    public static final Item NETHERITE_HORSE_ARMOR = horseArmor("netherite_horse_armor", "netherite");

    static {
        // Blocks the mod names without naming their item still drop and place as items.
        for (Block block : List.of(Blocks.AMETHYST_BLOCK, Blocks.ANDESITE, Blocks.BARREL, Blocks.BLAST_FURNACE,
                Blocks.BROWN_WOOL, Blocks.CALCITE, Blocks.CANDLE, Blocks.CARTOGRAPHY_TABLE, Blocks.CHISELED_SANDSTONE,
                Blocks.CHISELED_STONE_BRICKS, Blocks.CLAY, Blocks.COAL_BLOCK, Blocks.COARSE_DIRT, Blocks.COBBLED_DEEPSLATE,
                Blocks.COMPOSTER, Blocks.CUT_SANDSTONE, Blocks.CUT_SANDSTONE_SLAB, Blocks.DEEPSLATE, Blocks.DEEPSLATE_BRICKS,
                Blocks.DIORITE, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.ENDER_CHEST, Blocks.FARMLAND, Blocks.FERN,
                Blocks.FLETCHING_TABLE, Blocks.FLOWER_POT, Blocks.FURNACE, Blocks.GLASS, Blocks.GLASS_PANE, Blocks.GOLD_BLOCK,
                Blocks.GRANITE, Blocks.GRASS_BLOCK, Blocks.GRAVEL, Blocks.ICE, Blocks.IRON_BARS, Blocks.IRON_BLOCK,
                Blocks.LAPIS_BLOCK, Blocks.LARGE_FERN, Blocks.LOOM, Blocks.MAGMA_BLOCK, Blocks.MOSSY_COBBLESTONE,
                Blocks.MOSSY_STONE_BRICKS, Blocks.MOSS_BLOCK, Blocks.MUD, Blocks.ORANGE_TERRACOTTA, Blocks.PACKED_ICE,
                Blocks.PINK_WOOL, Blocks.PODZOL, Blocks.POLISHED_ANDESITE, Blocks.REDSTONE_BLOCK, Blocks.RED_SAND,
                Blocks.RED_WOOL, Blocks.RESPAWN_ANCHOR, Blocks.ROOTED_DIRT, Blocks.SAND, Blocks.SANDSTONE, Blocks.SHORT_GRASS,
                Blocks.SMOKER, Blocks.SMOOTH_SANDSTONE, Blocks.SMOOTH_STONE, Blocks.SMOOTH_STONE_SLAB, Blocks.SNOW_BLOCK,
                Blocks.SOUL_CAMPFIRE, Blocks.STONE, Blocks.STONECUTTER, Blocks.STONE_BRICKS, Blocks.STRIPPED_ACACIA_LOG,
                Blocks.STRIPPED_OAK_LOG, Blocks.STRIPPED_SPRUCE_LOG, Blocks.TALL_GRASS, Blocks.TERRACOTTA, Blocks.TNT,
                Blocks.TRAPPED_CHEST, Blocks.TUFF, Blocks.WITHER_ROSE, Blocks.YELLOW_TERRACOTTA)) {
            block(block);
        }
        Registry<Item> items = BuiltInRegistries.ITEM;
        // Tags are bound in code here with only the listed items, so they hold fewer entries than
        // Minecraft's data-pack tags; planks, for example, lacks crimson and warped planks, and
        // logs holds just three stripped logs.
        items.bindTag(ItemTags.PLANKS, List.of(OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS, JUNGLE_PLANKS, ACACIA_PLANKS,
                DARK_OAK_PLANKS, MANGROVE_PLANKS, CHERRY_PLANKS, BAMBOO_PLANKS));
        items.bindTag(ItemTags.WOODEN_SLABS, List.of(OAK_SLAB, SPRUCE_SLAB, ACACIA_SLAB));
        items.bindTag(ItemTags.WOODEN_FENCES, List.of(OAK_FENCE, SPRUCE_FENCE, ACACIA_FENCE));
        items.bindTag(ItemTags.LOGS, List.of(Blocks.STRIPPED_OAK_LOG.asItem(), Blocks.STRIPPED_SPRUCE_LOG.asItem(),
                Blocks.STRIPPED_ACACIA_LOG.asItem()));
        List<Item> stoneMaterials = List.of(COBBLESTONE, BLACKSTONE, Blocks.COBBLED_DEEPSLATE.asItem());
        items.bindTag(ItemTags.STONE_CRAFTING_MATERIALS, stoneMaterials);
        items.bindTag(ItemTags.STONE_TOOL_MATERIALS, stoneMaterials);
        items.bindTag(ItemTags.SAPLINGS, List.of(DARK_OAK_SAPLING));
        items.bindTag(ItemTags.FLOWERS, List.of(Blocks.WITHER_ROSE.asItem()));
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key.identifier(), factory.apply(properties.setId(key)));
    }

    private static Item item(String name) {
        return item(name, new Item.Properties());
    }

    private static Item item(String name, Item.Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item single(String name) {
        return item(name, new Item.Properties().stacksTo(1));
    }

    private static Item block(Block block) {
        return block(BuiltInRegistries.BLOCK.getKey(block).getPath(), block);
    }

    private static Item block(String name, Block block) {
        return register(name, properties -> new BlockItem(block, properties), new Item.Properties());
    }

    /**
     * Only the food component is set here; Minecraft's Item.Properties.food also adds a default
     * food consumable component.
     */
    private static Item.Properties food(int nutrition, float saturation) {
        return new Item.Properties().component(DataComponents.FOOD, new FoodProperties(nutrition, saturation));
    }

    /**
     * Durability is the slot base times the material factor, as in Minecraft; for example, a
     * diamond chestplate gets 16 × 33 = 528. Minecraft's armor also carries armor and toughness
     * attribute modifiers and an equip sound, which are not set here.
     */
    private static Item armor(String name, EquipmentSlot slot, String material, int durabilityFactor, Item repair) {
        int base = switch (slot) {
            case HEAD -> 11;
            case CHEST -> 16;
            case LEGS -> 15;
            default -> 13;
        };
        return item(name, new Item.Properties().durability(base * durabilityFactor).repairable(repair)
                .component(DataComponents.EQUIPPABLE, Equippable.builder(slot).setAsset(asset(material)).build()));
    }

    /**
     * The equippable built here sets no allowed entities and no armor attribute modifiers, whereas
     * Minecraft's horse armor is limited to entities that can wear horse armor and adds armor
     * points.
     */
    private static Item horseArmor(String name, String material) {
        return item(name, new Item.Properties().stacksTo(1)
                .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.BODY).setAsset(asset(material)).build()));
    }

    private static ResourceKey<EquipmentAsset> asset(String material) {
        return ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.withDefaultNamespace(material));
    }
}
