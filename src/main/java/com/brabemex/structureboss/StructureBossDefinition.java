/*
 * Holds the fixed table of structure bosses, one entry per vanilla structure id, and looks entries
 * up by id. Each entry pairs a structure with the mob type that becomes its boss, an optional
 * minion type, a translation key for the boss name, a power floor, a base scale, an aura particle,
 * a reward source and a themed loadout. Lookups go only through byStructure, which scans the
 * table, so any structure not listed has no boss definition.
 */
package com.brabemex.structureboss;

import com.brabemex.BrabeMex;
import com.brabemex.equipment.RpgAdventureMaterialRewards;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * One boss per eligible vanilla structure. The table lives in code; the structure tag
 * data/brabemex/tags/worldgen/structure/structure_bosses.json names the same structures, so the
 * structure lookup only finds structures that have a definition here.
 */
public record StructureBossDefinition(Identifier structureId,
                                      EntityType<? extends Mob> entityType,
                                      Optional<EntityType<? extends Mob>> pressureMinionType,
                                      String nameKey,
                                      int powerFloor,
                                      double baseScale,
                                      ParticleOptions auraParticle,
                                      RpgAdventureMaterialRewards.Source rewardSource,
                                      Loadout loadout) {
    /**
     * A structure in this tag but with no entry in DEFINITIONS still gets an empty result from
     * byStructure, since that method consults only the list below.
     */
    public static final TagKey<Structure> STRUCTURE_BOSSES = TagKey.create(Registries.STRUCTURE, BrabeMex.id("structure_bosses"));

    /**
     * powerFloor is raised to the config's structureBossMinPower when that is higher, and
     * baseScale is multiplied by structureBossScaleMultiplier.
     */
    private static final List<StructureBossDefinition> DEFINITIONS = List.of(
            new StructureBossDefinition(vanilla("desert_pyramid"), EntityType.ZOMBIE, Optional.of(EntityType.ZOMBIE),
                    "brabemex.structure_boss.name.desert_pyramid", 120, 1.25D, ParticleTypes.CRIT,
                    RpgAdventureMaterialRewards.Source.MID, Loadout.DESERT_GOLD),
            new StructureBossDefinition(vanilla("jungle_pyramid"), EntityType.SKELETON, Optional.of(EntityType.SPIDER),
                    "brabemex.structure_boss.name.jungle_pyramid", 140, 1.2D, ParticleTypes.HAPPY_VILLAGER,
                    RpgAdventureMaterialRewards.Source.MID, Loadout.JUNGLE_VENOM),
            // The evoker summons its own vexes, so it gets no pressure minions.
            new StructureBossDefinition(vanilla("mansion"), EntityType.EVOKER, Optional.empty(),
                    "brabemex.structure_boss.name.mansion", 200, 1.3D, ParticleTypes.ENCHANT,
                    RpgAdventureMaterialRewards.Source.HIGH, Loadout.MANSION_ARCANIST),
            new StructureBossDefinition(vanilla("fortress"), EntityType.WITHER_SKELETON, Optional.of(EntityType.BLAZE),
                    "brabemex.structure_boss.name.fortress", 220, 1.35D, ParticleTypes.FLAME,
                    RpgAdventureMaterialRewards.Source.NETHER, Loadout.FORTRESS_CAPTAIN),
            new StructureBossDefinition(vanilla("bastion_remnant"), EntityType.PIGLIN_BRUTE, Optional.of(EntityType.HOGLIN),
                    "brabemex.structure_boss.name.bastion_remnant", 260, 1.4D, ParticleTypes.SMOKE,
                    RpgAdventureMaterialRewards.Source.NETHER, Loadout.BASTION_WARDEN)
    );

    /**
     * Scans the entries in table order and returns the first whose id is equal, so a duplicated id
     * would hide any later entry; an id in another namespace, or an unlisted vanilla one, gives
     * empty.
     */
    public static Optional<StructureBossDefinition> byStructure(Identifier structureId) {
        return DEFINITIONS.stream().filter(definition -> definition.structureId().equals(structureId)).findFirst();
    }

    /**
     * Puts every table id in the minecraft namespace, so vanilla("fortress") yields
     * minecraft:fortress, the exact id byStructure compares against.
     */
    private static Identifier vanilla(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }

    /**
     * The themed equipment StructureBossManager gives the boss while visuals are enabled.
     */
    public enum Loadout {
        /**
         * Each constant is used by exactly one entry of DEFINITIONS, and they are declared in the
         * same order as the table.
         */
        DESERT_GOLD,
        JUNGLE_VENOM,
        MANSION_ARCANIST,
        FORTRESS_CAPTAIN,
        BASTION_WARDEN
    }
}
