package com.brabemex.command;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.GroundedHubIntegrator;
import com.brabemex.hub.HubGeneratedBlocks;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubIntegrityChecker;
import com.brabemex.hub.HubLayoutOperations;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubPlazaBuilder;
import com.brabemex.hub.HubRestorer;
import com.brabemex.hub.HubSanitizer;
import com.brabemex.hub.HubSnapshot;
import com.brabemex.hub.HubSource;
import com.brabemex.hub.WorldgenHubRegistrar;
import com.brabemex.npc.HubNpcManager;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * These are the command handlers behind /brabemex. Most act on the hub returned by
 * nearestHub and send a failure naming the dimension when none is registered. Each returns an int
 * used as the command result, usually a count of blocks, mismatches or entities.
 */
public final class BrabeMexCommand {

    /**
     * This uses the hub whose bounds contain the source's block position, unlike the other
     * handlers, which pick the nearest hub. Outside every hub it returns 0.
     */
    private static int info(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // The position is floored to the containing block.
        BlockPos pos = BlockPos.containing(source.getPosition());
        HubInstance hub = HubManager.findContaining(level, pos);
        if (hub == null) {
            source.sendSuccess(() -> Component.literal("You are not inside a registered hub."), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Inside hub " + hub.hubId()
                + " center " + hub.center().toShortString()
                + " source " + hub.source().getSerializedName()
                + " radius " + hub.radius()
                + " Y " + hub.bounds().minY() + ".." + hub.bounds().maxY()
                + ", snapshot " + (hub.hasSnapshot() ? hub.snapshotBlockCount() + " blocks" : "missing")
                + ", self-heal " + (BrabeMexConfig.HUB_SELF_HEAL_ENABLED.get() ? "enabled" : "disabled")
                + ", NPCs " + (BrabeMexConfig.ENABLE_HUB_NPCS.get() ? "enabled" : "disabled")
                + ", valid NPCs " + HubNpcManager.validNpcCount(level, hub)
                + ", missing NPCs " + (hub.npcAnchors().size() - HubNpcManager.validNpcCount(level, hub))), false);
        return 1;
    }

