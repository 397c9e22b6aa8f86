/*
 * Runs the two whole-hub layout operations: rebuilding a hub from its saved layout plan, and
 * recomputing a plan from the nearest detected village and optionally applying it. Both follow the
 * same order: validate the plan, snapshot item drops, clear known generated blocks and their
 * record, apply the plan, sanitize, restore NPCs and capture a snapshot. After each world-changing
 * step they check that no new drops appeared. Each runs inside withOperation, which marks the
 * operation in a thread-local that currentOperation exposes. Ordinary failures return result
 * records with a message, while a drop check throws instead.
 */
package com.brabemex.hub;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcManager;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * High-level layout operations.
 *
 * <p>Validation, cleanup, apply/sanitize/restore and snapshot capture run in one place.</p>
 */
public final class HubLayoutOperations {
    /**
     * Starts as NONE on every thread, so currentOperation reports NONE outside both operations.
     */
    private static final ThreadLocal<Operation> CURRENT_OPERATION = ThreadLocal.withInitial(() -> Operation.NONE);

    private HubLayoutOperations() {}

    public static Operation currentOperation() {
        return CURRENT_OPERATION.get();
    }

    /**
     * Validation happens before anything is removed, so a saved plan that no longer validates
     * leaves the hub's blocks as they are.
     */
    public static RebuildResult reintegrateExistingHub(ServerLevel level, HubInstance hub) {
        if (hub.layoutPlan().isEmpty()) return RebuildResult.failed("Missing layout plan. Use recompute_layout dry-run first.");
        return withOperation(Operation.REBUILD, () -> {
            HubInstance current = hub;
            HubLayoutPlan plan = current.layoutPlan().get();
            LayoutValidationResult validation = HubPlanValidator.validate(level, current, plan);
            if (!validation.ok()) return RebuildResult.failed("Saved layout plan failed pre-cleanup validation: " + validation.summary());
            // The snapshot is taken before cleanup and reused for every later check, so each check
            // counts all drops since the operation began, not just those from the latest step.
            HubGeneratedBlocks.DropSnapshot dropSnapshot = HubLayoutCleaner.snapshotGeneratedDrops(level, current);
            HubGeneratedBlocks.CleanupResult cleanup = HubLayoutCleaner.cleanupKnownGeneratedBlocks(level, current);
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            HubLayoutCleaner.clearGeneratedBlockLedger(level, current);
            // The hub is re-read from saved data after steps that write to it, so the next step
            // sees the cleared ledger, the build run id and other stored changes; if the id is not
            // found, the previous copy is kept.
            current = HubManager.data(level).findById(current.hubId()).orElse(current);
            HubPlazaBuilder.BuildResult build = HubPlanApplier.apply(level, current, plan);
            if (!build.built()) return RebuildResult.failed(build.message());
            current = HubManager.data(level).findById(current.hubId()).orElse(current);
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            // Here the whole-hub sanitizer only runs when the config option is on; otherwise an
            // empty result carrying the reason is recorded.
            HubSanitizer.Result sanitizer = BrabeMexConfig.SANITIZE_WHOLE_HUB_ON_CONVERSION.get() ? HubSanitizer.sanitize(level, current) : HubSanitizer.empty("Whole-hub sanitizer is disabled.");
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            HubNpcManager.NpcSummary npcs = BrabeMexConfig.ENABLE_HUB_NPCS.get()
                    ? HubNpcManager.restoreHub(level, current, BrabeMexConfig.REMOVE_VANILLA_VILLAGERS_IN_HUBS.get())
                    : new HubNpcManager.NpcSummary(0, 0, 0);
            current = HubManager.data(level).findById(current.hubId()).orElse(current);
            HubSnapshot snapshot;
            // Snapshot capture comes last so it records the hub after building, sanitizing and NPC
            // restore.
            try {
                snapshot = HubManager.captureSnapshot(level, current, plan.planHash(), current.currentBuildRunId().orElse(null));
            } catch (IllegalArgumentException ex) {
                HubManager.data(level).clearSnapshot(current.hubId());
                return RebuildResult.failed("Reintegrated from saved layout plan, but snapshot capture was skipped: " + ex.getMessage());
            }
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            // The drop count is passed as 0 because any new drop would already have thrown at one
            // of the checks above.
            return RebuildResult.success(build, cleanup, sanitizer, npcs, snapshot, 0);
        });
    }

