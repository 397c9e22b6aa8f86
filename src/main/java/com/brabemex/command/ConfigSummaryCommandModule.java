/*
 * Prints an operator-facing summary of the mod's configuration as a fixed series of translated
 * chat lines. Each line pairs a translation key with values read from BrabeMexConfig or
 * RpgGearBalance. Booleans go through enabled() and some tick counts through seconds(), and both
 * delegate to PlayerCommandModule so the formatting matches other commands. A snapshot warning is
 * added conditionally, and the price listing is placed in the middle of the sequence.
 */
package com.brabemex.command;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.RpgGearBalance;

import net.minecraft.commands.CommandSourceStack;

final class ConfigSummaryCommandModule {
    private ConfigSummaryCommandModule() {
    }

    /**
     * Sends every line in a fixed order and always reports success; nothing here changes
     * configuration.
     */
    static int send(CommandSourceStack source) {
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.header");
        // Values follow the key positionally, so adding, removing or reordering one shifts every
        // later value in that line.
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.core",
                enabled(BrabeMexConfig.ENABLE_HUB_PROTECTION.get()),
                enabled(BrabeMexConfig.HUB_SELF_HEAL_ENABLED.get()),
                enabled(BrabeMexConfig.ENABLE_HUB_NPCS.get()),
                enabled(BrabeMexConfig.PREVENT_HOSTILE_MOBS_IN_HUBS.get()),
                enabled(BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get()));
        // Mixes raw config entries with values from RpgGearBalance; numbers are passed unformatted
        // and only the flags are converted to text.
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.mob_power",
                enabled(BrabeMexConfig.MOB_POWER_SYSTEM_ENABLED.get()),
                enabled(BrabeMexConfig.MOB_POWER_ASSIGN_ON_SPAWN.get()),
                enabled(BrabeMexConfig.MOB_POWER_HEALTH_BAR_ENABLED.get()),
                BrabeMexConfig.MOB_POWER_HEALTH_BAR_RENDER_DISTANCE.get(),
                BrabeMexConfig.MOB_POWER_MIN_POWER.get(),
                BrabeMexConfig.MOB_POWER_MAX_POWER.get(),
                BrabeMexConfig.MOB_POWER_MAX_HEALTH_MULTIPLIER.get(),
                BrabeMexConfig.MOB_POWER_MAX_DAMAGE_MULTIPLIER.get(),
                enabled(RpgGearBalance.mobPowerDropScalingEnabled()),
                RpgGearBalance.mobPowerDropMaxMultiplier(),
                RpgGearBalance.mobPowerDropScalingStrength(),
                RpgGearBalance.mobPowerMaterialGuaranteedThreshold(),
                RpgGearBalance.mobPowerMaterialRollsPerPower(),
                RpgGearBalance.mobPowerMaterialMaxRolls(),
                enabled(RpgGearBalance.mobPowerRepairSustainDropsEnabled()),
                RpgGearBalance.mobPowerRepairCoreThreshold(),
                RpgGearBalance.mobPowerRepairVoucherThreshold(),
                BrabeMexConfig.MOB_POWER_HEALTH_BAR_COMPAT_MODE.get());
        // Respawn days and tick intervals are passed as stored, unlike the task and encounter
        // lines, which convert some ticks to seconds.
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.structure_bosses",
                enabled(BrabeMexConfig.STRUCTURE_BOSSES_ENABLED.get()),
                BrabeMexConfig.STRUCTURE_BOSS_RESPAWN_DAYS.get(),
                BrabeMexConfig.STRUCTURE_BOSS_SCAN_INTERVAL_TICKS.get(),
                BrabeMexConfig.STRUCTURE_BOSS_MAX_SPAWNS_PER_SCAN.get(),
                enabled(BrabeMexConfig.STRUCTURE_BOSS_EXTERIOR_SPAWN_ENABLED.get()),
                BrabeMexConfig.STRUCTURE_BOSS_EXTERIOR_MIN_OFFSET.get(),
                BrabeMexConfig.STRUCTURE_BOSS_EXTERIOR_MAX_OFFSET.get(),
                BrabeMexConfig.STRUCTURE_BOSS_SCALE_MULTIPLIER.get(),
                BrabeMexConfig.STRUCTURE_BOSS_MIN_POWER.get(),
                BrabeMexConfig.STRUCTURE_BOSS_PLAYER_POWER_MULTIPLIER.get(),
                enabled(BrabeMexConfig.STRUCTURE_BOSS_REWARDS_ENABLED.get()),
                BrabeMexConfig.STRUCTURE_BOSS_REWARD_CHANCE_PERCENT.get(),
                BrabeMexConfig.STRUCTURE_BOSS_REWARD_MIN.get(),
                BrabeMexConfig.STRUCTURE_BOSS_REWARD_MAX.get(),
                enabled(BrabeMexConfig.STRUCTURE_BOSS_ELITE_STATS_ENABLED.get()),
                enabled(BrabeMexConfig.STRUCTURE_BOSS_VISUALS_ENABLED.get()),
                enabled(BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_ENABLED.get()),
                BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_INTERVAL_TICKS.get(),
                BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_RADIUS.get(),
                BrabeMexConfig.STRUCTURE_BOSS_MAX_MINIONS_PER_BOSS.get(),
                enabled(BrabeMexConfig.STRUCTURE_BOSS_ANTI_CHEESE_ENABLED.get()),
                BrabeMexConfig.STRUCTURE_BOSS_ANTI_CHEESE_DAMAGE.get());
        // Shows the configured snapshot radius next to effectiveMaxSnapshotRadius(), so the two
        // can be compared when auto-expansion changes the value in use.
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.bounds",
                BrabeMexConfig.DEFAULT_HUB_RADIUS.get(),
                BrabeMexConfig.DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS.get(),
                BrabeMexConfig.HUB_PROTECTION_BELOW_CENTER_BLOCKS.get(),
                BrabeMexConfig.HUB_PROTECTION_ABOVE_CENTER_BLOCKS.get(),
                BrabeMexConfig.MAX_SNAPSHOT_RADIUS.get(),
                BrabeMexConfig.effectiveMaxSnapshotRadius(),
                enabled(BrabeMexConfig.AUTO_EXPAND_SNAPSHOT_RADIUS_FOR_HUB_RADIUS.get()),
                BrabeMexConfig.MAX_SNAPSHOT_BLOCKS.get());
        // The warning line appears only when auto-expansion has raised the snapshot radius, and it
        // sits directly under the bounds line it refers to.
        if (BrabeMexConfig.snapshotRadiusAutoExpanded()) {
            PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.snapshot_warning");
        }
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.worldgen",
                enabled(BrabeMexConfig.WORLDGEN_HUB_MARKER_REGISTRATION_ENABLED.get()),
                BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_INTERVAL_TICKS.get(),
                BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get());
        // The fourth value is the combined state: it shows enabled only when both runtime auto
        // conversion and automatic village conversion are on. For example, runtime on with village
        // off shows disabled. The converted-village hub radius is repeated here from the bounds
        // line.
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.legacy_runtime",
                enabled(BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get()),
                enabled(BrabeMexConfig.LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED.get()),
                enabled(BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get()),
                enabled(BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get()
                        && BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get()),
                BrabeMexConfig.AUTO_CONVERSION_SCAN_RADIUS.get(),
                BrabeMexConfig.DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS.get());
        // The price output comes from PlayerCommandModule and is placed between the conversion and
        // task lines.
        PlayerCommandModule.prices(source);
        // The offer and completion cooldowns are passed through seconds(), while the emerald range
        // and reward chance are passed as stored.
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.tasks",
                enabled(BrabeMexConfig.TASKS_ENABLED.get()),
                BrabeMexConfig.TASK_REWARD_EMERALDS_MIN.get(),
                BrabeMexConfig.TASK_REWARD_EMERALDS_MAX.get(),
                seconds(BrabeMexConfig.TASK_OFFER_COOLDOWN_TICKS.get()),
                seconds(BrabeMexConfig.TASK_COMPLETION_COOLDOWN_TICKS.get()),
                enabled(BrabeMexConfig.TASK_REWARD_BONUS_SUPPLIES.get()),
                enabled(BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIALS.get()),
                RpgGearBalance.taskRewardChancePercent());
        // The night requirement is inverted before display, so the flag reads enabled when ambient
        // encounters may also appear outside the night. For example, a configured true shows
        // disabled. The lifetime is converted through seconds(), while the scan interval stays in
        // ticks.
        PlayerCommandModule.sendKey(source, "brabemex.command.config_summary.dynamic_encounters",
                enabled(BrabeMexConfig.DYNAMIC_ENCOUNTERS_ENABLED.get()),
                enabled(BrabeMexConfig.DYNAMIC_ENCOUNTERS_AMBIENT_ENABLED.get()),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_CHANCE_PERCENT.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_SCAN_INTERVAL_TICKS.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MIN_HUB_DISTANCE.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MIN_PLAYER_DISTANCE.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MAX_PLAYER_DISTANCE.get(),
                enabled(!BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_REQUIRES_NIGHT.get()),
                enabled(BrabeMexConfig.DYNAMIC_ENCOUNTERS_TASK_AMBUSH_ENABLED.get()),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_TASK_AMBUSH_OFFER_CHANCE_PERCENT.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_MIN_HUB_DISTANCE.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_TASK_MAX_HUB_DISTANCE.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_PLAYER.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_LEVEL.get(),
                BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_HOSTILE_ENTITIES_PER_LEVEL.get(),
                seconds(BrabeMexConfig.DYNAMIC_ENCOUNTER_LIFETIME_TICKS.get()),
                enabled(BrabeMexConfig.DYNAMIC_ENCOUNTER_WANDERERS_ENABLED.get()));
        // Returns 1 as the command's result count whatever the config holds.
        return 1;
    }

    /**
     * Delegates so that on/off text matches the wording the other command modules produce.
     */
    private static String enabled(boolean value) {
        return PlayerCommandModule.enabled(value);
    }

    /**
     * Converts a tick count through PlayerCommandModule.seconds so durations display the same way
     * as elsewhere.
     */
    private static int seconds(int ticks) {
        return PlayerCommandModule.seconds(ticks);
    }
}
