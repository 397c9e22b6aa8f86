/*
 * On server ticks at a configured interval, scans around each online player for the nearest
 * village-like target and passes accepted candidates to HubVillageConverter, capping newly created
 * hubs per pass. runOnce runs the same scan once for a given origin. A candidate must pass the
 * optional bell and vanilla-villager checks, then a cooldown kept per dimension and chunk in a
 * static map that is pruned at the start of each pass. Static counters and the last result message
 * feed status().
 */
package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Periodically scans around online players for ordinary villages and converts them into hubs.
 * <p>
 * Conversions per scan pass are capped, and candidates that were checked recently are
 * skipped until their cooldown has passed.
 */
public final class HubAutoConversionManager {
    /**
     * Minimum game-time gap between attempts on the same chunk; 6000 ticks is five minutes at the
     * normal 20 ticks per second.
     */
    private static final long ATTEMPT_COOLDOWN_TICKS = 6_000L;
    /**
     * Maps each attempted candidate chunk to the game time of its latest attempt.
     */
    private static final Map<AttemptKey, Long> RECENT_ATTEMPTS = new HashMap<>();

    private static long scanPasses;
    private static long totalConversions;
    private static long totalReused;
    /**
     * -1 means no scan pass has run yet.
     */
    private static long lastScanGameTime = -1L;
    private static String lastResult = "No automatic scan has run yet.";

    private HubAutoConversionManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // When disabled, the method returns before the pass counter or the last scan time change.
        if (!runtimeAutoConversionEnabled()) {
            return;
        }

        int interval = BrabeMexConfig.AUTO_CONVERSION_SCAN_INTERVAL_TICKS.get();
        // The interval check uses overworld game time, whatever dimension the players are in.
        long gameTime = event.getServer().overworld().getGameTime();
        // An interval of zero or less skips the modulo test, so every tick becomes a pass. With
        // 200, passes run only at game times 0, 200, 400 and so on.
        if (interval > 0 && gameTime % interval != 0L) {
            return;
        }

        // Only created hubs consume the budget; reused hubs and skips do not. A budget of zero or
        // less stops the loop before any player is scanned, yet the pass is still counted.
        int budget = BrabeMexConfig.AUTO_CONVERSION_MAX_CONVERSIONS_PER_TICK.get();
        int conversions = 0;
        scanPasses++;
        lastScanGameTime = gameTime;
        // Pruning once per pass keeps entries older than the cooldown from piling up.
        pruneRecentAttempts(gameTime);

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (conversions >= budget) {
                break;
            }

