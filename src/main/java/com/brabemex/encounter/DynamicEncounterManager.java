/*
 * Runs short-lived mob encounters: pillager ambushes and lone wanderers that spawn near players or
 * at hub task sites. Each encounter is a record in the server-wide DynamicEncounterData, and each
 * mob stores that record's id in its persistent data. A task ambush starts as a pending record
 * with no mobs, and the periodic maintain pass spawns it once its owner comes near. Deaths and the
 * maintain pass remove mob ids from records. Expired records are removed and their mobs discarded.
 * Tagged mobs whose record no longer lists them count as orphans and are discarded every few
 * maintenance passes.
 */
package com.brabemex.encounter;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubData;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.registry.ModEntities;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.task.HubTask;
import com.brabemex.task.HubTaskManager;
import com.brabemex.task.HubTaskType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DynamicEncounterManager {
    /**
     * Persistent-data key for the encounter id. Every mob spawned here carries it, and it links a
     * mob back to its record when the mob dies, is counted or is cleaned up.
     */
    public static final String DATA_ENCOUNTER_ID = "brabemex:dynamic_encounter_id";
    public static final String DATA_ENCOUNTER_OWNER = "brabemex:dynamic_encounter_owner";
    /**
     * Entity tag added together with the id key. Either one alone is enough to mark an entity as
     * belonging to an encounter.
     */
    public static final String TAG_ENCOUNTER_ENTITY = "brabemex.dynamic_encounter";
    /**
     * A task ambush asks for between 5 and 7 kills inclusive; an ambient ambush uses 3 to 5
     * pillagers.
     */
    private static final int TASK_MIN_COUNT = 5;
    private static final int TASK_MAX_COUNT = 7;
    private static final int AMBIENT_MIN_COUNT = 3;
    private static final int AMBIENT_MAX_COUNT = 5;
    /**
     * A pending task ambush spawns only once its owner is within this many blocks of the target.
     * The check compares squared distance against 48 * 48 = 2304.
     */
    private static final int ACTIVATION_RADIUS = 48;
    private static final int MAINTENANCE_INTERVAL_TICKS = 40;
    /**
     * This is a multiple of the maintenance interval, so orphan cleanup runs on every fifth
     * maintenance pass.
     */
    private static final int ORPHAN_CLEANUP_INTERVAL_TICKS = 200;
    /**
     * Number of random columns tried before a surface search gives up and returns empty.
     */
    private static final int SURFACE_SEARCH_ATTEMPTS = 48;
    private static final String[] PILLAGER_GROUP_ADJECTIVES = {
            "Ashen", "Black", "Broken", "Dust", "Grey", "Iron", "Red", "Rust", "Sable", "Thorn"
    };
    private static final String[] PILLAGER_GROUP_NOUNS = {
            "Banner", "Fang", "Hollow", "Pike", "Ridge", "Road", "Scar", "Spur", "Thicket", "Watch"
    };
    private static final String[] WANDERER_NAMES = {
            "Alden", "Borin", "Cora", "Dain", "Elara", "Garrick", "Hale", "Mira", "Nessa", "Rowan", "Selene", "Tobin"
    };

    private DynamicEncounterManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        if (gameTime % MAINTENANCE_INTERVAL_TICKS == 0L) {
            maintain(server, gameTime);
        }
        if (!BrabeMexConfig.DYNAMIC_ENCOUNTERS_ENABLED.get()
                || !BrabeMexConfig.DYNAMIC_ENCOUNTERS_AMBIENT_ENABLED.get()) {
            return;
        }
        int interval = Math.max(1, BrabeMexConfig.DYNAMIC_ENCOUNTER_SCAN_INTERVAL_TICKS.get());
        if (gameTime % interval != 0L) {
            return;
        }
        ServerLevel overworld = server.overworld();
        for (ServerPlayer player : overworld.players()) {
            trySpawnAmbientFor(player, overworld, gameTime);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        String encounterId = encounterId(event.getEntity());
        // Mobs from outside this system carry no id, so the lookup returns blank and the event is
        // ignored.
        if (encounterId.isBlank()) {
            return;
        }
        DynamicEncounterData data = DynamicEncounterData.get(level.getServer());
        Optional<DynamicEncounterRecord> record = data.find(encounterId);
        if (record.isEmpty()) {
            return;
        }
        List<UUID> remaining = record.get().entityIds().stream()
                .filter(id -> !id.equals(event.getEntity().getUUID()))
                .toList();
        // Only type and owner are read from the record after this point, and those are the same on
        // the record as first read.
        data.set(record.get().withEntities(remaining));
        if (record.get().type() == DynamicEncounterType.PILLAGER_AMBUSH
                && record.get().ownerId().isPresent()) {
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(record.get().ownerId().get());
            if (owner != null && owner.level() == level && owner.distanceToSqr(event.getEntity()) <= 96.0D * 96.0D) {
                Entity killer = event.getSource().getEntity();
                if (killer instanceof ServerPlayer player && player.getUUID().equals(owner.getUUID())) {
                    HubTaskManager.recordAmbushProgress(owner, level, encounterId);
                } else if (killer instanceof WandererEntity) {
                    HubTaskManager.recordAmbushProgress(owner, level, encounterId);
                }
            }
        }
    }

    public static Optional<HubTask> createTaskAmbushOffer(ServerPlayer player, ServerLevel level, int rewardEmeralds) {
        if (!BrabeMexConfig.DYNAMIC_ENCOUNTERS_ENABLED.get()
                || !BrabeMexConfig.DYNAMIC_ENCOUNTERS_TASK_AMBUSH_ENABLED.get()) {
            return Optional.empty();
        }
        HubInstance hub = HubServiceUtil.nearbyHub(player, level, BrabeMexConfig.TASK_HUB_RANGE_BUFFER.get());
        if (hub == null) {
            return Optional.empty();
        }
        Optional<BlockPos> target = findTaskTarget(level, hub, player.getRandom());
        if (target.isEmpty()) {
            return Optional.empty();
        }
        // The random UUID becomes both the task's target id and, once the ambush is accepted, the
        // key of the encounter record. That key ties task and record together.
        String encounterId = UUID.randomUUID().toString();
        // nextInt(3) gives 0 to 2, so the count is 5, 6 or 7.
        int count = TASK_MIN_COUNT + player.getRandom().nextInt(TASK_MAX_COUNT - TASK_MIN_COUNT + 1);
        return Optional.of(new HubTask(
                "ambush_" + encounterId,
                HubTaskType.AMBUSH,
                encounterId,
                "Pillager Ambush",
                count,
                rewardEmeralds,
                true,
                Optional.of(target.get())
        ));
    }

    public static boolean activateTaskAmbush(ServerPlayer player, ServerLevel level, HubTask task) {
        // Returns true when the task needs no encounter, false only when the feature is disabled,
        // and true otherwise. If a record with this id already exists, it returns true without
        // changing it, so calling it again is harmless.
        if (task.type() != HubTaskType.AMBUSH || task.targetPos().isEmpty()) {
            return true;
        }
        if (!BrabeMexConfig.DYNAMIC_ENCOUNTERS_ENABLED.get()
                || !BrabeMexConfig.DYNAMIC_ENCOUNTERS_TASK_AMBUSH_ENABLED.get()) {
            return false;
        }
        DynamicEncounterData data = DynamicEncounterData.get(level.getServer());
        if (data.find(task.targetId()).isPresent()) {
            return true;
        }
        // Stores a pending record: no entities, not spawned, expiry 0 so maintain never expires
        // it, and task-bound. maybeActivatePending spawns it later when the owner gets close.
        data.set(new DynamicEncounterRecord(
                task.targetId(),
                DynamicEncounterType.PILLAGER_AMBUSH,
                level.dimension(),
                task.targetPos().get(),
                Optional.of(player.getUUID()),
                List.of(),
                0L,
                false,
                task.requiredCount(),
                true
        ));
        return true;
    }

    public static void cancelTaskEncounter(ServerLevel level, HubTask task) {
        if (task.type() == HubTaskType.AMBUSH) {
            removeEncounter(level.getServer(), task.targetId(), true);
        }
    }

    /**
     * Gives a rough compass hint from a position to the task's target, or a fixed text when the
     * task has no target.
     */
    public static String leadFrom(BlockPos from, HubTask task) {
        if (task.targetPos().isEmpty()) {
            return "unknown direction";
        }
        return directionAndDistance(from, task.targetPos().get());
    }

    /**
     * Builds lines of admin status text: the current tuning, live and orphan entity counts, and
     * one line per tracked record. The hostile count covers only the overworld.
     */
    public static List<String> statusLines(MinecraftServer server) {
        DynamicEncounterData data = DynamicEncounterData.get(server);
        List<DynamicEncounterRecord> records = data.records();
        ArrayList<String> lines = new ArrayList<>();
        lines.add("Dynamic encounters tuning: ambient every " + BrabeMexConfig.DYNAMIC_ENCOUNTER_SCAN_INTERVAL_TICKS.get()
                + " ticks at " + BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_CHANCE_PERCENT.get()
                + "%, ambient hub distance " + BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MIN_HUB_DISTANCE.get()
                + ", ambient player distance " + BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MIN_PLAYER_DISTANCE.get()
                + "-" + BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MAX_PLAYER_DISTANCE.get()
                + ", ambient daytime " + (BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_REQUIRES_NIGHT.get() ? "disabled" : "enabled")
                + ", task ambush offers " + BrabeMexConfig.DYNAMIC_ENCOUNTER_TASK_AMBUSH_OFFER_CHANCE_PERCENT.get()
                + "%, task hub distance " + BrabeMexConfig.DYNAMIC_ENCOUNTER_MIN_HUB_DISTANCE.get()
                + "-" + BrabeMexConfig.DYNAMIC_ENCOUNTER_TASK_MAX_HUB_DISTANCE.get()
                + ", caps player/level " + BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_PLAYER.get()
                + "/" + BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_LEVEL.get()
                + ", hostile budget " + BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_HOSTILE_ENTITIES_PER_LEVEL.get() + ".");
        lines.add("Dynamic encounter loaded hostiles: "
                + loadedDynamicHostileCount(server.overworld())
                + "/" + BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_HOSTILE_ENTITIES_PER_LEVEL.get()
                + " in Overworld, loaded orphans: " + orphanDynamicEntityCount(server) + ".");
        lines.add("Dynamic encounters tracked: " + records.size());
        if (records.isEmpty()) {
            lines.add("No dynamic encounters are tracked.");
            return lines;
        }
        for (DynamicEncounterRecord record : records) {
            lines.add("- " + record.type().serializedName() + " " + record.encounterId()
                    + " \"" + encounterGroupNameText(record) + "\""
                    + " " + (record.spawned() ? "active" : "pending")
                    + " entities " + record.entityIds().size()
                    + (record.taskBound() ? " task-bound" : " ambient/debug")
                    + " in " + record.dimension().identifier());
        }
        return lines;
    }

    /**
     * Removes every record in this dimension whose target lies within the radius, discarding its
     * loaded mobs. Then it discards any loaded dynamic entity in range that has become an orphan,
     * including mobs of records that were just removed. The returned number adds records and
     * entities together. A radius below 1 is treated as 1.
     */
    public static int clearNear(ServerLevel level, BlockPos center, int radius) {
        int radiusSqr = Math.max(1, radius) * Math.max(1, radius);
        List<String> ids = DynamicEncounterData.get(level.getServer()).recordsIn(level.dimension()).stream()
                .filter(record -> record.targetPos().distSqr(center) <= radiusSqr)
                .map(DynamicEncounterRecord::encounterId)
                .toList();
        ids.forEach(id -> removeEncounter(level.getServer(), id, true));
        int cleared = ids.size();
        DynamicEncounterData data = DynamicEncounterData.get(level.getServer());
        // Entities are collected first and discarded afterwards, so the level's entity list is not
        // changed while it is being iterated.
        ArrayList<Entity> toDiscard = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!entity.isAlive() || entity.blockPosition().distSqr(center) > radiusSqr) {
                continue;
            }
            if (isOrphanDynamicEntity(data, entity)) {
                toDiscard.add(entity);
            }
        }
        toDiscard.forEach(Entity::discard);
        return cleared + toDiscard.size();
    }

    public static int clearOrphans(MinecraftServer server) {
        return cleanupOrphanEntities(server);
    }

    /**
     * Spawns an ambush of 5 pillagers right away, 12 to 24 blocks from the player, all targeting
     * that player. The record is not task-bound, so it expires after the configured lifetime. It
     * is saved only if at least one pillager entered the world.
     */
    public static Component spawnAmbushCommand(ServerPlayer player) {
        ServerLevel level = player.level();
        Optional<BlockPos> target = randomLoadedSurfaceNear(level, player.blockPosition(), 12, 24, player.getRandom());
        if (target.isEmpty()) {
            return Component.literal("No loaded surface found for a nearby ambush.");
        }
        String id = UUID.randomUUID().toString();
        DynamicEncounterRecord record = new DynamicEncounterRecord(
                id,
                DynamicEncounterType.PILLAGER_AMBUSH,
                level.dimension(),
                target.get(),
                Optional.of(player.getUUID()),
                List.of(),
                level.getGameTime() + BrabeMexConfig.DYNAMIC_ENCOUNTER_LIFETIME_TICKS.get(),
                false,
                5,
                false
        );
        List<UUID> spawned = spawnPillagerAmbush(level, record, Optional.of(player));
        if (spawned.isEmpty()) {
            return Component.literal("No pillagers spawned for the ambush.");
        }
        DynamicEncounterData.get(level.getServer()).set(record.withSpawned(spawned));
        return Component.literal("Spawned pillager ambush " + id + " with " + spawned.size() + " pillagers.");
    }

    /**
     * Spawns a single wanderer 6 to 16 blocks away. It returns a failure message when the config
     * flag for wanderers is off, because spawnWanderer checks that flag.
     */
    public static Component spawnWandererCommand(ServerPlayer player) {
        ServerLevel level = player.level();
        Optional<BlockPos> target = randomLoadedSurfaceNear(level, player.blockPosition(), 6, 16, player.getRandom());
        if (target.isEmpty()) {
            return Component.literal("No loaded surface found for a nearby wanderer.");
        }
        String id = UUID.randomUUID().toString();
        DynamicEncounterRecord record = new DynamicEncounterRecord(
                id,
                DynamicEncounterType.WANDERER,
                level.dimension(),
                target.get(),
                Optional.of(player.getUUID()),
                List.of(),
                level.getGameTime() + BrabeMexConfig.DYNAMIC_ENCOUNTER_LIFETIME_TICKS.get(),
                false,
                1,
                false
        );
        List<UUID> spawned = spawnWanderer(level, record);
        if (spawned.isEmpty()) {
            return Component.literal("No wanderer spawned. The feature may be disabled or no loaded surface was available.");
        }
        DynamicEncounterData.get(level.getServer()).set(record.withSpawned(spawned));
        return Component.literal("Spawned wanderer " + id + ".");
    }

    /**
     * Processes each record in turn. Expired records are removed and their mobs discarded. Pending
     * ambushes may be activated. Spawned ambient records lose the ids of mobs that are no longer
     * live.
     */
    private static void maintain(MinecraftServer server, long gameTime) {
        if (gameTime % ORPHAN_CLEANUP_INTERVAL_TICKS == 0L) {
            int cleaned = cleanupOrphanEntities(server);
            if (cleaned > 0 && BrabeMexConfig.DEBUG_LOGGING.get()) {
                BrabeMex.LOGGER.info("Cleaned {} orphan dynamic encounter entity/entities.", cleaned);
            }
        }
        DynamicEncounterData data = DynamicEncounterData.get(server);
        for (DynamicEncounterRecord record : data.records()) {
            // An expiry of 0 means the record has no deadline, which is how pending task ambushes
            // wait indefinitely.
            if (record.expiresAt() > 0L && gameTime >= record.expiresAt()) {
                removeEncounter(server, record.encounterId(), true);
                continue;
            }
            ServerLevel level = server.getLevel(record.dimension());
            // The record's dimension is not currently available on the server, so the record is
            // left untouched.
            if (level == null) {
                continue;
            }
            if (!record.spawned()) {
                maybeActivatePending(level, record);
                continue;
            }
            // Task-bound mobs are persistent and may simply be unloaded, so their records are not
            // pruned here.
            if (record.taskBound()) {
                continue;
            }
            List<UUID> liveIds = liveEntityIds(server, record);
            // This prunes ids whose entity is dead, not loaded, or now carries another encounter
            // id. A record whose entities are all gone (killed ones already left its list on
            // death) is dropped. Its entities, if they later load again, then count as orphans and
            // are swept.
            if (liveIds.isEmpty()) {
                data.remove(record.encounterId());
            } else if (liveIds.size() != record.entityIds().size()) {
                data.set(record.withEntities(liveIds));
            }
        }
    }

    private static void maybeActivatePending(ServerLevel level, DynamicEncounterRecord record) {
        // Activation requires all of the following: the feature is enabled, the record is an owned
        // pillager ambush, the owner is online in the same level within the activation radius, and
        // the hostile budget has room for the full target count. The lifetime clock starts only
        // once the mobs actually spawn.
        if (!BrabeMexConfig.DYNAMIC_ENCOUNTERS_ENABLED.get()
                || record.type() != DynamicEncounterType.PILLAGER_AMBUSH
                || record.ownerId().isEmpty()) {
            return;
        }
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(record.ownerId().get());
        if (owner == null || owner.level() != level) {
            return;
        }
        if (owner.distanceToSqr(Vec3.atCenterOf(record.targetPos())) > ACTIVATION_RADIUS * ACTIVATION_RADIUS) {
            return;
        }
        if (!hostileBudgetAllows(level, record.targetCount(), "task ambush activation")) {
            return;
        }
        List<UUID> spawned = spawnPillagerAmbush(level, record, Optional.of(owner));
        // If nothing spawned, the record stays pending and the next pass tries again.
        if (!spawned.isEmpty()) {
            DynamicEncounterData.get(level.getServer()).set(record.withSpawned(spawned)
                    .withExpiresAt(level.getGameTime() + BrabeMexConfig.DYNAMIC_ENCOUNTER_LIFETIME_TICKS.get()));
        }
    }

    /**
     * Runs a chain of cheap checks in order, returning early at the first failure. Next it picks
     * the encounter type and a spawn column, then spawns the mobs and records them. A wanderer
     * takes priority when enabled (35 in 100 rolls) and skips the hostile budget; otherwise 3 to 5
     * pillagers are spawned.
     */
    private static void trySpawnAmbientFor(ServerPlayer player, ServerLevel level, long gameTime) {
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }
        if (BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_REQUIRES_NIGHT.get() && isDaytime(level)) {
            return;
        }
        RandomSource random = player.getRandom();
        // With a chance of 10, only rolls 0 through 9 pass, so the chance is 10%. A value of 0
        // blocks every roll.
        if (random.nextInt(100) >= BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_CHANCE_PERCENT.get()) {
            return;
        }
        DynamicEncounterData data = DynamicEncounterData.get(level.getServer());
        // The per-player cap counts every record the player owns, including pending and task-bound
        // ones.
        if (activeForPlayer(data, player.getUUID()) >= BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_PLAYER.get()) {
            return;
        }
        if (data.recordsIn(level.dimension()).size() >= BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_LEVEL.get()) {
            return;
        }
        int ambientMinHubDistance = BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MIN_HUB_DISTANCE.get();
        // Both the player and the chosen target must lie at least the configured distance outside
        // the edge of every hub.
        if (distanceOutsideNearestHub(level, player.blockPosition()) < ambientMinHubDistance) {
            return;
        }
        boolean spawnWanderer = BrabeMexConfig.DYNAMIC_ENCOUNTER_WANDERERS_ENABLED.get() && random.nextInt(100) < 35;
        int targetCount = spawnWanderer ? 1 : AMBIENT_MIN_COUNT + random.nextInt(AMBIENT_MAX_COUNT - AMBIENT_MIN_COUNT + 1);
        if (!spawnWanderer && !hostileBudgetAllows(level, targetCount, "ambient ambush")) {
            return;
        }
        int minPlayerDistance = BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MIN_PLAYER_DISTANCE.get();
        // The maximum is raised to the minimum if configured lower, so the distance range is never
        // inverted.
        int maxPlayerDistance = Math.max(minPlayerDistance,
                BrabeMexConfig.DYNAMIC_ENCOUNTER_AMBIENT_MAX_PLAYER_DISTANCE.get());
        Optional<BlockPos> target = randomLoadedSurfaceNear(level, player.blockPosition(), minPlayerDistance, maxPlayerDistance, random);
        if (target.isEmpty() || distanceOutsideNearestHub(level, target.get()) < ambientMinHubDistance
                || !targetFarFromPlayers(level, target.get(), minPlayerDistance)) {
            return;
        }
        String id = UUID.randomUUID().toString();
        DynamicEncounterRecord record = new DynamicEncounterRecord(
                id,
                spawnWanderer
                        ? DynamicEncounterType.WANDERER
                        : DynamicEncounterType.PILLAGER_AMBUSH,
                level.dimension(),
                target.get(),
                Optional.of(player.getUUID()),
                List.of(),
                gameTime + BrabeMexConfig.DYNAMIC_ENCOUNTER_LIFETIME_TICKS.get(),
                false,
                targetCount,
                false
        );
        List<UUID> ids = spawnWanderer
                ? spawnWanderer(level, record)
                : spawnPillagerAmbush(level, record, Optional.of(player));
        // If no mob spawned, no record is kept, so a failed attempt leaves nothing behind.
        if (!ids.isEmpty()) {
            data.set(record.withSpawned(ids));
        }
    }

    private static int activeForPlayer(DynamicEncounterData data, UUID playerId) {
        int count = 0;
        for (DynamicEncounterRecord record : data.records()) {
            if (record.ownerId().map(playerId::equals).orElse(false)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tries 16 random points on a ring around the hub center, at the configured distance range. It
     * accepts the first point that is outside every hub and at least the minimum distance beyond
     * each hub's edge. Y is set to sea level and chunk loading is not checked, because mobs are
     * spawned at the point only later, when the owner arrives.
     */
    private static Optional<BlockPos> findTaskTarget(ServerLevel level, HubInstance hub, RandomSource random) {
        int min = Math.max(1, BrabeMexConfig.DYNAMIC_ENCOUNTER_MIN_HUB_DISTANCE.get());
        int max = Math.max(min, BrabeMexConfig.DYNAMIC_ENCOUNTER_TASK_MAX_HUB_DISTANCE.get());
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = min + random.nextInt(max - min + 1);
            int x = hub.center().getX() + Mth.floor(Math.cos(angle) * distance);
            int z = hub.center().getZ() + Mth.floor(Math.sin(angle) * distance);
            BlockPos pos = new BlockPos(x, level.getSeaLevel(), z);
            if (HubManager.findContaining(level, pos) != null || distanceOutsideNearestHub(level, pos) < min) {
                continue;
            }
            return Optional.of(pos.immutable());
        }
        return Optional.empty();
    }

    /**
     * Picks a random angle and a distance from minDistance to maxDistance inclusive, then keeps
     * the first column that is loaded and not inside a hub. For 12 and 24 the distance is 12 +
     * nextInt(13), giving 12 to 24. Flooring the offsets can shift the real distance by up to a
     * block. If maxDistance is below minDistance, the bound becomes 1 and every try uses
     * minDistance.
     */
    private static Optional<BlockPos> randomLoadedSurfaceNear(ServerLevel level, BlockPos origin, int minDistance, int maxDistance, RandomSource random) {
        for (int attempt = 0; attempt < SURFACE_SEARCH_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = minDistance + random.nextInt(Math.max(1, maxDistance - minDistance + 1));
            int x = origin.getX() + Mth.floor(Math.cos(angle) * distance);
            int z = origin.getZ() + Mth.floor(Math.sin(angle) * distance);
            Optional<BlockPos> surface = loadedSurface(level, x, z);
            if (surface.isPresent() && HubManager.findContaining(level, surface.get()) == null) {
                return surface;
            }
        }
        return Optional.empty();
    }

    private static boolean targetFarFromPlayers(ServerLevel level, BlockPos target, int minDistance) {
        double minDistanceSqr = (double) Math.max(1, minDistance) * (double) Math.max(1, minDistance);
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator() && player.distanceToSqr(Vec3.atCenterOf(target)) < minDistanceSqr) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps trying until count pillagers are in the world or the attempts run out. Attempts are
     * four per wanted pillager, so 20 for 5. Each try picks a loaded surface within 10 blocks of
     * the target, falling back to the target's own column. The result can hold fewer ids than
     * requested, or none.
     */
    private static List<UUID> spawnPillagerAmbush(ServerLevel level, DynamicEncounterRecord record, Optional<ServerPlayer> target) {
        ArrayList<UUID> spawned = new ArrayList<>();
        int count = Math.max(1, record.targetCount());
        int attempts = Math.max(count, count * 4);
        for (int attempt = 0; attempt < attempts && spawned.size() < count; attempt++) {
            Optional<BlockPos> pos = randomLoadedSurfaceNear(level, record.targetPos(), 0, 10, level.getRandom())
                    .or(() -> loadedSurface(level, record.targetPos().getX(), record.targetPos().getZ()));
            if (pos.isEmpty()) {
                continue;
            }
            Pillager pillager = EntityType.PILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (pillager == null) {
                continue;
            }
            BlockPos spawnPos = pos.get();
            pillager.snapTo(Vec3.atBottomCenterOf(spawnPos), level.getRandom().nextFloat() * 360.0F, 0.0F);
            // finalizeSpawn runs before configureEncounterMob, so the head-slot clearing in
            // configureEncounterMob acts on whatever gear finalizeSpawn gave.
            pillager.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), EntitySpawnReason.MOB_SUMMONED, null);
            configureEncounterMob(pillager, record);
            target.ifPresent(pillager::setTarget);
            // Only pillagers the level actually accepted are recorded. A rejected one is not
            // counted and the loop tries again.
            if (level.addFreshEntity(pillager)) {
                spawned.add(pillager.getUUID());
            }
        }
        return spawned;
    }

    /**
     * Spawns one wanderer on the surface of the exact target column. It returns an empty list when
     * the wanderer config flag is off, the column is not loaded, or the entity cannot be created
     * or added.
     */
    private static List<UUID> spawnWanderer(ServerLevel level, DynamicEncounterRecord record) {
        if (!BrabeMexConfig.DYNAMIC_ENCOUNTER_WANDERERS_ENABLED.get()) {
            return List.of();
        }
        Optional<BlockPos> pos = loadedSurface(level, record.targetPos().getX(), record.targetPos().getZ());
        if (pos.isEmpty()) {
            return List.of();
        }
        WandererEntity wanderer = ModEntities.WANDERER.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (wanderer == null) {
            return List.of();
        }
        wanderer.snapTo(Vec3.atBottomCenterOf(pos.get()), level.getRandom().nextFloat() * 360.0F, 0.0F);
        configureEncounterMob(wanderer, record);
        equipWanderer(wanderer);
        return level.addFreshEntity(wanderer) ? List.of(wanderer.getUUID()) : List.of();
    }

    /**
     * Writes the tag, encounter id and owner that the death, count and orphan checks read later,
     * and shows the group name above the mob. Only task-bound mobs are made persistent, so ambient
     * ones stay subject to normal despawning. Raiders are kept out of raids and lose any head item
     * without dropping it. Patrolling monsters are set so none leads a patrol.
     */
    private static void configureEncounterMob(Mob mob, DynamicEncounterRecord record) {
        mob.addTag(TAG_ENCOUNTER_ENTITY);
        mob.getPersistentData().putString(DATA_ENCOUNTER_ID, record.encounterId());
        record.ownerId().ifPresent(owner -> mob.getPersistentData().putString(DATA_ENCOUNTER_OWNER, owner.toString()));
        mob.setCustomName(Component.literal(encounterGroupNameText(record)));
        mob.setCustomNameVisible(true);
        if (record.taskBound()) {
            mob.setPersistenceRequired();
        }
        mob.setCanPickUpLoot(false);
        if (mob instanceof Raider raider) {
            raider.setCanJoinRaid(false);
            mob.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            mob.setDropChance(EquipmentSlot.HEAD, 0.0F);
        }
        if (mob instanceof PatrollingMonster patrol) {
            patrol.setPatrolLeader(false);
        }
    }

    /**
     * The name comes from the id's hash, so every mob of one encounter shows the same name, and
     * the status list shows it too. floorMod keeps the seed non-negative. For example, seed 23
     * gives adjective 23 % 10 = 3, "Dust", and noun (23 / 10) % 10 = 2, "Hollow", making "Dust
     * Hollow Raiders". For a wanderer, 23 % 12 = 11 gives "Tobin the Wanderer".
     */
    private static String encounterGroupNameText(DynamicEncounterRecord record) {
        int seed = Math.floorMod(record.encounterId().hashCode(), Integer.MAX_VALUE);
        return switch (record.type()) {
            case PILLAGER_AMBUSH -> PILLAGER_GROUP_ADJECTIVES[seed % PILLAGER_GROUP_ADJECTIVES.length]
                    + " "
                    + PILLAGER_GROUP_NOUNS[(seed / PILLAGER_GROUP_ADJECTIVES.length) % PILLAGER_GROUP_NOUNS.length]
                    + " Raiders";
            case WANDERER -> WANDERER_NAMES[seed % WANDERER_NAMES.length] + " the Wanderer";
        };
    }

    /**
     * Gives a random iron sword or stone axe worn 55–85% and leather armour worn 45–85%. Drop
     * chance is zeroed on every slot, so killing a wanderer yields none of this gear.
     */
    private static void equipWanderer(WandererEntity wanderer) {
        Item weapon = wanderer.getRandom().nextBoolean() ? Items.IRON_SWORD : Items.STONE_AXE;
        wanderer.setItemSlot(EquipmentSlot.MAINHAND, damaged(new ItemStack(weapon), 0.55D, 0.85D, wanderer.getRandom()));
        wanderer.setItemSlot(EquipmentSlot.HEAD, damaged(new ItemStack(Items.LEATHER_HELMET), 0.45D, 0.85D, wanderer.getRandom()));
        wanderer.setItemSlot(EquipmentSlot.CHEST, damaged(new ItemStack(Items.LEATHER_CHESTPLATE), 0.45D, 0.85D, wanderer.getRandom()));
        wanderer.setItemSlot(EquipmentSlot.LEGS, damaged(new ItemStack(Items.LEATHER_LEGGINGS), 0.45D, 0.85D, wanderer.getRandom()));
        wanderer.setItemSlot(EquipmentSlot.FEET, damaged(new ItemStack(Items.LEATHER_BOOTS), 0.45D, 0.85D, wanderer.getRandom()));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            wanderer.setDropChance(slot, 0.0F);
        }
    }

    /**
     * Sets damage to a random fraction between the two ratios, for damageable items only. With a
     * max damage of 200 and a ratio of 0.7, damage becomes 140. The cap at maxDamage - 1 keeps the
     * item one point from breaking.
     */
    private static ItemStack damaged(ItemStack stack, double minRatio, double maxRatio, RandomSource random) {
        if (stack.isDamageableItem()) {
            int maxDamage = stack.getMaxDamage();
            double ratio = minRatio + random.nextDouble() * Math.max(0.0D, maxRatio - minRatio);
            stack.setDamageValue(Math.min(maxDamage - 1, Math.max(0, (int) Math.round(maxDamage * ratio))));
        }
        return stack;
    }

    /**
     * The sea-level probe skips unloaded columns before the heightmap is read. The returned Y is
     * the height the heightmap gives for the column, ignoring leaves, so mobs are placed on top of
     * the highest motion-blocking block rather than in a canopy.
     */
    private static Optional<BlockPos> loadedSurface(ServerLevel level, int x, int z) {
        BlockPos probe = new BlockPos(x, level.getSeaLevel(), z);
        if (!level.isLoaded(probe)) {
            return Optional.empty();
        }
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos surface = new BlockPos(x, y, z);
        return level.isLoaded(surface) ? Optional.of(surface.immutable()) : Optional.empty();
    }

    /**
     * Looks up each id across all dimensions. An id stays only if its entity is found, alive and
     * still carries this record's encounter id. Entities in unloaded chunks are not found, so they
     * drop out of the list.
     */
    private static List<UUID> liveEntityIds(MinecraftServer server, DynamicEncounterRecord record) {
        ArrayList<UUID> live = new ArrayList<>();
        for (UUID id : record.entityIds()) {
            Entity entity = server.overworld().getEntityInAnyDimension(id);
            if (entity != null && entity.isAlive() && record.encounterId().equals(encounterId(entity))) {
                live.add(id);
            }
        }
        return List.copyOf(live);
    }

    /**
     * Counts loaded dynamic monsters in the level and allows the request only if the total stays
     * within the budget. For example, budget 20 with 17 loaded and 5 requested gives 22, which is
     * refused. A budget of 0 refuses any positive request.
     */
    private static boolean hostileBudgetAllows(ServerLevel level, int additionalCount, String reason) {
        int budget = Math.max(0, BrabeMexConfig.DYNAMIC_ENCOUNTER_MAX_ACTIVE_HOSTILE_ENTITIES_PER_LEVEL.get());
        int loadedHostiles = loadedDynamicHostileCount(level);
        int requested = Math.max(0, additionalCount);
        if (loadedHostiles + requested <= budget) {
            return true;
        }
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info(
                    "Skipped dynamic encounter {} in {}: loaded hostile dynamic entities {} + requested {} exceed budget {}.",
                    reason,
                    level.dimension().identifier(),
                    loadedHostiles,
                    requested,
                    budget
            );
        }
        return false;
    }

    /**
     * Wraps the clock into one 24000-tick day. Values 0 to 12999 and 23001 to 23999 count as day;
     * for example, 18000 is night.
     */
    private static boolean isDaytime(ServerLevel level) {
        long dayTime = Math.floorMod(level.getDefaultClockTime(), 24_000L);
        return dayTime < 13_000L || dayTime > 23_000L;
    }

    /**
     * Counts only living entities in the MONSTER category that carry the tag or an encounter id.
     */
    private static int loadedDynamicHostileCount(ServerLevel level) {
        int count = 0;
        for (Entity entity : level.getAllEntities()) {
            if (entity.isAlive() && entity.getType().getCategory() == MobCategory.MONSTER && isDynamicEncounterEntity(entity)) {
                count++;
            }
        }
        return count;
    }

    private static int orphanDynamicEntityCount(MinecraftServer server) {
        DynamicEncounterData data = DynamicEncounterData.get(server);
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.isAlive() && isOrphanDynamicEntity(data, entity)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int cleanupOrphanEntities(MinecraftServer server) {
        DynamicEncounterData data = DynamicEncounterData.get(server);
        ArrayList<Entity> toDiscard = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.isAlive() && isOrphanDynamicEntity(data, entity)) {
                    toDiscard.add(entity);
                }
            }
        }
        toDiscard.forEach(Entity::discard);
        return toDiscard.size();
    }

    /**
     * An entity is an orphan if it is dynamic and any of these hold: it has the tag but no id, its
     * record is gone, its record is still pending, or its record does not list its UUID.
     * Non-dynamic entities are never orphans.
     */
    private static boolean isOrphanDynamicEntity(DynamicEncounterData data, Entity entity) {
        if (!isDynamicEncounterEntity(entity)) {
            return false;
        }
        String id = encounterId(entity);
        if (id.isBlank()) {
            return true;
        }
        Optional<DynamicEncounterRecord> record = data.find(id);
        return record.isEmpty() || !record.get().spawned() || !record.get().entityIds().contains(entity.getUUID());
    }

    private static boolean isDynamicEncounterEntity(Entity entity) {
        return entity.entityTags().contains(TAG_ENCOUNTER_ENTITY) || !encounterId(entity).isBlank();
    }

    /**
     * Discards only the entities that can be found and still carry this encounter's id, then
     * removes the record regardless. Mobs that are unloaded at that moment survive, but they
     * become orphans when they load again.
     */
    private static void removeEncounter(MinecraftServer server, String encounterId, boolean discardEntities) {
        DynamicEncounterData data = DynamicEncounterData.get(server);
        Optional<DynamicEncounterRecord> record = data.find(encounterId);
        if (record.isPresent() && discardEntities) {
            for (UUID id : record.get().entityIds()) {
                Entity entity = server.overworld().getEntityInAnyDimension(id);
                if (entity != null && record.get().encounterId().equals(encounterId(entity))) {
                    entity.discard();
                }
            }
        }
        data.remove(encounterId);
    }

    /**
     * Entities without the key return blank, which every caller treats as "not part of an
     * encounter".
     */
    private static String encounterId(Entity entity) {
        return entity.getPersistentData().getStringOr(DATA_ENCOUNTER_ID, "");
    }

    /**
     * Gives the horizontal distance from the position to the edge of the nearest hub in this
     * dimension, clamped to 0 inside a hub. Passing the hub's own Y removes height from the
     * distance. For a hub of radius 32 whose center is 50 blocks away, the result is 18. With no
     * hubs it returns Integer.MAX_VALUE, so every minimum-distance check passes.
     */
    private static int distanceOutsideNearestHub(ServerLevel level, BlockPos pos) {
        HubData data = HubManager.data(level);
        int nearest = Integer.MAX_VALUE;
        for (HubInstance hub : data.hubsIn(level.dimension())) {
            double horizontal = Math.sqrt(hub.center().distToCenterSqr(pos.getX() + 0.5D, hub.center().getY() + 0.5D, pos.getZ() + 0.5D));
            nearest = Math.min(nearest, Math.max(0, Mth.floor(horizontal) - hub.radius()));
        }
        return nearest == Integer.MAX_VALUE ? Integer.MAX_VALUE : nearest;
    }

    /**
     * Each axis names a direction only past 16 blocks; otherwise the result is "nearby". The
     * distance is rounded to the nearest 25 blocks, with a floor of 25. For example, dx 40 and dz
     * -10 give "east" and floor(41.23) = 41, which rounds to 50, producing "east, about 50 blocks
     * away".
     */
    private static String directionAndDistance(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dz = to.getZ() - from.getZ();
        String northSouth = dz < -16 ? "north" : dz > 16 ? "south" : "";
        String eastWest = dx > 16 ? "east" : dx < -16 ? "west" : "";
        String direction;
        if (!northSouth.isEmpty() && !eastWest.isEmpty()) {
            direction = northSouth + "-" + eastWest;
        } else if (!northSouth.isEmpty()) {
            direction = northSouth;
        } else if (!eastWest.isEmpty()) {
            direction = eastWest;
        } else {
            direction = "nearby";
        }
        int distance = Mth.floor(Math.sqrt(dx * dx + dz * dz));
        int rounded = Math.max(25, Math.round(distance / 25.0F) * 25);
        return direction + ", about " + rounded + " blocks away";
    }
}
