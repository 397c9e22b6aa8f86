/*
 * Keeps world-persistent counters for equipment upgrades, repairs, scholar actions, transfers,
 * combat and economy events, and turns them into readable report lines. One instance lives in the
 * overworld's saved-data storage; it is loaded through get and saved through CODEC as a list of
 * key/value entries. Record methods check the telemetry switch, then bump keys in an
 * insertion-ordered map, and each bump marks the data dirty so it is saved. Upgrade events are
 * also split by level band and by protected or risky mode through composed keys, which
 * upgradeLines reads back with the rate helper.
 */
package com.brabemex.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.config.BrabeMexConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class RpgEquipmentStatsData extends SavedData {
    /**
     * Flat counter keys; band and mode counters are built at runtime by bandKey and modeKey rather
     * than declared here.
     */
    private static final String TOTAL_ATTEMPTS = "upgrade.total.attempts";
    private static final String RISKY_ATTEMPTS = "upgrade.risky.attempts";
    private static final String PROTECTED_ATTEMPTS = "upgrade.protected.attempts";
    private static final String SUCCESSES = "upgrade.successes";
    private static final String FAILURES = "upgrade.failures";
    private static final String DOWNGRADES = "upgrade.downgrades";
    private static final String DESTRUCTIONS = "upgrade.destructions";
    private static final String REPAIRS = "repair.total";
    private static final String FULL_DEPLETION_REPAIRS = "repair.full_depletion";
    private static final String SCHOLAR_REROLLS = "scholar.rerolls";
    private static final String SCHOLAR_LOCKS = "scholar.locks";
    private static final String SCHOLAR_UNLOCKS = "scholar.unlocks";
    private static final String TRANSFERS = "transfer.total";
    private static final String PVP_RPG_KILLS = "combat.pvp_rpg_kills";
    private static final String ANNOUNCEMENTS = "announcement.high_tier";
    private static final String TASK_REWARDS = "economy.taskmaster_material_rewards";
    private static final String MERCHANT_EXCHANGES = "economy.merchant_rpg_material_exchanges";
    private static final String ADVENTURE_LOOT = "economy.adventure_material_loot";
    /**
     * The saved form is a list under "counters"; decoding goes through the private constructor,
     * which clamps negative values to zero.
     */
    public static final Codec<RpgEquipmentStatsData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            CounterEntry.CODEC.listOf().fieldOf("counters").forGetter(RpgEquipmentStatsData::entries)
    ).apply(instance, RpgEquipmentStatsData::new));
    /**
     * The no-argument constructor supplies an empty instance when nothing has been saved yet.
     */
    public static final SavedDataType<RpgEquipmentStatsData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("brabemex", "rpg_equipment_stats"),
            RpgEquipmentStatsData::new,
            CODEC
    );

    /**
     * Insertion order is kept, so entries() writes counters in the order their keys were first
     * added.
     */
    private final LinkedHashMap<String, Long> counters;

    public RpgEquipmentStatsData() {
        this(List.of());
    }

    private RpgEquipmentStatsData(final List<CounterEntry> entries) {
        this.counters = new LinkedHashMap<>();
        // Negative saved values become 0; if the list holds a key twice, the later value wins.
        entries.forEach(entry -> this.counters.put(entry.key(), Math.max(0L, entry.value())));
    }

    /**
     * Always uses the overworld's storage, so all dimensions share one counter set.
     */
    public static RpgEquipmentStatsData get(final MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public static RpgEquipmentStatsData get(final ServerPlayer player) {
        return get(player.level().getServer());
    }

    public static boolean enabled() {
        return BrabeMexConfig.EQUIPMENT_TELEMETRY_ENABLED.get();
    }

    /**
     * Clears counters whatever the telemetry switch says, and marks dirty so the empty state is
     * saved.
     */
    public void reset() {
        this.counters.clear();
        this.setDirty();
    }

    /**
     * A negative newLevel skips recording entirely. Outcomes split three ways: success;
     * destruction, counted as both failure and destruction; or plain failure, which also counts a
     * downgrade if the level dropped. Band and mode keys use currentLevel, so an attempt at +10
     * counts in the normal band even if it reaches +11.
     */
    public void recordUpgrade(final EquipmentUpgradeMode mode, final int currentLevel, final EquipmentOperationResult result) {
        if (!enabled() || result.newLevel() < 0) {
            return;
        }
        increment(TOTAL_ATTEMPTS);
        // Any mode other than PROTECTED is counted as risky, here and in modeKey.
        increment(mode == EquipmentUpgradeMode.PROTECTED ? PROTECTED_ATTEMPTS : RISKY_ATTEMPTS);
        increment(bandKey(currentLevel, "attempts"));
        increment(modeKey(mode, currentLevel, "attempts"));
        if (result.success()) {
            increment(SUCCESSES);
            increment(bandKey(currentLevel, "successes"));
            increment(modeKey(mode, currentLevel, "successes"));
        } else if (result.itemDestroyed()) {
            increment(FAILURES);
            increment(DESTRUCTIONS);
            increment(bandKey(currentLevel, "failures"));
            increment(bandKey(currentLevel, "destructions"));
            increment(modeKey(mode, currentLevel, "failures"));
            increment(modeKey(mode, currentLevel, "destructions"));
        } else {
            increment(FAILURES);
            increment(bandKey(currentLevel, "failures"));
            increment(modeKey(mode, currentLevel, "failures"));
            if (result.newLevel() < currentLevel) {
                increment(DOWNGRADES);
                increment(bandKey(currentLevel, "downgrades"));
                increment(modeKey(mode, currentLevel, "downgrades"));
            }
        }
    }

    public void recordRepair(final boolean fullDepletion) {
        if (!enabled()) {
            return;
        }
        increment(REPAIRS);
        if (fullDepletion) {
            increment(FULL_DEPLETION_REPAIRS);
        }
    }

    public void recordScholarReroll() {
        incrementIfEnabled(SCHOLAR_REROLLS);
    }

    public void recordScholarLock(final boolean locked) {
        incrementIfEnabled(locked ? SCHOLAR_LOCKS : SCHOLAR_UNLOCKS);
    }

    public void recordTransfer() {
        incrementIfEnabled(TRANSFERS);
    }

    public void recordPvpRpgKill() {
        incrementIfEnabled(PVP_RPG_KILLS);
    }

    public void recordHighTierAnnouncement() {
        incrementIfEnabled(ANNOUNCEMENTS);
    }

    public void recordTaskmasterMaterialReward() {
        incrementIfEnabled(TASK_REWARDS);
    }

    /**
     * Adds the whole batch in one step; zero or negative counts are ignored, so counters never
     * decrease here.
     */
    public void recordMerchantRpgExchange(final int operations) {
        if (!enabled() || operations <= 0) {
            return;
        }
        increment(MERCHANT_EXCHANGES, operations);
    }

    public void recordAdventureMaterialLoot() {
        incrementIfEnabled(ADVENTURE_LOOT);
    }

    /**
     * Missing keys read as 0, so bands or modes never recorded show as zero in reports.
     */
    public long get(final String key) {
        return this.counters.getOrDefault(key, 0L);
    }

    /**
     * Every rate divides by total attempts; since each attempt counts as either risky or
     * protected, those two shares sum to 100%. Lock toggles are locks plus unlocks.
     */
    public List<String> summaryLines() {
        final long attempts = get(TOTAL_ATTEMPTS);
        final long successes = get(SUCCESSES);
        final long risky = get(RISKY_ATTEMPTS);
        final long protectedAttempts = get(PROTECTED_ATTEMPTS);
        final long failures = get(FAILURES);
        final ArrayList<String> lines = new ArrayList<>();
        lines.add("Telemetry: " + (enabled() ? "enabled" : "disabled") + ".");
        lines.add("Upgrades: " + attempts + " attempts, " + successes + " successes (" + rate(successes, attempts)
                + "), " + failures + " failures.");
        lines.add("Modes: risky " + risky + " (" + rate(risky, attempts) + "), protected " + protectedAttempts
                + " (" + rate(protectedAttempts, attempts) + ").");
        lines.add("Risk: " + get(DESTRUCTIONS) + " destructions (" + rate(get(DESTRUCTIONS), attempts)
                + "), " + get(DOWNGRADES) + " downgrades (" + rate(get(DOWNGRADES), attempts) + ").");
        lines.add("Services: " + get(REPAIRS) + " repairs (" + get(FULL_DEPLETION_REPAIRS) + " depleted), "
                + get(TRANSFERS) + " transfers, " + get(SCHOLAR_REROLLS) + " rerolls, "
                + (get(SCHOLAR_LOCKS) + get(SCHOLAR_UNLOCKS)) + " lock toggles.");
        lines.add("Economy/combat: " + get(ADVENTURE_LOOT) + " adventure material drops, "
                + get(MERCHANT_EXCHANGES) + " Merchant RPG exchanges, "
                + get(TASK_REWARDS) + " Taskmaster material rewards, "
                + get(PVP_RPG_KILLS) + " PvP RPG kills, "
                + get(ANNOUNCEMENTS) + " high-tier announcements.");
        return lines;
    }

    /**
     * Lists every band even with no attempts, where rate prints "0.0%".
     */
    public List<String> upgradeLines() {
        final ArrayList<String> lines = new ArrayList<>();
        lines.add("Upgrade bands:");
        for (final UpgradeBand band : UpgradeBand.values()) {
            final long attempts = get(band.key("attempts"));
            lines.add("- " + band.label() + ": " + attempts + " attempts, "
                    + get(band.key("successes")) + " successes (" + rate(get(band.key("successes")), attempts) + "), "
                    + get(band.key("downgrades")) + " downgrades, "
                    + get(band.key("destructions")) + " destructions.");
        }
        return lines;
    }

    public List<String> economyLines() {
        return List.of(
                "Economy stats:",
                "- Adventure material drops: " + get(ADVENTURE_LOOT),
                "- Merchant RPG material exchanges: " + get(MERCHANT_EXCHANGES),
                "- Taskmaster RPG material rewards: " + get(TASK_REWARDS),
                "- Repairs: " + get(REPAIRS) + " total, " + get(FULL_DEPLETION_REPAIRS) + " at zero durability",
                "- Transfers: " + get(TRANSFERS)
        );
    }

    public List<String> combatLines() {
        return List.of(
                "Combat stats:",
                "- PvP kills with RPG weapon metadata: " + get(PVP_RPG_KILLS),
                "- High-tier announcements fired: " + get(ANNOUNCEMENTS)
        );
    }

    /**
     * Snapshot the CODEC getter reads when the data is saved.
     */
    private List<CounterEntry> entries() {
        return this.counters.entrySet().stream()
                .map(entry -> new CounterEntry(entry.getKey(), entry.getValue()))
                .toList();
    }

    /**
     * With telemetry off the counters stay unchanged, while reset and the report methods still
     * work.
     */
    private void incrementIfEnabled(final String key) {
        if (enabled()) {
            increment(key);
        }
    }

    private void increment(final String key) {
        increment(key, 1L);
    }

    /**
     * Saturates at Long.MAX_VALUE instead of wrapping: a current value of MAX-1 plus 5 stays at
     * MAX. Marks dirty on every call, even when the value is already saturated.
     */
    private void increment(final String key, final long amount) {
        final long current = this.counters.getOrDefault(key, 0L);
        final long next = Long.MAX_VALUE - current < amount ? Long.MAX_VALUE : current + amount;
        this.counters.put(key, next);
        this.setDirty();
    }

    private static String bandKey(final int level, final String suffix) {
        return band(level).key(suffix);
    }

    /**
     * Example: a protected attempt at level 12 with suffix "successes" gives
     * upgrade.protected.serious.successes.
     */
    private static String modeKey(final EquipmentUpgradeMode mode, final int level, final String suffix) {
        return "upgrade." + (mode == EquipmentUpgradeMode.PROTECTED ? "protected" : "risky") + "."
                + band(level).id() + "." + suffix;
    }

    /**
     * Zero and negative levels fall into LEARNING, and every level above 20 falls into PRESTIGE;
     * level 16, for example, gives HIGH.
     */
    private static UpgradeBand band(final int level) {
        if (level <= 5) {
            return UpgradeBand.LEARNING;
        }
        if (level <= 10) {
            return UpgradeBand.NORMAL;
        }
        if (level <= 15) {
            return UpgradeBand.SERIOUS;
        }
        if (level <= 20) {
            return UpgradeBand.HIGH;
        }
        return UpgradeBand.PRESTIGE;
    }

    /**
     * Example: 3 of 8 gives "37.5%". Locale.ROOT keeps a dot as the decimal separator, and a zero
     * total returns "0.0%" instead of dividing.
     */
    private static String rate(final long count, final long total) {
        if (total <= 0L) {
            return "0.0%";
        }
        return String.format(Locale.ROOT, "%.1f%%", (count * 100.0D) / total);
    }

    /**
     * The id is part of saved counter keys, so renaming one leaves its old counters unread; the
     * label is used only as display text in upgradeLines.
     */
    private enum UpgradeBand {
        LEARNING("learning", "+0 to +5"),
        NORMAL("normal", "+6 to +10"),
        SERIOUS("serious", "+11 to +15"),
        HIGH("high", "+16 to +20"),
        PRESTIGE("prestige", "+21 to +24");

        private final String id;
        private final String label;

        UpgradeBand(final String id, final String label) {
            this.id = id;
            this.label = label;
        }

        String id() {
            return this.id;
        }

        String label() {
            return this.label;
        }

        String key(final String suffix) {
            return "upgrade.band." + this.id + "." + suffix;
        }
    }

    /**
     * One saved counter, encoded with the field names "key" and "value".
     */
    private record CounterEntry(String key, long value) {
        static final Codec<CounterEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("key").forGetter(CounterEntry::key),
                Codec.LONG.fieldOf("value").forGetter(CounterEntry::value)
        ).apply(instance, CounterEntry::new));
    }
}
