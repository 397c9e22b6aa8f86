/*
 * Decides whether an arcane scroll is awarded and which one, for three reward sources. config()
 * reads the current server config for a source, rollReward() applies the enabled flag and a
 * percent chance, then picks a random scroll type and a quality using the shared greater-quality
 * chance, and roll() turns the result into an item stack. An empty Optional means no reward.
 */
package com.brabemex.arcane;

import com.brabemex.config.BrabeMexConfig;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class ArcaneRewardTable {
    private ArcaneRewardTable() {
    }

    /**
     * Reads the config for the source anew on each call, so config changes apply to the next roll.
     */
    public static Optional<ItemStack> roll(RewardSource source, RandomSource random) {
        return rollReward(config(source), random).map(ScrollReward::createStack);
    }

    public static Optional<ScrollReward> rollReward(RewardConfig config, RandomSource random) {
        // nextInt(100) gives 0 to 99 and a reward needs a value below the clamped chance: a chance
        // of 25 passes on 25 of 100 values, 150 clamps to 100 and always passes, and -5 clamps to
        // 0 and never passes. A null or disabled config returns empty without drawing a random
        // number.
        if (config == null || !config.enabled() || random.nextInt(100) >= clampPercent(config.chancePercent())) {
            return Optional.empty();
        }
        // The type and quality are drawn only after the chance check passes.
        ArcaneScrollQuality quality = ArcaneScrollQuality.roll(random, config.greaterChancePercent());
        return Optional.of(new ScrollReward(ArcaneScrollType.random(random), quality));
    }

    /**
     * Every source reads its own enabled flag and chance, but all three use the same
     * greater-scroll chance.
     */
    public static RewardConfig config(RewardSource source) {
        return switch (source) {
            case TASK -> new RewardConfig(
                    BrabeMexConfig.ARCANE_REWARD_TASK_ENABLED.get(),
                    BrabeMexConfig.ARCANE_TASK_SCROLL_CHANCE_PERCENT.get(),
                    BrabeMexConfig.ARCANE_REWARD_GREATER_SCROLL_CHANCE_PERCENT.get()
            );
            case STRUCTURE_BOSS -> new RewardConfig(
                    BrabeMexConfig.ARCANE_REWARD_STRUCTURE_BOSS_ENABLED.get(),
                    BrabeMexConfig.ARCANE_STRUCTURE_BOSS_SCROLL_CHANCE_PERCENT.get(),
                    BrabeMexConfig.ARCANE_REWARD_GREATER_SCROLL_CHANCE_PERCENT.get()
            );
            case ENCOUNTER -> new RewardConfig(
                    BrabeMexConfig.ARCANE_REWARD_ENCOUNTER_ENABLED.get(),
                    BrabeMexConfig.ARCANE_ENCOUNTER_SCROLL_CHANCE_PERCENT.get(),
                    BrabeMexConfig.ARCANE_REWARD_GREATER_SCROLL_CHANCE_PERCENT.get()
            );
        };
    }

    /**
     * Keeps configured percentages inside 0 to 100 for the roll check.
     */
    private static int clampPercent(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    public enum RewardSource {
        TASK,
        STRUCTURE_BOSS,
        ENCOUNTER
    }

    public record RewardConfig(boolean enabled, int chancePercent, int greaterChancePercent) {
    }

    public record ScrollReward(ArcaneScrollType type, ArcaneScrollQuality quality) {
        public ItemStack createStack() {
            return ArcaneScrollItem.create(type, quality);
        }
    }
}
