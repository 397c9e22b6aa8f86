/*
 * Assigns each item stack one ItemCategory for category sorting. It uses a fixed chain of checks
 * over registry id suffixes, item classes, item tags, the block a block item places, the food
 * component and hand-written item lists. categoryOf returns at the first check that matches and
 * falls back to MISC, so an item that fits several lists lands in whichever is tested first. The
 * list helpers compare item identity only, while the tag and food checks query the stack.
 */
package com.brabemex.sorter;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class ItemCategorizer {
    private ItemCategorizer() {
    }

    /**
     * The first matching check wins, so the order of these checks decides overlaps. For example,
     * weapons are tested before tools, and anything with a food component other than the
     * enchanted golden apple is FOOD before the farming lists are consulted.
     */
    public static ItemCategory categoryOf(ItemStack stack) {
        Item item = stack.getItem();
        // The id is computed once and reused by every suffix check below.
        String itemId = itemId(item);
        // Name suffixes catch every sword material. Bows and crossbows are matched with
        // instanceof, so their subclasses count too.
        if (itemId.endsWith("_sword") || item instanceof BowItem || item instanceof CrossbowItem || item == Items.TRIDENT || item == Items.MACE) {
            return ItemCategory.WEAPONS;
        }
        // Armor is matched purely by path suffix, and the elytra is added by identity.
        if (itemId.endsWith("_helmet") || itemId.endsWith("_chestplate") || itemId.endsWith("_leggings") || itemId.endsWith("_boots") || item == Items.ELYTRA) {
            return ItemCategory.ARMOR;
        }
        // Fishing rods and shears are matched by class; the other tools by path suffix.
        if (itemId.endsWith("_pickaxe") || itemId.endsWith("_axe") || itemId.endsWith("_shovel") || itemId.endsWith("_hoe") || item instanceof FishingRodItem || item instanceof ShearsItem) {
            return ItemCategory.TOOLS;
        }
        // The tags cover whole wood families, and sticks, bowls and chests are added by identity.
        if (stack.is(ItemTags.LOGS) || stack.is(ItemTags.PLANKS) || stack.is(ItemTags.WOODEN_STAIRS) || stack.is(ItemTags.WOODEN_SLABS) || stack.is(ItemTags.WOODEN_FENCES)
                || stack.is(ItemTags.WOODEN_DOORS) || stack.is(ItemTags.WOODEN_TRAPDOORS) || item == Items.STICK || item == Items.BOWL || item == Items.CHEST) {
            return ItemCategory.WOOD;
        }
        // The two stone tags are tested first, then the block each block item places, compared by
        // identity.
        if (stack.is(ItemTags.STONE_CRAFTING_MATERIALS) || stack.is(ItemTags.STONE_TOOL_MATERIALS) || blockIs(item, Blocks.COBBLESTONE)
                || blockIs(item, Blocks.STONE) || blockIs(item, Blocks.DEEPSLATE) || blockIs(item, Blocks.COBBLED_DEEPSLATE) || blockIs(item, Blocks.GRANITE)
                || blockIs(item, Blocks.DIORITE) || blockIs(item, Blocks.ANDESITE) || blockIs(item, Blocks.TUFF) || blockIs(item, Blocks.CALCITE)) {
            return ItemCategory.STONE;
        }
        // Only these exact blocks count as NATURAL, so variants such as coarse dirt fall through
        // to later checks.
        if (blockIs(item, Blocks.DIRT) || blockIs(item, Blocks.GRASS_BLOCK) || blockIs(item, Blocks.SAND) || blockIs(item, Blocks.RED_SAND)
                || blockIs(item, Blocks.GRAVEL) || blockIs(item, Blocks.CLAY) || blockIs(item, Blocks.MUD) || blockIs(item, Blocks.SNOW_BLOCK) || blockIs(item, Blocks.ICE)) {
            return ItemCategory.NATURAL;
        }
        if (isMineral(item)) {
            return ItemCategory.MINERALS;
        }
        if (isRedstone(item)) {
            return ItemCategory.REDSTONE;
        }
        // Every item with a food component is FOOD. Carrots and potatoes land here before the
        // farming list that also names them, and so do rotten flesh and spider eyes from the mob
        // drop list and chorus fruit from the End list. The enchanted golden apple is excluded so
        // it can reach RARE, and cake is added by identity.
        if ((stack.has(DataComponents.FOOD) && item != Items.ENCHANTED_GOLDEN_APPLE) || item == Items.CAKE) {
            return ItemCategory.FOOD;
        }
        if (isFarming(item) || stack.is(ItemTags.SAPLINGS) || stack.is(ItemTags.LEAVES) || stack.is(ItemTags.FLOWERS)) {
            return ItemCategory.FARMING;
        }
        // Blaze rods land here while blaze powder is NETHER, because each list matches exact
        // items.
        if (isMobDrop(item)) {
            return ItemCategory.MOB_DROPS;
        }
        if (isNether(item)) {
            return ItemCategory.NETHER;
        }
        if (isEnd(item)) {
            return ItemCategory.END;
        }
        if (isBrewing(item)) {
            return ItemCategory.BREWING;
        }
        if (isEnchanting(item)) {
            return ItemCategory.ENCHANTING;
        }
        if (isUtility(item)) {
            return ItemCategory.UTILITY;
        }
        if (isRare(item)) {
            return ItemCategory.RARE;
        }
        // Anything that no check recognises ends up MISC.
        return ItemCategory.MISC;
    }

    /**
     * Matches only block items whose placed block is exactly the given block. Non-block items
     * never match.
     */
    private static boolean blockIs(Item item, Block block) {
        return item instanceof BlockItem blockItem && blockItem.getBlock() == block;
    }

    private static boolean isMineral(Item item) {
        return item == Items.COAL || item == Items.CHARCOAL || item == Items.RAW_IRON || item == Items.IRON_INGOT || item == Items.IRON_NUGGET
                || item == Items.RAW_COPPER || item == Items.COPPER_INGOT || item == Items.RAW_GOLD || item == Items.GOLD_INGOT || item == Items.GOLD_NUGGET
                || item == Items.LAPIS_LAZULI || item == Items.AMETHYST_SHARD || item == Items.QUARTZ || item == Items.EMERALD || item == Items.DIAMOND
                || item == Items.NETHERITE_SCRAP || item == Items.NETHERITE_INGOT;
    }

    private static boolean isRedstone(Item item) {
        return item == Items.REDSTONE || item == Items.REDSTONE_TORCH || item == Items.REPEATER || item == Items.COMPARATOR || item == Items.PISTON
                || item == Items.STICKY_PISTON || item == Items.OBSERVER || item == Items.DISPENSER || item == Items.DROPPER || item == Items.HOPPER
                || item == Items.LEVER || item == Items.TRIPWIRE_HOOK || item == Items.TARGET || item == Items.DAYLIGHT_DETECTOR || item == Items.NOTE_BLOCK;
    }

    private static boolean isFarming(Item item) {
        return item == Items.WHEAT || item == Items.WHEAT_SEEDS || item == Items.BEETROOT || item == Items.BEETROOT_SEEDS || item == Items.CARROT
                || item == Items.POTATO || item == Items.PUMPKIN || item == Items.PUMPKIN_SEEDS || item == Items.MELON || item == Items.MELON_SEEDS
                || item == Items.SUGAR_CANE || item == Items.CACTUS || item == Items.COCOA_BEANS || item == Items.BAMBOO || item == Items.KELP
                || item == Items.BONE_MEAL;
    }

    private static boolean isMobDrop(Item item) {
        return item == Items.ROTTEN_FLESH || item == Items.BONE || item == Items.STRING || item == Items.SPIDER_EYE || item == Items.GUNPOWDER
                || item == Items.ENDER_PEARL || item == Items.SLIME_BALL || item == Items.LEATHER || item == Items.FEATHER || item == Items.RABBIT_HIDE
                || item == Items.PRISMARINE_SHARD || item == Items.PRISMARINE_CRYSTALS || item == Items.PHANTOM_MEMBRANE || item == Items.BLAZE_ROD;
    }

    private static boolean isNether(Item item) {
        return item == Items.NETHERRACK || item == Items.SOUL_SAND || item == Items.SOUL_SOIL || item == Items.GLOWSTONE_DUST
                || item == Items.NETHER_WART || item == Items.MAGMA_CREAM || item == Items.BLAZE_POWDER || item == Items.WITHER_SKELETON_SKULL
                || item == Items.CRIMSON_FUNGUS || item == Items.WARPED_FUNGUS;
    }

    private static boolean isEnd(Item item) {
        return item == Items.END_STONE || item == Items.CHORUS_FRUIT || item == Items.POPPED_CHORUS_FRUIT || item == Items.SHULKER_SHELL
                || item == Items.ENDER_EYE || item == Items.DRAGON_BREATH;
    }

    private static boolean isBrewing(Item item) {
        // Potions match by item alone, so every potion is BREWING whatever its contents.
        return item == Items.POTION || item == Items.SPLASH_POTION || item == Items.LINGERING_POTION || item == Items.GLASS_BOTTLE
                || item == Items.BREWING_STAND || item == Items.CAULDRON || item == Items.FERMENTED_SPIDER_EYE
                || item == Items.GLISTERING_MELON_SLICE || item == Items.GHAST_TEAR;
    }

    private static boolean isEnchanting(Item item) {
        return item == Items.BOOK || item == Items.ENCHANTED_BOOK || item == Items.EXPERIENCE_BOTTLE || item == Items.ENCHANTING_TABLE
                || item == Items.BOOKSHELF || item == Items.ANVIL || item == Items.NAME_TAG;
    }

    private static boolean isUtility(Item item) {
        // Boats are matched by path suffix, so every item whose path ends in _boat counts, chest
        // boats included.
        return item == Items.TORCH || item == Items.LANTERN || item == Items.SOUL_LANTERN || item == Items.BUCKET || item == Items.WATER_BUCKET
                || item == Items.LAVA_BUCKET || item == Items.MILK_BUCKET || item == Items.COMPASS || item == Items.CLOCK || item == Items.MAP
                || item == Items.SPYGLASS || item == Items.SADDLE || item == Items.LEAD || item == Items.MINECART || itemId(item).endsWith("_boat");
    }

    private static String itemId(Item item) {
        // Only the path is returned, without the namespace, so the suffix checks apply to items
        // from any namespace.
        return BuiltInRegistries.ITEM.getKey(item).getPath();
    }

    private static boolean isRare(Item item) {
        // The enchanted golden apple reaches this list only because the FOOD check excludes it.
        return item == Items.NETHER_STAR || item == Items.TOTEM_OF_UNDYING || item == Items.HEART_OF_THE_SEA || item == Items.CONDUIT
                || item == Items.BEACON || item == Items.DISC_FRAGMENT_5 || item == Items.OMINOUS_TRIAL_KEY || item == Items.TRIAL_KEY
                || item == Items.ENCHANTED_GOLDEN_APPLE;
    }

}
