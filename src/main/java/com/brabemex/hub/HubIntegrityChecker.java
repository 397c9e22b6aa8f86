/*
 * Builds a diagnostic report on one hub in a server level, and classifies the hub as OK, WARNING
 * or BROKEN. The entry point, check, gathers figures from the hub's bounds, snapshot verification,
 * NPC statuses and villager scan, sanitizer, generated-block records, layout plan, service
 * registry and config flags. It hands the figures that decide severity to status, then packs
 * everything into one flat Report with nested sub-reports. All members are static and keep no
 * state between calls, so each check recomputes everything from the current world and hub.
 */
package com.brabemex.hub;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.HubServiceRegistry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Server-side diagnostic summary of a hub's integrity.
 */
public final class HubIntegrityChecker {
    /**
     * Private constructor: the class only offers static helpers and is never instantiated.
     */
    private HubIntegrityChecker() {}

    /**
     * Computes each figure once into a local, reuses the same values for the status decision and
     * the returned Report, and returns a new Report on every call.
     */
    public static Report check(ServerLevel level, HubInstance hub) {
        HubBounds bounds = hub.bounds();
        // Needs a radius of at least 1, a vertical range that is not inverted, and the hub's
        // dimension equal to the level's. For example, radius 0 or a hub checked against another
        // dimension's level makes this false, and status then returns BROKEN.
        boolean boundsValid = hub.radius() >= 1 && bounds.minY() <= bounds.maxY() && hub.dimension().equals(level.dimension());
        // The cap comes from the config as computed for this same radius, and exceeding it also
        // forces BROKEN.
        boolean radiusWithinSnapshotCap = hub.radius() <= BrabeMexConfig.effectiveMaxSnapshotRadiusFor(hub.radius());
        long estimatedSnapshotVolume = bounds.estimatedVolume();
        // The estimate is a long and is compared against the configured block cap; exceeding it
        // forces BROKEN.
        boolean volumeWithinSnapshotCap = estimatedSnapshotVolume <= BrabeMexConfig.MAX_SNAPSHOT_BLOCKS.get();
        HubRestorer.VerifyResult verifyResult = HubRestorer.verifyLoaded(level, hub);
        boolean hasSnapshot = hub.hasSnapshot();
        int snapshotBlocks = hub.snapshotBlockCount();
        // When verification gives no result, mismatches and unloaded skips report 0. The
        // out-of-bounds count instead falls back to a purely geometric count over the snapshot
        // entries, so that figure is still filled in.
        int mismatches = verifyResult == null ? 0 : verifyResult.mismatches();
        int skippedUnloadedSnapshot = verifyResult == null ? 0 : verifyResult.skippedUnloaded();
        int skippedOutOfBoundsSnapshot = verifyResult == null ? snapshotOutOfBounds(hub) : verifyResult.skippedOutOfBounds();
        NpcReport npcReport = npcReport(level, hub);
        HubSanitizer.Result sanitizerReport = HubSanitizer.report(level, hub);
        int unsupportedDecorations = HubLayoutReporter.countUnsupportedDecorations(level, hub);
        ServiceReport serviceReport = serviceReport();
        HubSource source = hub.source();
        // Counts distinct roles, not anchors, so two anchors sharing one role count once.
        int anchorsFound = (int) hub.npcAnchors().stream().map(anchor -> anchor.role()).distinct().count();
        // Only worldgen hubs must have an anchor for every role; hubs from any other source always
        // count as complete.
        boolean markerRegistrationComplete = source != HubSource.WORLDGEN || anchorsFound == HubNpcRole.values().length;
        boolean runtimeDetectorUsed = source != HubSource.WORLDGEN;
        boolean runtimeConverterUsed = source == HubSource.RUNTIME_CONVERSION;
        boolean protectionActive = BrabeMexConfig.ENABLE_HUB_PROTECTION.get();
        boolean layoutPlanPresent = hub.layoutPlan().isPresent();
        // Tied to plan presence: a hub with a layout plan is reported as locked.
        boolean layoutLocked = layoutPlanPresent;
        // Without a plan, the stable center falls back to the hub center and the plan hash to 0.
        BlockPos stableCenter = hub.layoutPlan().map(HubLayoutPlan::stableCenter).orElse(hub.center());
        int planHash = hub.layoutPlan().map(HubLayoutPlan::planHash).orElse(0);
        int generatedBlockCount = hub.generatedBlocks().size();
        int conflictCount = HubGeneratedBlocks.conflictCount(level, hub);
        int snapshotPlanHash = hub.snapshot().map(HubSnapshot::snapshotPlanHash).orElse(0);
        // The text "missing" stands in for an absent build run id, so the report always carries a
        // string.
        String snapshotBuildRunId = hub.snapshot().flatMap(HubSnapshot::snapshotBuildRunId).map(Object::toString).orElse("missing");
        String currentBuildRunId = hub.currentBuildRunId().map(Object::toString).orElse("missing");
        int generatedOutsideBounds = HubGeneratedBlocks.generatedBlocksOutsideBounds(hub);
        int unloadedGeneratedBlocks = HubGeneratedBlocks.unloadedGeneratedBlocks(level, hub);
        int droppedGeneratedItems = HubGeneratedBlocks.generatedDropCount(level, hub);
        int unsupportedFragileGeneratedBlocks = HubGeneratedBlocks.unsupportedFragileGeneratedBlocks(level, hub);
        InteriorReport interiorReport = interiorReport(hub);
        int physicalPlazaBlocks = countGeneratedKind(hub, GeneratedKind.FLOOR);
        int physicalPathBlocks = countGeneratedKind(hub, GeneratedKind.PATH);
        int physicalPadFloorBlocks = countGeneratedKind(hub, GeneratedKind.NPC_PAD);
        int generatedJobSiteProps = generatedJobSiteProps(hub);
        int legacyDefaultAnchorsUsed = legacyDefaultAnchorsUsed(hub);
        // Anchor validation runs only for worldgen hubs. Other sources get an all-zero report, so
        // none of its terms can raise a warning in status.
        WorldgenAnchorReport worldgenAnchorReport = source == HubSource.WORLDGEN
                ? worldgenAnchorReport(level, hub)
                : new WorldgenAnchorReport(0, 0, 0, 0, 0, 0);
        // The registrar is queried for pending snapshots only for worldgen hubs; other sources
        // report 0.
        int pendingWorldgenSnapshots = source == HubSource.WORLDGEN ? WorldgenHubRegistrar.pendingSnapshotCount(hub.hubId()) : 0;
        ProtectionReport protectionReport = new ProtectionReport(
                BrabeMexConfig.ENABLE_HUB_PROTECTION.get(),
                BrabeMexConfig.HUB_SELF_HEAL_ENABLED.get(),
                BrabeMexConfig.ENABLE_HUB_NPCS.get(),
                BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get(),
                BrabeMexConfig.PREVENT_HOSTILE_MOBS_IN_HUBS.get()
        );

        // Only the figures passed here affect the status; the rest of the report is informational.
        Status status = status(boundsValid, hasSnapshot, npcReport, mismatches, sanitizerReport,
                unsupportedDecorations, radiusWithinSnapshotCap, volumeWithinSnapshotCap, skippedOutOfBoundsSnapshot, serviceReport,
                worldgenAnchorReport);
        // hasSnapshot is passed twice, once as hasSnapshot and once as snapshotCaptured, so those
        // two fields always agree.
        return new Report(status, hub.hubId().toString(), level.dimension().identifier().toString(), hub.center(), hub.radius(),
                bounds.minY(), bounds.maxY(), bounds.belowCenterBlocks(), bounds.aboveCenterBlocks(), bounds.verticalSpan(),
                estimatedSnapshotVolume, hub.createdGameTime(), boundsValid, hasSnapshot, snapshotBlocks, mismatches,
                skippedUnloadedSnapshot, skippedOutOfBoundsSnapshot, radiusWithinSnapshotCap, volumeWithinSnapshotCap,
                npcReport, sanitizerReport, unsupportedDecorations, protectionReport, serviceReport,
                source, markerRegistrationComplete, anchorsFound, runtimeDetectorUsed, runtimeConverterUsed,
                hasSnapshot, protectionActive, layoutPlanPresent, layoutLocked, stableCenter, planHash,
                generatedBlockCount, conflictCount, snapshotPlanHash, snapshotBuildRunId, currentBuildRunId,
                generatedOutsideBounds, unloadedGeneratedBlocks, droppedGeneratedItems, unsupportedFragileGeneratedBlocks,
                physicalPlazaBlocks, physicalPathBlocks, physicalPadFloorBlocks, generatedJobSiteProps,
                legacyDefaultAnchorsUsed,
                worldgenAnchorReport.markersRemaining(), worldgenAnchorReport.anchorsValid(), worldgenAnchorReport.feetBlocked(),
                worldgenAnchorReport.headBlocked(), worldgenAnchorReport.collisionBlocked(),
                worldgenAnchorReport.snapshotMarkerBlocks(), pendingWorldgenSnapshots,
                interiorReport);
    }

