/*
 * Accumulates timing and counters per scan name in memory and renders them as single-line text.
 * Callers take a start stamp from begin, run the scan, then pass the stamp plus the unit, changed
 * and skipped counts to record. begin returns 0 while disabled and record ignores stamps of 0 or
 * less, so a disabled profiler costs one config read per call. Statistics live in one static map
 * guarded by the class lock, keyed by scan name in first-seen order. detailLine reads them back
 * and reset drops them.
 */
package com.brabemex.diagnostics;

import com.brabemex.config.BrabeMexConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Opt-in lightweight profiler for periodic/global scanning subsystems. */
public final class PeriodicScanProfiler {
    /**
     * Scan-name keys passed to record. Any other non-blank string also works and gets its own
     * entry.
     */
    public static final String SELF_HEAL_DIRTY = "self_heal_dirty";
    public static final String SELF_HEAL_PERIODIC = "self_heal_periodic";
    public static final String HOSTILE_EXCLUSION = "hostile_exclusion";
    public static final String WORLDGEN_ENQUEUE = "worldgen_enqueue";
    public static final String WORLDGEN_CHUNK_SCAN = "worldgen_chunk_scan";
    public static final String WORLDGEN_PENDING_SNAPSHOT = "worldgen_pending_snapshot";
    public static final String STRUCTURE_BOSS_PLAYER_SCAN = "structure_boss_player_scan";
    public static final String STRUCTURE_BOSS_PRESSURE = "structure_boss_pressure";

    private static final Map<String, MutableStats> STATS = new LinkedHashMap<>();

    private PeriodicScanProfiler() {
    }

    public static long begin() {
        return enabled() ? System.nanoTime() : 0L;
    }

    public static void record(String scan, long startedNanos, int units, int changed, int skipped) {
        // Also rejects a stamp taken while enabled if the flag has since been turned off.
        if (startedNanos <= 0L || !enabled()) {
            return;
        }
        recordElapsed(scan, System.nanoTime() - startedNanos, units, changed, skipped);
    }

    /**
     * Lets the caller supply an exact elapsed time without the enabled check or the clock.
     */
    static synchronized void recordElapsedForTest(String scan, long elapsedNanos, int units, int changed, int skipped) {
        recordElapsed(scan, elapsedNanos, units, changed, skipped);
    }

    private static synchronized void recordElapsed(String scan, long elapsedNanos, int units, int changed, int skipped) {
        // Null or blank names are dropped rather than creating an entry. Negative inputs are
        // clamped to 0 below, so totals never shrink.
        if (scan == null || scan.isBlank()) {
            return;
        }
        STATS.computeIfAbsent(scan, MutableStats::new).record(
                Math.max(0L, elapsedNanos),
                Math.max(0, units),
                Math.max(0, changed),
                Math.max(0, skipped));
    }

    public static synchronized int reset() {
        int cleared = STATS.size();
        STATS.clear();
        return cleared;
    }

    public static synchronized int entryCount() {
        return STATS.size();
    }

    public static String statusLine() {
        return "diagnostics.scans enabled=" + enabled()
                + " entries=" + entryCount()
                + " limit=" + summaryLimit();
    }

    public static synchronized String detailLine() {
        if (STATS.isEmpty()) {
            return "diagnostics.scan_stats none=true";
        }
        // Orders entries by lastSequence, newest first, so the limit keeps the most recently
        // recorded scans rather than the first-inserted ones.
        List<Snapshot> snapshots = STATS.values().stream()
                .map(MutableStats::snapshot)
                .sorted(Comparator.comparingLong(Snapshot::lastSequence).reversed())
                .limit(summaryLimit())
                .toList();
        ArrayList<String> parts = new ArrayList<>();
        for (Snapshot snapshot : snapshots) {
            parts.add(snapshot.scan()
                    + ":count=" + snapshot.count()
                    + ",avg_us=" + snapshot.averageMicros()
                    + ",max_us=" + snapshot.maxMicros()
                    + ",last_us=" + snapshot.lastMicros()
                    + ",units=" + snapshot.totalUnits()
                    + ",changed=" + snapshot.totalChanged()
                    + ",skipped=" + snapshot.totalSkipped());
        }
        return "diagnostics.scan_stats " + String.join(";", parts);
    }

    private static boolean enabled() {
        // Any RuntimeException from reading the config counts as disabled, so scans still run,
        // untimed, when the value can't be read.
        try {
            return BrabeMexConfig.PERIODIC_SCAN_PROFILER_ENABLED.get();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static int summaryLimit() {
        try {
            // The limit is at least 1, and 8 is used when the config can't be read.
            return Math.max(1, BrabeMexConfig.PERIODIC_SCAN_PROFILER_SUMMARY_LIMIT.get());
        } catch (RuntimeException ignored) {
            return 8;
        }
    }

    private static final class MutableStats {
        private final String scan;
        private long count;
        private long totalNanos;
        private long maxNanos;
        private long lastNanos;
        private long totalUnits;
        private long totalChanged;
        private long totalSkipped;
        private long lastSequence;
        /**
         * Shared by all entries so lastSequence gives one global recording order. It is only
         * advanced inside recordElapsed, which holds the class lock.
         */
        private static long sequenceCounter;

        private MutableStats(String scan) {
            this.scan = scan;
        }

        private void record(long elapsedNanos, int units, int changed, int skipped) {
            this.count++;
            this.totalNanos += elapsedNanos;
            this.maxNanos = Math.max(this.maxNanos, elapsedNanos);
            this.lastNanos = elapsedNanos;
            this.totalUnits += units;
            this.totalChanged += changed;
            this.totalSkipped += skipped;
            this.lastSequence = ++sequenceCounter;
        }

        private Snapshot snapshot() {
            return new Snapshot(scan, count, totalNanos, maxNanos, lastNanos, totalUnits, totalChanged,
                    totalSkipped, lastSequence);
        }
    }

    public record Snapshot(String scan,
                           long count,
                           long totalNanos,
                           long maxNanos,
                           long lastNanos,
                           long totalUnits,
                           long totalChanged,
                           long totalSkipped,
                           long lastSequence) {
        long averageMicros() {
            // Integer division truncates twice. For example, totalNanos 3_500_999 over 2 calls
            // gives 1_750_499 ns, shown as 1750 us. A zero count gives 0.
            return count == 0L ? 0L : (totalNanos / count) / 1_000L;
        }

        long maxMicros() {
            return maxNanos / 1_000L;
        }

        long lastMicros() {
            return lastNanos / 1_000L;
        }
    }
}