    /**
     * dryRun returns the diff and new plan before anything is written, and a non-dry run
     * additionally needs force, so turning off dry-run alone never applies a recomputed plan.
     */
    public static RecomputeResult recomputeLayout(ServerLevel level, HubInstance hub, boolean dryRun, boolean force) {
        return withOperation(Operation.RECOMPUTE, () -> {
            VillageDetectionResult detection = VillageDetector.detectNearest(level, hub.center(), BrabeMexConfig.DEFAULT_VILLAGE_SCAN_RADIUS.get(), hub.radius());
            if (detection == null) return RecomputeResult.failed("No loaded village-like target found near existing hub center.");
            // The radius never shrinks below the hub's current one: a hub radius of 24 with a
            // suggested radius of 30 builds with 30, while 24 and 16 builds with 24.
            HubLayoutPlan newPlan = HubPlanBuilder.buildInitial(level, detection, Math.max(hub.radius(), detection.suggestedHubRadius()));
            LayoutDiff diff = LayoutDiff.between(hub.layoutPlan(), newPlan);
            if (dryRun) return RecomputeResult.dryRun(diff, newPlan);
            if (!force) return RecomputeResult.failed("Run dry-run first, then force if the diff is acceptable.");
            LayoutValidationResult validation = HubPlanValidator.validate(level, hub, newPlan);
            if (!validation.ok()) return RecomputeResult.failed("Recomputed layout failed pre-cleanup validation: " + validation.summary());
            HubGeneratedBlocks.DropSnapshot dropSnapshot = HubLayoutCleaner.snapshotGeneratedDrops(level, hub);
            HubGeneratedBlocks.CleanupResult cleanup = HubLayoutCleaner.cleanupKnownGeneratedBlocks(level, hub);
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            // The new plan is stored before the ledger is cleared and before building, so the hub
            // re-read below already carries it; if the hub cannot be found, a copy of the passed
            // hub with the new plan is used instead.
            HubManager.data(level).setLayoutPlan(hub.hubId(), newPlan);
            HubLayoutCleaner.clearGeneratedBlockLedger(level, hub);
            HubInstance updated = HubManager.data(level).findById(hub.hubId()).orElse(hub.withLayoutPlan(newPlan));
            HubPlazaBuilder.BuildResult build = HubPlanApplier.apply(level, updated, newPlan);
            if (!build.built()) return RecomputeResult.failed(build.message());
            updated = HubManager.data(level).findById(hub.hubId()).orElse(updated);
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            // Unlike the rebuild path, sanitizing here does not depend on the whole-hub sanitizer
            // option.
            HubSanitizer.Result sanitizer = HubSanitizer.sanitize(level, updated);
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            HubNpcManager.NpcSummary npcs = BrabeMexConfig.ENABLE_HUB_NPCS.get()
                    ? HubNpcManager.restoreHub(level, updated, BrabeMexConfig.REMOVE_VANILLA_VILLAGERS_IN_HUBS.get())
                    : new HubNpcManager.NpcSummary(0, 0, 0);
            updated = HubManager.data(level).findById(hub.hubId()).orElse(updated);
            HubSnapshot snapshot;
            try {
                snapshot = HubManager.captureSnapshot(level, updated, newPlan.planHash(), updated.currentBuildRunId().orElse(null));
            } catch (IllegalArgumentException ex) {
                // The new plan stays saved and applied even though this branch reports failure;
                // only the stored snapshot is cleared.
                HubManager.data(level).clearSnapshot(updated.hubId());
                return RecomputeResult.failed("Recomputed and applied layout plan, but snapshot capture was skipped: " + ex.getMessage());
            }
            HubLayoutCleaner.assertNoGeneratedDrops(level, dropSnapshot);
            return RecomputeResult.applied(diff, cleanup, build, sanitizer, npcs, snapshot, newPlan);
        });
    }

    /** Runs the supplier with the given operation marked as current on this thread, restoring the previous one after. */
    private static <T> T withOperation(Operation operation, Supplier<T> supplier) {
        // Saving and restoring the previous value, rather than resetting to NONE, keeps nesting
        // correct: an operation started inside another hands back the outer marker when it ends,
        // including when the supplier throws.
        Operation previous = CURRENT_OPERATION.get();
        CURRENT_OPERATION.set(operation);
        try {
            return supplier.get();
        } finally {
            CURRENT_OPERATION.set(previous);
        }
    }

