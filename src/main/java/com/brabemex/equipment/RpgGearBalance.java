/*
 * Turns configuration values into the numbers of an equipment upgrade system: upgrade caps per
 * item family, durability scaling, success and super-success odds, transfer and drop rolls, and
 * the item costs of repair, upgrade and attribute reroll. Each config read is clamped before use,
 * so out-of-range or non-finite settings become a bounded value instead of spreading through the
 * math. Cost methods fill an insertion-ordered map of items to counts through put, which drops
 * non-positive counts, and wrap it in an ItemPayment. takePayment checks every entry against the
 * player's inventory before removing anything, counting a material's own item and its fallback
 * together.
 */
package com.brabemex.equipment;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.service.HubServiceUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RpgGearBalance {
    /**
     * Absolute ceiling on upgrade level; every configured cap, the global one included, is clamped
     * into 1..24.
     */
    public static final int HARD_MAX_UPGRADE_CAP = 24;
    /**
     * Power level at which absoluteRatio in mobPowerDropMultiplier reaches 1, so mobs above it
     * earn a bonus even when their own base power is high.
     */
    private static final double MOB_POWER_DROP_BASELINE = 40.0D;

    /**
     * Tested in this order by repairMaterial, and the first item the stack accepts wins, so the
     * order decides the answer when a stack accepts several.
     */
    private static final List<Item> VANILLA_REPAIR_MATERIALS = List.of(
            Items.OAK_PLANKS,
            Items.SPRUCE_PLANKS,
            Items.BIRCH_PLANKS,
            Items.JUNGLE_PLANKS,
            Items.ACACIA_PLANKS,
            Items.DARK_OAK_PLANKS,
            Items.MANGROVE_PLANKS,
            Items.CHERRY_PLANKS,
            Items.BAMBOO_PLANKS,
            Items.COBBLESTONE,
            Items.BLACKSTONE,
            Items.IRON_INGOT,
            Items.GOLD_INGOT,
            Items.DIAMOND,
            Items.NETHERITE_INGOT,
            Items.LEATHER,
            Items.STRING,
            Items.PHANTOM_MEMBRANE,
            Items.TURTLE_SCUTE,
            Items.ARMADILLO_SCUTE,
            Items.FLINT,
            Items.COPPER_INGOT
    );

    private RpgGearBalance() {
    }

    /**
     * Also serves as the upper bound for the downgrade, destruction and announce levels below, so
     * lowering it lowers those too.
     */
    public static int globalMaxCap() {
        return clampInt(BrabeMexConfig.EQUIPMENT_GLOBAL_MAX_UPGRADE_CAP.get(), 1, HARD_MAX_UPGRADE_CAP);
    }

    /**
     * Variance may be zero but stays below the hard cap: with a cap of 24 the range is 0..23.
     */
    public static int capVariance() {
        return clampInt(BrabeMexConfig.EQUIPMENT_CAP_RANDOM_VARIANCE.get(), 0, Math.max(0, HARD_MAX_UPGRADE_CAP - 1));
    }

    /**
     * Family is chosen by substring of the item's string form, checked top to bottom, so an id
     * containing both "netherite" and "diamond" counts as netherite, and unmatched items get the
     * low-tier cap. The family cap is then limited by globalMaxCap: a family cap of 20 with a
     * global cap of 15 gives 15.
     */
    public static int capForFamily(ItemStack stack) {
        String id = stack.getItem().toString();
        int cap;
        if (id.contains("netherite")) {
            cap = capValue(BrabeMexConfig.EQUIPMENT_CAP_NETHERITE.get());
        } else if (id.contains("diamond")) {
            cap = capValue(BrabeMexConfig.EQUIPMENT_CAP_DIAMOND.get());
        } else if (id.contains("iron")) {
            cap = capValue(BrabeMexConfig.EQUIPMENT_CAP_IRON.get());
        } else if (id.contains("stone") || id.contains("chainmail")) {
            cap = capValue(BrabeMexConfig.EQUIPMENT_CAP_STONE_CHAIN.get());
        } else if (id.contains("gold") || id.contains("leather") || id.contains("wooden")) {
            cap = capValue(BrabeMexConfig.EQUIPMENT_CAP_LOW_TIER.get());
        } else {
            cap = capValue(BrabeMexConfig.EQUIPMENT_CAP_LOW_TIER.get());
        }
        return Math.max(1, Math.min(globalMaxCap(), cap));
    }

    public static int maxDurability(ItemStack stack) {
        // Non-damageable items are treated as having 100 durability so they still get a positive
        // maximum.
        int vanilla = stack.isDamageableItem() ? Math.max(1, stack.getMaxDamage()) : 100;
        // E.g. vanilla 250 with a multiplier of 1.5 gives 375; the multiplier is clamped to
        // 0.1..10 and the result is at least 1.
        return Math.max(1, (int) Math.round(vanilla * durabilityMultiplier()));
    }

    /**
     * Rescales the stored maximum by durabilityPerUpgradePercent, compounded once per level moved
     * in either direction.
     */
    public static int maxDurabilityForLevelChange(EquipmentData equipment, int targetLevel) {
        int currentMax = Math.max(1, equipment.maxDurability());
        int levelDelta = targetLevel - equipment.upgradeLevel();
        if (levelDelta == 0) {
            return currentMax;
        }

        // Compound factor: at 10 percent, moving 3 levels gives 1.1^3, about 1.331.
        double multiplier = Math.pow(1.0D + (durabilityPerUpgradePercent() / 100.0D), Math.abs(levelDelta));
        if (levelDelta > 0) {
            int scaledMax = (int) Math.round(currentMax * multiplier);
            // Guarantees at least one point per level gained even when the percent is 0 or
            // rounding loses the gain: 100 at 0 percent going up 2 levels gives 102.
            return Math.max(currentMax + levelDelta, scaledMax);
        }

        int lostLevels = Math.abs(levelDelta);
        int scaledMax = (int) Math.round(currentMax / multiplier);
        // Going down always loses at least one point per level and never drops below 1: 100 at 10
        // percent down one level gives min(99, 91) = 91.
        return Math.max(1, Math.min(currentMax - lostLevels, scaledMax));
    }

    /**
     * Every mode other than PROTECTED uses the risky multiplier; both are clamped to 0.1..20.
     */
    public static double modeCostMultiplier(EquipmentUpgradeMode mode) {
        return mode == EquipmentUpgradeMode.PROTECTED
                ? multiplier(BrabeMexConfig.EQUIPMENT_PROTECTED_COST_MULTIPLIER.get())
                : multiplier(BrabeMexConfig.EQUIPMENT_RISKY_COST_MULTIPLIER.get());
    }

    public static HubServiceUtil.ItemPayment repairCost(ItemStack stack, EquipmentData equipment) {
        // Fraction of durability missing, from 0 to 1; durability above the maximum counts as
        // nothing missing.
        double missing = Math.max(0, equipment.maxDurability() - equipment.durability()) / (double) Math.max(1, equipment.maxDurability());
        LinkedHashMap<Item, Integer> items = new LinkedHashMap<>();
        // Units scale with the missing fraction and are at least 1 even on an undamaged item: 50
        // of 100 missing with 10 per full durability gives 5.
        int repairUnits = Math.max(1, (int) Math.ceil(missing * Math.max(1, repairMaterialsPerFullDurability())));
        // Adds a twelfth of the units per upgrade level, rounded up: 5 units at level 6 gives
        // ceil(30 / 12) = 3, for 8 in total.
        int upgradeSurcharge = equipment.upgradeLevel() <= 0
                ? 0
                : (int) Math.ceil((repairUnits * Math.max(0, equipment.upgradeLevel())) / 12.0D);

        // The whole repair is paid in this single material, and the sum is always at least 1 so
        // the entry is never dropped.
        put(items, RpgUpgradeMaterial.MID_CORE, repairUnits + upgradeSurcharge);
        return new HubServiceUtil.ItemPayment(items);
    }

    /**
     * Prices only the next level; the target level's tier picks the materials, and each count is
     * scaled by the mode multiplier and rounded up.
     */
    public static HubServiceUtil.ItemPayment upgradeCost(EquipmentData equipment, EquipmentUpgradeMode mode) {
        int target = equipment.upgradeLevel() + 1;
        double multiplier = modeCostMultiplier(mode);
        LinkedHashMap<Item, Integer> items = new LinkedHashMap<>();

        // Emeralds grow with the square of the target: target 6 at multiplier 1 gives ceil(4 + 18)
        // = 22.
        put(items, RpgUpgradeMaterial.EMERALD_CURRENCY, (int) Math.ceil((4.0D + target * target / 2.0D) * multiplier));

        // Tiers by target level are 1-5, 6-10, 11-15, 16-20 and 21 upward.
        if (target <= 5) {
            put(items, RpgUpgradeMaterial.LOW_FRAGMENT, (int) Math.ceil((4 + target * 2) * multiplier));
            put(items, RpgUpgradeMaterial.LOW_DUST, (int) Math.ceil(Math.max(1, target) * multiplier));
            put(items, RpgUpgradeMaterial.COMMON_ESSENCE, (int) Math.ceil(Math.max(1.0D, target / 2.0D) * multiplier));
        } else if (target <= 10) {
            put(items, RpgUpgradeMaterial.MID_METAL, (int) Math.ceil((2 + target) * multiplier));
            put(items, RpgUpgradeMaterial.COMMON_ESSENCE, (int) Math.ceil((2.0D + target / 2.0D) * multiplier));
        } else if (target <= 15) {
            put(items, RpgUpgradeMaterial.MID_CORE, (int) Math.ceil((8 + target) * multiplier));
            put(items, RpgUpgradeMaterial.MID_CRYSTAL, (int) Math.ceil((4.0D + target / 2.0D) * multiplier));
            // The max keeps at least one essence at target 11, where (11 - 10) / 2 is only 0.5.
            put(items, RpgUpgradeMaterial.SUPERIOR_ESSENCE, (int) Math.ceil(Math.max(1.0D, (target - 10) / 2.0D) * multiplier));
        } else if (target <= 20) {
            put(items, RpgUpgradeMaterial.HIGH_CORE, (int) Math.ceil((2.0D + target / 3.0D) * multiplier));
            put(items, RpgUpgradeMaterial.NETHER_DUST, (int) Math.ceil((6.0D + target / 2.0D) * multiplier));
            put(items, RpgUpgradeMaterial.NETHER_ESSENCE, (int) Math.ceil(Math.max(1.0D, (target - 15) / 2.0D) * multiplier));
        } else {
            // At target 21 and multiplier 1 this asks for 2 fragments, 29 seals and 1 nether
            // essence, each count rising with every level past 20.
            put(items, RpgUpgradeMaterial.ANCIENT_FRAGMENT, (int) Math.ceil((1 + (target - 20)) * multiplier));
            put(items, RpgUpgradeMaterial.SUPERIOR_SEAL, (int) Math.ceil((8 + target) * multiplier));
            put(items, RpgUpgradeMaterial.NETHER_ESSENCE, (int) Math.ceil((target - 20) * multiplier));
        }

        if (mode == EquipmentUpgradeMode.PROTECTED) {
            // Protection stones ignore the mode multiplier: one per five target levels rounded up,
            // so target 11 needs 3.
            put(items, RpgUpgradeMaterial.PROTECTION_STONE, Math.max(1, (int) Math.ceil(target / 5.0D)));
        }

        return new HubServiceUtil.ItemPayment(items);
    }

    /**
     * Each locked attribute raises the shared multiplier, and two or more locks switch the essence
     * to the superior one.
     */
    public static HubServiceUtil.ItemPayment attributeRerollCost(EquipmentData data) {
        int locked = data.lockedAttributes().size();
        int multiplier = rerollCostMultiplier(locked);
        LinkedHashMap<Item, Integer> items = new LinkedHashMap<>();

        // A configured cost of 0 makes put leave the entry out entirely.
        put(items, RpgUpgradeMaterial.EMERALD_CURRENCY, attributeRerollEmeralds() * multiplier);
        put(items, RpgUpgradeMaterial.LOW_DUST, attributeRerollDust() * multiplier);
        // The essence count is the multiplier itself, at least 1.
        put(items, locked >= 2 ? RpgUpgradeMaterial.SUPERIOR_ESSENCE : RpgUpgradeMaterial.COMMON_ESSENCE, Math.max(1, multiplier));

        return new HubServiceUtil.ItemPayment(items);
    }

    /**
     * Each five-level tier starts from its configured percent and loses its decay once per level
     * into the tier: normal 60 with decay 5 at level 7 gives 50. Negative decays read as 0 and
     * results are clamped to 0..100.
     */
    public static double successChance(int currentLevel) {
        if (currentLevel < 5) {
            return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_EARLY_SUCCESS_PERCENT.get()
                    - currentLevel * nonNegative(BrabeMexConfig.EQUIPMENT_UPGRADE_EARLY_DECAY_PERCENT.get()));
        }
        if (currentLevel < 10) {
            return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_NORMAL_SUCCESS_PERCENT.get()
                    - (currentLevel - 5) * nonNegative(BrabeMexConfig.EQUIPMENT_UPGRADE_NORMAL_DECAY_PERCENT.get()));
        }
        if (currentLevel < 15) {
            return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_SERIOUS_SUCCESS_PERCENT.get()
                    - (currentLevel - 10) * nonNegative(BrabeMexConfig.EQUIPMENT_UPGRADE_SERIOUS_DECAY_PERCENT.get()));
        }
        if (currentLevel < 20) {
            return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_HIGH_SUCCESS_PERCENT.get()
                    - (currentLevel - 15) * nonNegative(BrabeMexConfig.EQUIPMENT_UPGRADE_HIGH_DECAY_PERCENT.get()));
        }
        return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_PRESTIGE_SUCCESS_PERCENT.get()
                - (currentLevel - 20) * nonNegative(BrabeMexConfig.EQUIPMENT_UPGRADE_PRESTIGE_DECAY_PERCENT.get()));
    }

    /**
     * Configured percent scaled by the tier factor and then clamped: 8 percent at level 12 gives
     * 4.
     */
    public static double superSuccessPlusTwoChance(int currentLevel) {
        return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_TWO_PERCENT.get()
                * superSuccessTierFactor(currentLevel));
    }

    /**
     * Gives 0 when fewer than two levels remain below the cap, the same guard superSuccessLevels
     * applies.
     */
    public static double superSuccessPlusTwoChance(int currentLevel, int maxUpgradeCap) {
        return maxUpgradeCap - currentLevel >= 2 ? superSuccessPlusTwoChance(currentLevel) : 0.0D;
    }

    public static double superSuccessPlusThreeChance(int currentLevel) {
        return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_THREE_PERCENT.get()
                * superSuccessTierFactor(currentLevel));
    }

    public static double superSuccessPlusThreeChance(int currentLevel, int maxUpgradeCap) {
        return maxUpgradeCap - currentLevel >= 3 ? superSuccessPlusThreeChance(currentLevel) : 0.0D;
    }

    /**
     * Tries +3 first and rolls +2 separately only when that fails, so the real +2 rate is (1 - p3)
     * * p2. It returns 1 whenever neither hits, even if no levels remain, so checking the cap is
     * left to the caller.
     */
    public static int superSuccessLevels(int currentLevel, int maxUpgradeCap, RandomSource random) {
        int remaining = maxUpgradeCap - currentLevel;
        if (remaining >= 3 && random.nextDouble() * 100.0D < superSuccessPlusThreeChance(currentLevel)) {
            return 3;
        }
        if (remaining >= 2 && random.nextDouble() * 100.0D < superSuccessPlusTwoChance(currentLevel)) {
            return 2;
        }
        return 1;
    }

    /**
     * Uniform and inclusive at both ends: min 20 and max 50 gives any value 20..50. The two
     * getters keep min at or below max, so the bound passed to nextInt is at least 1.
     */
    public static int transferRoll(RandomSource random) {
        int min = transferMinPercent();
        int max = transferMaxPercent();
        return min + random.nextInt(max - min + 1);
    }

    /**
     * A per-lock value below 1 counts as 1, so each lock adds at least one: 2 locks at 3 per lock
     * gives 7. Negative lock counts count as 0.
     */
    public static int rerollCostMultiplier(int lockedAttributes) {
        int perLock = Math.max(0, BrabeMexConfig.EQUIPMENT_ATTRIBUTE_LOCK_COST_MULTIPLIER.get());
        return Math.max(1, 1 + Math.max(0, lockedAttributes) * Math.max(1, perLock));
    }

    public static int downgradeStartLevel() {
        return clampInt(BrabeMexConfig.EQUIPMENT_UPGRADE_DOWNGRADE_START_LEVEL.get(), 1, globalMaxCap());
    }

    public static double downgradeChancePercent() {
        return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_DOWNGRADE_CHANCE_PERCENT.get());
    }

    public static int destructionStartLevel() {
        return clampInt(BrabeMexConfig.EQUIPMENT_UPGRADE_DESTRUCTION_START_LEVEL.get(), 1, globalMaxCap());
    }

    public static double destructionChancePercent() {
        return percent(BrabeMexConfig.EQUIPMENT_UPGRADE_DESTRUCTION_CHANCE_PERCENT.get());
    }

    /**
     * Both ends are read together so swapped config values still come out ordered, each within
     * 0..100.
     */
    public static int transferMinPercent() {
        int min = clampInt(BrabeMexConfig.EQUIPMENT_TRANSFER_MIN_PERCENT.get(), 0, 100);
        int max = clampInt(BrabeMexConfig.EQUIPMENT_TRANSFER_MAX_PERCENT.get(), 0, 100);
        return Math.min(min, max);
    }

    public static int transferMaxPercent() {
        int min = clampInt(BrabeMexConfig.EQUIPMENT_TRANSFER_MIN_PERCENT.get(), 0, 100);
        int max = clampInt(BrabeMexConfig.EQUIPMENT_TRANSFER_MAX_PERCENT.get(), 0, 100);
        return Math.max(min, max);
    }

    public static int announceUpgradeLevel() {
        return clampInt(BrabeMexConfig.EQUIPMENT_ANNOUNCE_UPGRADE_LEVEL.get(), 1, globalMaxCap());
    }

    public static int announceDestructionLevel() {
        return clampInt(BrabeMexConfig.EQUIPMENT_ANNOUNCE_DESTRUCTION_LEVEL.get(), 1, globalMaxCap());
    }

    public static double damagePerUpgradePercent() {
        return clampDouble(BrabeMexConfig.EQUIPMENT_DAMAGE_PER_UPGRADE_PERCENT.get(), 0.0D, 25.0D);
    }

    public static double defensePerUpgradePercent() {
        return clampDouble(BrabeMexConfig.EQUIPMENT_DEFENSE_PER_UPGRADE_PERCENT.get(), 0.0D, 10.0D);
    }

    public static double durabilityPerUpgradePercent() {
        return clampDouble(BrabeMexConfig.EQUIPMENT_DURABILITY_PER_UPGRADE_PERCENT.get(), 0.0D, 100.0D);
    }

    public static double criticalDamageMultiplier() {
        return clampDouble(BrabeMexConfig.EQUIPMENT_CRITICAL_DAMAGE_MULTIPLIER.get(), 1.0D, 5.0D);
    }

    public static int taskRewardChancePercent() {
        return clampInt(BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIAL_CHANCE_PERCENT.get(), 0, 100);
    }

    public static int taskRewardMin() {
        return Math.max(0, BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIAL_MIN.get());
    }

    /**
     * Never below taskRewardMin, so a min..max range built from the two is never empty.
     */
    public static int taskRewardMax() {
        return Math.max(taskRewardMin(), BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIAL_MAX.get());
    }

    public static int dungeonMaterialLootChancePercent() {
        return clampInt(BrabeMexConfig.EQUIPMENT_DUNGEON_MATERIAL_LOOT_CHANCE_PERCENT.get(), 0, 100);
    }

    public static int rareEnemyMaterialDropChancePercent() {
        return clampInt(BrabeMexConfig.EQUIPMENT_RARE_ENEMY_MATERIAL_DROP_CHANCE_PERCENT.get(), 0, 100);
    }

    public static int eventEnemyMaterialDropChancePercent() {
        return clampInt(BrabeMexConfig.EQUIPMENT_EVENT_ENEMY_MATERIAL_DROP_CHANCE_PERCENT.get(), 0, 100);
    }

    public static boolean mobPowerDropScalingEnabled() {
        return BrabeMexConfig.MOB_POWER_DROP_SCALING_ENABLED.get();
    }

    public static double mobPowerDropMaxMultiplier() {
        return clampDouble(BrabeMexConfig.MOB_POWER_DROP_MAX_MULTIPLIER.get(), 1.0D, 100.0D);
    }

    public static double mobPowerDropScalingStrength() {
        return clampDouble(BrabeMexConfig.MOB_POWER_DROP_SCALING_STRENGTH.get(), 0.0D, 10.0D);
    }

    public static int mobPowerMaterialGuaranteedThreshold() {
        return Math.max(1, BrabeMexConfig.MOB_POWER_MATERIAL_GUARANTEED_THRESHOLD.get());
    }

    public static int mobPowerMaterialRollsPerPower() {
        return Math.max(1, BrabeMexConfig.MOB_POWER_MATERIAL_ROLLS_PER_POWER.get());
    }

    public static int mobPowerMaterialMaxRolls() {
        return Math.max(1, BrabeMexConfig.MOB_POWER_MATERIAL_MAX_ROLLS.get());
    }

    /**
     * Powers below the threshold give 0 rolls; above it, one roll per rollsPerPower, kept within
     * 1..max: threshold 10, 5 per roll and max 4 at power 27 gives 5, clamped to 4.
     */
    public static int mobPowerMaterialRolls(int powerLevel) {
        int safePower = Math.max(1, powerLevel);
        if (safePower < mobPowerMaterialGuaranteedThreshold()) {
            return 0;
        }
        int rolls = safePower / mobPowerMaterialRollsPerPower();
        return clampInt(Math.max(1, rolls), 1, mobPowerMaterialMaxRolls());
    }

    public static boolean mobPowerRepairSustainDropsEnabled() {
        return BrabeMexConfig.MOB_POWER_REPAIR_SUSTAIN_DROPS_ENABLED.get();
    }

    public static int mobPowerRepairCoreThreshold() {
        return Math.max(1, BrabeMexConfig.MOB_POWER_REPAIR_CORE_THRESHOLD.get());
    }

    public static int mobPowerRepairVoucherThreshold() {
        return Math.max(1, BrabeMexConfig.MOB_POWER_REPAIR_VOUCHER_THRESHOLD.get());
    }

    /**
     * Takes the larger of power against the mob's base and power against the fixed baseline of 40:
     * power 80, base 60 and strength 0.5 give ratios 1.33 and 2, bonus 0.5, multiplier 1.5 if the
     * max allows.
     */
    public static double mobPowerDropMultiplier(int powerLevel, int basePower) {
        if (!mobPowerDropScalingEnabled()) {
            return 1.0D;
        }
        double maxMultiplier = mobPowerDropMaxMultiplier();
        double strength = mobPowerDropScalingStrength();
        if (maxMultiplier <= 1.0D || strength <= 0.0D) {
            return 1.0D;
        }
        double safePower = Math.max(1.0D, powerLevel);
        double safeBasePower = Math.max(1.0D, basePower);
        double relativeRatio = safePower / safeBasePower;
        double absoluteRatio = safePower / MOB_POWER_DROP_BASELINE;
        // The floor of 1 means weaker mobs never get less than the normal drop.
        double ratio = Math.max(1.0D, Math.max(relativeRatio, absoluteRatio));
        double bonus = (ratio - 1.0D) * strength;
        return clampDouble(1.0D + bonus, 1.0D, maxMultiplier);
    }

    public static int adventureMaterialDropMin() {
        int min = Math.max(0, BrabeMexConfig.EQUIPMENT_ADVENTURE_MATERIAL_DROP_MIN.get());
        // Raising max to at least min keeps the pair ordered, and min is never negative.
        int max = Math.max(min, BrabeMexConfig.EQUIPMENT_ADVENTURE_MATERIAL_DROP_MAX.get());
        return Math.min(min, max);
    }

    public static int adventureMaterialDropMax() {
        int min = Math.max(0, BrabeMexConfig.EQUIPMENT_ADVENTURE_MATERIAL_DROP_MIN.get());
        int max = Math.max(min, BrabeMexConfig.EQUIPMENT_ADVENTURE_MATERIAL_DROP_MAX.get());
        return Math.max(min, max);
    }

    public static int repairBaseEmeralds() {
        return Math.max(0, BrabeMexConfig.EQUIPMENT_REPAIR_BASE_EMERALDS.get());
    }

    public static int repairEmeraldsPerFullDurability() {
        return Math.max(0, BrabeMexConfig.EQUIPMENT_REPAIR_EMERALDS_PER_FULL_DURABILITY.get());
    }

    public static int repairMaterialsPerFullDurability() {
        return Math.max(0, BrabeMexConfig.EQUIPMENT_REPAIR_MATERIALS_PER_FULL_DURABILITY.get());
    }

    public static int attributeRerollEmeralds() {
        return Math.max(0, BrabeMexConfig.EQUIPMENT_ATTRIBUTE_REROLL_COST_EMERALDS.get());
    }

    public static int attributeRerollDust() {
        return Math.max(0, BrabeMexConfig.EQUIPMENT_ATTRIBUTE_REROLL_COST_LAPIS.get());
    }

    /**
     * Joins entries as "count name" in map order, which is insertion order for the cost builders
     * here; an empty payment gives an empty string.
     */
    public static String formatCost(HubServiceUtil.ItemPayment payment) {
        StringBuilder builder = new StringBuilder();
        payment.items().forEach((item, count) -> {
            if (!builder.isEmpty()) {
                builder.append(", ");
            }
            builder.append(count).append(" ").append(new ItemStack(item).getHoverName().getString());
        });
        return builder.toString();
    }

    /**
     * Checks every entry first and only then takes, so a shortfall on any item leaves the
     * inventory untouched.
     */
    public static boolean takePayment(ServerPlayer player, HubServiceUtil.ItemPayment payment) {
        if (HubServiceUtil.hasFreeServicePayment(player)) {
            return true;
        }
        for (Map.Entry<Item, Integer> entry : payment.items().entrySet()) {
            // A null material means the item is counted and taken on its own.
            RpgUpgradeMaterial material = RpgUpgradeMaterial.byItem(entry.getKey());
            if (available(player, material, entry.getKey()) < entry.getValue()) {
                return false;
            }
        }
        for (Map.Entry<Item, Integer> entry : payment.items().entrySet()) {
            RpgUpgradeMaterial material = RpgUpgradeMaterial.byItem(entry.getKey());
            take(player, material, entry.getKey(), entry.getValue());
        }
        return true;
    }

    /**
     * Skips this class's item-plus-fallback counting and hands the whole payment to
     * HubServiceUtil.takePayment.
     */
    public static boolean takeExactPayment(ServerPlayer player, HubServiceUtil.ItemPayment payment) {
        return HubServiceUtil.takePayment(player, payment);
    }

    public static int availableForPayment(ServerPlayer player, Item item) {
        return available(player, RpgUpgradeMaterial.byItem(item), item);
    }

    /**
     * Returns null when no listed material repairs the stack.
     */
    public static Item repairMaterial(ItemStack stack) {
        for (Item material : VANILLA_REPAIR_MATERIALS) {
            ItemStack materialStack = new ItemStack(material);
            if (stack.isValidRepairItem(materialStack)) {
                return material;
            }
        }
        return null;
    }

    /**
     * Non-positive counts are left out, and a second put for the same item replaces the earlier
     * count instead of adding to it.
     */
    private static void put(Map<Item, Integer> items, RpgUpgradeMaterial material, int count) {
        if (count > 0) {
            items.put(material.item(), count);
        }
    }

    private static int capValue(int configured) {
        return clampInt(configured, 1, HARD_MAX_UPGRADE_CAP);
    }

    private static double durabilityMultiplier() {
        return clampDouble(BrabeMexConfig.EQUIPMENT_DURABILITY_MULTIPLIER.get(), 0.1D, 10.0D);
    }

    private static double multiplier(double configured) {
        return clampDouble(configured, 0.1D, 20.0D);
    }

    private static double nonNegative(double value) {
        return Math.max(0.0D, value);
    }

    private static double percent(double value) {
        return clampDouble(value, 0.0D, 100.0D);
    }

    /**
     * Super-success odds shrink by tier: 1, 0.75, 0.5, 0.25, then 0.125 from level 20.
     */
    private static double superSuccessTierFactor(int currentLevel) {
        if (currentLevel < 5) {
            return 1.0D;
        }
        if (currentLevel < 10) {
            return 0.75D;
        }
        if (currentLevel < 15) {
            return 0.50D;
        }
        if (currentLevel < 20) {
            return 0.25D;
        }
        return 0.125D;
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * NaN or infinite values fall back to min, so a NaN durability multiplier becomes 0.1.
     */
    private static double clampDouble(double value, double min, double max) {
        if (!Double.isFinite(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Counts the material's own item plus its fallback, unless no material is known or the
     * requested item is the fallback, in which case only that item counts.
     */
    private static int available(ServerPlayer player, RpgUpgradeMaterial material, Item item) {
        if (HubServiceUtil.hasFreeServicePayment(player)) {
            return Integer.MAX_VALUE;
        }
        if (material == null || material.fallback() == item) {
            return HubServiceUtil.countItem(player, item);
        }
        int count = HubServiceUtil.countItem(player, material.item());
        // Stops the same item being counted twice when item and fallback are one and the same.
        if (material.fallback() != material.item()) {
            count += HubServiceUtil.countItem(player, material.fallback());
        }
        return count;
    }

    /**
     * Uses the material's own item first and the fallback for the rest: needing 10 while holding 6
     * takes 6 and then 4 fallback. Relies on available having confirmed the total beforehand.
     */
    private static void take(ServerPlayer player, RpgUpgradeMaterial material, Item item, int count) {
        if (material == null || material.fallback() == item) {
            HubServiceUtil.takeItem(player, item, count);
            return;
        }
        int remaining = count;
        int custom = Math.min(remaining, HubServiceUtil.countItem(player, material.item()));
        if (custom > 0) {
            HubServiceUtil.takeItem(player, material.item(), custom);
            remaining -= custom;
        }
        if (remaining > 0) {
            HubServiceUtil.takeItem(player, material.fallback(), remaining);
        }
    }
}
