/*
 * Keeps protected hub areas matching a stored block snapshot. captureSnapshot records every loaded
 * block in the hub's column box. verifyLoaded and sampleMismatches only compare blocks, while
 * restoreLoaded writes the expected states back. onServerTick spends one per-tick block budget
 * across all levels. It first drains the per-dimension queue that markDirty fills, then, on
 * interval ticks, continues each hub's periodic pass from its stored restore cursor. Every read
 * path first rejects snapshots whose plan hash or build run no longer matches the hub, so a stale
 * snapshot is never compared or written back.
 */
package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.diagnostics.PeriodicScanProfiler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HubRestorer {
    /**
     * Positions reported by markDirty, grouped by dimension and drained by restoreDirty. The same
     * position can be queued more than once, and each copy costs one unit of the tick budget.
     */
    private static final Map<ResourceKey<Level>, Queue<BlockPos>> DIRTY_POSITIONS = new HashMap<>();

    private HubRestorer() {
    }

    /**
     * When the hub has no layout plan, the hash defaults to 0. isCurrentSnapshot never compares
     * that hash, because it checks the plan hash only when a plan is present.
     */
    public static HubSnapshot captureSnapshot(ServerLevel level, HubInstance hub) {
        int planHash = hub.layoutPlan().map(HubLayoutPlan::planHash).orElse(0);
        UUID buildRunId = hub.currentBuildRunId().orElse(null);
        return captureSnapshot(level, hub, planHash, buildRunId);
    }

    /**
     * validateSnapshotBounds runs before any block is read, so an oversized hub throws instead of
     * producing a partial snapshot. The scan covers x and z from center minus radius to center
     * plus radius, which is 5 by 5 columns for radius 2, over bounds.minY to maxY. Unloaded
     * positions are left out, so a snapshot taken with chunks unloaded has holes that later passes
     * never restore.
     */
    public static HubSnapshot captureSnapshot(ServerLevel level, HubInstance hub, int planHash, UUID buildRunId) {
        validateSnapshotBounds(hub);
        ArrayList<HubSnapshotEntry> entries = new ArrayList<>();
        BlockPos center = hub.center();
        HubBounds bounds = hub.bounds();
        for (int x = center.getX() - hub.radius(); x <= center.getX() + hub.radius(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = center.getZ() - hub.radius(); z <= center.getZ() + hub.radius(); z++) {
                    BlockPos absolutePos = new BlockPos(x, y, z);
                    if (!level.isLoaded(absolutePos)) {
                        continue;
                    }
                    BlockPos relativePos = HubSnapshot.toRelative(center, absolutePos);
                    entries.add(new HubSnapshotEntry(relativePos, level.getBlockState(absolutePos)));
                }
            }
        }
        // Snapshot format version 2
        return new HubSnapshot(2, entries, level.getGameTime(), planHash,
                Optional.ofNullable(buildRunId));
    }

    /**
     * Returns null rather than a zero result when there is no current snapshot, so callers can
     * tell "nothing to check" from "checked and clean". Grass turned to dirt and the farm-plant
     * cases count as matches.
     */
    public static VerifyResult verifyLoaded(ServerLevel level, HubInstance hub) {
        HubSnapshot snapshot = HubManager.snapshotFor(level, hub);
        if (snapshot == null || !isCurrentSnapshot(hub, snapshot)) {
            return null;
        }
        int checked = 0;
        int mismatches = 0;
        int skippedUnloaded = 0;
        int skippedOutOfBounds = 0;
        HubBounds bounds = hub.bounds();
        for (HubSnapshotEntry entry : snapshot.entries()) {
            BlockPos absolutePos = HubSnapshot.toAbsolute(hub.center(), entry.relativePos());
            if (!bounds.contains(absolutePos)) {
                skippedOutOfBounds++;
                continue;
            }
            if (!level.isLoaded(absolutePos)) {
                skippedUnloaded++;
                continue;
            }
            checked++;
            BlockState current = level.getBlockState(absolutePos);
            if (!current.equals(entry.state()) && !isIgnorableNaturalMismatch(level, absolutePos, entry.state(), current)) {
                mismatches++;
            }
        }
        return new VerifyResult(checked, mismatches, skippedUnloaded, skippedOutOfBounds);
    }

    /**
     * Uses the same filters as verifyLoaded but stops after limit mismatches, returning an
     * immutable copy. A missing or stale snapshot, or a limit of 0 or less, yields an empty list.
     */
    public static List<SnapshotMismatch> sampleMismatches(ServerLevel level, HubInstance hub, int limit) {
        HubSnapshot snapshot = HubManager.snapshotFor(level, hub);
        if (snapshot == null || !isCurrentSnapshot(hub, snapshot) || limit <= 0) {
            return List.of();
        }
        ArrayList<SnapshotMismatch> mismatches = new ArrayList<>();
        HubBounds bounds = hub.bounds();
        for (HubSnapshotEntry entry : snapshot.entries()) {
            BlockPos absolutePos = HubSnapshot.toAbsolute(hub.center(), entry.relativePos());
            if (!bounds.contains(absolutePos) || !level.isLoaded(absolutePos)) {
                continue;
            }
            BlockState current = level.getBlockState(absolutePos);
            if (!current.equals(entry.state()) && !isIgnorableNaturalMismatch(level, absolutePos, entry.state(), current)) {
                mismatches.add(new SnapshotMismatch(absolutePos.immutable(), entry.state(), current));
                if (mismatches.size() >= limit) {
                    break;
                }
            }
        }
        return List.copyOf(mismatches);
    }

    /**
     * Integer.MAX_VALUE only lifts the cap. The loop still stops after one full pass over the
     * entries, starting at index 0. The returned cursor is not stored here.
     */
    public static RestoreResult restoreAllLoaded(ServerLevel level, HubInstance hub) {
        return restoreLoaded(level, hub, Integer.MAX_VALUE, 0);
    }

    /**
     * Resumes from the hub's stored cursor. The caller must persist result.nextCursor, as
     * onServerTick does, or the next call starts at the same entry.
     */
    public static RestoreResult restoreSome(ServerLevel level, HubInstance hub, int maxBlocks) {
        return restoreLoaded(level, hub, maxBlocks, hub.restoreCursor());
    }

    /**
     * Only queues the position. Restoration happens later, in onServerTick, and only for positions
     * inside a protected hub while self-heal is enabled.
     */
    public static void markDirty(ServerLevel level, BlockPos pos) {
        if (!BrabeMexConfig.HUB_SELF_HEAL_ENABLED.get() || !HubManager.isProtected(level, pos)) {
            return;
        }
        DIRTY_POSITIONS.computeIfAbsent(level.dimension(), ignored -> new ArrayDeque<>()).offer(pos.immutable());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!BrabeMexConfig.HUB_SELF_HEAL_ENABLED.get()) {
            return;
        }
        // The budget counts visited entries, not restored blocks, and is shared by every level in
        // this tick. For example, a budget of 64 where the dirty queue visits 10 leaves 54 for
        // periodic passes, and later levels get whatever remains.
        int budget = BrabeMexConfig.HUB_SELF_HEAL_MAX_BLOCKS_PER_TICK.get();
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (budget <= 0) {
                break;
            }
            long dirtyProfileStart = PeriodicScanProfiler.begin();
            RestoreResult dirtyResult = restoreDirty(level, budget);
            if (dirtyResult.visited() > 0) {
                PeriodicScanProfiler.record("self_heal_dirty", dirtyProfileStart, dirtyResult.visited(), dirtyResult.restored(), dirtyResult.skippedUnloaded() + dirtyResult.skippedOutOfBounds());
            }
            budget -= dirtyResult.visited();
            // Dirty positions are processed every tick, but the periodic scan runs only when the
            // game time is on the configured interval.
            if (budget <= 0 || !shouldRunPeriodic(level)) {
                continue;
            }
            HubData data = HubManager.data(level);
            for (HubInstance hub : data.hubsIn(level.dimension())) {
                if (budget <= 0) {
                    break;
                }
                if (hub.snapshot().isEmpty()) {
                    continue;
                }
                long periodicProfileStart = PeriodicScanProfiler.begin();
                // The cursor is written back only when it moved, so a pass that visited nothing
                // does not mark the hub data as changed.
                RestoreResult result = restoreSome(level, hub, budget);
                if (result.visited() > 0) {
                    PeriodicScanProfiler.record("self_heal_periodic", periodicProfileStart, result.visited(), result.restored(), result.skippedUnloaded() + result.skippedOutOfBounds());
                }
                budget -= result.visited();
                if (result.nextCursor() != hub.restoreCursor()) {
                    data.updateRestoreCursor(hub.hubId(), result.nextCursor());
                }
                if (result.restored() > 0 && BrabeMexConfig.DEBUG_LOGGING.get()) {
                    BrabeMex.LOGGER.info("Restored {} snapshot blocks for hub {} in {}", result.restored(), hub.hubId(), level.dimension().identifier());
                }
            }
        }
    }

    /**
     * Walks the snapshot entries as a ring starting at startCursor and visits at most maxBlocks of
     * them. Entries that are out of bounds or unloaded still use up the budget. For example, with
     * 5 entries, startCursor 7 and maxBlocks 4, floorMod gives 2. It then visits 2, 3, 4 and 0 and
     * returns nextCursor 1. When nothing is checked, the result keeps the hub's current cursor so
     * the caller stores no change.
     */
    private static RestoreResult restoreLoaded(ServerLevel level, HubInstance hub, int maxBlocks, int startCursor) {
        HubSnapshot snapshot = HubManager.snapshotFor(level, hub);
        if (snapshot == null || !isCurrentSnapshot(hub, snapshot) || snapshot.entries().isEmpty() || maxBlocks <= 0) {
            return new RestoreResult(0, 0, 0, 0, 0, hub.restoreCursor());
        }

        int checked = 0;
        int restored = 0;
        int skippedUnloaded = 0;
        int skippedOutOfBounds = 0;
        int cursor = Math.floorMod(startCursor, snapshot.entries().size());
        int visited = 0;
        HubBounds bounds = hub.bounds();
        while (visited < snapshot.entries().size() && visited < maxBlocks) {
            HubSnapshotEntry entry = snapshot.entries().get(cursor);
            BlockPos absolutePos = HubSnapshot.toAbsolute(hub.center(), entry.relativePos());
            // The cursor is advanced before the skip checks, so skipped entries are not retried in
            // the same pass.
            cursor = (cursor + 1) % snapshot.entries().size();
            visited++;
            if (!bounds.contains(absolutePos)) {
                skippedOutOfBounds++;
                continue;
            }
            if (!level.isLoaded(absolutePos)) {
                skippedUnloaded++;
                continue;
            }
            checked++;
            if (restoreEntry(level, hub, absolutePos, entry.state())) {
                restored++;
            }
        }
        return new RestoreResult(checked, restored, skippedUnloaded, skippedOutOfBounds, visited, cursor);
    }

    /**
     * Each polled position is removed for good. If its chunk is unloaded, or no current snapshot
     * covers it, it is dropped without being re-queued. The expected state comes from a linear
     * search of the snapshot entries, so each position costs time in proportion to the snapshot
     * size. The cursor fields of the result are always 0 because this path has no cursor.
     */
    private static RestoreResult restoreDirty(ServerLevel level, int maxBlocks) {
        Queue<BlockPos> queue = DIRTY_POSITIONS.get(level.dimension());
        if (queue == null || queue.isEmpty() || maxBlocks <= 0) {
            return new RestoreResult(0, 0, 0, 0, 0, 0);
        }
        int checked = 0;
        int restored = 0;
        int skippedUnloaded = 0;
        int visited = 0;
        while (!queue.isEmpty() && visited < maxBlocks) {
            BlockPos absolutePos = queue.poll();
            visited++;
            if (!level.isLoaded(absolutePos)) {
                skippedUnloaded++;
                continue;
            }
            HubInstance hub = HubManager.findContaining(level, absolutePos);
            HubSnapshot snapshot = hub == null ? null : HubManager.snapshotFor(level, hub);
            if (snapshot == null || !isCurrentSnapshot(hub, snapshot)) {
                continue;
            }
            BlockPos relativePos = HubSnapshot.toRelative(hub.center(), absolutePos);
            BlockState expectedState = null;
            for (HubSnapshotEntry entry : snapshot.entries()) {
                if (entry.relativePos().equals(relativePos)) {
                    expectedState = entry.state();
                    break;
                }
            }
            if (expectedState == null) {
                continue;
            }
            checked++;
            if (restoreEntry(level, hub, absolutePos, expectedState)) {
                restored++;
                debugLog("restored dirty snapshot block", level, absolutePos);
            }
        }
        return new RestoreResult(checked, restored, skippedUnloaded, 0, visited, 0);
    }

    /**
     * A generated-block record overrides the snapshot state. The grass/dirt and farm-plant
     * tolerance applies only when there is no such record, so generated blocks are always forced
     * back to their recorded state. Returns true only when a block was actually written.
     */
    private static boolean restoreEntry(ServerLevel level, HubInstance hub, BlockPos absolutePos, BlockState snapshotState) {
        Optional<GeneratedBlockRecord> generatedRecord = hub.generatedBlockAt(absolutePos);
        BlockState expectedState = generatedRecord.map(GeneratedBlockRecord::expectedState).orElse(snapshotState);
        BlockState currentState = level.getBlockState(absolutePos);
        if (currentState.equals(expectedState)
                || (generatedRecord.isEmpty() && isIgnorableNaturalMismatch(level, absolutePos, expectedState, currentState))) {
            return false;
        }

        level.setBlock(absolutePos, expectedState, Block.UPDATE_ALL);
        return true;
    }

    /**
     * Grass turning to dirt is accepted as natural drift. The reverse is not, because dirt
     * expected and grass found still counts as a mismatch.
     */
    private static boolean isIgnorableNaturalMismatch(ServerLevel level, BlockPos pos, BlockState expectedState, BlockState currentState) {
        return (expectedState.is(Blocks.GRASS_BLOCK) && currentState.is(Blocks.DIRT))
                || HubFarmlandAccess.isIgnorableFarmPlantMismatch(level, pos, expectedState, currentState);
    }

    /**
     * Each check applies only when both sides carry the value. With no plan on the hub, the hash
     * is ignored. With no build run on either side, any run is accepted.
     */
    private static boolean isCurrentSnapshot(HubInstance hub, HubSnapshot snapshot) {
        if (hub.layoutPlan().isPresent() && snapshot.snapshotPlanHash() != hub.layoutPlan().get().planHash()) {
            return false;
        }
        if (hub.currentBuildRunId().isPresent() && snapshot.snapshotBuildRunId().isPresent()
                && !snapshot.snapshotBuildRunId().get().equals(hub.currentBuildRunId().get())) {
            return false;
        }
        return true;
    }

    /**
     * An interval of 0 or less turns periodic scans off. With 20, they run on game times 0, 20, 40
     * and so on.
     */
    private static boolean shouldRunPeriodic(ServerLevel level) {
        int interval = BrabeMexConfig.HUB_SELF_HEAL_INTERVAL_TICKS.get();
        return interval > 0 && level.getGameTime() % interval == 0L;
    }

    private static void validateSnapshotBounds(HubInstance hub) {
        // The effective limit may be larger than the configured maxSnapshotRadius when auto-expand
        // is enabled, and the warning below is logged only in that case.
        int maxRadius = BrabeMexConfig.effectiveMaxSnapshotRadiusFor(hub.radius());
        if (hub.radius() > maxRadius) {
            throw new IllegalArgumentException("Hub radius " + hub.radius()
                    + " exceeds effective maxSnapshotRadius " + maxRadius
                    + ". Increase maxSnapshotRadius to at least " + hub.radius()
                    + " in the server config, reduce the hub radius, or enable autoExpandSnapshotRadiusForHubRadius.");
        }
        if (BrabeMexConfig.snapshotRadiusAutoExpandedFor(hub.radius()) && BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.warn("maxSnapshotRadius {} is below configured hub radius; using effective maxSnapshotRadius {} because autoExpandSnapshotRadiusForHubRadius is enabled.", BrabeMexConfig.MAX_SNAPSHOT_RADIUS.get(), maxRadius);
        }
        // The volume is checked after the radius, so a hub within the radius limit can still be
        // rejected for total size.
        long estimatedVolume = hub.bounds().estimatedVolume();
        int maxBlocks = BrabeMexConfig.MAX_SNAPSHOT_BLOCKS.get();
        if (estimatedVolume > maxBlocks) {
            throw new IllegalArgumentException("Hub snapshot volume " + estimatedVolume
                    + " exceeds maxSnapshotBlocks " + maxBlocks);
        }
    }

    private static void debugLog(String action, ServerLevel level, BlockPos pos) {
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("{} at {} in {}", action, pos.toShortString(), level.dimension().identifier());
        }
    }

    public record VerifyResult(int checked, int mismatches, int skippedUnloaded, int skippedOutOfBounds) {
    }

    public record SnapshotMismatch(BlockPos pos, BlockState expected, BlockState current) {
    }

    /**
     * visited counts entries taken from the snapshot or queue, including skipped ones, and
     * onServerTick subtracts it from the tick budget. nextCursor is the ring index for the next
     * periodic pass.
     */
    public record RestoreResult(int checked, int restored, int skippedUnloaded, int skippedOutOfBounds, int visited, int nextCursor) {
    }
}
