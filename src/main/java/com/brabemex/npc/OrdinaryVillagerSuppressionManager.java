/*
 * Removes ordinary villagers, meaning those that are not hub NPCs, from loaded areas around
 * players, and can first try to turn the surrounding village into a hub when three config switches
 * all allow it. A post-server-tick handler drains a small per-chunk queue of deferred conversions
 * on every tick. On every interval-th tick it also scans a box around each online player, counts
 * the villagers, tries at most one conversion per player, and discards the ordinary ones.
 * Villagers joining the world are discarded at once by suppressJoinedVillager, which only queues
 * their conversion for a later tick. Every scan or purge replaces the shared lastSummary.
 */
package com.brabemex.npc;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubVillageConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class OrdinaryVillagerSuppressionManager {
    /**
     * Spreads a burst of queued conversions over several ticks; five queued chunks drain as 2, 2
     * and 1 over three ticks.
     */
    private static final int MAX_DEFERRED_CONVERSIONS_PER_TICK = 2;
    // One pending conversion per chunk; later villagers in the same chunk overwrite the origin.
    private static final Map<PendingConversionKey, BlockPos> PENDING_CONVERSIONS = new HashMap<>();

    /**
     * The tick scan, purgeLoaded and purgeAroundPlayers each overwrite this, and the default note
     * stays only until the first of them runs.
     */
    private static SuppressionSummary lastSummary = new SuppressionSummary(0, 0, 0, 0, "No suppression scan has run yet.");

    private OrdinaryVillagerSuppressionManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With the global switch off, neither the queue drain nor the scan runs, and queued
        // entries stay in the map untouched.
        if (!BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get()) {
            return;
        }

        // Drained on every tick before the interval check, so deferred conversions never wait for
        // a scan tick.
        processPendingConversions(event.getServer());

        int interval = BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_INTERVAL_TICKS.get();
        long gameTime = event.getServer().overworld().getGameTime();
        // An interval of zero or less scans on every tick. Otherwise the scan runs only when
        // overworld game time is a multiple of it: interval 100 scans at 0, 100, 200 and so on,
        // even for players in other dimensions.
        if (interval > 0 && gameTime % interval != 0L) {
            return;
        }

        int removed = 0;
        int conversions = 0;
        int ordinarySeen = 0;
        int hubNpcSeen = 0;
        int radius = BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_RADIUS_AROUND_PLAYERS.get();

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            ServerLevel level = player.level();
            // Counting happens before this player's purge, so the totals describe what was present
            // before removal. Hub NPCs inside overlapping player boxes are counted once per
            // player.
            ScanResult scanResult = countLoaded(level, player.blockPosition(), radius);
            ordinarySeen += scanResult.ordinaryVillagers();
            hubNpcSeen += scanResult.hubNpcs();

            // The conversion is tried before this player's villagers are discarded. It counts only
            // when the converter reports both success and a newly created hub.
            if (scanResult.ordinaryVillagers() > 0 && runtimeSuppressionConversionEnabled()) {
                HubVillageConverter.ConversionResult conversionResult = tryConvertNear(level, player.blockPosition());
                if (conversionResult.success() && conversionResult.created()) {
                    conversions++;
                }
            }

            // Passing false stops purgeLoaded from converting a second time. The summary it writes
            // is replaced by this method's totals once the loop ends.
            removed += purgeLoaded(level, player.blockPosition(), radius, false);
        }

        lastSummary = new SuppressionSummary(ordinarySeen, hubNpcSeen, removed, conversions, "Scanned loaded areas around players at game time " + gameTime + ".");
        if (BrabeMexConfig.DEBUG_LOGGING.get() && (removed > 0 || conversions > 0)) {
            BrabeMex.LOGGER.info(
                    "Ordinary villager suppression: seen {}, hub NPCs {}, removed {}, conversions {}",
                    ordinarySeen,
                    hubNpcSeen,
                    removed,
                    conversions
            );
        }
    }

    /**
     * Discards every live villager in the box that HubNpcManager reports as ordinary, optionally
     * attempting a conversion first. Its summary leaves the seen counts at zero and records 1
     * whenever a conversion was requested, whatever the outcome.
     */
    public static int purgeLoaded(ServerLevel level, BlockPos origin, int radius, boolean attemptConversion) {
        if (attemptConversion && runtimeSuppressionConversionEnabled()) {
            tryConvertNear(level, origin);
        }

        int removed = 0;
        for (Villager villager : level.getEntitiesOfClass(Villager.class, search(origin, radius), Entity::isAlive)) {
            if (HubNpcManager.isOrdinaryVillager(villager)) {
                villager.discard();
                removed++;
            }
        }

        lastSummary = new SuppressionSummary(0, 0, removed, attemptConversion ? 1 : 0, "Manual purge around " + origin.toShortString() + " radius " + radius + ".");
        return removed;
    }

    /**
     * Manual counterpart of the tick scan: it ignores the global switch and the interval, and
     * converts only when the caller asks. Each purgeLoaded call inside overwrites lastSummary
     * until the final totals replace it.
     */
    public static SuppressionSummary purgeAroundPlayers(MinecraftServer server, boolean attemptConversion) {
        int removed = 0;
        int ordinarySeen = 0;
        int hubNpcSeen = 0;
        int conversions = 0;
        int radius = BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_RADIUS_AROUND_PLAYERS.get();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.level();
            ScanResult scanResult = countLoaded(level, player.blockPosition(), radius);
            ordinarySeen += scanResult.ordinaryVillagers();
            hubNpcSeen += scanResult.hubNpcs();

            if (attemptConversion && scanResult.ordinaryVillagers() > 0 && runtimeSuppressionConversionEnabled()) {
                HubVillageConverter.ConversionResult conversionResult = tryConvertNear(level, player.blockPosition());
                if (conversionResult.success() && conversionResult.created()) {
                    conversions++;
                }
            }

            removed += purgeLoaded(level, player.blockPosition(), radius, false);
        }

        lastSummary = new SuppressionSummary(ordinarySeen, hubNpcSeen, removed, conversions, "Manual suppression scan around online players.");
        return lastSummary;
    }

    /**
     * Splits live villagers in the box into hub NPCs and all others. Zombie villagers are not
     * Villager instances, so they need a separate query with a type predicate.
     */
    public static ScanResult countLoaded(ServerLevel level, BlockPos origin, int radius) {
        int ordinary = 0;
        int hubNpcs = 0;
        for (Villager villager : level.getEntitiesOfClass(Villager.class, search(origin, radius), Entity::isAlive)) {
            if (HubNpcManager.isHubNpc(villager)) {
                hubNpcs++;
            } else {
                ordinary++;
            }
        }

        // A null entity argument means no entity is excluded from the query.
        int zombieVillagers = level.getEntities((Entity) null, search(origin, radius), entity -> entity.isAlive() && entity.getType() == EntityType.ZOMBIE_VILLAGER).size();
        return new ScanResult(ordinary, hubNpcs, zombieVillagers);
    }

    /**
     * Hub NPCs and all villagers are left alone while suppression is off. Otherwise the villager
     * is discarded immediately, and its conversion runs later from the tick handler, at most two
     * conversions per tick.
     */
    public static void suppressJoinedVillager(ServerLevel level, Villager villager) {
        if (!BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get() || HubNpcManager.isHubNpc(villager)) {
            return;
        }

        queueConversion(level, villager.blockPosition());
        villager.discard();
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Removed ordinary villager at {} in {}", villager.blockPosition().toShortString(), level.dimension().identifier());
        }
    }

    public static void notifyDisabled(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable("brabemex.villagers.disabled"), true);
    }

    public static SuppressionSummary lastSummary() {
        return lastSummary;
    }

    /**
     * Uses the configured default hub radius and village scan radius for every automatic or
     * deferred conversion.
     */
    private static HubVillageConverter.ConversionResult tryConvertNear(ServerLevel level, BlockPos origin) {
        return HubVillageConverter.convert(level, origin, BrabeMexConfig.DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS.get(), BrabeMexConfig.DEFAULT_VILLAGE_SCAN_RADIUS.get());
    }

    private static void queueConversion(ServerLevel level, BlockPos origin) {
        if (!runtimeSuppressionConversionEnabled()) {
            return;
        }

        // The immutable copy keeps the stored origin from changing if the caller passed a mutable
        // position.
        PENDING_CONVERSIONS.put(PendingConversionKey.of(level, origin), origin.immutable());
    }

    private static void processPendingConversions(MinecraftServer server) {
        if (!runtimeSuppressionConversionEnabled()) {
            // While conversion is disabled, the queue is emptied, so stale origins do not convert
            // once the switches are turned back on.
            PENDING_CONVERSIONS.clear();
            return;
        }

        if (PENDING_CONVERSIONS.isEmpty()) {
            return;
        }

        int conversions = 0;
        List<PendingConversion> pending = new ArrayList<>();
        Iterator<Map.Entry<PendingConversionKey, BlockPos>> iterator = PENDING_CONVERSIONS.entrySet().iterator();

        // Entries come out in HashMap order, not queue order. They are removed and copied into a
        // list before any conversion runs, so no conversion executes while the map is being
        // iterated.
        for (int processed = 0; iterator.hasNext() && processed < MAX_DEFERRED_CONVERSIONS_PER_TICK; processed++) {
            Map.Entry<PendingConversionKey, BlockPos> entry = iterator.next();
            iterator.remove();
            pending.add(new PendingConversion(entry.getKey().dimension(), entry.getValue()));
        }

        for (PendingConversion conversion : pending) {
            ServerLevel level = server.getLevel(conversion.dimension());
            // Entries whose dimension is gone or whose block is unloaded are dropped, not
            // requeued, because they were already removed from the map.
            if (level == null || !level.isLoaded(conversion.origin())) {
                continue;
            }

            HubVillageConverter.ConversionResult result = tryConvertNear(level, conversion.origin());
            if (result.success() && result.created()) {
                conversions++;
            }
        }

        if (conversions > 0 && BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Deferred ordinary villager suppression conversions created {} hubs", conversions);
        }
    }

    /**
     * A one-block box grown by radius horizontally and 64 blocks vertically. For origin (0,70,0)
     * and radius 32 it spans x -32..33, y 6..135 and z -32..33.
     */
    private static AABB search(BlockPos origin, int radius) {
        return new AABB(origin).inflate(radius, 64.0D, radius);
    }

    /**
     * Conversion requires all three switches; any one of them being false disables both immediate
     * and deferred conversions.
     */
    private static boolean runtimeSuppressionConversionEnabled() {
        return BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get()
                && BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get()
                && BrabeMexConfig.ATTEMPT_HUB_CONVERSION_BEFORE_VILLAGER_REMOVAL.get();
    }

    public record ScanResult(int ordinaryVillagers, int hubNpcs, int zombieVillagers) {
    }

    public record SuppressionSummary(int ordinarySeen, int hubNpcsSeen, int removed, int conversions, String note) {
    }

    private record PendingConversion(ResourceKey<Level> dimension, BlockPos origin) {
    }

    /**
     * Keys on dimension plus chunk coordinates. Blocks x=-1 and x=17 fall in chunks -1 and 1, so
     * all villagers in one chunk share one entry.
     */
    private record PendingConversionKey(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        static PendingConversionKey of(ServerLevel level, BlockPos pos) {
            ChunkPos chunkPos = ChunkPos.containing(pos);
            return new PendingConversionKey(level.dimension(), chunkPos.x(), chunkPos.z());
        }
    }
}
