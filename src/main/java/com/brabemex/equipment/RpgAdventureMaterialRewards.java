/*
 * Rolls upgrade-material item stacks as rewards for loot, structure bosses and killed hostile
 * mobs. Each entry point first resolves a Source from the entity type, the dimension or a mob
 * power level, and checks config switches. It then hands off to the shared stack helpers, which
 * pick a random material from the source's pool, draw an amount, double it for "Low"-tier
 * materials, scale it by a drop multiplier and cap it at the item's max stack size. Hostile drops
 * with a powered profile take a guaranteed-roll path with repair-sustain extras; otherwise a
 * single percent roll decides. All randomness comes from the caller's RandomSource.
 */
package com.brabemex.equipment;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.experience.MobPowerProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RpgAdventureMaterialRewards {
    /**
     * Ordinary mobs at or above this power (and below HIGH_POWER_THRESHOLD) map to MID; for
     * example power 120 gives MID and 99 gives LOW.
     */
    private static final int MID_POWER_THRESHOLD = 100;
    private static final int HIGH_POWER_THRESHOLD = 250;

    private RpgAdventureMaterialRewards() {
    }

    /**
     * Returns ItemStack.EMPTY when the source is null, either config switch is off, or the percent
     * roll fails; the amount uses the configured bounds with no multiplier.
     */
    public static ItemStack rollLootReward(final Source source, final RandomSource random) {
        if (source == null
                || !BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                || !BrabeMexConfig.EQUIPMENT_ADVENTURE_MATERIAL_LOOT_ENABLED.get()) {
            return ItemStack.EMPTY;
        }

        if (!rollPercent(random, RpgGearBalance.dungeonMaterialLootChancePercent())) {
            return ItemStack.EMPTY;
        }
        return stack(source, random, 1.0D);
    }

    /**
     * Skips the loot-chance roll and the loot switch, and uses the caller's bounds in place of the
     * configured ones; stack normalises them, so min -2 and max 0 yield EMPTY.
     */
    public static ItemStack rollStructureBossReward(final Source source, final int minAmount, final int maxAmount, final RandomSource random) {
        if (source == null || !BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return ItemStack.EMPTY;
        }
        return stack(source, random, minAmount, maxAmount, 1.0D);
    }

    /**
     * A null profile forces the chance-based path, so only entity types matched in
     * sourceForRareEnemy can drop anything here.
     */
    public static ItemStack rollRareEnemyDrop(final LivingEntity entity, final RandomSource random) {
        return rollHostileEnemyDrop(entity, null, 1.0D, random);
    }

    /**
     * Keeps only the first element, so any further guaranteed rolls or repair-sustain rewards from
     * the list are not returned.
     */
    public static ItemStack rollHostileEnemyDrop(
            final LivingEntity entity,
            final MobPowerProfile profile,
            final double dropMultiplier,
            final RandomSource random
    ) {
        final List<ItemStack> rewards = rollHostileEnemyDrops(entity, profile, dropMultiplier, random);
        return rewards.isEmpty() ? ItemStack.EMPTY : rewards.get(0);
    }

    public static List<ItemStack> rollHostileEnemyDrops(
            final LivingEntity entity,
            final MobPowerProfile profile,
            final double dropMultiplier,
            final RandomSource random
    ) {
        final Source source = sourceForHostileEnemy(entity, profile);
        if (source == null
                || !BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                || !BrabeMexConfig.EQUIPMENT_RARE_ENEMY_MATERIAL_DROPS_ENABLED.get()) {
            return List.of();
        }

        // The guaranteed path needs both a profile and mob-power scaling enabled; otherwise
        // guaranteedRolls stays 0 and the chance path below runs.
        final boolean poweredBonusesEnabled = profile != null && RpgGearBalance.mobPowerDropScalingEnabled();
        final int guaranteedRolls = poweredBonusesEnabled ? RpgGearBalance.mobPowerMaterialRolls(profile.powerLevel()) : 0;
        if (guaranteedRolls > 0) {
            final ArrayList<ItemStack> rewards = new ArrayList<>();
            // Each roll draws its own material and amount with a fixed 1.0 multiplier; empty
            // results, such as with a configured max of 0, are skipped.
            for (int roll = 0; roll < guaranteedRolls; roll++) {
                final ItemStack reward = stack(source, random, 1.0D);
                if (!reward.isEmpty()) {
                    rewards.add(reward);
                }
            }
            // Repair-sustain extras are added on this guaranteed path only, never on the chance
            // path.
            addRepairSustainRewards(rewards, profile, random);
            return rewards;
        }

        // Event sources use their own base chance, which the multiplier can only raise: 8% with
        // multiplier 1.5 rounds to 12%, and the result is capped at 100.
        int chance = source == Source.EVENT
                ? RpgGearBalance.eventEnemyMaterialDropChancePercent()
                : RpgGearBalance.rareEnemyMaterialDropChancePercent();
        chance = scaledChance(chance, dropMultiplier);
        if (!rollPercent(random, chance)) {
            return List.of();
        }
        // The same multiplier that raised the chance also scales the stack size.
        return List.of(stack(source, random, dropMultiplier));
    }

    /**
     * Checks run in order, and the Raider test comes first, so raid mobs such as evokers and
     * witches resolve to EVENT and never reach the HIGH or MID branches. Any type not listed
     * returns null.
     */
    public static Source sourceForRareEnemy(final LivingEntity entity) {
        final EntityType<?> type = entity.getType();
        if (entity instanceof Raider || type == EntityType.RAVAGER) {
            return Source.EVENT;
        }
        if (type == EntityType.BLAZE
                || type == EntityType.WITHER_SKELETON
                || type == EntityType.PIGLIN_BRUTE
                || type == EntityType.HOGLIN
                || type == EntityType.ZOGLIN) {
            return Source.NETHER;
        }
        if (type == EntityType.ENDERMAN || type == EntityType.SHULKER) {
            return Source.END;
        }
        if (type == EntityType.WARDEN || type == EntityType.ELDER_GUARDIAN || type == EntityType.EVOKER) {
            return Source.HIGH;
        }
        if (type == EntityType.WITCH
                || type == EntityType.PHANTOM
                || type == EntityType.GUARDIAN
                || type == EntityType.BREEZE) {
            return Source.MID;
        }
        return null;
    }

    /**
     * Matched types keep their fixed source even without a profile. Other mobs need a profile, and
     * dimension wins over power, so a power-300 mob in the Nether yields NETHER rather than HIGH.
     */
    public static Source sourceForHostileEnemy(final LivingEntity entity, final MobPowerProfile profile) {
        final Source rareSource = sourceForRareEnemy(entity);
        if (rareSource != null) {
            return rareSource;
        }
        if (profile == null) {
            return null;
        }
        if (entity.level().dimension().equals(Level.NETHER)) {
            return Source.NETHER;
        }
        if (entity.level().dimension().equals(Level.END)) {
            return Source.END;
        }

        // Power below 1 counts as 1 and lands in LOW.
        final int powerLevel = Math.max(1, profile.powerLevel());
        if (powerLevel >= HIGH_POWER_THRESHOLD) {
            return Source.HIGH;
        }
        if (powerLevel >= MID_POWER_THRESHOLD) {
            return Source.MID;
        }
        return Source.LOW;
    }

    /**
     * Uses the configured adventure-material min and max.
     */
    private static ItemStack stack(final Source source, final RandomSource random, final double dropMultiplier) {
        return stack(source, random, RpgGearBalance.adventureMaterialDropMin(), RpgGearBalance.adventureMaterialDropMax(), dropMultiplier);
    }

    /**
     * A negative min is raised to 0 and a max below min is raised to min. The amount is uniform in
     * [safeMin, safeMax], so bounds 1 and 3 give 1 to 3, a Low-tier material doubles that to 2 to
     * 6, and the result is then scaled and capped at the max stack size.
     */
    private static ItemStack stack(final Source source, final RandomSource random, final int min, final int max, final double dropMultiplier) {
        final int safeMin = Math.max(0, min);
        final int safeMax = Math.max(safeMin, max);
        if (safeMax <= 0) {
            return ItemStack.EMPTY;
        }
        // With safeMin 0 the draw can be 0; it returns EMPTY before any material is rolled.
        int amount = safeMin + random.nextInt(safeMax - safeMin + 1);
        if (amount <= 0) {
            return ItemStack.EMPTY;
        }
        final RpgUpgradeMaterial material = source.roll(random);
        if (material.tier().equals("Low")) {
            amount *= 2;
        }
        amount = scaledAmount(amount, dropMultiplier, random);
        final ItemStack stack = new ItemStack(material.item());
        stack.setCount(Math.min(amount, stack.getMaxStackSize()));
        return stack;
    }

    /**
     * nextInt(100) yields 0 to 99, so chance 25 succeeds on 25 of the 100 values. Zero or negative
     * chances never succeed, and 100 or more always succeed.
     */
    private static boolean rollPercent(final RandomSource random, final int chancePercent) {
        return chancePercent > 0 && random.nextInt(100) < chancePercent;
    }

    /**
     * Multipliers under 1.0 are treated as 1.0, so this can raise a chance but never lower it.
     */
    private static int scaledChance(final int chancePercent, final double dropMultiplier) {
        if (chancePercent <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(100, (int) Math.round(chancePercent * Math.max(1.0D, dropMultiplier))));
    }

    /**
     * The fractional part becomes the probability of one extra item: amount 3 times 1.5 is 4.5,
     * which gives 4 or, half the time, 5. The final max keeps the result at or above the input.
     */
    private static int scaledAmount(final int amount, final double dropMultiplier, final RandomSource random) {
        final double exact = amount * Math.max(1.0D, dropMultiplier);
        int scaled = (int) Math.floor(exact);
        if (random.nextDouble() < exact - scaled) {
            scaled++;
        }
        return Math.max(amount, scaled);
    }

    /**
     * Core count is powerLevel divided by the threshold and clamped to 1 to 8: threshold 100 and
     * power 350 give 3 MID_CORE. The voucher chance starts at 10% and rises 1 per 20 levels above
     * its threshold, up to 35: threshold 200 and power 500 give 25%.
     */
    private static void addRepairSustainRewards(final List<ItemStack> rewards, final MobPowerProfile profile, final RandomSource random) {
        if (profile == null || !RpgGearBalance.mobPowerRepairSustainDropsEnabled()) {
            return;
        }
        final int powerLevel = Math.max(1, profile.powerLevel());
        final int coreThreshold = RpgGearBalance.mobPowerRepairCoreThreshold();
        if (powerLevel >= coreThreshold) {
            final int coreAmount = Math.max(1, Math.min(8, powerLevel / coreThreshold));
            rewards.add(materialStack(RpgUpgradeMaterial.MID_CORE, coreAmount));
        }

        final int voucherThreshold = RpgGearBalance.mobPowerRepairVoucherThreshold();
        if (powerLevel >= voucherThreshold) {
            final int chance = Math.min(35, 10 + Math.max(0, powerLevel - voucherThreshold) / 20);
            if (rollPercent(random, chance)) {
                rewards.add(materialStack(RpgUpgradeMaterial.REPAIR_VOUCHER, 1));
            }
        }
    }

    /**
     * Count is clamped between 1 and the item's max stack size.
     */
    private static ItemStack materialStack(final RpgUpgradeMaterial material, final int amount) {
        final ItemStack stack = new ItemStack(material.item());
        stack.setCount(Math.max(1, Math.min(amount, stack.getMaxStackSize())));
        return stack;
    }

    /**
     * Each pool is picked from uniformly, so repeated entries weigh more: NETHER yields
     * NETHER_DUST with probability 2 in 4.
     */
    public enum Source {
        LOW("low", new RpgUpgradeMaterial[] {
                RpgUpgradeMaterial.LOW_FRAGMENT,
                RpgUpgradeMaterial.LOW_DUST,
                RpgUpgradeMaterial.COMMON_ESSENCE
        }),
        MID("mid", new RpgUpgradeMaterial[] {
                RpgUpgradeMaterial.MID_METAL,
                RpgUpgradeMaterial.MID_CRYSTAL,
                RpgUpgradeMaterial.MID_CORE,
                RpgUpgradeMaterial.SUPERIOR_ESSENCE
        }),
        HIGH("high", new RpgUpgradeMaterial[] {
                RpgUpgradeMaterial.HIGH_CORE,
                RpgUpgradeMaterial.ANCIENT_FRAGMENT,
                RpgUpgradeMaterial.SUPERIOR_SEAL,
                RpgUpgradeMaterial.PROTECTION_STONE
        }),
        NETHER("nether", new RpgUpgradeMaterial[] {
                RpgUpgradeMaterial.NETHER_DUST,
                RpgUpgradeMaterial.NETHER_DUST,
                RpgUpgradeMaterial.NETHER_ESSENCE,
                RpgUpgradeMaterial.MID_CRYSTAL
        }),
        END("end", new RpgUpgradeMaterial[] {
                RpgUpgradeMaterial.SUPERIOR_SEAL,
                RpgUpgradeMaterial.SUPERIOR_ESSENCE,
                RpgUpgradeMaterial.HIGH_CORE
        }),
        EVENT("event", new RpgUpgradeMaterial[] {
                RpgUpgradeMaterial.MID_METAL,
                RpgUpgradeMaterial.MID_CRYSTAL,
                RpgUpgradeMaterial.SUPERIOR_ESSENCE,
                RpgUpgradeMaterial.HIGH_CORE,
                RpgUpgradeMaterial.PROTECTION_STONE
        });

        private final String id;
        private final RpgUpgradeMaterial[] materials;

        Source(final String id, final RpgUpgradeMaterial[] materials) {
            this.id = id;
            this.materials = materials;
        }

        public String id() {
            return this.id;
        }

        /**
         * Uses nextInt(length), which needs a non-empty array; every constant above supplies one.
         */
        public RpgUpgradeMaterial roll(final RandomSource random) {
            return this.materials[random.nextInt(this.materials.length)];
        }

        /**
         * Matches ids ignoring case and returns null for unknown or null ids.
         */
        public static Source byId(final String id) {
            for (final Source source : values()) {
                if (source.id.equalsIgnoreCase(id)) {
                    return source;
                }
            }
            return null;
        }
    }
}
