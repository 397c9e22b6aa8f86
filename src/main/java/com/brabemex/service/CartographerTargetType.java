/*
 * Lists the targets a Cartographer can scout. Each constant carries a display name, a description,
 * an icon item and the structure tag CartographerService passes to the level's structure lookup.
 */
package com.brabemex.service;

import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.structure.Structure;

public enum CartographerTargetType {
    TRIAL_CHAMBER("Trial Chambers", "Find nearby trial chamber adventure content.", Items.TRIAL_KEY, StructureTags.ON_TRIAL_CHAMBERS_MAPS),
    MINESHAFT("Mineshafts", "Find nearby underground mineshafts.", Items.CHEST_MINECART, StructureTags.MINESHAFT),
    RUINED_PORTAL("Ruined Portals", "Find nearby ruined portals.", Items.OBSIDIAN, StructureTags.RUINED_PORTAL),
    SHIPWRECK("Shipwrecks", "Find nearby shipwrecks.", Items.FILLED_MAP, StructureTags.SHIPWRECK),
    OCEAN_EXPLORER("Ocean Explorer Target", "Find an ocean explorer map target.", Items.PRISMARINE_SHARD, StructureTags.ON_OCEAN_EXPLORER_MAPS),
    WOODLAND_EXPLORER("Woodland Explorer Target", "Find a woodland explorer map target.", Items.DARK_OAK_SAPLING, StructureTags.ON_WOODLAND_EXPLORER_MAPS),
    /**
     * A null tag marks the random target. The service searches every other constant for it and
     * never tries alternates.
     */
    RANDOM_ADVENTURE("Random Adventure Target", "Scout the nearest supported adventure target.", Items.COMPASS, null);

    private final String displayName;
    private final String description;
    private final Item icon;
    /**
     * Null only for RANDOM_ADVENTURE; CartographerService's locatable-target filter relies on that
     * to build its search list.
     */
    private final TagKey<Structure> structureTag;

    CartographerTargetType(String displayName, String description, Item icon, TagKey<Structure> structureTag) {
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.structureTag = structureTag;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public Item icon() {
        return icon;
    }

    public TagKey<Structure> structureTag() {
        return structureTag;
    }
}
