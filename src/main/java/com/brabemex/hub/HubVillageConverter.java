/*
 * Turns a detected village into a hub, or reuses an existing hub at or near it. convert detects
 * the nearest village and passes it to convertDetected, which first looks for a reusable hub,
 * reintegrates it and handles NPCs. Otherwise it checks the snapshot radius limit, builds and
 * applies a layout plan, then in order sanitizes, removes vanilla villagers, restores NPCs and
 * captures a snapshot, re-reading the hub from HubData after steps that store updates. Each path
 * returns a ConversionResult whose failureMessage is null on success.
 */
package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class HubVillageConverter {

    private HubVillageConverter() {
    }

    /**
     * Returns notFound when no village is detected within scanRadius of origin; hubRadius is also
     * passed to the detector.
     */
    public static ConversionResult convert(ServerLevel level, BlockPos origin, int hubRadius, int scanRadius) {
        VillageDetectionResult detection = VillageDetector.detectNearest(level, origin, scanRadius, hubRadius);
        if (detection == null) {
            return ConversionResult.notFound();
        }

        return convertDetected(level, detection, hubRadius);
    }

    public static ConversionResult convertDetected(ServerLevel level, VillageDetectionResult detection, int hubRadius) {
        BlockPos hubCenter = detection.effectiveHubCenter();
        // The larger of the requested and detector-suggested radius wins, e.g. requested 24 and
        // suggested 32 gives 32.
        int effectiveHubRadius = Math.max(hubRadius, detection.suggestedHubRadius());
        HubInstance reusable = findReusableHub(level, hubCenter, effectiveHubRadius);
        // Reuse path: no sanitizer runs, and NPCs are restored only when spawning is enabled, with
        // villager removal following its own setting; otherwise the summary just counts the hub's
        // existing valid NPCs. The result has created false and reused true.
        if (reusable != null) {
            ReusedHubPreparation preparation = prepareReusableHub(level, reusable, effectiveHubRadius);
            reusable = preparation.hub();
            HubNpcManager.NpcSummary npcSummary = BrabeMexConfig.CONVERT_VILLAGE_SPAWNS_NPCS.get()
                    ? HubNpcManager.restoreHub(level, reusable, BrabeMexConfig.CONVERT_VILLAGE_REMOVES_VANILLA_VILLAGERS.get())
                    : new HubNpcManager.NpcSummary(HubNpcManager.validNpcCount(level, reusable), 0, 0);
            return new ConversionResult(detection, reusable, false, true, npcSummary.removedVanilla(), npcSummary, reusable.snapshotBlockCount(), HubSanitizer.empty(preparation.message()), null);
        }

        int effectiveMaxSnapshotRadius = BrabeMexConfig.effectiveMaxSnapshotRadiusFor(effectiveHubRadius);
        // Rejected before any hub is registered or block placed; the check applies only when
        // conversion creates snapshots.
        if (BrabeMexConfig.CONVERT_VILLAGE_CREATES_SNAPSHOT.get() && effectiveHubRadius > effectiveMaxSnapshotRadius) {
            return new ConversionResult(detection, null, false, false, 0, new HubNpcManager.NpcSummary(0, 0, 0), 0,
                    HubSanitizer.empty("Conversion rejected before sanitizer."),
                    "Hub radius " + effectiveHubRadius + " exceeds effective maxSnapshotRadius " + effectiveMaxSnapshotRadius
                            + ". Increase maxSnapshotRadius to at least " + effectiveHubRadius
                            + " in the server config, reduce the hub radius, or enable autoExpandSnapshotRadiusForHubRadius.");
        }

        if (BrabeMexConfig.snapshotRadiusAutoExpandedFor(effectiveHubRadius) && BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.warn(
                    "maxSnapshotRadius {} is below configured hub radius; conversion will use effective maxSnapshotRadius {} because autoExpandSnapshotRadiusForHubRadius is enabled.",
                    BrabeMexConfig.MAX_SNAPSHOT_RADIUS.get(),
                    effectiveMaxSnapshotRadius);
        }

        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info(
                    "Converting detected village raw {} suggested {} using {} count {} POIs {} bells {} beds {} job sites {} villagers {} radius {} in {}",
                    detection.center().toShortString(),
                    hubCenter.toShortString(),
                    detection.detectionType(),
                    detection.count(),
                    detection.poiCount(),
                    detection.bellCount(),
                    detection.bedCount(),
                    detection.jobSiteCount(),
                    detection.villagerCount(),
                    effectiveHubRadius,
                    level.dimension().identifier()
            );
        }

        HubLayoutPlan plan = HubPlanBuilder.buildInitial(level, detection, effectiveHubRadius);
        // The hub is registered before its plan is applied, so a failed plaza build removes the
        // record again and the result carries the build's message.
        HubInstance hub = HubManager.createHub(level, plan);
        HubPlazaBuilder.BuildResult plazaResult = HubPlanApplier.apply(level, hub, plan);
        if (!plazaResult.built()) {
            HubManager.data(level).removeHub(hub.hubId());
            return new ConversionResult(detection, null, false, false, 0, new HubNpcManager.NpcSummary(0, 0, 0), 0,
                    HubSanitizer.empty("Conversion rejected before sanitizer."), plazaResult.message());
        }

        // Re-read because applying the plan may store an updated instance; the local copy is only
        // a fallback.
        hub = HubManager.data(level).findById(hub.hubId()).orElse(hub);
        HubSanitizer.Result sanitizerResult = BrabeMexConfig.SANITIZE_WHOLE_HUB_ON_CONVERSION.get()
                ? HubSanitizer.sanitize(level, hub)
                : HubSanitizer.empty("Whole-hub sanitizer is disabled for conversion.");
        int removedVillagers = BrabeMexConfig.CONVERT_VILLAGE_REMOVES_VANILLA_VILLAGERS.get()
                ? HubNpcManager.removeVanillaVillagers(level, hub)
                : 0;
        // Vanilla villagers were already handled above on their own setting, so restoreHub is
        // passed false here.
        HubNpcManager.NpcSummary npcSummary = BrabeMexConfig.CONVERT_VILLAGE_SPAWNS_NPCS.get()
                ? HubNpcManager.restoreHub(level, hub, false)
                : new HubNpcManager.NpcSummary(0, 0, 0);
        int snapshotBlocks = 0;
        if (BrabeMexConfig.CONVERT_VILLAGE_CREATES_SNAPSHOT.get()) {
            // An IllegalArgumentException from capture does not fail the conversion: the hub stays
            // created and snapshotBlocks stays 0.
            try {
                HubSnapshot snapshot = HubManager.captureSnapshot(level, hub, plan.planHash(), hub.currentBuildRunId().orElse(null));
                snapshotBlocks = snapshot.blockCount();
                hub = HubManager.data(level).findById(hub.hubId()).orElse(hub);
            } catch (IllegalArgumentException exception) {
                if (BrabeMexConfig.DEBUG_LOGGING.get()) {
                    BrabeMex.LOGGER.warn("Converted village hub {} at {} without snapshot: {}", hub.hubId(), hub.center().toShortString(), exception.getMessage());
                }
            }
        }

        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info(
                    "Converted village to hub {} at {}: plaza changed {}, sanitized {}, removed villagers {}, valid NPCs {}, spawned NPCs {}, snapshot blocks {}",
                    hub.hubId(),
                    hub.center().toShortString(),
                    plazaResult.blocksChanged(),
                    sanitizerResult.changed(),
                    removedVillagers,
                    npcSummary.valid(),
                    npcSummary.spawned(),
                    snapshotBlocks
            );
        }

        return new ConversionResult(detection, hub, true, false, removedVillagers, npcSummary, snapshotBlocks, sanitizerResult, null);
    }

    public static VillageDetectionResult detect(ServerLevel level, BlockPos origin, int scanRadius) {
        return VillageDetector.detectNearest(level, origin, scanRadius, BrabeMexConfig.DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS.get());
    }

    /**
     * If the radius does not grow and a layout plan exists, the hub is reintegrated as is, and a
     * failed reintegration still reuses the hub with a prefixed message. Without a plan the hub is
     * returned untouched with an instruction message, whether or not the radius grew.
     */
    private static ReusedHubPreparation prepareReusableHub(ServerLevel level, HubInstance reusable, int effectiveHubRadius) {
        boolean expanded = effectiveHubRadius > reusable.radius();
        if (!expanded && reusable.layoutPlan().isPresent()) {
            HubLayoutOperations.RebuildResult result = HubLayoutOperations.reintegrateExistingHub(level, reusable);
            return new ReusedHubPreparation(HubManager.data(level).findById(reusable.hubId()).orElse(reusable), result.success() ? result.message() : "Existing hub reused; " + result.message());
        }

        HubData data = HubManager.data(level);
        if (reusable.layoutPlan().isEmpty()) {
            return new ReusedHubPreparation(reusable, "Existing hub is missing a layout plan; run recompute_layout dry-run before reintegration.");
        }

        // The larger radius is saved before reintegration so the rebuild works on the expanded
        // hub; withRadius is used only if the lookup finds nothing.
        data.setRadius(reusable.hubId(), effectiveHubRadius);
        HubInstance expandedHub = data.findById(reusable.hubId()).orElse(reusable.withRadius(effectiveHubRadius));
        HubLayoutOperations.RebuildResult result = HubLayoutOperations.reintegrateExistingHub(level, expandedHub);
        expandedHub = data.findById(expandedHub.hubId()).orElse(expandedHub);
        String message = "Existing hub reused from saved layout plan; " + (result.success() ? result.message() : result.message());
        return new ReusedHubPreparation(expandedHub, message);
    }

    /**
     * A hub whose horizontal area contains the center wins; otherwise the first hub in the
     * dimension that overlaps or lies near the candidate is returned, or null.
     */
    private static HubInstance findReusableHub(ServerLevel level, BlockPos center, int candidateRadius) {
        HubData data = HubManager.data(level);
        HubInstance containing = data.findContainingHorizontal(level.dimension(), center).orElse(null);
        if (containing != null) {
            return containing;
        }

        int duplicateDistance = BrabeMexConfig.CONVERTED_VILLAGE_DUPLICATE_DISTANCE.get();
        return data.hubsIn(level.dimension()).stream()
                .filter(hub -> overlapsOrNearHorizontal(hub, center, candidateRadius, duplicateDistance))
                .findFirst()
                .orElse(null);
    }

    private static boolean overlapsOrNearHorizontal(HubInstance existing, BlockPos candidateCenter, int candidateRadius, int duplicateDistance) {
        int dx = Math.abs(existing.center().getX() - candidateCenter.getX());
        int dz = Math.abs(existing.center().getZ() - candidateCenter.getZ());
        int overlapDistance = existing.radius() + candidateRadius;
        // The per-axis limit is never below duplicateDistance. Example: radii 20 and 30 with
        // duplicateDistance 16 give overlap 50 and 30+16=46, so 46; radii 5 and 5 with 40 give
        // min(10,45)=10, raised to 40. Both axes are checked separately, so the area is a square,
        // not a circle.
        int nearDistance = Math.max(duplicateDistance, Math.min(overlapDistance, Math.max(existing.radius(), candidateRadius) + duplicateDistance));
        return dx <= nearDistance && dz <= nearDistance;
    }

    private record ReusedHubPreparation(HubInstance hub, String message) {
    }

    public record ConversionResult(
            VillageDetectionResult detection,
            HubInstance hub,
            boolean created,
            boolean reused,
            int removedVillagers,
            HubNpcManager.NpcSummary npcSummary,
            int snapshotBlocks,
            HubSanitizer.Result sanitizerResult,
            String failureMessage
    ) {
        public static ConversionResult notFound() {
            return new ConversionResult(null, null, false, false, 0, new HubNpcManager.NpcSummary(0, 0, 0), 0, HubSanitizer.empty("No sanitizer run."), "No loaded village-like target found.");
        }

        /**
         * Success needs a hub and no failure message; a reused hub with a non-success
         * reintegration still counts as success.
         */
        public boolean success() {
            return hub != null && failureMessage == null;
        }
    }
}
