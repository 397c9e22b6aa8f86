package com.brabemex.command;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubAutoConversionManager;
import com.brabemex.hub.HubBounds;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubIntegrityChecker;
import com.brabemex.hub.HubInteriorPlan;
import com.brabemex.hub.HubLayoutOperations;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubRestorer;
import com.brabemex.hub.HubSanitizer;
import com.brabemex.hub.HubSource;
import com.brabemex.hub.HubVillageConverter;
import com.brabemex.hub.ServicePadPlan;
import com.brabemex.hub.VillageDetectionResult;
import com.brabemex.hub.WorldgenHubRegistrar;
import com.brabemex.npc.HubNpcManager;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class BrabeMexCommand {

    /**
     * Per-column counts for one square terrain scan. loadedColumns + unloadedColumns always equals
     * totalColumns; the other counts cover loaded columns only.
     */
    private record WorldgenTerrainReport(int totalColumns, int loadedColumns, int unloadedColumns,
                                         int waterBelowColumns, int weakSupportColumns, int fluidAtFeetLayerColumns,
                                         int obstructionAboveFeetColumns, String verdict) {
    }

    /**
     * Returns 1 only when the verdict is OK, so any other verdict reads as failure to anything
     * that checks the command result.
     */
    private static int worldgenTerrainNearest(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        HubInstance hub = HubManager.data(level).findNearest(level.dimension(), origin).orElse(null);
        final BlockPos center;
        final int hubRadius;
        final String sourceText;
        // A registered hub is used only if it came from worldgen and its center lies within the
        // requested horizontal radius of the caller. Otherwise the marker scan runs, even when a
        // farther worldgen hub is registered.
        if (hub != null && hub.source() == HubSource.WORLDGEN && withinHorizontalRadius(hub.center(), origin, radius)) {
            center = hub.center();
            hubRadius = hub.radius();
            sourceText = "registered";
        } else {
            WorldgenHubRegistrar.ScanReport scan = WorldgenHubRegistrar.scanNearest(level, origin, radius);
            // An empty scan center means neither a nearby worldgen hub nor a marker cluster was
            // found. Nothing is measured in that case.
            if (scan.center().isEmpty()) {
                source.sendFailure(Component.literal("worldgen_terrain found=false origin=" + posKey(origin) + " radius=" + radius + " reason=no_hub_or_marker"));
                return 0;
            }
            center = scan.center().get();
            // The marker path uses the radius the scan computed, not the radius the caller asked
            // for.
            hubRadius = scan.computedRadius();
            sourceText = "marker_cluster";
        }
        WorldgenTerrainReport report = worldgenTerrainReport(level, center, hubRadius);
        source.sendSuccess(() -> Component.literal(
                "worldgen_terrain found=true source=" + sourceText
                        + " center=" + posKey(center)
                        + " radius=" + hubRadius
                        + " verdict=" + report.verdict()
                        + " loaded=" + report.loadedColumns()
                        + " total=" + report.totalColumns()
                        + " unloaded=" + report.unloadedColumns()
                        + " water_below=" + report.waterBelowColumns()
                        + " weak_support=" + report.weakSupportColumns()
                        + " fluid_feet=" + report.fluidAtFeetLayerColumns()
                        + " obstructions=" + report.obstructionAboveFeetColumns()
        ), false);
        return report.verdict().equals("OK") ? 1 : 0;
    }

    /**
     * Checks every column of the square (2 * radius + 1) wide around the center at the center's Y.
     * For example, radius 10 gives 21 * 21 = 441 columns.
     */
    private static WorldgenTerrainReport worldgenTerrainReport(ServerLevel level, BlockPos center, int radius) {
        int total = 0;
        int loaded = 0;
        int unloaded = 0;
        int waterBelow = 0;
        int weakSupport = 0;
        int fluidAtFeetLayer = 0;
        int obstructionAboveFeet = 0;
        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;
        // All columns are judged at one flat feet level. Terrain that rises or falls across the
        // hub shows up as obstructions or weak support rather than being followed.
        int feetY = center.getY();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                total++;
                BlockPos feet = new BlockPos(x, feetY, z);
                // Whether a column is loaded is decided only by its feet block. Unloaded columns
                // are counted and skipped, so they never add to the fluid, support or obstruction
                // counts.
                if (!level.isLoaded(feet)) {
                    unloaded++;
                    continue;
                }
                loaded++;
                BlockState feetState = level.getBlockState(feet);
                // Any fluid in the feet block counts, waterlogged blocks included. A single such
                // column forces BAD_TERRAIN below.
                if (!feetState.getFluidState().isEmpty()) fluidAtFeetLayer++;
                boolean hasSolidSupport = false;
                boolean hasFluidBelow = false;
                // Looks at the six blocks under the feet. The loop never stops early, so fluid
                // anywhere in that range marks the column even if a solid block lies above it.
                for (int y = feetY - 1; y >= feetY - 6; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.getFluidState().isEmpty()) hasFluidBelow = true;
                    // Support needs a non-air, fluid-free block with a collision shape.
                    // Waterlogged blocks and blocks with no collision shape do not count, even
                    // when they are not air.
                    if (!state.isAir() && state.getFluidState().isEmpty() && !state.getCollisionShape(level, pos).isEmpty()) {
                        hasSolidSupport = true;
                    }
                }
                if (hasFluidBelow) waterBelow++;
                if (!hasSolidSupport) weakSupport++;
                boolean blockedAbove = false;
                // Only the three blocks above the feet are checked. The first block with a
                // collision shape is enough to mark the column, so the loop stops there.
                for (int y = feetY + 1; y <= feetY + 3; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
                        blockedAbove = true;
                        break;
                    }
                }
                if (blockedAbove) obstructionAboveFeet++;
            }
        }
        // The checks run in order of severity, so the first match wins. For example, a hub that is
        // both obstructed and partly unloaded reports OBSTRUCTED.
        String verdict;
        // With no loaded columns the ratios below would all compare against 0, so this case is
        // caught first.
        if (loaded == 0) verdict = "UNLOADED";
        else if (fluidAtFeetLayer > 0 || waterBelow > loaded / 5 || weakSupport > loaded / 10) verdict = "BAD_TERRAIN";
        else if (obstructionAboveFeet > loaded / 10) verdict = "OBSTRUCTED";
        else if (unloaded > 0) verdict = "PARTIAL";
        else verdict = "OK";
        return new WorldgenTerrainReport(total, loaded, unloaded, waterBelow, weakSupport, fluidAtFeetLayer, obstructionAboveFeet, verdict);
    }

    /**
     * Returns the number of valid NPCs after the repair, so a repair that leaves no valid NPCs
     * reads as failure.
     */
    private static int worldgenRepairAnchorsNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("worldgen_repair_anchors repaired=false reason=no_hub dimension=" + level.dimension().identifier()));
            return 0;
        }
        if (hub.source() != HubSource.WORLDGEN) {
            source.sendFailure(Component.literal("worldgen_repair_anchors repaired=false reason=not_worldgen hub=" + shortHubId(hub.hubId()) + " source=" + hub.source().getSerializedName()));
            return 0;
        }
        WorldgenHubRegistrar.AnchorRepairResult repair = WorldgenHubRegistrar.repairMvpAnchors(level, hub);
        // Looks the hub up again after the anchor repair so the NPC restore and the status counts
        // use the stored record. If no record is found, it falls back to the hub read before the
        // repair.
        HubInstance repairedHub = HubManager.data(level).findById(hub.hubId()).orElse(hub);
        HubNpcManager.NpcSummary summary = HubNpcManager.restoreHub(level, repairedHub, false);
        // Counts NPC statuses that are still invalid after the restore.
        long invalidStatuses = HubNpcManager.statuses(level, repairedHub).stream().filter(status -> !status.valid()).count();
        source.sendSuccess(() -> Component.literal(
                "worldgen_repair_anchors repaired=" + repair.repaired()
                        + " hub=" + shortHubId(hub.hubId())
                        + " changed=" + repair.changed()
                        + " total=" + repair.total()
                        + " npcs_valid=" + summary.valid()
                        + " spawned=" + summary.spawned()
                        + " invalid_statuses=" + invalidStatuses
        ), false);
        return summary.valid();
    }

    /**
     * Returns warning + broken. Zero means every hub passed or no hubs are registered; the reply
     * text tells the two cases apart.
     */
    private static int integrityAll(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        List<HubInstance> hubs = HubManager.data(level).hubsIn(level.dimension());
        if (hubs.isEmpty()) {
            source.sendSuccess(() -> Component.literal("integrity_all dimension=" + level.dimension().identifier() + " hubs=0 ok=0 warning=0 broken=0 mismatches=0 unsafe=0 ordinary_villagers=0 missing_roles=0"), false);
            return 0;
        }
        int ok = 0;
        int warning = 0;
        int broken = 0;
        int mismatches = 0;
        int unsafeBlocks = 0;
        int ordinaryVillagers = 0;
        int missingNpcRoles = 0;
        for (HubInstance hub : hubs) {
            HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
            // Statuses other than OK, WARNING and BROKEN are not tallied in any bucket, but their
            // mismatch, unsafe-block and NPC counts are still added.
            switch (report.status()) {
                case OK -> ok++;
                case WARNING -> warning++;
                case BROKEN -> broken++;
                default -> {
                }
            }
            mismatches += report.snapshotMismatches();
            unsafeBlocks += unsafeBlockCount(report.sanitizer());
            ordinaryVillagers += report.npc().ordinaryVillagers();
            missingNpcRoles += report.npc().missingRoles().size();
        }
        int total = hubs.size();
        // The lambda passed to sendSuccess can only capture effectively final locals. The counters
        // change inside the loop, so they are copied here first.
        int finalOk = ok;
        int finalWarning = warning;
        int finalBroken = broken;
        int finalMismatches = mismatches;
        int finalUnsafeBlocks = unsafeBlocks;
        int finalOrdinaryVillagers = ordinaryVillagers;
        int finalMissingNpcRoles = missingNpcRoles;
        source.sendSuccess(() -> Component.literal(
                "integrity_all dimension=" + level.dimension().identifier()
                        + " hubs=" + total
                        + " ok=" + finalOk
                        + " warning=" + finalWarning
                        + " broken=" + finalBroken
                        + " mismatches=" + finalMismatches
                        + " unsafe=" + finalUnsafeBlocks
                        + " ordinary_villagers=" + finalOrdinaryVillagers
                        + " missing_roles=" + finalMissingNpcRoles
        ), false);
        return warning + broken;
    }

    /**
     * Returns 1 when the caller stands inside the nearest hub's bounds and 0 when outside, so the
     * command result works as an inside/outside test.
     */
    private static int boundsNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubBounds bounds = hub.bounds();
        BlockPos playerPos = BlockPos.containing(source.getPosition());
        HubRestorer.VerifyResult verifyResult = HubRestorer.verifyLoaded(level, hub);
        // verifyLoaded may return null. The out-of-bounds count is then worked out from the stored
        // snapshot instead of from loaded blocks.
        int outOfBoundsSnapshot = verifyResult == null ? snapshotOutOfCurrentBounds(hub) : verifyResult.skippedOutOfBounds();
        source.sendSuccess(() -> Component.literal(
                "Bounds for hub " + hub.hubId() + " in " + level.dimension().identifier()
                        + ": center " + hub.center().toShortString()
                        + ", horizontal radius " + bounds.horizontalRadius()
                        + ", Y " + bounds.minY() + ".." + bounds.maxY()
                        + " (below " + bounds.belowCenterBlocks() + ", above " + bounds.aboveCenterBlocks() + ")."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Current player position " + playerPos.toShortString()
                        + " is " + (hub.contains(level.dimension(), playerPos) ? "inside" : "outside") + " effective hub bounds."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Snapshot: actual blocks " + hub.snapshotBlockCount()
                        + ", estimated max volume " + bounds.estimatedVolume()
                        + ", entries outside current bounds " + outOfBoundsSnapshot
                        + ", radius cap raw/effective " + BrabeMexConfig.MAX_SNAPSHOT_RADIUS.get() + "/" + BrabeMexConfig.effectiveMaxSnapshotRadiusFor(hub.radius())
                        + ", volume cap " + BrabeMexConfig.MAX_SNAPSHOT_BLOCKS.get() + "."
        ), false);
        return hub.contains(level.dimension(), playerPos) ? 1 : 0;
    }

    /**
     * Returns 0 when the hub ends up OK and 1 otherwise. This is the reverse of the other
     * commands, so callers must not treat 1 as success.
     */
    private static int repairNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // The steps run in this order: sanitize, restore NPCs, remove vanilla villagers, restore
        // blocks from the snapshot, then check integrity. The final check therefore reports the
        // state after every step, and the snapshot is only read, never recaptured.
        HubSanitizer.Result sanitizerResult = HubSanitizer.sanitize(level, hub);
        // With hub NPCs disabled, a zero summary is used so the reply still has counts. Vanilla
        // villagers are removed in either case.
        HubNpcManager.NpcSummary npcSummary = BrabeMexConfig.ENABLE_HUB_NPCS.get()
                ? HubNpcManager.restoreHub(level, hub)
                : new HubNpcManager.NpcSummary(0, 0, 0);
        int removedVillagers = HubNpcManager.removeVanillaVillagers(level, hub);
        HubRestorer.RestoreResult restoreResult = HubRestorer.restoreAllLoaded(level, hub);
        HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
        source.sendSuccess(() -> Component.literal(
                "Repaired hub " + hub.hubId()
                        + " without recapturing snapshot: sanitized " + sanitizerResult.changed()
                        + ", restored blocks " + restoreResult.restored()
                        + ", valid NPCs " + npcSummary.valid()
                        + ", spawned NPCs " + npcSummary.spawned()
                        + ", removed ordinary villagers " + (npcSummary.removedVanilla() + removedVillagers)
                        + ". Remaining status " + report.status() + "."
        ), false);
        return report.status() == HubIntegrityChecker.Status.OK ? 0 : 1;
    }

    /**
     * Returns the block count of the new snapshot. A failed reintegration returns 0, but so would
     * a successful one that snapshotted no blocks.
     */
    private static int rebuildNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubLayoutOperations.RebuildResult result = HubLayoutOperations.reintegrateExistingHub(level, hub);
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                "REINTEGRATED hub " + hub.hubId()
                        + " using saved layout plan: changed " + result.build().blocksChanged()
                        + ", cleanup removed " + result.cleanup().removed()
                        + ", cleanup conflicts " + result.cleanup().conflicts()
                        + ", sanitized " + result.sanitizer().changed()
                        + ", valid NPCs " + result.npcSummary().valid()
                        + ", spawned NPCs " + result.npcSummary().spawned()
                        + ", spawned generated drops " + result.spawnedGeneratedDrops()
                        + ", snapshot blocks " + result.snapshot().blockCount() + "."
        ), false);
        return result.snapshot().blockCount();
    }

    /**
     * A dry run writes nothing and returns 1 only if the plan hash changed. A non-dry run returns
     * the new snapshot's block count.
     */
    private static int recomputeLayoutNearest(CommandSourceStack source, boolean dryRun, boolean force) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubLayoutOperations.RecomputeResult result = HubLayoutOperations.recomputeLayout(level, hub, dryRun, force);
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        HubLayoutOperations.LayoutDiff diff = result.diff();
        if (result.dryRun()) {
            source.sendSuccess(() -> Component.literal(
                    "Layout recompute dry-run for hub " + hub.hubId()
                            + ": old center " + diff.oldCenter().map(Vec3i::toShortString).orElse("missing")
                            + ", new center " + diff.newCenter().toShortString()
                            + ", center changed " + diff.centerChanged()
                            + ", bounds changed " + diff.boundsChanged()
                            + ", old plan hash " + diff.oldPlanHash()
                            + ", new plan hash " + diff.newPlanHash()
                            + ", generated positions " + diff.oldGeneratedCount() + " -> " + diff.newGeneratedCount()
                            + ". No data was written."
            ), false);
            HubInteriorPlan interior = result.plan().interior();
            source.sendSuccess(() -> Component.literal(
                    "Interior dry-run: plaza " + interior.plazaCenter().toShortString()
                            + ", mode " + interior.layoutMode()
                            + ", degraded reason " + (interior.degradedReason().isBlank() ? "none" : interior.degradedReason())
                            + ", plaza floor " + interior.plazaFloor().size()
                            + ", primary path cells " + interior.primaryPaths().size()
                            + ", service pads " + interior.servicePads().size()
                            + ", physical plaza blocks planned " + interior.plazaFloor().size()
                            + ", physical path blocks planned " + interior.primaryPaths().size()
                            + ", physical pad floor blocks planned " + interior.servicePads().stream().mapToInt(servicePad -> servicePad.floor().size()).sum()
                            + "."
            ), false);
            for (ServicePadPlan pad : interior.servicePads()) {
                source.sendSuccess(() -> Component.literal(
                        "- " + pad.role().displayName()
                                + ": " + (pad.degraded() ? "degraded" : "ok")
                                + ", pos " + pad.origin().toShortString()
                                + ", facing " + pad.facing().getName()
                                + ", floor " + pad.floor().size()
                                + ", decorations " + pad.decorations().size()
                                + (pad.degradedReason().isBlank() ? "" : ", reason " + pad.degradedReason())
                ), false);
            }
            return diff.planHashChanged() ? 1 : 0;
        }
        source.sendSuccess(() -> Component.literal(
                "Layout recompute forced for hub " + hub.hubId()
                        + ": changed " + result.build().blocksChanged()
                        + ", cleanup removed " + result.cleanup().removed()
                        + ", cleanup conflicts " + result.cleanup().conflicts()
                        + ", sanitized " + result.sanitizer().changed()
                        + ", snapshot blocks " + result.snapshot().blockCount()
                        + ", new plan hash " + result.plan().planHash()
                        + "."
        ), false);
        return result.snapshot().blockCount();
    }

    /**
     * Returns 0 whenever the legacy conversion commands are turned off, before any scan.
     */
    private static int detectNearestVillage(CommandSourceStack source, int scanRadius) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        ServerLevel level = source.getLevel();
        // The caller's scan radius is clamped first, and the clamped value is what the failure
        // message reports.
        int clampedScanRadius = clampScanRadius(scanRadius);
        BlockPos origin = BlockPos.containing(source.getPosition());
        VillageDetectionResult result = HubVillageConverter.detect(level, origin, clampedScanRadius);
        // A null result means no loaded village-like target was found within the clamped radius.
        if (result == null) {
            source.sendFailure(Component.literal("Legacy runtime detection found no loaded village-like target within " + clampedScanRadius + " blocks."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                "Legacy runtime detection found village target raw " + result.center().toShortString()
                        + ", suggested hub center " + result.effectiveHubCenter().toShortString()
                        + " using " + result.detectionType()
                        + " count " + result.count()
                        + " POIs " + result.poiCount()
                        + " (bells " + result.bellCount() + ", beds " + result.bedCount() + ", job sites " + result.jobSiteCount() + ")"
                        + ", villagers " + result.villagerCount()
                        + " distance " + Math.round(Math.sqrt(result.distanceSquared()))
                        + " suggested radius " + result.suggestedHubRadius() + "."
        ), false);
        // Returns the detection count rather than 1, so the result reflects how strong the match
        // was.
        return result.count();
    }

    private static int convertNearestVillage(CommandSourceStack source, int hubRadius, int scanRadius) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        ServerLevel level = source.getLevel();
        int clampedScanRadius = clampScanRadius(scanRadius);
        BlockPos origin = BlockPos.containing(source.getPosition());
        // Only the scan radius is clamped here; the hub radius is passed on as given.
        HubVillageConverter.ConversionResult result = HubVillageConverter.convert(level, origin, hubRadius, clampedScanRadius);
        if (!result.success()) {
            source.sendFailure(Component.literal("Legacy runtime conversion failed: " + result.failureMessage()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                "Legacy runtime conversion " + (result.reused() ? "reused existing hub " : "converted village to hub ") + result.hub().hubId()
                        + " at " + result.hub().center().toShortString()
                        + " radius " + result.hub().radius()
                        + " via " + result.detection().detectionType()
                        + " raw " + result.detection().center().toShortString()
                        + " suggested " + result.detection().effectiveHubCenter().toShortString()
                        + ", removed villagers " + result.removedVillagers()
                        + ", valid NPCs " + result.npcSummary().valid()
                        + ", spawned NPCs " + result.npcSummary().spawned()
                        + ", sanitized blocks " + result.sanitizerResult().changed()
                        + " (loot " + result.sanitizerResult().lootContainers()
                        + ", beds " + result.sanitizerResult().beds()
                        + ", job sites " + result.sanitizerResult().jobSites()
                        + ", dangerous " + result.sanitizerResult().dangerousBlocks() + ")"
                        + ", snapshot blocks " + result.snapshotBlocks() + "."
        ), false);
        return 1;
    }

    private static int autoConversionStatus(CommandSourceStack source) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        HubAutoConversionManager.AutoConversionStatus status = HubAutoConversionManager.status();
        source.sendSuccess(() -> Component.literal(
                "Legacy runtime village conversion is " + (status.enabled() ? "enabled" : "disabled")
                        + " (runtimeAutoConversionEnabled " + enabled(BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get())
                        + ", legacyRuntimeConversionCommandsEnabled " + enabled(BrabeMexConfig.LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED.get())
                        + ", deprecated enableAutomaticVillageConversion " + enabled(BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get())
                        + "), interval " + status.intervalTicks() + " ticks"
                        + ", radius " + status.scanRadius()
                        + ", max conversions/tick " + status.maxConversionsPerTick()
                        + ", require bell " + status.requireBell()
                        + ", require vanilla villagers " + status.requireVanillaVillagers() + "."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "This status is only for the old runtime converter. It does not control /locate structure minecraft:village_* or JSON worldgen placement."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Auto conversion scans " + status.scanPasses()
                        + ", created " + status.totalConversions()
                        + ", reused " + status.totalReused()
                        + ", recent attempt cache " + status.recentAttemptCount()
                        + ", last scan game time " + status.lastScanGameTime()
                        + ". Last result: " + status.lastResult()
        ), false);
        // Returns 1 only while the old runtime converter is enabled. The status lines are sent in
        // both cases.
        return status.enabled() ? 1 : 0;
    }

    private static int autoConversionRunOnce(CommandSourceStack source) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        HubAutoConversionManager.AutoConversionResult result = HubAutoConversionManager.runOnce(level, origin);
        // The run counts as success when it either created or reused a hub. Anything else is
        // reported as skipped with the manager's message.
        if (!result.converted() && !result.reused()) {
            source.sendFailure(Component.literal("Legacy runtime auto-conversion skipped: " + result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Legacy runtime " + result.message()), false);
        return 1;
    }

}
