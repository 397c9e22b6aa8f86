package com.brabemex.command;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubBounds;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubIntegrityChecker;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubSanitizer;
import com.brabemex.hub.HubSnapshot;
import com.brabemex.hub.HubSnapshotEntry;
import com.brabemex.hub.HubSource;
import com.brabemex.npc.HubNpcRole;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds chat output for hub diagnostics from HubIntegrityChecker reports. Every member is a
 * static helper.
 */
public final class BrabeMexCommand {

    /**
     * Admin means holding the gamemaster command permission.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Returns one entry per role, in enum declaration order.
     */
    private static String[] roleNames() {
        HubNpcRole[] roles = HubNpcRole.values();
        String[] result = new String[roles.length];
        for (int i = 0; i < roles.length; i++) {
            result[i] = roles[i].serializedName();
        }
        return result;
    }

    // Role names are matched in lower case; unknown names report a failure and yield null.
    private static HubNpcRole parseRole(CommandSourceStack source, String rawRole) {
        try {
            return HubNpcRole.bySerializedName(rawRole.toLowerCase());
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal("Unknown hub NPC role: " + rawRole));
            return null;
        }
    }

    /**
     * Only the upper end is limited. A requested value below the configured maximum, including
     * zero or negative, is returned unchanged.
     */
    private static int clampScanRadius(int requestedRadius) {
        // Scan radius never exceeds the configured limit.
        return Math.min(requestedRadius, BrabeMexConfig.MAX_VILLAGE_SCAN_RADIUS.get());
    }

    /**
     * The origin is the block containing the source position, and the search is limited to the
     * source's dimension. The result is null when nothing is found, so callers must check it.
     */
    private static HubInstance nearestHub(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        return HubManager.data(level).findNearest(level.dimension(), origin).orElse(null);
    }

    /**
     * Snapshot entries are stored relative to the hub center. The count therefore reflects the
     * current center and current bounds, not those at capture time. No snapshot gives 0.
     */
    private static int snapshotOutOfCurrentBounds(HubInstance hub) {
        if (hub.snapshot().isEmpty()) {
            return 0;
        }
        HubBounds bounds = hub.bounds();
        int count = 0;
        for (HubSnapshotEntry entry : hub.snapshot().get().entries()) {
            BlockPos absolute = HubSnapshot.toAbsolute(hub.center(), entry.relativePos());
            if (!bounds.contains(absolute)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Differences and squares use long, so even coordinates near the world border cannot overflow.
     * Only X and Z count, and the edge is inclusive: dx 3, dz 4 gives 25, which passes for radius
     * 5.
     */
    private static boolean withinHorizontalRadius(BlockPos first, BlockPos second, int radius) {
        long dx = (long) first.getX() - second.getX();
        long dz = (long) first.getZ() - second.getZ();
        long distanceSquared = dx * dx + dz * dz;
        long radiusSquared = (long) radius * radius;
        return distanceSquared <= radiusSquared;
    }

    /**
     * Example: a 100-character state string is cut to its first 77 characters plus "...", which is
     * 80 in total.
     */
    private static String compactState(BlockState state) {
        String text = state.toString();
        int namespace = text.indexOf("minecraft:");
        // Drop anything before the block id and cap the length for chat output.
        if (namespace >= 0) {
            // Only the first "minecraft:" occurrence is used. Text without it keeps its full
            // prefix.
            text = text.substring(namespace);
        }
        if (text.length() > 80) {
            return text.substring(0, 77) + "...";
        }
        return text;
    }

    /**
     * Null and empty lists both render as "none".
     */
    private static String compactList(List<String> values) {
        return values == null || values.isEmpty() ? "none" : String.join(",", values);
    }

    private static String shortHubId(UUID id) {
        return shortHubId(id.toString());
    }

    /**
     * Strings shorter than 8 characters are returned whole. For a UUID string, the result is the
     * first group of 8 hex digits.
     */
    private static String shortHubId(String id) {
        return id.substring(0, Math.min(8, id.length()));
    }

    /**
     * Integer division at 20 ticks per second truncates: 59 ticks gives 2.
     */
    private static int seconds(int ticks) {
        return ticks / 20;
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    private static String enabled(boolean value) {
        return value ? "enabled" : "disabled";
    }

    /**
     * Sends one summary line and one line specific to the hub source. An OK report then gets a
     * single action line; any other status gets problems, one action and a pointer to the full
     * dump.
     */
    private static void sendConciseDiagnosis(CommandSourceStack source, HubIntegrityChecker.Report report) {
        source.sendSuccess(() -> Component.literal(
                report.status() + " "
                        + report.source().getSerializedName() + " hub " + shortHubId(report.hubId())
                        + " center " + report.center().toShortString()
                        + " r" + report.radius()
                        + ", NPCs " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                        + ", missing " + compactList(report.npc().missingRoles())
                        + ", snapshot " + (report.hasSnapshot() ? report.snapshotBlockCount() + " blocks" : "missing")
                        + ", mismatches " + report.snapshotMismatches()
                        + ", unsafe " + unsafeBlockCount(report.sanitizer())
                        + "."), false);
        if (report.source() == HubSource.WORLDGEN) {
            // The 7 in both anchor totals is literal text. It does not follow requiredRoles.
            source.sendSuccess(() -> Component.literal(
                    "Worldgen: registered " + yesNo(report.markerRegistrationComplete())
                            + ", anchors " + report.anchorsFound() + "/7"
                            + ", valid " + report.worldgenAnchorsValid() + "/7"
                            + ", feet/head/collision blocked " + report.worldgenFeetBlocked()
                            + "/" + report.worldgenHeadBlocked()
                            + "/" + report.worldgenCollisionBlocked()
                            + ", exact NPC anchors " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                            + ", markers left " + report.worldgenMarkersRemaining()
                            + ", detector " + yesNo(report.runtimeDetectorUsed())
                            + ", converter " + yesNo(report.runtimeConverterUsed())
                            + ", protection " + yesNo(report.protectionActive())
                            + "."), false);
        } else {
            source.sendSuccess(() -> Component.literal(
                    "Runtime/legacy: layout plan " + yesNo(report.layoutPlanPresent())
                            + ", generated blocks " + report.generatedBlockCount()
                            + ", conflicts " + report.conflictCount()
                            + ", legacy anchors " + report.legacyDefaultAnchorsUsed()
                            + ", protection " + yesNo(report.protectionActive()) + "."), false);
        }
        // An OK report returns here, so conciseProblems and primaryDiagnosisAction run only for
        // other statuses.
        if (report.status() == HubIntegrityChecker.Status.OK) {
            source.sendSuccess(
                    () -> Component.literal("Action: none. Full dump: /brabemex integrity_nearest"), false);
            return;
        }
        source.sendSuccess(() -> Component.literal("Problems: " + conciseProblems(report)), false);
        // The action is computed once, before the message is built, so the supplier below captures
        // a fixed string.
        String action = primaryDiagnosisAction(report);
        source.sendSuccess(() -> Component.literal("Action: " + action), false);
        source.sendSuccess(() -> Component.literal("Full dump: /brabemex integrity_nearest"), false);
    }

    /**
     * Only the first matching condition produces an action, so the order of checks sets the
     * priority. Worldgen problems come first, then a missing snapshot, NPCs, unsafe blocks,
     * mismatches and protection.
     */
    private static String primaryDiagnosisAction(HubIntegrityChecker.Report report) {
        // Worldgen checks come first: marker registration, blocked anchors, then leftover markers.
        if (report.source() == HubSource.WORLDGEN && !report.markerRegistrationComplete()) {
            return "stand inside the structure and run /brabemex worldgen scan_nearest 128.";
        }
        if (report.source() == HubSource.WORLDGEN
                && (report.worldgenFeetBlocked() > 0 || report.worldgenHeadBlocked() > 0
                        || report.worldgenCollisionBlocked() > 0)) {
            return "run /brabemex npc_info_nearest; the listed feet/floor/head blocks identify the bad template anchor.";
        }
        if (report.source() == HubSource.WORLDGEN && report.worldgenMarkersRemaining() > 0) {
            return "run /brabemex worldgen register_nearest 128; if already registered, snapshot after marker cleanup.";
        }
        if (!report.hasSnapshot()) {
            return "run /brabemex snapshot_nearest after registration finishes.";
        }
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            if (report.source() == HubSource.WORLDGEN) {
                return "run /brabemex npc_info_nearest; if an anchor is inside a template prop, run /brabemex worldgen repair_anchors_nearest.";
            }
            return "run /brabemex npc_info_nearest to see the blocked role, then /brabemex spawn_npcs_nearest after fixing it.";
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            return "run /brabemex sanitize_report_nearest.";
        }
        // A worldgen hub with 1 to 5 mismatches gets a diff of exactly that size. With 6 or more
        // it is told to recapture the snapshot.
        if (report.snapshotMismatches() > 0) {
            if (report.source() == HubSource.WORLDGEN) {
                if (report.snapshotMismatches() <= 5) {
                    return "run /brabemex snapshot_diff_nearest 5.";
                }
                return "run /brabemex snapshot_nearest once, then /brabemex diagnose_nearest.";
            }
            return "run /brabemex verify_nearest; then restore_nearest or snapshot_nearest.";
        }
        if (!report.protectionActive()) {
            return "check protection config and bounds with /brabemex bounds_nearest.";
        }
        return "run /brabemex integrity_nearest for the detailed cause.";
    }

    /**
     * Problems are listed in a fixed order, with worldgen-only checks last. A status that is not
     * OK but matches none of these checks falls back to the full-dump text.
     */
    private static String conciseProblems(HubIntegrityChecker.Report report) {
        List<String> problems = new ArrayList<>();
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            problems.add("missing NPC " + compactList(report.npc().missingRoles()));
        }
        int unsafe = unsafeBlockCount(report.sanitizer());
        if (unsafe > 0) {
            problems.add("unsafe blocks " + unsafe);
        }
        if (report.snapshotMismatches() > 0) {
            problems.add("snapshot mismatches " + report.snapshotMismatches());
        }
        if (!report.protectionActive()) {
            problems.add("protection inactive");
        }
        if (report.source() == HubSource.WORLDGEN) {
            if (report.worldgenMarkersRemaining() > 0) {
                problems.add("markers remaining " + report.worldgenMarkersRemaining());
            }
            // The three blocked counts are summed into one number, so the breakdown only appears
            // in the detailed reports.
            int blockedAnchors = report.worldgenFeetBlocked() + report.worldgenHeadBlocked()
                    + report.worldgenCollisionBlocked();
            if (blockedAnchors > 0) {
                problems.add("blocked worldgen anchors " + blockedAnchors);
            }
            if (report.snapshotMarkerBlocks() > 0) {
                problems.add("snapshot marker blocks " + report.snapshotMarkerBlocks());
            }
        }
        return problems.isEmpty() ? "none classified; use full dump." : String.join(", ", problems);
    }

    /**
     * Unlike primaryDiagnosisAction, this sends every hint that applies, not just the first. An OK
     * report gets only the single closing line.
     */
    private static void sendIntegrityNextSteps(CommandSourceStack source, HubIntegrityChecker.Report report) {
        if (report.status() == HubIntegrityChecker.Status.OK) {
            source.sendSuccess(() -> Component.literal("Next step: hub is OK. "
                    + "For worldgen visual checks, use /locate structure minecraft:village_plains or "
                    + "another village_* id on a new chunk, then /brabemex integrity_nearest."), false);
            return;
        }
        // Recommended steps explain user-controlled repairs while keeping technical details in the report above.
        source.sendSuccess(() -> Component.literal("Suggested next steps:"), false);
        if (report.source() == HubSource.WORLDGEN && !report.markerRegistrationComplete()) {
            source.sendSuccess(() -> Component.literal("- Worldgen markers were not fully registered. Stand inside the structure and run /brabemex worldgen scan_nearest 128."), false);
        }
        // A missing snapshot and snapshot mismatches never both produce a hint, because mismatches
        // are only checked when a snapshot exists.
        if (!report.hasSnapshot()) {
            source.sendSuccess(() -> Component.literal("- Snapshot is missing. Run /brabemex snapshot_nearest after the hub has finished registering."), false);
        } else if (report.snapshotMismatches() > 0) {
            if (report.source() == HubSource.WORLDGEN) {
                source.sendSuccess(() -> Component.literal("- Snapshot mismatches on a worldgen hub usually mean marker cleanup or NPC spawn changed blocks after capture. Wait a few seconds, then run /brabemex verify_nearest; if stable, run /brabemex snapshot_nearest."), false);
            } else {
                source.sendSuccess(() -> Component.literal("- Snapshot mismatches detected. Use /brabemex verify_nearest to inspect, then /brabemex restore_nearest or /brabemex snapshot_nearest depending on whether the current world is intended."), false);
            }
        }
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            source.sendSuccess(() -> Component.literal("- NPC count is incomplete. Run /brabemex npc_info_nearest to see the exact role and anchor block reason; then use /brabemex spawn_npcs_nearest after fixing the anchor."), false);
        }
        if (report.npc().ungroundedAnchors() > 0 || report.npc().blockedHeadroomAnchors() > 0
                || report.npc().highAnchors() > 0 || report.npc().distantAnchors() > 0) {
            source.sendSuccess(() -> Component.literal("- NPC anchor geometry is invalid. For worldgen hubs, fix the template marker positions; for legacy hubs, use recompute_layout dry_run before force."), false);
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            source.sendSuccess(() -> Component.literal("- Sanitizer sees unsafe vanilla blocks. Use /brabemex sanitize_report_nearest first; only run sanitize_nearest if those blocks are not intentional template content."), false);
        }
        if (report.services().registeredServices() < report.services().requiredRoles()) {
            source.sendSuccess(() -> Component.literal("- Service registry is incomplete. This is code/config level, not layout; check service registration before debugging structures."), false);
        }
        if (!report.protectionActive()) {
            source.sendSuccess(() -> Component.literal("- Protection is inactive. Check enableHubProtection and bounds validity with /brabemex bounds_nearest."), false);
        }
    }

    /**
     * Unlike the concise diagnosis, this shows the full hub id. A missing snapshot is shown as 0
     * blocks.
     */
    private static String shortIntegrityLine(HubIntegrityChecker.Report report) {
        return report.status()
                + " hub " + report.hubId()
                + " center " + report.center().toShortString()
                + " r" + report.radius()
                + " y" + report.minY() + ".." + report.maxY()
                + ": snapshot " + (report.hasSnapshot() ? report.snapshotBlockCount() : 0)
                + ", mismatches " + report.snapshotMismatches()
                + ", out-of-bounds snapshot " + report.snapshotSkippedOutOfBounds()
                + ", NPCs " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + ", unsafe blocks " + unsafeBlockCount(report.sanitizer())
                + ", ordinary villagers " + report.npc().ordinaryVillagers()
                + ".";
    }

    /**
     * Message order is fixed: summary, registry, source, the worldgen contract (worldgen only),
     * snapshot, layout, interior, one line per pad, NPCs, sanitizer, config, services, then the
     * next steps last.
     */
    private static void sendIntegrityReport(CommandSourceStack source, HubIntegrityChecker.Report report) {
        source.sendSuccess(() -> Component.literal(shortIntegrityLine(report)), false);
        source.sendSuccess(() -> Component.literal("Registry: dimension " + report.dimension()
                + ", center " + report.center().toShortString() + ", horizontal radius " + report.radius()
                + ", Y " + report.minY() + ".." + report.maxY()
                + " (below " + report.belowCenterBlocks() + ", above " + report.aboveCenterBlocks() + ")"
                + ", created game time " + report.createdGameTime()
                + ", bounds valid " + report.boundsValid() + "."), false);
        source.sendSuccess(() -> Component.literal("Source: " + report.source().getSerializedName()
                + ", marker registration complete " + yesNo(report.markerRegistrationComplete())
                + ", anchors found " + report.anchorsFound() + "/7"
                + ", NPC exact anchors " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + ", runtime detector used " + yesNo(report.runtimeDetectorUsed())
                + ", runtime converter used " + yesNo(report.runtimeConverterUsed())
                + ", snapshot captured " + yesNo(report.snapshotCaptured())
                + ", protection active " + yesNo(report.protectionActive()) + "."), false);
        if (report.source() == HubSource.WORLDGEN) {
            source.sendSuccess(() -> Component.literal(
                    "Worldgen anchor contract: markers remaining " + report.worldgenMarkersRemaining()
                            + ", anchors valid " + report.worldgenAnchorsValid() + "/7"
                            + ", feet blocked " + report.worldgenFeetBlocked()
                            + ", head blocked " + report.worldgenHeadBlocked()
                            + ", collision blocked " + report.worldgenCollisionBlocked()
                            + ", snapshot marker blocks " + report.snapshotMarkerBlocks()
                            + ", pending snapshots " + report.pendingWorldgenSnapshots()
                            + ", legacy fallback anchors used " + report.legacyDefaultAnchorsUsed() + "."), false);
        }
        source.sendSuccess(() -> Component.literal("Snapshot: "
                + (report.hasSnapshot() ? report.snapshotBlockCount() + " blocks" : "missing")
                + ", mismatches " + report.snapshotMismatches()
                + ", skipped unloaded " + report.snapshotSkippedUnloaded()
                + ", skipped outside current bounds " + report.snapshotSkippedOutOfBounds()
                + ", snapshot plan hash " + report.snapshotPlanHash()
                + ", snapshot buildRunId " + report.snapshotBuildRunId()
                + ", estimated volume " + report.estimatedSnapshotVolume()
                + ", radius within maxSnapshotRadius " + report.radiusWithinSnapshotCap()
                + ", volume within maxSnapshotBlocks " + report.volumeWithinSnapshotCap() + "."), false);
        if (report.source() == HubSource.WORLDGEN && report.snapshotMismatches() > 0) {
            source.sendSuccess(() -> Component.literal("Worldgen snapshot note: a newly registered hub may recapture its snapshot after marker cleanup/block-state updates."), false);
        }
        source.sendSuccess(() -> Component.literal("Layout plan: present " + yesNo(report.layoutPlanPresent())
                + ", locked " + yesNo(report.layoutLocked())
                + ", stable center " + report.stableCenter().toShortString()
                + ", plan hash " + report.planHash()
                + ", generated blocks " + report.generatedBlockCount()
                + ", conflicts " + report.conflictCount()
                + ", current buildRunId " + report.currentBuildRunId()
                + ", generated outside bounds " + report.generatedBlocksOutsideBounds()
                + ", unloaded generated skipped " + report.unloadedGeneratedBlocksSkipped()
                + ", dropped generated items nearby " + report.droppedGeneratedItemsNearby()
                + ", unsupported fragile generated blocks " + report.unsupportedFragileGeneratedBlocks()
                + ", physical plaza blocks applied " + report.physicalPlazaBlocks()
                + ", physical path blocks applied " + report.physicalPathBlocks()
                + ", physical pad floor blocks applied " + report.physicalPadFloorBlocks()
                + ", generated job-site props " + report.generatedJobSiteProps()
                + ", legacy default anchors used " + report.legacyDefaultAnchorsUsed()
                + ", would detector choose different center: diagnostic only via recompute_layout dry_run."), false);
        source.sendSuccess(() -> Component.literal("Interior layout: plaza center "
                + report.interior().plazaCenter().toShortString()
                + ", mode " + report.interior().layoutMode()
                + ", degraded reason " + (report.interior().degradedReason().isBlank()
                        ? "none" : report.interior().degradedReason())
                + ", path connectivity " + (report.interior().allPadsConnected()
                        ? "all connected"
                        : "missing " + report.interior().missingPathConnectivity())
                + ", decoration outside pad " + report.interior().decorationOutsidePad()
                + ", service pad overlap " + report.interior().servicePadOverlap()
                + ", building/farm collision " + report.interior().buildingFarmCollision() + "."), false);
        // Each pad becomes its own chat message, and each supplier captures that loop's pad.
        for (HubIntegrityChecker.PadReport pad : report.interior().pads()) {
            source.sendSuccess(() -> Component.literal("- " + pad.role().displayName()
                    + ": " + pad.status()
                    + ", pos " + pad.pos().toShortString()
                    + ", facing " + pad.facing()
                    + ", path " + (pad.pathConnected() ? "connected" : "missing")
                    + (pad.reason().isBlank() ? "" : ", reason " + pad.reason())), false);
        }
        source.sendSuccess(() -> Component.literal("NPCs: valid " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + ", missing roles " + (report.npc().missingRoles().isEmpty() ? "none" : String.join(",", report.npc().missingRoles()))
                + ", duplicate role NPCs " + report.npc().duplicateRoleNpcs()
                + ", ordinary villagers " + report.npc().ordinaryVillagers()
                + ", ungrounded anchors " + report.npc().ungroundedAnchors()
                + ", blocked headroom anchors " + report.npc().blockedHeadroomAnchors()
                + ", high anchors " + report.npc().highAnchors()
                + ", distant anchors " + report.npc().distantAnchors() + "."), false);
        source.sendSuccess(() -> Component.literal("Sanitization report: loot " + report.sanitizer().lootContainers()
                + ", beds " + report.sanitizer().beds()
                + ", job sites " + report.sanitizer().jobSites()
                + ", dangerous " + report.sanitizer().dangerousBlocks()
                + ", unsupported decorations " + report.unsupportedDecorations()
                + ", skipped unloaded " + report.sanitizer().skippedUnloaded() + "."), false);
        source.sendSuccess(() -> Component.literal("Config assumptions: protection " + enabled(report.protection().hubProtectionEnabled())
                + ", self-heal " + enabled(report.protection().selfHealEnabled())
                + ", NPC restore " + enabled(report.protection().npcRestoreEnabled())
                + ", villager suppression " + enabled(report.protection().ordinaryVillagerSuppressionEnabled())
                + ", hostile exclusion " + enabled(report.protection().hostileMobExclusionEnabled()) + "."), false);
        source.sendSuccess(() -> Component.literal("Services: registered " + report.services().registeredServices()
                + "/" + report.services().requiredRoles()
                + ", missing roles " + (report.services().missingRoles().isEmpty()
                        ? "none" : String.join(",", report.services().missingRoles()))
                + "."), false);
        sendIntegrityNextSteps(source, report);
    }

    /**
     * "Unsafe" is the sum of loot containers, beds, job sites and dangerous blocks. Unsupported
     * decorations and skipped unloaded blocks are not included.
     */
    private static int unsafeBlockCount(HubSanitizer.Result result) {
        return result.lootContainers() + result.beds() + result.jobSites() + result.dangerousBlocks();
    }

    private record WorldgenTerrainReport(
            int totalColumns,
            int loadedColumns,
            int unloadedColumns,
            int waterBelowColumns,
            int weakSupportColumns,
            int fluidAtFeetLayerColumns,
            int obstructionAboveFeetColumns,
            String verdict) {
    }
}