    /**
     * Counts generated-block records of one kind with a full stream pass; called once each for
     * floor, path and pad kinds.
     */
    private static int countGeneratedKind(HubInstance hub, GeneratedKind kind) {
        return (int) hub.generatedBlocks().stream()
                .filter(record -> record.kind() == kind)
                .count();
    }

    /**
     * Counts generated records whose expected block is one of the job-site blocks listed in
     * isJobSite.
     */
    private static int generatedJobSiteProps(HubInstance hub) {
        return (int) hub.generatedBlocks().stream()
                .filter(record -> isJobSite(record.expectedState().getBlock()))
                .count();
    }

    /**
     * Counts hub anchors whose role has no entry in the layout plan's anchor map. Without a plan
     * there is nothing to compare against, so the result is 0.
     */
    private static int legacyDefaultAnchorsUsed(HubInstance hub) {
        if (hub.layoutPlan().isEmpty()) {
            return 0;
        }
        return (int) hub.npcAnchors().stream()
                .filter(anchor -> !hub.layoutPlan().get().npcAnchors().containsKey(anchor.role()))
                .count();
    }

    /**
     * Identity comparison against a fixed set of blocks; all four cauldron variants are listed so
     * that filled cauldrons count too.
     */
    private static boolean isJobSite(Block block) {
        return block == Blocks.COMPOSTER
                || block == Blocks.BARREL
                || block == Blocks.SMOKER
                || block == Blocks.BLAST_FURNACE
                || block == Blocks.CARTOGRAPHY_TABLE
                || block == Blocks.BREWING_STAND
                || block == Blocks.FLETCHING_TABLE
                || block == Blocks.GRINDSTONE
                || block == Blocks.LECTERN
                || block == Blocks.LOOM
                || block == Blocks.STONECUTTER
                || block == Blocks.SMITHING_TABLE
                || block == Blocks.CAULDRON
                || block == Blocks.WATER_CAULDRON
                || block == Blocks.LAVA_CAULDRON
                || block == Blocks.POWDER_SNOW_CAULDRON;
    }