    private static int snapshotNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubSnapshot snapshot;
        try {
            snapshot = HubManager.captureSnapshot(level, hub);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Captured snapshot for hub " + hub.hubId()
                + " with " + snapshot.blockCount()
                + " loaded blocks."), false);
        // The result is the number of captured blocks, so an empty capture also yields 0.
        return snapshot.blockCount();
    }

    private static int verifyNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubRestorer.VerifyResult result = HubRestorer.verifyLoaded(level, hub);
        // A null result means the hub has no captured snapshot.
        if (result == null) {
            source.sendFailure(Component.literal("Nearest hub " + hub.hubId() + " has no captured snapshot."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Verified hub " + hub.hubId()
                + ": checked " + result.checked()
                + ", mismatched " + result.mismatches()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ", skipped outside current bounds " + result.skippedOutOfBounds() + "."), false);
        // The hint to list samples is sent only when there is something to list.
        if (result.mismatches() > 0) {
            source.sendSuccess(() -> Component.literal("Run /brabemex snapshot_diff_nearest to list sample mismatched blocks."), false);
        }
        return result.mismatches();
    }

    private static int snapshotDiffNearest(CommandSourceStack source, int limit) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubRestorer.VerifyResult verify = HubRestorer.verifyLoaded(level, hub);
        if (verify == null) {
            source.sendFailure(Component.literal("Nearest hub " + shortHubId(hub.hubId()) + " has no captured snapshot."));
            return 0;
        }
        // The mismatch total comes from the full verify pass, while samples come from a second
        // pass capped at limit. "showing" can therefore be smaller than "mismatches".
        List<HubRestorer.SnapshotMismatch> samples = HubRestorer.sampleMismatches(level, hub, limit);
        source.sendSuccess(() -> Component.literal("Snapshot diff for hub " + shortHubId(hub.hubId())
                + ": mismatches " + verify.mismatches()
                + ", showing " + samples.size()
                + ", skipped unloaded " + verify.skippedUnloaded()
                + ", skipped outside bounds " + verify.skippedOutOfBounds() + "."), false);
        for (HubRestorer.SnapshotMismatch mismatch : samples) {
            source.sendSuccess(() -> Component.literal("- " + mismatch.pos().toShortString()
                    + ": expected " + compactState(mismatch.expected())
                    + ", current " + compactState(mismatch.current())), false);
        }
        // The summary line has already been sent, so an empty sample list gets an explicit
        // confirmation here.
        if (verify.mismatches() == 0) {
            source.sendSuccess(() -> Component.literal("No snapshot mismatches."), false);
        }
        return verify.mismatches();
    }

    private static int restoreNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // A null result means there is no snapshot to restore from. Otherwise the result is the
        // number of blocks actually restored.
        HubRestorer.RestoreResult result = HubRestorer.restoreAllLoaded(level, hub);
        if (result == null) {
            source.sendFailure(Component.literal("Nearest hub " + hub.hubId() + " has no captured snapshot."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Restored hub " + hub.hubId()
                + ": checked " + result.checked()
                + ", restored " + result.restored()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ", skipped outside current bounds " + result.skippedOutOfBounds() + "."), false);
        return result.restored();
    }

    private static int plazaBuildNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // Nothing here captures a snapshot, so the stored snapshot keeps the previous layout until
        // one is taken. That is why the message points to the snapshot commands.
        HubPlazaBuilder.BuildResult result = HubPlazaBuilder.build(level, hub);
        source.sendSuccess(() -> Component.literal("Plaza build for hub " + hub.hubId()
                + ": " + result.message()
                + " changed " + result.blocksChanged()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ", beds cleaned " + result.bedsCleaned()
                + ", job sites cleaned " + result.jobSitesCleaned()
                + ". Run /brabemex snapshot_nearest or /brabemex plaza_rebuild_and_snapshot_nearest to freeze the new layout."), false);
        return result.blocksChanged();
    }

    private static int plazaCleanupLootNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // Like the plaza build, loot cleanup leaves the snapshot untouched.
        HubPlazaBuilder.LootCleanupResult result = HubPlazaBuilder.neutralizeLootContainers(level, hub);
        source.sendSuccess(() -> Component.literal("Loot cleanup for hub " + hub.hubId()
                + ": " + result.message()
                + " neutralized " + result.containersNeutralized()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ". Run /brabemex snapshot_nearest to freeze cleanup changes."), false);
        return result.containersNeutralized();
    }

    private static int plazaRebuildAndSnapshotNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubLayoutOperations.RebuildResult result = HubLayoutOperations.reintegrateExistingHub(level, hub);
        // On failure only the result's message is shown and nothing is reported from the partial
        // result.
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Reintegrated hub " + hub.hubId()
                + " from saved layout plan: changed " + result.build().blocksChanged()
                + ", cleanup removed " + result.cleanup().removed()
                + ", conflicts " + result.cleanup().conflicts()
                + ", sanitized " + result.sanitizer().changed()
                + ", snapshot blocks " + result.snapshot().blockCount()
                + ", spawned generated drops " + result.spawnedGeneratedDrops()
                + ", spawned NPCs " + result.npcSummary().spawned()
                + ", valid NPCs " + result.npcSummary().valid() + "."), false);
        // On success the result is the new snapshot's block count.
        return result.snapshot().blockCount();
    }

    /**
     * This is an alias for plazaBuildNearest and behaves identically.
     */
    private static int plazaReintegrateNearest(CommandSourceStack source) {
        return plazaBuildNearest(source);
    }

    /**
     * This is an alias for plazaRebuildAndSnapshotNearest and behaves identically.
     */
    private static int plazaReintegrateAndSnapshotNearest(CommandSourceStack source) {
        return plazaRebuildAndSnapshotNearest(source);
    }

    private static int plazaReportNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        GroundedHubIntegrator.PlazaReport report = GroundedHubIntegrator.report(level, hub);
        source.sendSuccess(() -> Component.literal("Grounded plaza report for hub " + hub.hubId()
                + ": grounded center " + report.groundedCenter().toShortString()
                + ", central marker " + report.centralMarker().toShortString()
                + ", grounded integration " + enabled(report.groundedIntegrationEnabled())
                + ", legacy raised plaza " + enabled(report.legacyRaisedPlazaEnabled())
                + ", NPC look-at " + enabled(report.npcLookAtEnabled())
                + ", invalid anchors " + report.invalidAnchorCount()
                + ", unsupported decorations " + report.unsupportedDecorations() + "."), false);
        for (GroundedHubIntegrator.AnchorReport anchor : report.anchors()) {
            source.sendSuccess(() -> Component.literal("- " + anchor.role().displayName()
                    + " anchor " + anchor.anchor().toShortString()
                    + ", grounded " + anchor.grounded()
                    + ", headroom " + anchor.headroom()
                    + ", height above local ground " + anchor.heightAboveLocalGround()
                    + ", nearest path " + anchor.pathDistance()
                    + ", fallback/poor " + anchor.poorPlacement()), false);
        }
        // The invalid anchor count is narrowed to int for the command result.
        return (int) report.invalidAnchorCount();
    }

    private static int cleanupFloatingDecorNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // Removed decorations are not captured into the snapshot here.
        int removed = GroundedHubIntegrator.cleanupFloatingDecorations(level, hub);
        source.sendSuccess(() -> Component.literal("Floating decor cleanup for hub " + hub.hubId()
                + ": removed " + removed + " unsupported torches, lanterns, carpets, or candles near hub core/stations."
                + " Run /brabemex snapshot_nearest to freeze cleanup changes."), false);
        return removed;
    }

    private static int cleanupDropsNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        int removed = 0;
        // The hub bounds are widened by 4 blocks on every side so drops that landed just outside
        // the hub are also caught.
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, hub.bounds().asAabb().inflate(4.0))) {
            // Only item entities whose item HubGeneratedBlocks counts as a generated drop are
            // discarded. All other items in the area stay.
            if (HubGeneratedBlocks.isGeneratedDropItem(itemEntity.getItem().getItem())) {
                itemEntity.discard();
                removed++;
            }
        }
        // The loop variable is mutated, so the lambda needs a final copy.
        int finalRemoved = removed;
        source.sendSuccess(() -> Component.literal("Removed " + finalRemoved + " generated/decorative item drops near hub " + hub.hubId() + "."), false);
        return removed;
    }

    private static int sanitizeNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubSanitizer.Result result = HubSanitizer.sanitize(level, hub);
        // The sanitizer changes the world but leaves the snapshot as it was.
        source.sendSuccess(() -> Component.literal(sanitizerSummary("Sanitized hub " + hub.hubId(), result)
                + " Run /brabemex snapshot_nearest to freeze these changes."), false);
        return result.changed();
    }

    private static int sanitizeAndSnapshotNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubPlazaBuilder.BuildResult buildResult = HubPlazaBuilder.build(level, hub);
        // The plaza build can change the stored hub, so the instance is reloaded by id before
        // sanitizing, NPC restoration and the snapshot. If the id is no longer stored, the
        // pre-build instance is used.
        hub = HubManager.data(level).findById(hub.hubId()).orElse(hub);
        HubSanitizer.Result sanitizeResult = HubSanitizer.sanitize(level, hub);
        // With hub NPCs disabled, nothing is spawned and a zero summary stands in, so the report
        // line still prints.
        HubNpcManager.NpcSummary npcSummary = BrabeMexConfig.ENABLE_HUB_NPCS.get() ? HubNpcManager.restoreHub(level, hub) : new HubNpcManager.NpcSummary(0, 0, 0);
        HubSnapshot snapshot;
        // The snapshot is captured last so it freezes the layout after the build, the sanitizer
        // and NPC restoration. If capture throws, those earlier world changes are kept and only
        // the failure message is sent.
        try {
            snapshot = HubManager.captureSnapshot(level, hub);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
        // The hub variable was reassigned above, so the lambda needs this effectively final copy.
        HubInstance finalHub = hub;
        source.sendSuccess(() -> Component.literal(sanitizerSummary("Sanitized and snapshotted hub " + finalHub.hubId(), sanitizeResult)
                + " Plaza changed " + buildResult.blocksChanged()
                + ", snapshot blocks " + snapshot.blockCount()
                + ", valid NPCs " + npcSummary.valid()
                + ", spawned NPCs " + npcSummary.spawned() + "."), false);
        return sanitizeResult.changed();
    }

    private static int sanitizeReportNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubSanitizer.Result result = HubSanitizer.report(level, hub);
        source.sendSuccess(() -> Component.literal(sanitizerSummary("Sanitizer report for hub " + hub.hubId(), result)), false);
        // The result is the sum of the four reported categories. For example, 2 loot containers, 1
        // bed, 0 job sites and 3 dangerous blocks gives 6.
        return result.lootContainers() + result.beds() + result.jobSites() + result.dangerousBlocks();
    }

    private static int integrityNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            // If no hub is registered yet, this tries to register one from worldgen markers within
            // the configured scan radius. The lookup is repeated only when a marker was found.
            WorldgenHubRegistrar.RegistrationResult registration = WorldgenHubRegistrar.registerNearest(
                    level,
                    BlockPos.containing(source.getPosition()),
                    BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()
            );
            if (registration.foundMarker()) {
                hub = nearestHub(source);
            }
        }
        if (hub == null) {
            source.sendFailure(Component.literal(
                    "integrity status=NO_HUB dimension=" + level.dimension().identifier()
            ));
            return 0;
        }
        HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
        sendMachineIntegrity(source, report, "integrity");
        // The result is inverted compared with the other handlers: 0 means the status is OK and 1
        // means any other status. A caller testing the command result sees nonzero as a problem.
        return report.status() == HubIntegrityChecker.Status.OK ? 0 : 1;
    }

    private static int diagnoseNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            // This uses the same registration fallback as integrityNearest, so diagnosing an
            // unregistered worldgen hub can register it as a side effect.
            WorldgenHubRegistrar.RegistrationResult registration = WorldgenHubRegistrar.registerNearest(
                    level,
                    BlockPos.containing(source.getPosition()),
                    BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()
            );
            if (registration.foundMarker()) {
                hub = nearestHub(source);
            }
        }
        if (hub == null) {
            source.sendFailure(Component.literal(
                    "diagnose status=NO_HUB dimension=" + level.dimension().identifier() + " action=worldgen_scan"
            ));
            return 0;
        }
        HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
        sendMachineDiagnosis(source, report);
        return report.status() == HubIntegrityChecker.Status.OK ? 0 : 1;
    }

    /**
     * replacement=true is a fixed value. The other fields read the current config and registrar
     * state.
     */
    private static int worldgenStatus(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(
                "worldgen_status replacement=true"
                        + " marker_registration=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_REGISTRATION_ENABLED.get()
                        + " interval_ticks=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_INTERVAL_TICKS.get()
                        + " radius=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()
                        + " chunk_budget=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_CHUNK_SCAN_BUDGET_PER_TICK.get()
                        + " pending_snapshots=" + WorldgenHubRegistrar.pendingSnapshotCount()
                        + " legacy_runtime=" + (BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get()
                                && BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get())
                        + " manual_legacy_commands=" + BrabeMexConfig.LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED.get()
        ), false);
        return 1;
    }

    private static int worldgenScanNearest(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        WorldgenHubRegistrar.ScanReport scan = WorldgenHubRegistrar.scanNearest(level, origin, radius);
        // An empty center means no marker was found within the radius. The return value below
        // depends only on scan.valid().
        if (scan.center().isEmpty()) {
            source.sendFailure(Component.literal(
                    "worldgen_scan found=false origin=" + posKey(origin)
                            + " radius=" + radius
                            + " reason=no_marker"
            ));
        } else {
            // This counts anchors that passed validation, separately from the raw anchor marker
            // count in the same line.
            long validAnchors = scan.anchors().stream().filter(WorldgenHubRegistrar.AnchorValidationResult::valid).count();
            source.sendSuccess(() -> Component.literal(
                    "worldgen_scan found=true valid=" + scan.valid()
                            + " origin=" + posKey(origin)
                            + " radius=" + radius
                            + " center=" + posKey(scan.center().get())
                            + " hub_radius=" + scan.computedRadius()
                            + " bounds_markers=" + scan.boundsMarkers()
                            + " anchor_markers=" + scan.anchorMarkers()
                            + " duplicate_anchors=" + scan.duplicateAnchorMarkers()
                            + " valid_anchors=" + validAnchors
                            + " invalid_roles=" + invalidWorldgenRoles(scan)
            ), false);
        }
        // The result is 1 only for a valid scan, so a found but invalid marker also yields 0.
        return scan.valid() ? 1 : 0;
    }

    private static int worldgenRegisterNearest(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        HubInstance existing = HubManager.data(level).findNearest(level.dimension(), origin).orElse(null);
        // A worldgen hub already near the origin is reported rather than registered again. Hubs
        // from any other source, or hubs outside the radius, fall through to a fresh registration
        // attempt.
        if (existing != null
                && existing.source() == HubSource.WORLDGEN
                && withinHorizontalRadius(existing.center(), origin, radius)) {
            // The integrity check here only feeds the report line. The command result stays 1
            // regardless of status.
            HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, existing);
            source.sendSuccess(() -> Component.literal(
                    "worldgen_register found=true registered=false already=true"
                            + " radius=" + radius
                            + " hub=" + shortHubId(existing.hubId())
                            + " center=" + posKey(existing.center())
            ), false);
            source.sendSuccess(() -> Component.literal(
                    "worldgen_nearest source=" + existing.source().getSerializedName()
                            + " npcs=" + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                            + " snapshot=" + report.hasSnapshot()
                            + " snapshot_blocks=" + report.snapshotBlockCount()
                            + " mismatches=" + report.snapshotMismatches()
                            + " protection=" + report.protectionActive()
                            + " action=" + primaryDiagnosisCode(report)
            ), false);
            return 1;
        }
        WorldgenHubRegistrar.RegistrationResult registration = WorldgenHubRegistrar.registerNearest(
                level,
                origin,
                radius
        );
        // found=true with registered=false is possible. The reason field then carries the
        // registrar's message.
        if (registration.foundMarker()) {
            source.sendSuccess(() -> Component.literal(
                    "worldgen_register found=true registered=" + registration.registered()
                            + " origin=" + posKey(origin)
                            + " radius=" + radius
                            + " center=" + posKey(registration.center())
                            + " reason=" + registrationReason(registration.message())
            ), false);
            // After registration, this reports whichever hub nearestHub now returns for the source
            // position. It fails with reason=no_nearest_hub if there is none.
            HubInstance hub = nearestHub(source);
            if (hub == null) {
                source.sendFailure(Component.literal("worldgen_nearest registered=false reason=no_nearest_hub"));
                return 0;
            }
            HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
            source.sendSuccess(() -> Component.literal(
                    "worldgen_nearest hub=" + shortHubId(hub.hubId())
                            + " source=" + hub.source().getSerializedName()
                            + " center=" + posKey(hub.center())
                            + " npcs=" + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                            + " snapshot=" + report.hasSnapshot()
                            + " snapshot_blocks=" + report.snapshotBlockCount()
                            + " mismatches=" + report.snapshotMismatches()
                            + " protection=" + report.protectionActive()
                            + " action=" + primaryDiagnosisCode(report)
            ), false);
            return 1;
        }
        source.sendFailure(Component.literal(
                "worldgen_register found=false registered=false origin=" + posKey(origin)
                        + " radius=" + radius
                        + " reason=no_marker"
        ));
        return 0;
    }

}
