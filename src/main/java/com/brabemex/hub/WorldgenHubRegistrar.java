/*
 * Finds hub structures that world generation placed, by scanning loaded chunks near players for
 * hub-center marker blocks, and turns each complete marker set into a registered worldgen hub.
 * Each server tick first drains the pending-snapshot queue, then, when enabled, periodically
 * queues unscanned chunks around players and scans a budgeted number of them. A found center goes
 * through tryRegister: scan the nearby markers, validate the NPC anchors, remove the markers,
 * validate again, add the hub, restore its NPCs, and capture or queue a snapshot. A failure after
 * marker removal rolls back the hub and puts the markers back. Public helpers do the same search
 * and checks on demand, report on them, or reset anchors to fixed offsets.
 */
package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.diagnostics.PeriodicScanProfiler;
import com.brabemex.npc.HubNpcAnchor;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.registry.ModBlocks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class WorldgenHubRegistrar {
    /**
     * Horizontal half-width of the cube searched around a hub center for anchor and bounds
     * markers.
     */
    private static final int MARKER_SEARCH_RADIUS = 40;
    /**
     * Vertical half-height of that same cube, so markers more than 12 blocks above or below the
     * center are not seen.
     */
    private static final int MARKER_SEARCH_Y_RADIUS = 12;
    /**
     * Vertical reach used only by the on-demand nearest-center search, which is taller than the
     * cube used for the per-hub marker scan.
     */
    private static final int MANUAL_MARKER_SEARCH_Y_RADIUS = 48;
    /**
     * Smallest hub radius. It is used when no bounds markers exist, and computeRadius never
     * returns less.
     */
    private static final int MIN_WORLDGEN_HUB_RADIUS = 24;
    /**
     * Ticks between two capture attempts for a snapshot whose hub bounds were not yet loaded.
     */
    private static final int PENDING_SNAPSHOT_RETRY_DELAY_TICKS = 20;
    /**
     * Checked as attempts + 1, so one queued snapshot gets at most 120 failed checks, 20 ticks
     * apart, before it is dropped.
     */
    private static final int PENDING_SNAPSHOT_MAX_ATTEMPTS = 120;
    /**
     * Offsets from the hub center used by repairMvpAnchors and withTemplateFallback. Each one is
     * 14 blocks out at center height: west, north, east and south on the axes, then northwest,
     * northeast and southeast on the diagonals.
     */
    private static final Map<HubNpcRole, BlockPos> MVP_ANCHOR_OFFSETS = Map.of(
            HubNpcRole.MERCHANT,      new BlockPos(-14, 0, 0),
            HubNpcRole.BLACKSMITH,    new BlockPos(0,   0, -14),
            HubNpcRole.HEALER,        new BlockPos(14,  0, 0),
            HubNpcRole.SCHOLAR,       new BlockPos(0,   0, 14),
            HubNpcRole.CARTOGRAPHER,  new BlockPos(-14, 0, -14),
            HubNpcRole.TASKMASTER,    new BlockPos(14,  0, -14),
            HubNpcRole.STABLEMASTER,  new BlockPos(14,  0, 14)
    );
    /**
     * FIFO of chunks waiting for a marker scan, filled by enqueuePlayerChunks and drained by
     * processQueuedChunks.
     */
    private static final ArrayDeque<ScanChunk> PENDING_CHUNKS = new ArrayDeque<>();
    /**
     * Holds exactly the chunks now in PENDING_CHUNKS, giving a constant-time duplicate check. Both
     * collections must be changed together.
     */
    private static final Set<ScanChunk> QUEUED_CHUNKS = new HashSet<>();
    /**
     * Snapshot captures waiting for a due game time or for loaded bounds. Deferred entries are put
     * back at the tail.
     */
    private static final ConcurrentLinkedQueue<PendingSnapshot> PENDING_SNAPSHOTS = new ConcurrentLinkedQueue<>();

    private WorldgenHubRegistrar() {
    }

    /**
     * Per-tick entry point. It uses overworld game time as the clock for scan intervals and
     * snapshot due times.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        long gameTime = event.getServer().overworld().getGameTime();
        // Runs before the config check, so queued snapshots are still captured or retried while
        // marker registration is switched off.
        processPendingSnapshots(event, gameTime);

        if (!BrabeMexConfig.WORLDGEN_HUB_MARKER_REGISTRATION_ENABLED.get()) {
            return;
        }

        int interval = BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_INTERVAL_TICKS.get();
        WorldgenHubScanData scanData = WorldgenHubScanData.get(event.getServer());
        // An interval of zero or less stops new chunks from being queued, but chunks already
        // queued are still drained below.
        if (interval > 0 && gameTime % interval == 0) {
            enqueuePlayerChunks(event, scanData);
        }
        processQueuedChunks(event, scanData, gameTime);
    }

    /**
     * Pops chunks in FIFO order until the budget of real scans is used up. Skipped chunks count
     * only toward a larger attempt cap, so one tick cannot spin forever on unloaded entries.
     */
    private static void processQueuedChunks(ServerTickEvent.Post event, WorldgenHubScanData scanData, long gameTime) {
        long profileStart = PeriodicScanProfiler.begin();
        int budget = BrabeMexConfig.WORLDGEN_HUB_MARKER_CHUNK_SCAN_BUDGET_PER_TICK.get();
        int scanned = 0;
        int processed = 0;
        // With budget 8 the cap is 32 pops. A budget of zero or less gives a cap of zero or less,
        // so the loop does not run.
        int maxAttempts = Math.max(budget, budget * 4);
        while (scanned < budget && processed < maxAttempts && !PENDING_CHUNKS.isEmpty()) {
            processed++;
            ScanChunk chunk = PENDING_CHUNKS.removeFirst();
            // Removed from the set as soon as it leaves the deque, so a chunk skipped below can be
            // queued again on the next enqueue pass.
            QUEUED_CHUNKS.remove(chunk);
            ServerLevel level = event.getServer().getLevel(chunk.dimension());
            if (level == null) {
                // A chunk whose dimension is gone is dropped, not requeued, and is not marked
                // scanned.
                continue;
            }
            LevelChunk loadedChunk = WorldgenMarkerScanner.loadedChunk(level, chunk.chunkX(), chunk.chunkZ());
            if (loadedChunk == null) {
                continue;
            }
            // Only chunks with no retryable marker result go into the scanned cache. A chunk with
            // an incomplete or partly unloaded hub is rescanned on later passes.
            boolean cacheable = scanChunk(level, loadedChunk);
            if (cacheable) {
                scanData.markScanned(chunk.dimension(), chunk.chunkX(), chunk.chunkZ(), gameTime, scannedChunkCacheLimit());
            }
            scanned++;
        }
        if (processed > 0) {
            PeriodicScanProfiler.record(
                    "worldgen_chunk_scan",
                    profileStart,
                    processed,
                    scanned,
                    processed - scanned
            );
        }
    }

    /**
     * Looks at each entry that was in the queue when the tick began, at most once. It captures due
     * snapshots whose bounds are loaded, retries the rest, and drops entries whose hub no longer
     * exists.
     */
    private static void processPendingSnapshots(ServerTickEvent.Post event, long gameTime) {
        int processed = 0;
        // The size is read up front because deferred entries are added back to the same queue, and
        // without this limit the loop would keep polling them.
        int size = PENDING_SNAPSHOTS.size();
        if (size == 0) {
            return;
        }

        long profileStart = PeriodicScanProfiler.begin();
        int captured = 0;
        int deferred = 0;
        while (processed < size) {
            PendingSnapshot pending = PENDING_SNAPSHOTS.poll();
            if (pending == null) {
                break;
            }
            if (pending.captureAtGameTime() > gameTime) {
                // Not yet due: put back unchanged, and its attempts counter does not grow.
                PENDING_SNAPSHOTS.add(pending);
                processed++;
                deferred++;
                continue;
            }
            ServerLevel level = event.getServer().getLevel(pending.dimension());
            if (level == null) {
                // A missing dimension uses up one attempt, the same as unloaded bounds.
                retryPendingSnapshot(pending, gameTime);
                processed++;
                deferred++;
                continue;
            }
            HubData data = HubManager.data(level);
            Optional<HubInstance> hub = data.findById(pending.hubId());
            if (hub.isEmpty()) {
                // The hub was removed meanwhile, so the entry is dropped without a retry.
                processed++;
                continue;
            }
            if (areBoundsLoaded(level, hub.get())) {
                HubManager.captureSnapshot(level, hub.get());
                captured++;
            } else {
                retryPendingSnapshot(pending, gameTime);
                deferred++;
            }
            processed++;
        }
        PeriodicScanProfiler.record("worldgen_pending_snapshot", profileStart, processed, captured, deferred);
    }

    /**
     * Requeues a copy that is due 20 ticks after now with attempts + 1. When that next count would
     * reach the limit, the entry is dropped instead, and a warning is logged only under debug
     * logging.
     */
    private static void retryPendingSnapshot(PendingSnapshot pending, long gameTime) {
        if (pending.attempts() + 1 >= PENDING_SNAPSHOT_MAX_ATTEMPTS) {
            if (BrabeMexConfig.DEBUG_LOGGING.get()) {
                BrabeMex.LOGGER.warn("Dropping pending worldgen snapshot for hub {} after {} attempts.",
                        pending.hubId(), pending.attempts() + 1);
            }
            return;
        }
        PENDING_SNAPSHOTS.add(new PendingSnapshot(pending.dimension(), pending.hubId(), gameTime + PENDING_SNAPSHOT_RETRY_DELAY_TICKS, pending.attempts() + 1));
    }

    /**
     * For each online player, offers every chunk in a square of chunk offsets around the player's
     * chunk. A chunk is queued only when it is not in the scanned cache, is loaded, and is not
     * already queued.
     */
    private static void enqueuePlayerChunks(ServerTickEvent.Post event, WorldgenHubScanData scanData) {
        long profileStart = PeriodicScanProfiler.begin();
        // Rounds the block radius up to whole chunks, with at least one. A radius of 40 gives (40
        // + 15) / 16 = 3, a 7 x 7 square of 49 candidates per player. A radius of 0 gives 0,
        // raised to 1.
        int chunkRadius = Math.max(1, (BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get() + 15) / 16);
        int cacheLimit = scannedChunkCacheLimit();
        int candidates = 0;
        int enqueued = 0;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            ChunkPos playerChunk = player.chunkPosition();
            ServerLevel level = player.level();
            for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
                for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                    candidates++;
                    ScanChunk chunk = new ScanChunk(level.dimension(), playerChunk.x() + dx, playerChunk.z() + dz);
                    // QUEUED_CHUNKS.add runs last, so the set is changed only after the cache and
                    // load checks pass. It also keeps two nearby players from queuing the same
                    // chunk twice.
                    if (!scanData.hasScanned(chunk.dimension(), chunk.chunkX(), chunk.chunkZ(), cacheLimit)
                            && WorldgenMarkerScanner.loadedChunk(level, chunk.chunkX(), chunk.chunkZ()) != null
                            && QUEUED_CHUNKS.add(chunk)) {
                        PENDING_CHUNKS.addLast(chunk);
                        enqueued++;
                    }
                }
            }
        }
        if (candidates > 0) {
            PeriodicScanProfiler.record("worldgen_enqueue", profileStart, candidates, enqueued, candidates - enqueued);
        }
    }

    /**
     * Tries to register every hub-center marker in the chunk's full column. It returns false when
     * any attempt failed in a way that may succeed later, which tells the caller not to cache the
     * chunk as scanned.
     */
    private static boolean scanChunk(ServerLevel level, LevelChunk chunk) {
        WorldgenMarkerScanner.SearchBounds bounds = WorldgenMarkerScanner.SearchBounds.wholeChunk(level, chunk.getPos().x(), chunk.getPos().z());
        boolean retryableMarkerFound = false;
        for (BlockPos center : WorldgenMarkerScanner.findMatchingBlocks(level, chunk, bounds, WorldgenHubRegistrar::isHubCenter)) {
            RegistrationResult result = tryRegister(level, center);
            retryableMarkerFound |= isRetryableMarkerScanResult(result);
        }
        return !retryableMarkerFound;
    }

    /**
     * Matches on the message text that tryRegister builds. An incomplete marker set, or a
     * validation failure carrying CHUNK_UNLOADED, is retryable. Rewording those messages changes
     * which chunks get rescanned.
     */
    private static boolean isRetryableMarkerScanResult(RegistrationResult result) {
        return result.foundMarker()
                && !result.registered()
                && (result.message().startsWith("Incomplete worldgen marker set") || result.message().contains("CHUNK_UNLOADED"));
    }

    /**
     * On-demand registration of the center marker closest to origin, using the tall manual search
     * box.
     */
    public static RegistrationResult registerNearest(ServerLevel level, BlockPos origin, int radius) {
        Optional<BlockPos> center = nearestHubCenterMarker(level, origin, radius);
        if (center.isEmpty()) {
            return RegistrationResult.notFound("No brabemex:hub_center marker found within " + radius + " blocks.");
        }
        return tryRegister(level, center.get());
    }

    /**
     * Runs the same marker scan and pre-removal anchor checks as tryRegister, but changes no
     * blocks and no hub data, and returns a report for display.
     */
    public static ScanReport scanNearest(ServerLevel level, BlockPos origin, int radius) {
        Optional<BlockPos> center = nearestHubCenterMarker(level, origin, radius);
        if (center.isEmpty()) {
            return new ScanReport(Optional.empty(), 0, 0, 0, 0, List.of(), false,
                    "No brabemex:hub_center marker found within " + radius + " blocks.");
        }
        MarkerScan scan = scanMarkers(level, center.get());
        // Same radius rule as tryRegister: without bounds markers the minimum radius is used.
        int hubRadius = scan.boundsMarkers().isEmpty() ? MIN_WORLDGEN_HUB_RADIUS : computeRadius(center.get(), scan.boundsMarkers());
        List<AnchorValidationResult> validations = validateAnchorSet(level, center.get(), hubRadius, scan, true);
        boolean valid = scan.complete()
                && scan.duplicateAnchorMarkers() == 0
                && validations.stream().allMatch(AnchorValidationResult::valid);
        return new ScanReport(
                Optional.of(center.get()),
                hubRadius,
                scan.boundsMarkers().size(),
                scan.anchors().size(),
                scan.duplicateAnchorMarkers(),
                validations,
                valid,
                valid ? "Worldgen marker set is valid." : "Worldgen marker set is not valid."
        );
    }

    /**
     * Rebuilds the hub's anchor list as one anchor per role at the fixed template offsets.
     * Existing positions are thrown away whatever they were.
     */
    public static AnchorRepairResult repairMvpAnchors(ServerLevel level, HubInstance hub) {
        if (hub.source() != HubSource.WORLDGEN) {
            // A rejected request reports zero changes out of the full role count.
            return new AnchorRepairResult(false, 0, HubNpcRole.values().length, "Nearest hub is not a worldgen hub.");
        }

        EnumMap<HubNpcRole, HubNpcAnchor> current = new EnumMap<>(HubNpcRole.class);
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
            current.put(anchor.role(), anchor);
        }

        ArrayList<HubNpcAnchor> repaired = new ArrayList<>();
        int changed = 0;
        for (HubNpcRole role : HubNpcRole.values()) {
            BlockPos expectedOffset = MVP_ANCHOR_OFFSETS.get(role);
            HubNpcAnchor existing = current.get(role);
            // A role counts as changed when it had no anchor, or had one at a different offset.
            // Roles already at the template offset are still rewritten but not counted.
            if (existing == null || !existing.relativePos().equals(expectedOffset)) {
                changed++;
            }
            repaired.add(new HubNpcAnchor(role, expectedOffset, Optional.empty()));
        }

        HubManager.data(level).setNpcAnchors(hub.hubId(), repaired);
        return new AnchorRepairResult(true, changed, repaired.size(), "Reset worldgen NPC anchors to the MVP template offsets.");
    }

    /**
     * Ties keep the first marker that findMatchingBlocks returns, because only a strictly smaller
     * squared distance replaces the current choice.
     */
    private static Optional<BlockPos> nearestHubCenterMarker(ServerLevel level, BlockPos origin, int radius) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        WorldgenMarkerScanner.SearchBounds bounds = WorldgenMarkerScanner.SearchBounds.around(level, origin, radius, MANUAL_MARKER_SEARCH_Y_RADIUS);

        for (BlockPos pos : WorldgenMarkerScanner.findMatchingBlocks(level, bounds, WorldgenHubRegistrar::isHubCenter)) {
            double distance = pos.distSqr(origin);
            if (distance < nearestDistance) {
                nearest = pos;
                nearestDistance = distance;
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * Registration pipeline for one center marker. It returns skipped results for every check that
     * fails, and rolls back world edits when a later step fails.
     */
    private static RegistrationResult tryRegister(ServerLevel level, BlockPos center) {
        HubData data = HubManager.data(level);
        UUID hubId = deterministicHubId(level, center);
        // Either the ID from this center column is already known, or the center lies inside an
        // existing hub. Leftover markers are then removed for good, with no rollback.
        if (data.findById(hubId).isPresent() || data.findContainingHorizontal(level.dimension(), center).isPresent()) {
            removeMarkersIfRegistered(level, center);
            return RegistrationResult.alreadyRegistered(hubId, center);
        }
        // 1024 is 32 squared, so a different hub within 32 blocks of the marker blocks
        // registration. The markers are left in place in that case.
        Optional<HubInstance> nearby = data.findNearest(level.dimension(), center)
                .filter(candidate -> candidate.distanceSquaredTo(center) <= 1024.0D);
        if (nearby.isPresent()) {
            return RegistrationResult.skipped("Existing hub " + nearby.get().hubId() + " is already near marker " + center.toShortString() + ".");
        }

        MarkerScan scan = scanMarkers(level, center);
        if (!scan.complete()) {
            if (BrabeMexConfig.DEBUG_LOGGING.get()) {
                BrabeMex.LOGGER.warn("Worldgen hub marker at {} is incomplete: anchors {}/7, duplicate anchors {}, bounds markers {}.",
                        center.toShortString(), scan.anchors().size(), scan.duplicateAnchorMarkers(), scan.boundsMarkers().size());
            }
            return RegistrationResult.skipped("Incomplete worldgen marker set at " + center.toShortString()
                    + ": anchors " + scan.anchors().size() + "/7"
                    + ", duplicate anchors " + scan.duplicateAnchorMarkers()
                    + ", bounds markers " + scan.boundsMarkers().size() + ".");
        }
        if (scan.duplicateAnchorMarkers() > 0) {
            return RegistrationResult.skipped("Ambiguous worldgen marker set at " + center.toShortString()
                    + ": duplicate anchor markers " + scan.duplicateAnchorMarkers() + ". Remove duplicate role markers before registration.");
        }

        // Example: center (0,64,0) and bounds marker (30,64,-10) give max(30,10) + 2 = 32. A
        // single marker at (5,64,0) would give 7, raised to 24.
        int radius = scan.boundsMarkers().isEmpty() ? MIN_WORLDGEN_HUB_RADIUS : computeRadius(center, scan.boundsMarkers());
        // Pre-removal mode allows each anchor's own marker in its feet space and skips the NPC box
        // test, because the marker blocks are still present at this point.
        List<AnchorValidationResult> beforeRemoval = validateAnchorSet(level, center, radius, scan, true);
        List<AnchorValidationResult> invalidBeforeRemoval = beforeRemoval.stream()
                .filter(result -> !result.valid())
                .toList();
        if (!invalidBeforeRemoval.isEmpty()) {
            return RegistrationResult.skipped("Worldgen anchors failed validation before registration at " + center.toShortString()
                    + ": " + invalidBeforeRemoval.getFirst().role().serializedName() + " " + invalidBeforeRemoval.getFirst().reason() + " fix: " + invalidBeforeRemoval.getFirst().suggestedFix());
        }
        List<WorldgenAnchor> resolvedAnchors = beforeRemoval.stream()
                .map(AnchorValidationResult::anchor)
                .toList();
        // Anchors are stored as offsets from the center. A marker at (10,64,-14) with center
        // (0,64,0) becomes (10,0,-14).
        List<HubNpcAnchor> anchors = resolvedAnchors.stream()
                .map(anchor -> new HubNpcAnchor(anchor.role(), anchor.feetPos().subtract(center), Optional.empty()))
                .toList();
        // Markers are removed before the second validation because the feet-space and collision
        // checks need them gone. The returned handle can undo the removal until it is committed.
        MarkerRemoval removal = removeMarkers(level, center, scan);

        HubInstance hub = null;
        try {
            List<AnchorValidationResult> afterRemoval = resolvedAnchors.stream()
                    .map(anchor -> validateWorldgenAnchorAfterMarkerRemoval(level, new HubBounds(center, radius), anchor))
                    .toList();
            List<AnchorValidationResult> invalidAfterRemoval = afterRemoval.stream()
                    .filter(result -> !result.valid())
                    .toList();
            if (!invalidAfterRemoval.isEmpty()) {
                // Puts back every marker block whose position still holds the replacement this
                // registration placed.
                removal.restore(level);
                return RegistrationResult.skipped("Worldgen anchors failed validation after marker removal at " + center.toShortString()
                        + ": " + invalidAfterRemoval.getFirst().role().serializedName() + " " + invalidAfterRemoval.getFirst().reason()
                        + " fix: " + invalidAfterRemoval.getFirst().suggestedFix());
            }

            hub = data.addWorldgenHub(hubId, level.dimension(), center, radius, level.getGameTime(), anchors);
            HubNpcManager.NpcSummary npcSummary = HubNpcManager.restoreHub(level, hub, false);
            // All roles must end up with a valid NPC. Otherwise the new hub entry is removed and
            // the markers are put back, so a later scan can try again.
            if (npcSummary.valid() != HubNpcRole.values().length) {
                data.removeHub(hub.hubId());
                removal.restore(level);
                return RegistrationResult.skipped("Worldgen hub registration aborted at " + center.toShortString()
                        + ": expected 7/7 NPCs after anchor validation, got " + npcSummary.valid() + "/7.");
            }
            // Reads the hub back from the store after NPC restoration, falling back to the local
            // instance if the lookup finds nothing.
            hub = data.findById(hub.hubId()).orElse(hub);
            boolean snapshotCaptured = captureOrQueueSnapshot(level, hub, 10L);
            if (BrabeMexConfig.DEBUG_LOGGING.get()) {
                BrabeMex.LOGGER.info("Registered worldgen hub {} at {} radius {} from markers: NPCs valid {}, spawned {}, snapshot {}.",
                        hubId, center.toShortString(), radius, npcSummary.valid(), npcSummary.spawned(), snapshotCaptured ? "captured" : "pending");
            }
            // Committed only after every step succeeded, so the catch block below can still
            // restore markers for any earlier failure.
            removal.commit();
            return RegistrationResult.registered(hubId, center, npcSummary.valid(), npcSummary.spawned(), snapshotCaptured, PENDING_SNAPSHOTS.size());
        } catch (RuntimeException exception) {
            if (hub != null) {
                data.removeHub(hub.hubId());
            }
            removal.restore(level);
            throw exception;
        }
    }

    /**
     * Returns true only when a capture happened right away. A delayed capture is queued in both
     * cases, so loaded hubs are captured once more a few ticks later.
     */
    private static boolean captureOrQueueSnapshot(ServerLevel level, HubInstance hub, long delayTicks) {
        if (areBoundsLoaded(level, hub)) {
            HubManager.captureSnapshot(level, hub);
            PENDING_SNAPSHOTS.add(new PendingSnapshot(level.dimension(), hub.hubId(), level.getGameTime() + delayTicks, 0));
            return true;
        }
        PENDING_SNAPSHOTS.add(new PendingSnapshot(level.dimension(), hub.hubId(), level.getGameTime() + delayTicks, 0));
        return false;
    }

    /**
     * Samples one position in every chunk column that the bounds touch along X and Z.
     * The max corner is also checked on its own at the end.
     */
    private static boolean areBoundsLoaded(ServerLevel level, HubInstance hub) {
        HubBounds bounds = hub.bounds();
        for (int cx = bounds.min().getX() >> 4; cx <= bounds.max().getX() >> 4; cx++) {
            for (int cz = bounds.min().getZ() >> 4; cz <= bounds.max().getZ() >> 4; cz++) {
                // cx << 4 is the chunk's lowest block X. Bounds min X -30 gives -30 >> 4 = -2, and
                // chunk -2 starts at block -32, because the shift rounds toward negative infinity.
                // The center's Y is used for every sample.
                if (!level.isLoaded(new BlockPos(cx << 4, hub.center().getY(), cz << 4))) {
                    return false;
                }
            }
        }
        return level.isLoaded(bounds.max());
    }

    /**
     * Collects every marker in the search cube around the center. The first position seen for each
     * role is kept and later ones are counted as duplicates. The center marker matches the filter
     * but is neither a role nor a bounds marker, so it is ignored here.
     */
    private static MarkerScan scanMarkers(ServerLevel level, BlockPos center) {
        EnumMap<HubNpcRole, BlockPos> anchors = new EnumMap<>(HubNpcRole.class);
        ArrayList<BlockPos> boundsMarkers = new ArrayList<>();
        int duplicateAnchorMarkers = 0;

        WorldgenMarkerScanner.SearchBounds bounds = WorldgenMarkerScanner.SearchBounds.cube(level, center, MARKER_SEARCH_RADIUS, MARKER_SEARCH_Y_RADIUS);
        for (BlockPos pos : WorldgenMarkerScanner.findMatchingBlocks(level, bounds, WorldgenHubRegistrar::isWorldgenMarker)) {
            Block block = level.getBlockState(pos).getBlock();
            Optional<HubNpcRole> role = roleForMarker(block);
            if (role.isPresent()) {
                if (anchors.putIfAbsent(role.get(), pos) != null) {
                    duplicateAnchorMarkers++;
                }
            }
            if (block == ModBlocks.HUB_BOUNDS_MARKER.get()) {
                boundsMarkers.add(pos);
            }
        }
        return new MarkerScan(anchors, boundsMarkers, duplicateAnchorMarkers);
    }

    /**
     * The marker block itself is the NPC's feet position and the block below it is the floor. The
     * facing is always north.
     */
    public static WorldgenAnchor resolveAnchor(BlockPos markerPos, HubNpcRole role) {
        return new WorldgenAnchor(role, markerPos.immutable(), markerPos.immutable(), markerPos.below().immutable(), Direction.NORTH);
    }

    /**
     * Produces exactly one result per role, in role order. A role with no marker gets a
     * MISSING_MARKER result with a null anchor, and a second anchor at feet already used gets
     * DUPLICATE_FEET_POS.
     */
    private static List<AnchorValidationResult> validateAnchorSet(ServerLevel level, BlockPos center, int radius, MarkerScan scan, boolean beforeMarkerRemoval) {
        ArrayList<AnchorValidationResult> results = new ArrayList<>();
        HubBounds bounds = new HubBounds(center, radius);
        HashSet<BlockPos> seenFeet = new HashSet<>();
        for (HubNpcRole role : HubNpcRole.values()) {
            BlockPos markerPos = scan.anchors().get(role);
            if (markerPos == null) {
                results.add(AnchorValidationResult.invalid(role, null, "MISSING_MARKER", "add brabemex:anchor_" + role.serializedName() + " to the template"));
                continue;
            }
            WorldgenAnchor anchor = resolveAnchor(markerPos, role);
            if (!seenFeet.add(anchor.feetPos())) {
                results.add(AnchorValidationResult.invalid(role, anchor, "DUPLICATE_FEET_POS", "move one duplicated anchor marker"));
                continue;
            }
            results.add(validateWorldgenAnchor(level, bounds, anchor, beforeMarkerRemoval));
        }
        return List.copyOf(results);
    }

    /**
     * Public form that uses the pre-removal rules, in which the anchor's own marker may still
     * occupy the feet space.
     */
    public static AnchorValidationResult validateWorldgenAnchor(ServerLevel level, HubBounds bounds, WorldgenAnchor anchor) {
        return validateWorldgenAnchor(level, bounds, anchor, true);
    }

    /**
     * Public form that uses the post-removal rules: feet must be air and the NPC box must be free
     * of collisions.
     */
    public static AnchorValidationResult validateRegisteredWorldgenAnchor(ServerLevel level, HubBounds bounds, WorldgenAnchor anchor) {
        return validateWorldgenAnchor(level, bounds, anchor, false);
    }

    private static AnchorValidationResult validateWorldgenAnchorAfterMarkerRemoval(ServerLevel level, HubBounds bounds, WorldgenAnchor anchor) {
        return validateWorldgenAnchor(level, bounds, anchor, false);
    }

    /**
     * Checks run in a fixed order and the first failure is returned: loaded, inside bounds, feet,
     * head, floor, and then the collision box in post-removal mode only. The reason strings are
     * matched elsewhere, for example CHUNK_UNLOADED in isRetryableMarkerScanResult.
     */
    private static AnchorValidationResult validateWorldgenAnchor(ServerLevel level, HubBounds bounds, WorldgenAnchor anchor, boolean beforeMarkerRemoval) {
        if (!level.isLoaded(anchor.feetPos())) {
            return AnchorValidationResult.invalid(anchor.role(), anchor, "CHUNK_UNLOADED", "load the chunk before registration");
        }
        if (!bounds.contains(anchor.feetPos())) {
            return AnchorValidationResult.invalid(anchor.role(), anchor, "OUTSIDE_BOUNDS", "move the anchor inside the hub bounds markers");
        }

        BlockState feet = level.getBlockState(anchor.feetPos());
        BlockState head = level.getBlockState(anchor.feetPos().above());
        BlockState floor = level.getBlockState(anchor.floorPos());
        if (beforeMarkerRemoval) {
            // Before removal, feet may be air or this role's own marker. The marker of another
            // role counts as blocking.
            if (!isRoleMarkerFor(feet.getBlock(), anchor.role()) && !feet.isAir()) {
                return AnchorValidationResult.invalid(anchor.role(), anchor, "FEET_BLOCKED_BY " + blockName(feet), "place the marker in empty feet space, not inside props");
            }
        } else if (!feet.isAir()) {
            return AnchorValidationResult.invalid(anchor.role(), anchor, "FEET_BLOCKED_BY " + blockName(feet), "remove marker/prop before spawning the NPC");
        }
        if (!head.isAir()) {
            return AnchorValidationResult.invalid(anchor.role(), anchor, "HEAD_BLOCKED_BY " + blockName(head), "clear two blocks of headroom above the anchor");
        }
        // The floor must be a non-air block with a non-empty collision shape at its position, so
        // non-solid blocks fail here.
        if (floor.isAir() || floor.getCollisionShape(level, anchor.floorPos()).isEmpty()) {
            return AnchorValidationResult.invalid(anchor.role(), anchor, "INVALID_FLOOR " + blockName(floor), "put the marker one block above a solid pad floor");
        }
        // Only checked after removal, when the marker no longer sits inside the box.
        if (!beforeMarkerRemoval && !level.noCollision(npcCollisionBox(anchor.feetPos()))) {
            return AnchorValidationResult.invalid(anchor.role(), anchor, "COLLISION_BLOCKED", "clear props from the NPC collision box");
        }
        return AnchorValidationResult.valid(anchor, blockName(feet), blockName(head), blockName(floor));
    }

    /**
     * A 0.6 wide, 1.95 tall box centered on the block. Feet (10,64,-5) give x 10.2 to 10.8, y 64
     * to 65.95, z -4.8 to -4.2.
     */
    private static AABB npcCollisionBox(BlockPos feetPos) {
        double x = feetPos.getX() + 0.5D;
        double y = feetPos.getY();
        double z = feetPos.getZ() + 0.5D;
        return new AABB(x - 0.30D, y, z - 0.30D, x + 0.30D, y + 1.95D, z + 0.30D);
    }

    private static boolean isRoleMarkerFor(Block block, HubNpcRole role) {
        // A block that is not a role marker maps to null, which never equals a real role, so the
        // result is false.
        return roleForMarker(block).orElse(null) == role;
    }

    private static String blockName(BlockState state) {
        return state.getBlock().builtInRegistryHolder().getRegisteredName();
    }

    /**
     * Maps each anchor marker block to its role. Any other block, including the center and bounds
     * markers, gives an empty Optional.
     */
    private static Optional<HubNpcRole> roleForMarker(Block block) {
        if (block == ModBlocks.ANCHOR_MERCHANT.get()) {
            return Optional.of(HubNpcRole.MERCHANT);
        }
        if (block == ModBlocks.ANCHOR_BLACKSMITH.get()) {
            return Optional.of(HubNpcRole.BLACKSMITH);
        }
        if (block == ModBlocks.ANCHOR_HEALER.get()) {
            return Optional.of(HubNpcRole.HEALER);
        }
        if (block == ModBlocks.ANCHOR_SCHOLAR.get()) {
            return Optional.of(HubNpcRole.SCHOLAR);
        }
        if (block == ModBlocks.ANCHOR_CARTOGRAPHER.get()) {
            return Optional.of(HubNpcRole.CARTOGRAPHER);
        }
        if (block == ModBlocks.ANCHOR_TASKMASTER.get()) {
            return Optional.of(HubNpcRole.TASKMASTER);
        }
        if (block == ModBlocks.ANCHOR_STABLEMASTER.get()) {
            return Optional.of(HubNpcRole.STABLEMASTER);
        }
        return Optional.empty();
    }

    /**
     * Horizontal Chebyshev distance from the center to the farthest bounds marker plus 2, never
     * below the minimum radius. Y differences are ignored.
     */
    private static int computeRadius(BlockPos center, List<BlockPos> boundsMarkers) {
        int radius = MIN_WORLDGEN_HUB_RADIUS;
        for (BlockPos marker : boundsMarkers) {
            radius = Math.max(radius, Math.max(Math.abs(marker.getX() - center.getX()), Math.abs(marker.getZ() - center.getZ())) + 2);
        }
        return radius;
    }

    /**
     * Used when the hub already exists. Markers are scanned and removed, and the removal is
     * committed at once, so it cannot be undone.
     */
    private static void removeMarkersIfRegistered(ServerLevel level, BlockPos center) {
        MarkerScan scan = scanMarkers(level, center);
        removeMarkers(level, center, scan).commit();
    }

    /**
     * Removes the center, then the one kept position per role, then every bounds marker. Duplicate
     * role markers are not in the scan's map, so they stay in the world.
     */
    private static MarkerRemoval removeMarkers(ServerLevel level, BlockPos center, MarkerScan scan) {
        ArrayList<RemovedMarker> removed = new ArrayList<>();
        removeMarker(level, center, removed);
        scan.anchors().values().forEach(pos -> removeMarker(level, pos, removed));
        scan.boundsMarkers().forEach(pos -> removeMarker(level, pos, removed));
        return new MarkerRemoval(List.copyOf(removed));
    }

    private static void removeMarker(ServerLevel level, BlockPos pos, List<RemovedMarker> removed) {
        // Positions that are unloaded, or no longer hold a marker, are skipped and not recorded,
        // so restore only touches blocks this call changed.
        if (!level.isLoaded(pos) || !isWorldgenMarker(level.getBlockState(pos))) {
            return;
        }
        BlockState markerState = level.getBlockState(pos);
        BlockState replacement = replacementForMarker(level, pos, markerState);
        removed.add(new RemovedMarker(pos.immutable(), markerState, replacement));
        level.setBlock(pos, replacement, Block.UPDATE_ALL);
    }

    /**
     * Center and role markers become air. A bounds marker takes the most common block beside it,
     * and falls back to air when no neighbour qualifies.
     */
    private static BlockState replacementForMarker(ServerLevel level, BlockPos pos, BlockState markerState) {
        Block markerBlock = markerState.getBlock();
        if (markerBlock == ModBlocks.HUB_CENTER.get() || roleForMarker(markerBlock).isPresent()) {
            return Blocks.AIR.defaultBlockState();
        }

        if (markerBlock == ModBlocks.HUB_BOUNDS_MARKER.get()) {
            BlockState inferred = inferSameLayerReplacement(level, pos);
            if (!inferred.isAir()) {
                return inferred;
            }
        }

        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Counts the four horizontal neighbours, skipping unloaded ones, air, markers and any block
     * holding fluid. Counts are per full block state, so stairs facing different ways are counted
     * apart. Example: stone, stone, dirt and air gives stone. Ties are decided by HashMap
     * iteration order.
     */
    private static BlockState inferSameLayerReplacement(ServerLevel level, BlockPos pos) {
        Map<BlockState, Integer> counts = new HashMap<>();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = pos.relative(direction);
            if (!level.isLoaded(neighborPos)) {
                continue;
            }
            BlockState neighbor = level.getBlockState(neighborPos);
            if (neighbor.isAir() || isWorldgenMarker(neighbor) || !neighbor.getFluidState().isEmpty()) {
                continue;
            }
            counts.merge(neighbor, 1, Integer::sum);
        }
        return counts.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(Blocks.AIR.defaultBlockState());
    }

    private static boolean isHubCenter(BlockState state) {
        return state.getBlock() == ModBlocks.HUB_CENTER.get();
    }

    /**
     * True for the hub center, the bounds marker, or any role anchor marker.
     */
    public static boolean isWorldgenMarker(BlockState state) {
        Block block = state.getBlock();
        return block == ModBlocks.HUB_CENTER.get()
                || block == ModBlocks.HUB_BOUNDS_MARKER.get()
                || roleForMarker(block).isPresent();
    }

    /**
     * Counts marker blocks still present inside the hub's bounds. It visits every block in the
     * box, and unloaded positions are not counted.
     */
    public static int remainingMarkers(ServerLevel level, HubInstance hub) {
        int count = 0;
        HubBounds bounds = hub.bounds();
        for (BlockPos mutable : BlockPos.betweenClosed(bounds.min(), bounds.max())) {
            // betweenClosed reuses one mutable position, so a stable copy is taken before it is
            // used.
            BlockPos pos = mutable.immutable();
            if (level.isLoaded(pos) && isWorldgenMarker(level.getBlockState(pos))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts snapshot entries whose saved state is a marker block. A hub without a snapshot gives
     * 0.
     */
    public static int snapshotMarkerBlocks(HubInstance hub) {
        if (hub.snapshot().isEmpty()) {
            return 0;
        }
        int count = 0;
        for (HubSnapshotEntry entry : hub.snapshot().get().entries()) {
            if (isWorldgenMarker(entry.state())) {
                count++;
            }
        }
        return count;
    }

    public static int pendingSnapshotCount() {
        return PENDING_SNAPSHOTS.size();
    }

    /**
     * Linear pass over the queue, counting entries for this hub, including retries that are not
     * yet due.
     */
    public static int pendingSnapshotCount(UUID hubId) {
        return (int) PENDING_SNAPSHOTS.stream().filter(pending -> pending.hubId().equals(hubId)).count();
    }

    private static int scannedChunkCacheLimit() {
        return BrabeMexConfig.WORLDGEN_HUB_MARKER_SCANNED_CHUNK_CACHE_LIMIT.get();
    }

    /**
     * Name-based UUID built from the dimension and the center's X and Z. The same column always
     * gives the same ID, and markers at different heights in one column collide on purpose.
     */
    private static UUID deterministicHubId(ServerLevel level, BlockPos center) {
        String key = "brabemex:worldgen:" + level.dimension().identifier() + ":" + center.getX() + ":" + center.getZ();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    private record MarkerScan(Map<HubNpcRole, BlockPos> anchors, List<BlockPos> boundsMarkers, int duplicateAnchorMarkers) {
        /**
         * Complete means every role has at least one marker. Duplicates are tracked separately and
         * do not affect this.
         */
        boolean complete() {
            return anchors.size() == HubNpcRole.values().length;
        }

        /**
         * Fills each missing role with center plus its template offset. Markers that were found
         * take precedence, and a complete scan is returned unchanged.
         */
        MarkerScan withTemplateFallback(BlockPos center) {
            if (anchors.size() == HubNpcRole.values().length) {
                return this;
            }
            EnumMap<HubNpcRole, BlockPos> merged = new EnumMap<>(HubNpcRole.class);
            merged.putAll(anchors);
            for (Map.Entry<HubNpcRole, BlockPos> entry : MVP_ANCHOR_OFFSETS.entrySet()) {
                merged.putIfAbsent(entry.getKey(), center.offset(entry.getValue()));
            }
            return new MarkerScan(merged, boundsMarkers, duplicateAnchorMarkers);
        }
    }

    /**
     * Record equality on dimension and chunk coordinates is what makes the QUEUED_CHUNKS set
     * deduplicate.
     */
    private record ScanChunk(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
    }

    /**
     * attempts counts failed capture checks. Entries put back because they are not yet due keep
     * the same value.
     */
    private record PendingSnapshot(ResourceKey<Level> dimension, UUID hubId, long captureAtGameTime, int attempts) {
    }

    /**
     * Stores the replacement state too, so restore can tell whether the block was changed again
     * after removal.
     */
    private record RemovedMarker(BlockPos pos, BlockState state, BlockState replacement) {
    }

    /**
     * One-shot handle over a batch of marker removals. After commit or restore, later restore
     * calls do nothing.
     */
    private static final class MarkerRemoval {
        private final List<RemovedMarker> removed;
        private boolean committed;

        private MarkerRemoval(List<RemovedMarker> removed) {
            this.removed = removed;
        }

        private void restore(ServerLevel level) {
            if (committed) {
                return;
            }
            for (RemovedMarker marker : removed) {
                // A position is only reverted if it still holds exactly the placed replacement, so
                // later edits by anything else are left alone.
                if (level.isLoaded(marker.pos()) && level.getBlockState(marker.pos()).equals(marker.replacement())) {
                    level.setBlock(marker.pos(), marker.state(), Block.UPDATE_ALL);
                }
            }
            committed = true;
        }

        private void commit() {
            committed = true;
        }
    }

    public record WorldgenAnchor(HubNpcRole role, BlockPos markerPos, BlockPos feetPos, BlockPos floorPos, Direction facing) {
    }

    /**
     * foundMarker is false only for notFound. Skipped and notFound results carry no hub ID and use
     * BlockPos.ZERO as the center.
     */
    public record RegistrationResult(boolean registered, boolean foundMarker, String message, Optional<UUID> hubId, BlockPos center) {
        static RegistrationResult registered(UUID hubId, BlockPos center, int validNpcs, int spawnedNpcs, boolean snapshotCaptured, int pendingSnapshots) {
            return new RegistrationResult(true, true,
                    "Registered worldgen hub " + hubId + " at " + center.toShortString()
                            + ", valid NPCs " + validNpcs
                            + ", spawned NPCs " + spawnedNpcs
                            + ", snapshot " + (snapshotCaptured ? "captured" : "pending")
                            + ", pending snapshots " + pendingSnapshots + ".",
                    Optional.of(hubId), center);
        }

        static RegistrationResult alreadyRegistered(UUID hubId, BlockPos center) {
            return new RegistrationResult(false, true,
                    "Worldgen hub " + hubId + " was already registered at " + center.toShortString() + ".",
                    Optional.of(hubId), center);
        }

        static RegistrationResult skipped(String message) {
            return new RegistrationResult(false, true, message, Optional.empty(), BlockPos.ZERO);
        }

        static RegistrationResult notFound(String message) {
            return new RegistrationResult(false, false, message, Optional.empty(), BlockPos.ZERO);
        }
    }

    /**
     * For invalid results the three block-name fields are empty strings and the anchor may be
     * null.
     */
    public record AnchorValidationResult(HubNpcRole role, WorldgenAnchor anchor, boolean valid, String reason,
                                         String suggestedFix, String blockAtFeet, String blockAtHead, String blockBelow) {
        static AnchorValidationResult valid(WorldgenAnchor anchor, String blockAtFeet, String blockAtHead, String blockBelow) {
            return new AnchorValidationResult(anchor.role(), anchor, true, "OK", "", blockAtFeet, blockAtHead, blockBelow);
        }

        static AnchorValidationResult invalid(HubNpcRole role, WorldgenAnchor anchor, String reason, String suggestedFix) {
            return new AnchorValidationResult(role, anchor, false, reason, suggestedFix, "", "", "");
        }
    }

    /**
     * changed counts roles whose offset was missing or different, and total is the number of
     * anchors written.
     */
    public record AnchorRepairResult(boolean repaired, int changed, int total, String message) {
    }

    /**
     * anchorMarkers is the number of roles with a marker, so duplicates are excluded and reported
     * apart. computedRadius is the minimum radius when there are no bounds markers.
     */
    public record ScanReport(Optional<BlockPos> center, int computedRadius, int boundsMarkers, int anchorMarkers,
                             int duplicateAnchorMarkers, List<AnchorValidationResult> anchors, boolean valid, String message) {
    }
}