    /**
     * Two tiers with early returns: any BROKEN condition wins even if warnings also apply, and OK
     * is reached only when every check passes.
     */
    private static Status status(boolean boundsValid, boolean hasSnapshot, NpcReport npcReport, int mismatches,
                                 HubSanitizer.Result sanitizerReport, int unsupportedDecorations,
                                 boolean radiusWithinSnapshotCap, boolean volumeWithinSnapshotCap,
                                 int snapshotOutOfBounds, ServiceReport serviceReport,
                                 WorldgenAnchorReport worldgenAnchorReport) {
        // Any single failure here is BROKEN, for example zero valid hub NPCs, even when all else
        // is clean.
        if (!boundsValid || !hasSnapshot || npcReport.validHubNpcs() == 0 || !radiusWithinSnapshotCap || !volumeWithinSnapshotCap) {
            return Status.BROKEN;
        }
        // Any nonzero problem count gives WARNING. Because && binds tighter than ||, the
        // partial-anchor term warns only when some but not all roles have valid worldgen anchors;
        // with 0 valid anchors that term stays false.
        if (mismatches > 0
                || snapshotOutOfBounds > 0
                || !npcReport.missingRoles().isEmpty()
                || npcReport.duplicateRoleNpcs() > 0
                || npcReport.ordinaryVillagers() > 0
                || npcReport.ungroundedAnchors() > 0
                || npcReport.blockedHeadroomAnchors() > 0
                || npcReport.highAnchors() > 0
                || npcReport.distantAnchors() > 0
                || sanitizerReport.lootContainers() > 0
                || sanitizerReport.beds() > 0
                || sanitizerReport.jobSites() > 0
                || sanitizerReport.dangerousBlocks() > 0
                || unsupportedDecorations > 0
                || !serviceReport.missingRoles().isEmpty()
                || worldgenAnchorReport.markersRemaining() > 0
                || worldgenAnchorReport.anchorsValid() > 0 && worldgenAnchorReport.anchorsValid() < HubNpcRole.values().length
                || worldgenAnchorReport.feetBlocked() > 0
                || worldgenAnchorReport.headBlocked() > 0
                || worldgenAnchorReport.collisionBlocked() > 0
                || worldgenAnchorReport.snapshotMarkerBlocks() > 0) {
            return Status.WARNING;
        }
        return Status.OK;
    }