    public enum Operation { NONE, REBUILD, RECOMPUTE }

    /**
     * Compares the hub's saved plan with a recomputed one, as returned by dry runs and applied
     * recomputes.
     */
    public record LayoutDiff(boolean centerChanged, boolean boundsChanged, boolean planHashChanged, int oldGeneratedCount, int newGeneratedCount, Optional<BlockPos> oldCenter, BlockPos newCenter, int oldPlanHash, int newPlanHash) {
        static LayoutDiff between(Optional<HubLayoutPlan> oldPlan, HubLayoutPlan newPlan) {
            // Generated counts are wall plus path positions: a plan with 40 walls and 12 paths
            // counts 52, and a missing old plan counts 0.
            int oldCount = oldPlan.map(p -> p.wallPositions().size() + p.pathPositions().size()).orElse(0);
            int newCount = newPlan.wallPositions().size() + newPlan.pathPositions().size();
            Optional<BlockPos> oldCenter = oldPlan.map(HubLayoutPlan::stableCenter);
            // With no old plan, all three change flags are false and the old hash is reported as
            // 0, so a first plan shows no flagged changes while the counts still differ.
            return new LayoutDiff(oldCenter.isPresent() && !oldCenter.get().equals(newPlan.stableCenter()), oldPlan.isPresent() && !oldPlan.get().bounds().equals(newPlan.bounds()), oldPlan.isPresent() && oldPlan.get().planHash() != newPlan.planHash(), oldCount, newCount, oldCenter, newPlan.stableCenter(), oldPlan.map(HubLayoutPlan::planHash).orElse(0), newPlan.planHash());
        }
    }

    public record RecomputeResult(boolean success, boolean dryRun, String message, LayoutDiff diff, HubGeneratedBlocks.CleanupResult cleanup, HubPlazaBuilder.BuildResult build, HubSanitizer.Result sanitizer, HubNpcManager.NpcSummary npcSummary, HubSnapshot snapshot, HubLayoutPlan plan) {
        /**
         * The failed and dryRun factories leave cleanup, build and snapshot null but supply a
         * placeholder sanitizer result and a zero NPC summary, so those two fields are never null
         * on their results.
         */
        static RecomputeResult failed(String message) { return new RecomputeResult(false, false, message, null, null, null, HubSanitizer.empty("No sanitizer run."), new HubNpcManager.NpcSummary(0, 0, 0), null, null); }
        /**
         * The dry-run result carries the recomputed plan even though nothing was stored.
         */
        static RecomputeResult dryRun(LayoutDiff diff, HubLayoutPlan plan) { return new RecomputeResult(true, true, "Dry-run complete; no data was written.", diff, null, null, HubSanitizer.empty("No sanitizer run."), new HubNpcManager.NpcSummary(0, 0, 0), null, plan); }
        static RecomputeResult applied(LayoutDiff diff, HubGeneratedBlocks.CleanupResult cleanup, HubPlazaBuilder.BuildResult build, HubSanitizer.Result sanitizer, HubNpcManager.NpcSummary npcSummary, HubSnapshot snapshot, HubLayoutPlan plan) { return new RecomputeResult(true, false, "Recomputed and applied layout plan.", diff, cleanup, build, sanitizer, npcSummary, snapshot, plan); }
    }

    public record RebuildResult(boolean success, String message, HubPlazaBuilder.BuildResult build, HubGeneratedBlocks.CleanupResult cleanup, HubSanitizer.Result sanitizer, HubNpcManager.NpcSummary npcSummary, HubSnapshot snapshot, int spawnedGeneratedDrops) {
        /**
         * Failure keeps build, cleanup and snapshot null, with the same placeholder sanitizer and
         * zero NPC summary as RecomputeResult.failed.
         */
        static RebuildResult failed(String message) { return new RebuildResult(false, message, null, null, HubSanitizer.empty("No sanitizer run."), new HubNpcManager.NpcSummary(0, 0, 0), null, 0); }
        static RebuildResult success(HubPlazaBuilder.BuildResult build, HubGeneratedBlocks.CleanupResult cleanup, HubSanitizer.Result sanitizer, HubNpcManager.NpcSummary npcSummary, HubSnapshot snapshot, int spawnedGeneratedDrops) { return new RebuildResult(true, "Reintegrated from saved layout plan.", build, cleanup, sanitizer, npcSummary, snapshot, spawnedGeneratedDrops); }
    }
}