            // Each scan uses the player's own level and block position, so a player in another
            // dimension is scanned there.
            AutoConversionResult result = runScan(player.level(), player.blockPosition());
            // Overwritten for each player, so after a pass it holds only the last scanned player's
            // message.
            lastResult = result.message();
            if (result.converted()) {
                conversions++;
                totalConversions++;
            } else if (result.reused()) {
                totalReused++;
            }
        }
    }

    /**
     * Runs one scan with no interval check and no budget, updating the same counters as a tick
     * pass. The enabled check still applies inside runScan, which returns a skipped result when
     * the feature is off.
     */
    public static AutoConversionResult runOnce(ServerLevel level, BlockPos origin) {
        scanPasses++;
        lastScanGameTime = level.getGameTime();
        pruneRecentAttempts(level.getGameTime());
        AutoConversionResult result = runScan(level, origin);
        lastResult = result.message();
        if (result.converted()) {
            totalConversions++;
        } else if (result.reused()) {
            totalReused++;
        }
        return result;
    }

    /**
     * Config values are read at call time, not at the time of the last scan.
     */
    public static AutoConversionStatus status() {
        return new AutoConversionStatus(
                runtimeAutoConversionEnabled(),
                BrabeMexConfig.AUTO_CONVERSION_SCAN_INTERVAL_TICKS.get(),
                BrabeMexConfig.AUTO_CONVERSION_SCAN_RADIUS.get(),
                BrabeMexConfig.AUTO_CONVERSION_MAX_CONVERSIONS_PER_TICK.get(),
                BrabeMexConfig.AUTO_CONVERSION_REQUIRE_BELL.get(),
                BrabeMexConfig.AUTO_CONVERSION_REQUIRE_VANILLA_VILLAGERS.get(),
                scanPasses,
                totalConversions,
                totalReused,
                lastScanGameTime,
                RECENT_ATTEMPTS.size(),
                lastResult
        );
    }

    private static AutoConversionResult runScan(ServerLevel level, BlockPos origin) {
        if (!runtimeAutoConversionEnabled()) {
            return AutoConversionResult.skipped("Legacy runtime auto-conversion is disabled.");
        }

        // The effective radius is the smaller of the two settings; for example, 128 and 96 give
        // 96.
        int scanRadius = Math.min(
                BrabeMexConfig.AUTO_CONVERSION_SCAN_RADIUS.get(),
                BrabeMexConfig.MAX_VILLAGE_SCAN_RADIUS.get()
        );
        int hubRadius = BrabeMexConfig.DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS.get();

        VillageDetectionResult detection = VillageDetector.detectNearest(level, origin, scanRadius, hubRadius);
        if (detection == null) {
            return AutoConversionResult.skipped("No loaded village-like target found within " + scanRadius + " blocks.");
        }

        // A bell count of zero or less fails the bell requirement.
        if (BrabeMexConfig.AUTO_CONVERSION_REQUIRE_BELL.get() && detection.bellCount() <= 0) {
            return AutoConversionResult.skipped("Detected " + detection.detectionType() + " at "
                    + detection.center().toShortString() + ", but automatic conversion requires a bell.");
        }

        if (BrabeMexConfig.AUTO_CONVERSION_REQUIRE_VANILLA_VILLAGERS.get()
                && !hasOrdinaryVillagerNear(level, detection.effectiveHubCenter(), hubRadius)) {
            return AutoConversionResult.skipped("Detected " + detection.detectionType() + " at "
                    + detection.center().toShortString() + ", but no ordinary vanilla villager was found nearby.");
        }

        // Two candidates whose centers fall in the same chunk of the same dimension share one
        // cooldown.
        AttemptKey key = AttemptKey.of(level, detection.center());
        long gameTime = level.getGameTime();
        Long lastAttempt = RECENT_ATTEMPTS.get(key);
        // Example: an attempt at time 1000 makes the chunk skip at 6999, because 5999 < 6000, and
        // allows a retry at 7000.
        if (lastAttempt != null && gameTime - lastAttempt < ATTEMPT_COOLDOWN_TICKS) {
            return AutoConversionResult.skipped("Recently checked village candidate at "
                    + detection.center().toShortString() + ".");
        }
        // The attempt is recorded before conversion, so a failed conversion also waits out the
        // cooldown.
        RECENT_ATTEMPTS.put(key, gameTime);

        HubVillageConverter.ConversionResult conversion = HubVillageConverter.convertDetected(level, detection, hubRadius);
        if (!conversion.success()) {
            return AutoConversionResult.skipped(conversion.failureMessage());
        }

        // Either debug flag enables this detailed log line.
        if (BrabeMexConfig.AUTO_CONVERSION_DEBUG_LOGGING.get() || BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Automatic village conversion {} hub {} at {} via {}: removed villagers {}, valid NPCs {}, spawned NPCs {}, snapshot blocks {}",
                    conversion.created() ? "created" : "reused",
                    conversion.hub().hubId(),
                    conversion.hub().center().toShortString(),
                    conversion.detection().detectionType(),
                    conversion.removedVillagers(),
                    conversion.npcSummary().valid(),
                    conversion.npcSummary().spawned(),
                    conversion.snapshotBlocks());
        }

        // converted carries conversion.created(). Both callers check converted before reused, so
        // each result raises at most one counter.
        return new AutoConversionResult(
                conversion.created(),
                conversion.reused(),
                "Automatic conversion " + (conversion.reused() ? "reused hub " : "created hub ")
                        + conversion.hub().hubId() + " at " + conversion.hub().center().toShortString()
                        + " via " + conversion.detection().detectionType()
                        + ", removed villagers " + conversion.removedVillagers()
                        + ", valid NPCs " + conversion.npcSummary().valid()
                        + ", spawned NPCs " + conversion.npcSummary().spawned()
                        + ", snapshot blocks " + conversion.snapshotBlocks() + "."
        );
    }

    private static boolean hasOrdinaryVillagerNear(ServerLevel level, BlockPos center, int hubRadius) {
        // Starts from the single block's unit box and grows it by hubRadius on X and Z and by 48
        // on Y, on each side.
        AABB search = new AABB(center).inflate(hubRadius, 48.0, hubRadius);
        return !level.getEntitiesOfClass(
                Villager.class,
                search,
                villager -> villager.isAlive() && !HubNpcManager.isHubNpc(villager)
        ).isEmpty();
    }

    private static void pruneRecentAttempts(long gameTime) {
        Iterator<Map.Entry<AttemptKey, Long>> iterator = RECENT_ATTEMPTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<AttemptKey, Long> entry = iterator.next();
            // The strict greater-than keeps an entry exactly 6000 ticks old, for example one from
            // 1000 at time 7000. runScan's less-than check already lets that chunk be retried,
            // though.
            if (gameTime - entry.getValue() > ATTEMPT_COOLDOWN_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * Both config switches must be on for either the tick scan or runOnce to convert.
     */
    private static boolean runtimeAutoConversionEnabled() {
        return BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get()
                && BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get();
    }

    public record AutoConversionResult(boolean converted, boolean reused, String message) {
        /**
         * A skipped result sets neither flag, so it changes no counter except lastResult.
         */
        public static AutoConversionResult skipped(String message) {
            return new AutoConversionResult(false, false, message);
        }
    }

    public record AutoConversionStatus(boolean enabled,
                                       int intervalTicks,
                                       int scanRadius,
                                       int maxConversionsPerTick,
                                       boolean requireBell,
                                       boolean requireVanillaVillagers,
                                       long scanPasses,
                                       long totalConversions,
                                       long totalReused,
                                       long lastScanGameTime,
                                       int recentAttemptCount,
                                       String lastResult) {
    }

    private record AttemptKey(ResourceKey<Level> dimension,
                              int chunkX,
                              int chunkZ) {
        static AttemptKey of(ServerLevel level, BlockPos center) {
            // Keys on the chunk that contains the detected center, not on the exact block.
            ChunkPos chunkPos = ChunkPos.containing(center);
            return new AttemptKey(level.dimension(), chunkPos.x(), chunkPos.z());
        }
    }
}