    /**
     * Resolves each hub anchor's feet position from the hub center, has the registrar validate it
     * against the bounds, and sorts failures by the prefix of the reason text.
     */
    private static WorldgenAnchorReport worldgenAnchorReport(ServerLevel level, HubInstance hub) {
        int markersRemaining = WorldgenHubRegistrar.remainingMarkers(level, hub);
        int snapshotMarkerBlocks = WorldgenHubRegistrar.snapshotMarkerBlocks(hub);
        int anchorsValid = 0;
        int feetBlocked = 0;
        int headBlocked = 0;
        int collisionBlocked = 0;
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
            BlockPos feetPos = anchor.absolutePos(hub.center());
            WorldgenHubRegistrar.WorldgenAnchor worldgenAnchor = WorldgenHubRegistrar.resolveAnchor(feetPos, anchor.role());
            WorldgenHubRegistrar.AnchorValidationResult result =
                    WorldgenHubRegistrar.validateRegisteredWorldgenAnchor(level, hub.bounds(), worldgenAnchor);
            // Failure reasons matching none of the three prefixes are counted nowhere, so the
            // valid and blocked counts can add up to fewer than the number of anchors.
            if (result.valid()) {
                anchorsValid++;
            } else if (result.reason().startsWith("FEET_BLOCKED")) {
                feetBlocked++;
            } else if (result.reason().startsWith("HEAD_BLOCKED")) {
                headBlocked++;
            } else if (result.reason().startsWith("COLLISION_BLOCKED")) {
                collisionBlocked++;
            }
        }
        return new WorldgenAnchorReport(markersRemaining, anchorsValid, feetBlocked, headBlocked, collisionBlocked,
                snapshotMarkerBlocks);
    }

    /**
     * Works in two passes. The first goes over the manager's per-role statuses and checks validity
     * and anchor geometry. The second scans the villagers in the hub to count ordinary villagers
     * and extra NPCs per role.
     */
    private static NpcReport npcReport(ServerLevel level, HubInstance hub) {
        List<HubNpcManager.NpcStatus> statuses = HubNpcManager.statuses(level, hub);
        List<String> missingRoles = new ArrayList<>();
        int valid = 0;
        int ungroundedAnchors = 0;
        int blockedHeadroomAnchors = 0;
        int highAnchors = 0;
        int distantAnchors = 0;
        for (HubNpcManager.NpcStatus status : statuses) {
            if (status.valid()) {
                valid++;
            } else {
                // Each invalid status records its role's serialized name as missing.
                missingRoles.add(status.role().serializedName());
            }
            // The anchor checks run for every status, valid or not, so a missing NPC's anchor is
            // still inspected.
            if (!HubLayoutReporter.isGroundedAnchor(level, status.anchor())) {
                ungroundedAnchors++;
            }
            if (!HubLayoutReporter.hasHeadroom(level, status.anchor())) {
                blockedHeadroomAnchors++;
            }
            if (HubLayoutReporter.heightAboveLocalGround(level, status.anchor()) > BrabeMexConfig.MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND.get()) {
                highAnchors++;
            }
            // Compares the horizontal squared distance against the squared limit, with no square
            // root. For example, dx 3 and dz 4 give 25, which with a limit of 5 is not greater
            // than 25 and so is not distant.
            int dx = status.anchor().getX() - hub.center().getX();
            int dz = status.anchor().getZ() - hub.center().getZ();
            int maxDistance = BrabeMexConfig.HUB_STATION_MAX_DISTANCE_FROM_CENTER.get();
            if (dx * dx + dz * dz > maxDistance * maxDistance) {
                distantAnchors++;
            }
        }

        int ordinary = 0;
        int duplicateRoleNpcs = 0;
        Map<HubNpcRole, Integer> roleCounts = new EnumMap<>(HubNpcRole.class);
        // The query box is the bounds' AABB, and the filter also requires hub.contains for the
        // level's dimension at each villager's block position.
        for (Villager villager : level.getEntitiesOfClass(Villager.class, hub.bounds().asAabb(), entity -> hub.contains(level.dimension(), entity.blockPosition()))) {
            // Ordinary villagers are counted and skipped, so they never add to the role counts.
            if (HubNpcManager.isOrdinaryVillager(villager)) {
                ordinary++;
                continue;
            }
            HubNpcRole role = HubNpcManager.roleOf(villager);
            // Villagers for which roleOf returns null are neither ordinary nor counted.
            if (role != null) {
                roleCounts.merge(role, 1, Integer::sum);
            }
        }
        // Counts only the extras beyond the first NPC per role. For example, three of one role and
        // two of another give 2 + 1 = 3 duplicates.
        for (int count : roleCounts.values()) {
            if (count > 1) {
                duplicateRoleNpcs += count - 1;
            }
        }
        // The required-role figure is the number of statuses the manager returned, not the number
        // of enum roles.
        return new NpcReport(statuses.size(), valid, missingRoles, duplicateRoleNpcs, ordinary,
                ungroundedAnchors, blockedHeadroomAnchors, highAnchors, distantAnchors);
    }

    /**
     * Geometric fallback used when no verification result exists: it turns each entry's relative
     * position into an absolute one around the current center and counts entries outside the
     * bounds. With no snapshot it returns 0.
     */
    private static int snapshotOutOfBounds(HubInstance hub) {
        if (hub.snapshot().isEmpty()) {
            return 0;
        }
        HubBounds bounds = hub.bounds();
        int count = 0;
        for (HubSnapshotEntry entry : hub.snapshot().get().entries()) {
            BlockPos absolutePos = HubSnapshot.toAbsolute(hub.center(), entry.relativePos());
            if (!bounds.contains(absolutePos)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A role counts as missing when the registry returns null for it; the registered count is the
     * total roles minus the missing ones.
     */
    private static ServiceReport serviceReport() {
        List<String> missingRoles = new ArrayList<>();
        for (HubNpcRole role : HubNpcRole.values()) {
            if (HubServiceRegistry.service(role) == null) {
                missingRoles.add(role.serializedName());
            }
        }
        return new ServiceReport(HubNpcRole.values().length, HubNpcRole.values().length - missingRoles.size(), missingRoles);
    }

    /**
     * Covers three cases: a plan is present, a worldgen hub has no plan, or a hub from another
     * source has no plan.
     */
    private static InteriorReport interiorReport(HubInstance hub) {
        if (hub.layoutPlan().isEmpty()) {
            // A worldgen hub without a plan gets one pad per anchor, marked connected with facing
            // "template", and all problem counts set to zero.
            if (hub.source() == HubSource.WORLDGEN) {
                List<PadReport> pads = new ArrayList<>();
                for (HubNpcAnchor anchor : hub.npcAnchors()) {
                    pads.add(new PadReport(anchor.role(), "worldgen", anchor.absolutePos(hub.center()), "template", true, ""));
                }
                return new InteriorReport(hub.center(), "worldgen_template", "", pads, true, 0, 0, 0, 0);
            }
            // Any other hub without a plan reports BlockPos.ZERO and no pads, is marked not
            // connected, and counts every role as lacking path connectivity.
            return new InteriorReport(BlockPos.ZERO, "missing", "missing layout plan", List.of(),
                    false, HubNpcRole.values().length, 0, 0, 0);
        }
        HubInteriorPlan interior = hub.layoutPlan().get().interior();
        List<PadReport> pads = new ArrayList<>();
        int connected = 0;
        for (ServicePadPlan pad : interior.servicePads()) {
            // A pad counts as connected if any primary path position lies within squared
            // horizontal distance 2 of its interaction anchor. That covers the same column and
            // orthogonal or diagonal neighbours (1 + 1 = 2); a gap of two blocks in a straight
            // line gives 4 and fails.
            boolean pathConnected = interior.primaryPaths().stream().anyMatch(path -> horizontalDistanceSqr(path, pad.interactionAnchor()) <= 2);
            if (pathConnected) {
                connected++;
            }
            pads.add(new PadReport(pad.role(), pad.degraded() ? "degraded" : "ok", pad.origin(), pad.facing().getName(), pathConnected, pad.degradedReason()));
        }
        // Each unordered pair is tested once (j starts after i), so n pads take n(n-1)/2 footprint
        // tests, and each overlapping pair adds 1.
        int overlaps = 0;
        for (int i = 0; i < interior.servicePads().size(); i++) {
            for (int j = i + 1; j < interior.servicePads().size(); j++) {
                if (interior.servicePads().get(i).footprint().overlaps(interior.servicePads().get(j).footprint())) {
                    overlaps++;
                }
            }
        }
        // Counts decorations that fall outside the footprint of the pad that owns them.
        int decorationOutsidePad = 0;
        for (ServicePadPlan pad : interior.servicePads()) {
            for (DecorationPlan decoration : pad.decorations()) {
                if (!pad.footprint().contains(decoration.pos())) {
                    decorationOutsidePad++;
                }
            }
        }
        // connected can never exceed the pad count, so this is the number of unconnected pads,
        // clamped at zero.
        int missingConnectivity = Math.max(0, interior.servicePads().size() - connected);
        return new InteriorReport(interior.plazaCenter(), interior.layoutMode(), interior.degradedReason(), pads,
                missingConnectivity == 0, missingConnectivity, decorationOutsidePad, overlaps, 0);
    }

    /**
     * Squared horizontal distance between two positions; Y is ignored.
     */
    private static int horizontalDistanceSqr(BlockPos left, BlockPos right) {
        int dx = left.getX() - right.getX();
        int dz = left.getZ() - right.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Severity levels chosen by status; check returns exactly one per report.
     */
    public enum Status {
        OK,
        WARNING,
        BROKEN
    }

    /**
     * Flat record of every figure check computes. For hubs that are not from worldgen, the
     * worldgen counts and pending snapshots are always 0.
     */
    public record Report(Status status, String hubId, String dimension, BlockPos center, int radius,
                         int minY, int maxY, int belowCenterBlocks, int aboveCenterBlocks, int verticalSpan,
                         long estimatedSnapshotVolume, long createdGameTime,
                         boolean boundsValid, boolean hasSnapshot, int snapshotBlockCount, int snapshotMismatches,
                         int snapshotSkippedUnloaded, int snapshotSkippedOutOfBounds,
                         boolean radiusWithinSnapshotCap, boolean volumeWithinSnapshotCap,
                         NpcReport npc, HubSanitizer.Result sanitizer,
                         int unsupportedDecorations, ProtectionReport protection, ServiceReport services,
                         HubSource source, boolean markerRegistrationComplete, int anchorsFound,
                         boolean runtimeDetectorUsed, boolean runtimeConverterUsed, boolean snapshotCaptured,
                         boolean protectionActive,
                         boolean layoutPlanPresent, boolean layoutLocked, BlockPos stableCenter, int planHash,
                         int generatedBlockCount, int conflictCount, int snapshotPlanHash,
                         String snapshotBuildRunId, String currentBuildRunId,
                         int generatedBlocksOutsideBounds, int unloadedGeneratedBlocksSkipped,
                         int droppedGeneratedItemsNearby, int unsupportedFragileGeneratedBlocks,
                         int physicalPlazaBlocks, int physicalPathBlocks, int physicalPadFloorBlocks,
                         int generatedJobSiteProps, int legacyDefaultAnchorsUsed,
                         int worldgenMarkersRemaining, int worldgenAnchorsValid, int worldgenFeetBlocked,
                         int worldgenHeadBlocked, int worldgenCollisionBlocked, int snapshotMarkerBlocks,
                         int pendingWorldgenSnapshots, InteriorReport interior) {
    }

    /**
     * requiredRoles is the number of manager statuses, and missingRoles holds the serialized names
     * of roles whose status was invalid.
     */
    public record NpcReport(int requiredRoles, int validHubNpcs, List<String> missingRoles, int duplicateRoleNpcs,
                            int ordinaryVillagers, int ungroundedAnchors, int blockedHeadroomAnchors,
                            int highAnchors, int distantAnchors) {
    }

    /**
     * Records the config flags as read during the check.
     */
    public record ProtectionReport(boolean hubProtectionEnabled, boolean selfHealEnabled,
                                   boolean npcRestoreEnabled, boolean ordinaryVillagerSuppressionEnabled,
                                   boolean hostileMobExclusionEnabled) {
    }

    /**
     * registeredServices always equals requiredRoles minus the size of missingRoles.
     */
    public record ServiceReport(int requiredRoles, int registeredServices, List<String> missingRoles) {
    }

    /**
     * All fields are zero when the hub is not from worldgen.
     */
    public record WorldgenAnchorReport(int markersRemaining, int anchorsValid, int feetBlocked, int headBlocked,
                                      int collisionBlocked, int snapshotMarkerBlocks) {
    }

    /**
     * buildingFarmCollision is filled in as 0 by every path of interiorReport.
     */
    public record InteriorReport(BlockPos plazaCenter, String layoutMode, String degradedReason,
                                 List<PadReport> pads, boolean allPadsConnected, int missingPathConnectivity,
                                 int decorationOutsidePad, int servicePadOverlap, int buildingFarmCollision) {
    }

    /**
     * status is "ok", "degraded" or "worldgen", and facing is a direction name or "template" for
     * worldgen pads.
     */
    public record PadReport(HubNpcRole role, String status, BlockPos pos, String facing, boolean pathConnected, String reason) {
    }
}
