package com.brabemex.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubData;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubIntegrityChecker;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubSanitizer;
import com.brabemex.hub.HubSource;
import com.brabemex.hub.WorldgenHubRegistrar;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.npc.OrdinaryVillagerSuppressionManager;
import com.brabemex.service.ExpeditionKitService;
import com.brabemex.service.ExpeditionKitType;
import com.brabemex.service.HubService;
import com.brabemex.service.HubServiceRegistry;
import com.brabemex.task.HubTaskManager;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class BrabeMexCommand {

    /**
     * Returns true only when the config flag is set. Otherwise it sends the failure itself, so
     * callers just stop on false.
     */
    private static boolean legacyRuntimeConversionCommandsEnabled(final CommandSourceStack source) {
        if (BrabeMexConfig.LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED.get()) {
            return true;
        }

        source.sendFailure(Component.literal("Legacy runtime conversion command disabled. Set legacyRuntimeConversionCommandsEnabled=true to use this debug-only path."));
        return false;
    }

    private static int removeNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        // Floors the source's double position to a block, so x = -0.5 becomes block -1.
        final BlockPos sourcePos = BlockPos.containing(source.getPosition());
        final HubData data = HubManager.data(level);
        // The search is limited to the source's own dimension; no hub there gives null.
        final HubInstance nearest = data.findNearest(level.dimension(), sourcePos).orElse(null);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }

        // Only the registry entry is removed here. The nearest instance is still held locally, so
        // the log and reply below can read its id, center and radius.
        data.removeHub(nearest.hubId());
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Removed hub {} at {} radius {} in {}", nearest.hubId(), nearest.center().toShortString(), nearest.radius(), level.dimension().identifier());
        }
        // false keeps the feedback from being broadcast to other operators; the message is built
        // lazily by the supplier.
        source.sendSuccess(() -> Component.literal("Removed nearest hub " + nearest.hubId()
                + " at " + nearest.center().toShortString() + " radius " + nearest.radius()), false);
        return 1;
    }

    /**
     * Identical to spawnNpcsNearest.
     */
    private static int respawnNpcs(final CommandSourceStack source) {
        return spawnNpcsNearest(source);
    }

    private static int spawnNpcsNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // The hub lookup comes before the config check, so with no hub nearby the reply reports
        // the missing hub even when NPCs are disabled.
        if (!BrabeMexConfig.ENABLE_HUB_NPCS.get()) {
            source.sendFailure(Component.literal("Hub NPCs are disabled by config."));
            return 0;
        }

        final HubNpcManager.NpcSummary summary = HubNpcManager.restoreHub(level, nearest);
        source.sendSuccess(() -> Component.literal("Restored NPC roster for hub " + nearest.hubId()
                + ": valid " + summary.valid() + ", spawned " + summary.spawned() + ", removed ordinary villagers " + summary.removedVanilla() + "."), false);
        // Fewer valid NPCs than anchors after the restore triggers a per-anchor listing. The
        // statuses are read again here, so they reflect the state after the restore.
        if (summary.valid() < nearest.npcAnchors().size()) {
            source.sendSuccess(() -> Component.literal("Invalid NPC anchors:"), false);
            for (final HubNpcManager.NpcStatus status : HubNpcManager.statuses(level, nearest)) {
                if (!status.valid()) {
                    source.sendSuccess(() -> Component.literal("- " + status.role().displayName() + " at " + status.anchor().toShortString() + ": " + status.reason()), false);
                }
            }
            source.sendSuccess(() -> Component.literal("Use /brabemex npc_info_nearest for the full role roster."), false);
        }
        // The command result is the valid count, so a restore that leaves no valid NPC returns 0.
        return summary.valid();
    }

    private static int clearNpcsNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        final int removed = HubNpcManager.clearHubNpcs(level, nearest);
        source.sendSuccess(() -> Component.literal("Removed " + removed + " hub NPCs from hub " + nearest.hubId() + "."), false);
        return removed;
    }

    private static int npcInfoNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("NPCs for hub " + nearest.hubId() + ":"), false);
        for (final HubNpcManager.NpcStatus status : HubNpcManager.statuses(level, nearest)) {
            // For worldgen hubs the anchor is the feet position, with the floor one block below
            // and the head one block above.
            source.sendSuccess(() -> Component.literal("- " + status.role().displayName()
                    + " anchor " + status.anchor().toShortString()
                    + (nearest.source() == HubSource.WORLDGEN
                    ? " marker/feet " + status.anchor().toShortString()
                    + " floor " + status.anchor().below().toShortString()
                    + " head " + status.anchor().above().toShortString()
                    : "")
                    + " entity " + (status.entityId() == null ? "missing" : status.entityId())
                    + " valid " + status.valid()
                    + " reason " + status.reason()), false);
        }
        // The result is recounted through validNpcCount, not derived from the statuses printed
        // above.
        return HubNpcManager.validNpcCount(level, nearest);
    }

    private static int serviceHelp(final CommandSourceStack source, final String roleId) {
        // A null roleId means list every service; the result is then the number of services.
        if (roleId == null) {
            source.sendSuccess(() -> Component.literal("Hub services:"), false);
            for (final HubService service : HubServiceRegistry.services()) {
                source.sendSuccess(() -> Component.literal("- " + HubServiceRegistry.helpLine(service)), false);
            }
            source.sendSuccess(() -> Component.literal("Use /brabemex services for a quick overview, or right-click Hub NPCs to use services."), false);
            return HubServiceRegistry.services().size();
        }

        final HubNpcRole role = parseRole(source, roleId);
        // A null role ends the command with 0 and no further message from this method.
        if (role == null) {
            return 0;
        }
        final HubService service = HubServiceRegistry.service(role);
        if (service == null) {
            // A role without a registered service still gets its placeholder text as a success
            // message, but the command returns 0.
            source.sendSuccess(() -> Component.literal(role.placeholderMessage()), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal(HubServiceRegistry.helpLine(service)), false);
        return 1;
    }

    /**
     * The hub is checked first, then the role, then the player. A non-player source only fails at
     * getPlayerOrException, which throws CommandSyntaxException.
     */
    private static int serviceTest(final CommandSourceStack source, final String roleId) throws CommandSyntaxException {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        final HubNpcRole role = parseRole(source, roleId);
        if (role == null) {
            return 0;
        }
        final ServerPlayer player = source.getPlayerOrException();
        HubServiceRegistry.useRole(level, player, nearest, role, false);
        // Returns 1 once useRole has been called, whatever the service did.
        return 1;
    }

    private static int expeditionList(final CommandSourceStack source) {
        // Converts the cooldown from ticks to whole seconds at 20 ticks per second, truncating;
        // 1210 ticks shows as 60.
        source.sendSuccess(() -> Component.translatable("brabemex.expedition.list_header", BrabeMexConfig.EXPEDITION_KIT_COOLDOWN_TICKS.get() / 20), false);
        for (final ExpeditionKitType type : ExpeditionKitType.values()) {
            source.sendSuccess(() -> ExpeditionKitService.listLine(type), false);
        }
        return ExpeditionKitType.values().length;
    }

    private static int expeditionBuy(final CommandSourceStack source, final String kitId) throws CommandSyntaxException {
        final ExpeditionKitType kit;
        // An unknown kit id surfaces as IllegalArgumentException and becomes a translatable
        // failure. Because the kit is resolved before the player lookup, a console source with a
        // bad id gets this message rather than a player error.
        try {
            kit = ExpeditionKitType.bySerializedName(kitId);
        } catch (final IllegalArgumentException exception) {
            source.sendFailure(Component.translatable("brabemex.expedition.unknown_kit", kitId));
            return 0;
        }

        final ServerPlayer player = source.getPlayerOrException();
        final ExpeditionKitService.BuyResult result = ExpeditionKitService.buy(player, source.getLevel(), kit);
        if (result.success()) {
            // The message method reference serves as the lazy supplier sendSuccess expects.
            source.sendSuccess(result::message, false);
            return 1;
        }
        source.sendFailure(result.message());
        return 0;
    }

    private static int taskCurrent(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.current(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskOffer(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.offer(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskAccept(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.accept(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskAbandon(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.abandon(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskTurnIn(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.turnIn(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    /**
     * Shared mapping for all task commands: success sends the message and returns 1, failure sends
     * it as an error and returns 0.
     */
    private static int sendTaskResult(final CommandSourceStack source, final HubTaskManager.Result result) {
        if (result.success()) {
            source.sendSuccess(result::message, false);
            return 1;
        }
        source.sendFailure(result.message());
        return 0;
    }

    private static int removeVanillaVillagersNearby(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        final int removed = HubNpcManager.removeVanillaVillagers(level, nearest);
        source.sendSuccess(() -> Component.literal("Removed " + removed + " ordinary villagers inside hub " + nearest.hubId() + "."), false);
        return removed;
    }

    private static int removeVanillaVillagersGlobal(final CommandSourceStack source) {
        // Covers the areas around every online player on the server, not only the source's level.
        final var summary = OrdinaryVillagerSuppressionManager.purgeAroundPlayers(source.getServer(), true);
        source.sendSuccess(() -> Component.literal("Global ordinary villager suppression saw "
                + summary.ordinarySeen() + " ordinary villagers and "
                + summary.hubNpcsSeen() + " hub NPCs around online players, removed "
                + summary.removed() + ", conversions " + summary.conversions() + "."), false);
        return summary.removed();
    }

    private static int removeVanillaVillagersAround(final CommandSourceStack source, final int radius) {
        final ServerLevel level = source.getLevel();
        final BlockPos center = BlockPos.containing(source.getPosition());
        // The radius is measured from the source's block position, in the source's level only.
        final int removed = OrdinaryVillagerSuppressionManager.purgeLoaded(level, center, radius, true);
        source.sendSuccess(() -> Component.literal("Removed " + removed + " ordinary villagers within "
                + radius + " blocks of " + center.toShortString() + " in " + level.dimension().identifier() + "."), false);
        return removed;
    }

    private static int villagerSuppressionStatus(final CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Ordinary villager suppression: global "
                + (BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get() ? "enabled" : "disabled")
                + ", hub-local " + (BrabeMexConfig.REMOVE_VANILLA_VILLAGERS_IN_HUBS.get() ? "enabled" : "disabled")
                + ", interval " + BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_INTERVAL_TICKS.get()
                + " ticks, radius " + BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_RADIUS_AROUND_PLAYERS.get()
                + " blocks, zombie cure suppression " + (BrabeMexConfig.SUPPRESS_ZOMBIE_VILLAGER_CURING.get() ? "enabled" : "disabled")
                + ", breeding suppression " + (BrabeMexConfig.SUPPRESS_VILLAGER_BREEDING_GLOBALLY.get() ? "enabled" : "disabled")
                + ", spawn egg suppression " + (BrabeMexConfig.SUPPRESS_VILLAGER_SPAWN_EGGS.get() ? "enabled" : "disabled")
                + ", trading suppression " + (BrabeMexConfig.SUPPRESS_VANILLA_VILLAGER_TRADING.get() ? "enabled" : "disabled")
                + ", conversion before removal " + (BrabeMexConfig.ATTEMPT_HUB_CONVERSION_BEFORE_VILLAGER_REMOVAL.get() ? "enabled" : "disabled")
                + ", hub NPCs " + (BrabeMexConfig.ENABLE_HUB_NPCS.get() ? "enabled" : "disabled") + "."), false);
        final var summary = OrdinaryVillagerSuppressionManager.lastSummary();
        source.sendSuccess(() -> Component.literal("Last suppression scan: ordinary seen "
                + summary.ordinarySeen() + ", hub NPCs seen " + summary.hubNpcsSeen()
                + ", removed " + summary.removed() + ", conversions " + summary.conversions()
                + ". " + summary.note()), false);
        // Returns 1 only when global suppression is enabled; the hub-local setting does not affect
        // the result.
        return BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get() ? 1 : 0;
    }

    private static int villagersPurgeLoaded(final CommandSourceStack source, final int radius) {
        final ServerLevel level = source.getLevel();
        final BlockPos center = BlockPos.containing(source.getPosition());
        // Counts before purging so the reply reports the state the purge acted on; counting
        // afterwards would no longer show the ordinary villagers that were removed.
        final var before = OrdinaryVillagerSuppressionManager.countLoaded(level, center, radius);
        final int removed = OrdinaryVillagerSuppressionManager.purgeLoaded(level, center, radius, true);
        source.sendSuccess(() -> Component.literal("Loaded villager purge within " + radius
                + " blocks: ordinary before " + before.ordinaryVillagers() + ", hub NPCs preserved "
                + before.hubNpcs() + ", zombie villagers observed " + before.zombieVillagers()
                + ", removed " + removed + "."), false);
        return removed;
    }

    private static int villagersCountLoaded(final CommandSourceStack source, final int radius) {
        final ServerLevel level = source.getLevel();
        final BlockPos center = BlockPos.containing(source.getPosition());
        final var result = OrdinaryVillagerSuppressionManager.countLoaded(level, center, radius);
        source.sendSuccess(() -> Component.literal("Loaded villagers within " + radius
                + " blocks: ordinary " + result.ordinaryVillagers()
                + ", hub NPCs " + result.hubNpcs()
                + ", zombie villagers " + result.zombieVillagers() + "."), false);
        // Only ordinary villagers count toward the result; hub NPCs and zombie villagers are
        // reported but not counted.
        return result.ordinaryVillagers();
    }

    /**
     * Folds all sanitizer counters into one human-readable line behind the given label.
     */
    private static String sanitizerSummary(final String label, final HubSanitizer.Result result) {
        return label + ": " + result.message() + " scanned " + result.scanned()
                + ", changed " + result.changed()
                + ", loot containers " + result.lootContainers()
                + ", beds " + result.beds()
                + ", job sites " + result.jobSites()
                + ", dangerous blocks " + result.dangerousBlocks()
                + ", skipped unloaded " + result.skippedUnloaded() + ".";
    }

    /**
     * Sends the summary line, then the source-specific detail line under the same command name.
     */
    private static void sendMachineIntegrity(final CommandSourceStack source, final HubIntegrityChecker.Report report, final String command) {
        source.sendSuccess(() -> Component.literal(machineIntegrityLine(command, report)), false);
        sendMachineHubDetails(source, command, report);
    }

    private static void sendMachineDiagnosis(final CommandSourceStack source, final HubIntegrityChecker.Report report) {
        // Same first line as sendMachineIntegrity under the command name diagnose, extended with
        // problems= and action=, then the same detail line.
        source.sendSuccess(() -> Component.literal(machineIntegrityLine("diagnose", report)
                + " problems=" + problemCodes(report)
                + " action=" + primaryDiagnosisCode(report)), false);
        sendMachineHubDetails(source, "diagnose", report);
    }

    /**
     * Emits space-separated key=value tokens for machine parsing, so no value may contain a space.
     * This is why positions go through posKey rather than toShortString.
     */
    private static String machineIntegrityLine(final String command, final HubIntegrityChecker.Report report) {
        return command
                + " status=" + report.status()
                + " source=" + report.source().getSerializedName()
                + " hub=" + shortHubId(report.hubId())
                + " center=" + posKey(report.center())
                + " radius=" + report.radius()
                + " snapshot=" + report.hasSnapshot()
                + " snapshot_blocks=" + report.snapshotBlockCount()
                + " mismatches=" + report.snapshotMismatches()
                + " skipped_unloaded=" + report.snapshotSkippedUnloaded()
                + " skipped_oob=" + report.snapshotSkippedOutOfBounds()
                + " npcs=" + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + " missing=" + compactList(report.npc().missingRoles())
                + " unsafe=" + unsafeBlockCount(report.sanitizer())
                + " protection=" + report.protectionActive();
    }

    /**
     * Worldgen hubs get marker and anchor details and return early; every other source gets the
     * layout and service line instead.
     */
    private static void sendMachineHubDetails(final CommandSourceStack source, final String command, final HubIntegrityChecker.Report report) {
        if (report.source() == HubSource.WORLDGEN) {
            // The anchor totals are shown against a fixed 7.
            source.sendSuccess(() -> Component.literal(command + "_worldgen"
                    + " registered=" + report.markerRegistrationComplete()
                    + " anchors=" + report.anchorsFound() + "/7"
                    + " valid_anchors=" + report.worldgenAnchorsValid() + "/7"
                    + " blocked_feet=" + report.worldgenFeetBlocked()
                    + " blocked_head=" + report.worldgenHeadBlocked()
                    + " blocked_collision=" + report.worldgenCollisionBlocked()
                    + " markers=" + report.worldgenMarkersRemaining()
                    + " snapshot_markers=" + report.snapshotMarkerBlocks()
                    + " pending_snapshots=" + report.pendingWorldgenSnapshots()
                    + " detector=" + report.runtimeDetectorUsed()
                    + " converter=" + report.runtimeConverterUsed()), false);
            return;
        }

        source.sendSuccess(() -> Component.literal(command + "_layout"
                + " plan=" + report.layoutPlanPresent()
                + " generated=" + report.generatedBlockCount()
                + " conflicts=" + report.conflictCount()
                + " legacy_anchors=" + report.legacyDefaultAnchorsUsed()
                + " services=" + report.services().registeredServices() + "/" + report.services().requiredRoles()), false);
    }

    /**
     * Builds a fixed-order, pipe-joined list of problem codes, or none when nothing applies. A
     * missing snapshot is not listed here, although primaryDiagnosisCode reports it as
     * snapshot_capture.
     */
    private static String problemCodes(final HubIntegrityChecker.Report report) {
        final ArrayList<String> problems = new ArrayList<>();
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            problems.add("missing_npc");
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            problems.add("unsafe_blocks");
        }
        if (report.snapshotMismatches() > 0) {
            problems.add("snapshot_mismatch");
        }
        if (!report.protectionActive()) {
            problems.add("protection_inactive");
        }
        if (report.source() == HubSource.WORLDGEN) {
            if (report.worldgenMarkersRemaining() > 0) {
                problems.add("markers_remaining");
            }
            // Any blocked feet, head or collision count gives a single blocked_worldgen_anchor
            // code. For example, 1 + 0 + 2 = 3 gives one code, not three.
            if (report.worldgenFeetBlocked() + report.worldgenHeadBlocked() + report.worldgenCollisionBlocked() > 0) {
                problems.add("blocked_worldgen_anchor");
            }
            if (report.snapshotMarkerBlocks() > 0) {
                problems.add("snapshot_markers");
            }
        }
        return problems.isEmpty() ? "none" : String.join("|", problems);
    }

    /**
     * The first matching rule wins, so the order of these checks is the repair priority. An OK
     * status returns none even if problemCodes would list entries. A non-OK report that matches no
     * rule falls through to integrity_full.
     */
    private static String primaryDiagnosisCode(final HubIntegrityChecker.Report report) {
        if (report.status() == HubIntegrityChecker.Status.OK) {
            return "none";
        }
        // An incomplete worldgen registration outranks every other finding, including blocked
        // anchors and a missing snapshot.
        if (report.source() == HubSource.WORLDGEN && !report.markerRegistrationComplete()) {
            return "worldgen_scan";
        }
        if (report.source() == HubSource.WORLDGEN && (report.worldgenFeetBlocked() > 0 || report.worldgenHeadBlocked() > 0 || report.worldgenCollisionBlocked() > 0)) {
            return "worldgen_anchor_fix";
        }
        if (report.source() == HubSource.WORLDGEN && report.worldgenMarkersRemaining() > 0) {
            return "worldgen_register";
        }
        if (!report.hasSnapshot()) {
            return "snapshot_capture";
        }
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            return "npc_fix";
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            return "sanitize_report";
        }
        if (report.snapshotMismatches() > 0) {
            // A mismatch on a worldgen hub calls for a new capture; other sources get a verify
            // step.
            return report.source() == HubSource.WORLDGEN ? "snapshot_recapture" : "snapshot_verify";
        }
        if (!report.protectionActive()) {
            return "protection_check";
        }
        return "integrity_full";
    }

    /**
     * Lists the serialized names of roles whose anchors failed validation, joined by pipes, or
     * none.
     */
    private static String invalidWorldgenRoles(final WorldgenHubRegistrar.ScanReport scan) {
        final ArrayList<String> invalid = new ArrayList<>();
        for (final WorldgenHubRegistrar.AnchorValidationResult result : scan.anchors()) {
            if (!result.valid()) {
                invalid.add(result.role().serializedName());
            }
        }
        return invalid.isEmpty() ? "none" : String.join("|", invalid);
    }

    /**
     * Maps the human-readable registration message to a stable code by matching its wording, so
     * any change to those message texts silently changes the code produced. The order of the
     * checks decides overlaps: a message containing both "failed validation" and "Existing hub"
     * yields invalid_anchors. Anything unmatched becomes skipped.
     */
    private static String registrationReason(final String message) {
        if (message.startsWith("Registered worldgen hub")) {
            return "registered";
        }
        if (message.startsWith("Worldgen hub") && message.contains("already registered")) {
            return "already_registered";
        }
        if (message.startsWith("Incomplete worldgen marker set")) {
            return "incomplete_markers";
        }
        if (message.startsWith("Ambiguous worldgen marker set")) {
            return "duplicate_markers";
        }
        if (message.contains("failed validation")) {
            return "invalid_anchors";
        }
        if (message.contains("Existing hub")) {
            return "near_existing_hub";
        }
        return "skipped";
    }

    /**
     * Joins the coordinates with bare commas, so 10, -3, 5 becomes "10,-3,5" and stays one token
     * in the machine lines.
     */
    private static String posKey(final BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
