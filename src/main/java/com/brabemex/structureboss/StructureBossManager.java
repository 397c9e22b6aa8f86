/*
 * Runs one boss encounter per eligible structure on the server. NeoForge event handlers spawn the
 * boss, keep it persistent and styled, record its death, and let ward blocks switch a structure
 * off. Shared state lives in StructureBossData as StructureBossRecord values, found by dimension,
 * structure id and start chunk. Most paths read a record, prune gone wards and missing bosses, and
 * write the returned copy back with data.set. The server tick drives two timers: a pressure pulse
 * over records with a live boss, and a player scan that calls trySpawnForPosition at each eligible
 * player's position. Support minions point to their boss through a UUID string in persistent data,
 * and they are discarded when that boss dies, is cleared, or is not alive when they join a level.
 */
package com.brabemex.structureboss;

import com.brabemex.BrabeMex;
import com.brabemex.arcane.ArcaneRewardTable;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.diagnostics.PeriodicScanProfiler;
import com.brabemex.equipment.RpgAdventureMaterialRewards;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.experience.PlayerPowerEvents;
import com.brabemex.hub.HubManager;
import com.brabemex.registry.ModAttachments;
import com.brabemex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class StructureBossManager {
    /**
     * Used by respawnTicks, so a setting of 3 days gives 3 × 24,000 = 72,000 ticks of cooldown.
     */
    private static final int TICKS_PER_MINECRAFT_DAY = 24_000;
    /**
     * 1,200 ticks, one minute at 20 ticks per second. This is the retry delay after a boss dies
     * without a player killer.
     */
    private static final int ENVIRONMENTAL_DEATH_RETRY_TICKS = 20 * 60;
    /**
     * Used only by nearbyLines, which asks StructureBossData for records within this many blocks
     * and prints at most NEARBY_LIST_LIMIT of them.
     */
    private static final int NEARBY_LIST_RADIUS = 256;
    private static final int NEARBY_LIST_LIMIT = 10;
    /**
     * Heights probed straight above and below a position when the exact structure lookup misses.
     * They alternate below and above in widening steps, so nearer heights are tried first.
     */
    private static final int[] STRUCTURE_CONTEXT_VERTICAL_OFFSETS = {0, -1, 1, -2, 2, -4, 4, -6, 6};
    /**
     * Ring radii for the horizontal probes. Each ring samples every radius/2 blocks, so radius 8
     * probes every 4 blocks and radius 2 probes every block.
     */
    private static final int[] STRUCTURE_CONTEXT_HORIZONTAL_RADII = {2, 4, 8};
    /**
     * Heights at which every horizontal ring in STRUCTURE_CONTEXT_HORIZONTAL_RADII is probed,
     * giving 5 heights × 3 rings.
     */
    private static final int[] STRUCTURE_CONTEXT_HORIZONTAL_VERTICAL_OFFSETS = {0, -2, 2, -4, 4};
    /**
     * Entity tag and persistent boolean written by applyBossSetup. isStructureBoss does not read
     * them; it checks the profile attachment.
     */
    private static final String STRUCTURE_BOSS_TAG = "brabemex.structure_boss";
    /**
     * Marks support minions. isStructureBossSupport accepts either the entity tag or a persistent
     * boolean under this same key.
     */
    private static final String STRUCTURE_BOSS_SUPPORT_TAG = "brabemex.structure_boss_support";
    /**
     * Persistent-data key holding the parent boss UUID as a string. supportParentId parses it back
     * and treats blank or malformed text as no parent.
     */
    private static final String SUPPORT_PARENT_UUID_KEY = "brabemex.structure_boss_parent";
    /**
     * Each modifier has a fixed id, and every apply removes the old modifier by that id first.
     * Re-running setup therefore replaces values instead of stacking them.
     */
    private static final Identifier SCALE_MODIFIER_ID = BrabeMex.id("structure_boss_scale");
    private static final Identifier ARMOR_MODIFIER_ID = BrabeMex.id("structure_boss_armor");
    private static final Identifier ARMOR_TOUGHNESS_MODIFIER_ID = BrabeMex.id("structure_boss_armor_toughness");
    private static final Identifier KNOCKBACK_RESISTANCE_MODIFIER_ID = BrabeMex.id("structure_boss_knockback_resistance");
    private static final Identifier MOVEMENT_SPEED_MODIFIER_ID = BrabeMex.id("structure_boss_movement_speed");
    private static final Identifier FOLLOW_RANGE_MODIFIER_ID = BrabeMex.id("structure_boss_follow_range");

    private StructureBossManager() {
    }

    /**
     * Overworld game time is the one clock for every dimension. The pressure pulse runs on its own
     * interval before the spawn-scan gate, so it is not skipped on ticks the scan ignores.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!BrabeMexConfig.STRUCTURE_BOSSES_ENABLED.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        tickBossPressure(server, gameTime);
        // Clamped to at least 1 so the modulo below never divides by zero. A setting of 200 scans
        // every 200 ticks.
        int interval = Math.max(1, BrabeMexConfig.STRUCTURE_BOSS_SCAN_INTERVAL_TICKS.get());
        if (gameTime % interval != 0L) {
            return;
        }

        long profileStart = PeriodicScanProfiler.begin();
        // A budget for the whole scan across all levels. Once this many bosses have spawned, the
        // scan returns and later players wait for the next interval.
        int maxSpawns = Math.max(1, BrabeMexConfig.STRUCTURE_BOSS_MAX_SPAWNS_PER_SCAN.get());
        int playersConsidered = 0;
        int playersSkipped = 0;
        int spawned = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // Dead players and spectators neither trigger a spawn nor count as considered, but
                // they are counted as skipped for the profiler.
                if (!canTriggerScan(player)) {
                    playersSkipped++;
                    continue;
                }
                playersConsidered++;
                // ignoreCooldown is false, so wards, an active boss and the respawn cooldown all
                // block this spawn. The player is passed so bossPower can scale from them.
                SpawnResult result = trySpawnForPosition(level, player.blockPosition(), Optional.of(player), false);
                if (result.success()) {
                    spawned++;
                }
                // The early return still records the profile, with the players seen so far and the
                // spawns made.
                if (spawned >= maxSpawns) {
                    PeriodicScanProfiler.record("structure_boss_player_scan", profileStart, playersConsidered + playersSkipped, spawned, playersSkipped);
                    return;
                }
            }
        }
        // Nothing is recorded when no player in any level was looked at.
        if (playersConsidered + playersSkipped > 0) {
            PeriodicScanProfiler.record("structure_boss_player_scan", profileStart, playersConsidered + playersSkipped, spawned, playersSkipped);
        }
    }

    /**
     * Ward placement is cancelled unless the block sits in an eligible structure outside any hub.
     * An accepted ward creates the record if needed, joins the record's ward list, and removes any
     * active boss and its minions.
     */
    @SubscribeEvent
    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getPlacedBlock().is(ModBlocks.STRUCTURE_BOSS_WARD.get())) {
            return;
        }

        // Non-player placers such as other entities leave player null. notifyPlayer then sends
        // nothing.
        ServerPlayer player = event.getEntity() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        BlockPos pos = event.getPos();
        Optional<StructureContext> context = contextAtOrNear(level, pos);
        if (context.isEmpty() || HubManager.findContaining(level, pos) != null) {
            event.setCanceled(true);
            notifyPlayer(player, Component.translatable("brabemex.structure_boss.ward.invalid"));
            return;
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        StructureBossRecord record = data.getOrCreate(
                level.dimension(),
                context.get().structureId(),
                context.get().chunkPos(),
                context.get().bounds(),
                pos);
        // Wards whose blocks are gone are pruned before this one is added, so the stored list
        // holds only live or unloaded wards plus the new one.
        record = pruneWards(level, data, record).withWard(pos);
        // discardLoadedEntity is true, so a loaded boss with a profile is removed at once, and its
        // loaded minions are discarded by cleanupSupportMinions.
        record = clearActiveBoss(level.getServer(), data, record, true);
        data.set(record);
        notifyPlayer(player, Component.translatable("brabemex.structure_boss.ward.placed"));
    }

    /**
     * Fires for fresh spawns and for entities loaded from disk. It decides whether a support
     * minion or boss may stay; a kept boss has its setup reapplied.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (isStructureBossSupport(event.getEntity())) {
            // A minion whose parent boss is not found alive with a profile is discarded. A kept
            // minion gets its markers and zero drop chances set again.
            if (!isValidSupportMinion(level.getServer(), event.getEntity())) {
                event.getEntity().discard();
            } else if (event.getEntity() instanceof Mob mob) {
                prepareSupportMinion(mob);
            }
            return;
        }

        Optional<StructureBossProfile> profile = profileOf(event.getEntity());
        if (profile.isEmpty()) {
            return;
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        Optional<StructureBossRecord> record = data.find(profile.get());
        // A boss whose record is missing has nothing to belong to, so it is removed.
        if (record.isEmpty()) {
            event.getEntity().discard();
            return;
        }

        StructureBossRecord pruned = pruneWards(level, data, record.get());
        // Empty when the record has no active boss, so any profiled entity joining such a record
        // is discarded.
        boolean activeMatches = pruned.activeBossId().map(id -> id.equals(event.getEntity().getUUID())).orElse(false);
        // This removes extra copies, such as a boss entity still carrying the profile after its
        // record was cleared or moved to a newer boss UUID, and any boss in a warded structure.
        if (pruned.isWarded() || !activeMatches) {
            event.getEntity().discard();
            return;
        }

        // applyBossSetup runs on every load, so scale, elite stats and visuals follow the current
        // config values.
        if (event.getEntity() instanceof Mob mob) {
            StructureBossDefinition.byStructure(profile.get().structureId())
                    .ifPresent(definition -> applyBossSetup(mob, definition));
        }
    }

    /**
     * Only entities with a boss profile are kept from despawning. Support minions are not covered
     * here.
     */
    @SubscribeEvent
    public static void onMobDespawn(MobDespawnEvent event) {
        if (isStructureBoss(event.getEntity())) {
            event.setResult(MobDespawnEvent.Result.DENY);
        }
    }

    /**
     * Minions of the dead boss are discarded before the record is updated. The next respawn is the
     * boss level's game time plus deathRespawnDelay; with 3 respawn days a player kill adds 72,000
     * ticks and any other death adds 1,200.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        Optional<StructureBossProfile> profile = profileOf(event.getEntity());
        if (profile.isEmpty()) {
            return;
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        cleanupSupportMinions(level.getServer(), event.getEntity().getUUID());
        // When no record matches the profile, nothing is written and only the minion cleanup takes
        // effect.
        data.find(profile.get()).ifPresent(record -> data.set(record
                .withoutActiveBoss()
                .withNextRespawn(level.getGameTime() + deathRespawnDelay(event))));
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Support minions drop no items. applyBossSetup and prepareSupportMinion already set
        // equipment drop chance to zero, and this also empties loot-table drops.
        if (isStructureBossSupport(event.getEntity())) {
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        // Support minions give no experience.
        if (isStructureBossSupport(event.getEntity())) {
            event.setDroppedExperience(0);
        }
    }

    public static boolean isStructureBoss(Entity entity) {
        return profileOf(entity).isPresent();
    }

    /**
     * Either marker is enough, so a minion still counts as support if it keeps only the persistent
     * boolean or only the tag.
     */
    public static boolean isStructureBossSupport(Entity entity) {
        return entity.entityTags().contains(STRUCTURE_BOSS_SUPPORT_TAG)
                || entity.getPersistentData().getBooleanOr(STRUCTURE_BOSS_SUPPORT_TAG, false);
    }

    /**
     * The attachment value is itself an Optional. getExistingDataOrNull gives null when it was
     * never set, and that is mapped to empty so callers need only one check.
     */
    public static Optional<StructureBossProfile> profileOf(Entity entity) {
        Optional<StructureBossProfile> profile = entity.getExistingDataOrNull(ModAttachments.STRUCTURE_BOSS_PROFILE.get());
        return profile == null ? Optional.empty() : profile;
    }

    /**
     * The percent check runs first. nextInt(100) yields 0 to 99, so a setting of 25 passes on 0 to
     * 24, which is a 25% chance; 100 always passes and 0 never does. Non-boss entities and
     * structures without a definition yield an empty stack.
     */
    public static ItemStack rollMaterialReward(Entity entity, RandomSource random) {
        if (!BrabeMexConfig.STRUCTURE_BOSS_REWARDS_ENABLED.get()
                || random.nextInt(100) >= clampPercent(BrabeMexConfig.STRUCTURE_BOSS_REWARD_CHANCE_PERCENT.get())) {
            return ItemStack.EMPTY;
        }

        Optional<StructureBossProfile> profile = profileOf(entity);
        if (profile.isEmpty()) {
            return ItemStack.EMPTY;
        }
        Optional<StructureBossDefinition> definition = StructureBossDefinition.byStructure(profile.get().structureId());
        if (definition.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // min is at least 0 and max at least min, so a config of min 3 and max 1 becomes 3 to 3.
        int min = Math.max(0, BrabeMexConfig.STRUCTURE_BOSS_REWARD_MIN.get());
        int max = Math.max(min, BrabeMexConfig.STRUCTURE_BOSS_REWARD_MAX.get());
        return RpgAdventureMaterialRewards.rollStructureBossReward(definition.get().rewardSource(), min, max, random);
    }

    /**
     * Only entities with a boss profile roll, not support minions. An empty roll from the table
     * becomes ItemStack.EMPTY.
     */
    public static ItemStack rollArcaneReward(Entity entity, RandomSource random) {
        if (!isStructureBoss(entity)) {
            return ItemStack.EMPTY;
        }
        return ArcaneRewardTable.roll(ArcaneRewardTable.RewardSource.STRUCTURE_BOSS, random).orElse(ItemStack.EMPTY);
    }

    /**
     * A status query only finds a record and never creates one. It can still write, because
     * pruneWards and pruneMissingActiveBoss store their updates before the state line is built.
     */
    public static List<String> statusLines(ServerLevel level, BlockPos pos) {
        ArrayList<String> lines = new ArrayList<>();
        if (!BrabeMexConfig.STRUCTURE_BOSSES_ENABLED.get()) {
            lines.add("Structure bosses are disabled by server config.");
            return lines;
        }

        Optional<StructureContext> context = contextAtOrNear(level, pos);
        if (context.isEmpty() || HubManager.findContaining(level, pos) != null) {
            lines.add("No eligible structure boss structure at this position.");
            return lines;
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        Optional<StructureBossRecord> record = data.find(level.dimension(), context.get().structureId(), context.get().chunkPos());
        lines.add("Structure boss: " + context.get().structureId() + " ("
                + Component.translatable(context.get().definition().nameKey()).getString() + ")");
        if (record.isEmpty()) {
            lines.add("State: ready; no persistent record has been created yet.");
            return lines;
        }

        StructureBossRecord pruned = pruneMissingActiveBoss(level.getServer(), level, data, pruneWards(level, data, record.get()));
        lines.add("State: " + stateSummary(pruned, level.getGameTime()));
        pruned.activeBossId().ifPresent(id -> lines.add("Active boss UUID: " + id));
        if (!pruned.wardPositions().isEmpty()) {
            lines.add("Ward blocks: " + pruned.wardPositions().size());
        }
        lines.add("Next respawn tick: " + pruned.nextRespawnGameTime());
        return lines;
    }

    /**
     * Skips only the cooldown. Hubs, wards and an already active boss still block it. No player is
     * passed, so bossPower falls back to the nearest player in the level. The command value is 1
     * on success and 0 on failure.
     */
    public static CommandResult forceSpawnAt(ServerLevel level, BlockPos pos) {
        SpawnResult result = trySpawnForPosition(level, pos, Optional.empty(), true);
        return new CommandResult(result.success(), result.success() ? 1 : 0, result.message());
    }

    /**
     * Looks up the record with create set to true, so a record may be created here before the
     * active check fails. Clearing discards the loaded boss and its minions but leaves the respawn
     * time as it was.
     */
    public static CommandResult clearActiveAt(ServerLevel level, BlockPos pos) {
        Optional<RecordLookup> lookup = lookupRecordAt(level, pos, true);
        if (lookup.isEmpty()) {
            return new CommandResult(false, 0, "No eligible structure boss record at this position.");
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        StructureBossRecord record = lookup.get().record();
        if (record.activeBossId().isEmpty()) {
            return new CommandResult(false, 0, "This structure has no active boss UUID.");
        }

        StructureBossRecord updated = clearActiveBoss(level.getServer(), data, record, true);
        data.set(updated);
        return new CommandResult(true, 1, "Cleared active boss for " + updated.keySummary() + ".");
    }

    /**
     * Sets the next respawn to the current game time, so remainingTicks becomes 0 and stateSummary
     * reports ready. Wards and any active boss are untouched.
     */
    public static CommandResult resetCooldownAt(ServerLevel level, BlockPos pos) {
        Optional<RecordLookup> lookup = lookupRecordAt(level, pos, true);
        if (lookup.isEmpty()) {
            return new CommandResult(false, 0, "No eligible structure boss structure at this position.");
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        StructureBossRecord updated = lookup.get().record().withNextRespawn(level.getGameTime());
        data.set(updated);
        return new CommandResult(true, 1, "Reset respawn cooldown for " + updated.keySummary() + ".");
    }

    /**
     * Records come in the order recordsNear returns them, cut to the first NEARBY_LIST_LIMIT. They
     * are shown without pruning, so a lost boss or a broken ward can still appear as active or
     * warded.
     */
    public static List<String> nearbyLines(ServerLevel level, BlockPos center) {
        List<StructureBossRecord> records = StructureBossData.get(level.getServer())
                .recordsNear(level.dimension(), center, NEARBY_LIST_RADIUS)
                .stream()
                .limit(NEARBY_LIST_LIMIT)
                .toList();
        if (records.isEmpty()) {
            return List.of("No structure boss records within " + NEARBY_LIST_RADIUS + " blocks.");
        }

        ArrayList<String> lines = new ArrayList<>();
        lines.add("Structure boss records within " + NEARBY_LIST_RADIUS + " blocks:");
        records.forEach(record -> lines.add("- " + record.keySummary() + ": " + stateSummary(record, level.getGameTime())));
        return lines;
    }

    /**
     * Checks run in a fixed order: hub, structure, record, pruning, ward, active boss, then
     * cooldown. A record is created the first time any scanned position falls inside an eligible
     * structure, even if no spawn follows.
     */
    private static SpawnResult trySpawnForPosition(ServerLevel level, BlockPos pos, Optional<ServerPlayer> triggeringPlayer, boolean ignoreCooldown) {
        if (HubManager.findContaining(level, pos) != null) {
            return SpawnResult.fail("Structure bosses do not spawn inside registered hubs.");
        }

        Optional<StructureContext> context = contextAtOrNear(level, pos);
        if (context.isEmpty()) {
            return SpawnResult.fail("No eligible structure boss structure at this position.");
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        StructureBossRecord record = data.getOrCreate(
                level.dimension(),
                context.get().structureId(),
                context.get().chunkPos(),
                context.get().bounds(),
                pos);
        // Pruning comes before the checks. Otherwise a broken ward, or a boss UUID whose area is
        // loaded with no boss in it, would block spawning for good.
        record = pruneWards(level, data, record);
        record = pruneMissingActiveBoss(level.getServer(), level, data, record);
        if (record.isWarded()) {
            return SpawnResult.fail("Structure boss spawning is disabled here by a ward block.");
        }
        if (record.activeBossId().isPresent()) {
            return SpawnResult.fail("A structure boss is already active for this structure.");
        }
        // remainingTicks never goes below 0, so the message shows how many ticks are left on the
        // cooldown.
        if (!ignoreCooldown && !record.isRespawnDue(level.getGameTime())) {
            return SpawnResult.fail("Structure boss respawn is still on cooldown for "
                    + remainingTicks(record, level.getGameTime()) + " ticks.");
        }

        return spawnBoss(level, context.get(), record, pos, triggeringPlayer);
    }

    /**
     * Builds the boss, places it, stamps the profile and power, and adds it to the level. The
     * record's active UUID is written before addFreshEntity, because onEntityJoinLevel discards
     * any boss whose UUID does not match the record.
     */
    private static SpawnResult spawnBoss(ServerLevel level, StructureContext context, StructureBossRecord record, BlockPos nearPos, Optional<ServerPlayer> triggeringPlayer) {
        Mob mob = (Mob) context.definition().entityType().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (mob == null) {
            return SpawnResult.fail("Could not create boss entity for " + context.structureId() + ".");
        }

        // Scale is applied before the position search, because isSafeSpawnPos uses the mob's
        // height and collision box, and those must already match the boss size.
        applyScale(mob, context.definition());
        Optional<BlockPos> spawnPos = findSpawnPos(level, context.bounds(), mob, nearPos);
        if (spawnPos.isEmpty()) {
            return SpawnResult.fail("No safe loaded spawn position found inside " + context.structureId() + ".");
        }

        BlockPos pos = spawnPos.get();
        // The mob gets a random yaw and level pitch.
        mob.snapTo(Vec3.atBottomCenterOf(pos), level.getRandom().nextFloat() * 360.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.MOB_SUMMONED, null);
        // The profile is attached before setup and before addFreshEntity, so isStructureBoss
        // already holds true when the join event checks the entity.
        mob.setData(ModAttachments.STRUCTURE_BOSS_PROFILE.get(), Optional.of(record.profile()));
        if (BrabeMexConfig.MOB_POWER_SYSTEM_ENABLED.get()) {
            MobPowerManager.setPower(mob, bossPower(level, context.definition(), nearPos, triggeringPlayer), level.getGameTime());
        }
        applyBossSetup(mob, context.definition());
        // Restores full health after power and attribute changes, so the boss starts at its new
        // maximum.
        mob.setHealth(mob.getMaxHealth());

        StructureBossData data = StructureBossData.get(level.getServer());
        StructureBossRecord updated = record.withActiveBoss(mob.getUUID()).withLastSpawnPos(pos);
        data.set(updated);
        // If the level refuses the entity, the active UUID is removed again. The last spawn
        // position stays recorded.
        if (!level.addFreshEntity(mob)) {
            data.set(updated.withoutActiveBoss());
            return SpawnResult.fail("Could not add structure boss to the level.");
        }

        BrabeMex.LOGGER.info("Spawned structure boss {} for {} at {} in {}",
                mob.getUUID(), updated.keySummary(), pos, level.dimension().identifier());
        return SpawnResult.success("Spawned " + Component.translatable(context.definition().nameKey()).getString()
                + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ".");
    }

    /**
     * The triggering player is used if alive and not a spectator; otherwise the nearest such
     * player in this level; otherwise the fallback, at least 1. With power 40 and multiplier 1.5
     * the result is 60, which beats a floor of 50; with power 20 the scaled 30 is raised to 50.
     */
    private static int bossPower(ServerLevel level, StructureBossDefinition definition, BlockPos nearPos, Optional<ServerPlayer> triggeringPlayer) {
        int fallback = Math.max(1, BrabeMexConfig.MOB_POWER_FALLBACK_POWER.get());
        int playerPower = triggeringPlayer.filter(player -> player.isAlive() && !player.isSpectator())
                .map(PlayerPowerEvents::playerPower)
                .orElseGet(() -> nearestPlayer(level, nearPos)
                .map(PlayerPowerEvents::playerPower)
                .orElse(fallback));
        // A negative multiplier is treated as 0, which leaves only the floor.
        int scaled = (int) Math.round(playerPower * Math.max(0.0D, BrabeMexConfig.STRUCTURE_BOSS_PLAYER_POWER_MULTIPLIER.get()));
        int floor = Math.max(definition.powerFloor(), BrabeMexConfig.STRUCTURE_BOSS_MIN_POWER.get());
        return Math.max(floor, scaled);
    }

    /**
     * Compares squared block distances. Empty when the level has no living non-spectator player.
     */
    private static Optional<ServerPlayer> nearestPlayer(ServerLevel level, BlockPos pos) {
        return level.players().stream()
                .filter(player -> player.isAlive() && !player.isSpectator())
                .min(java.util.Comparator.comparingDouble(player -> player.blockPosition().distSqr(pos)));
    }

    /**
     * Works even when only anti-cheese is enabled; pressureEnabled is passed down so effects, aura
     * and minions stay off then. The interval is at least 20 ticks. Bosses are looked up by UUID
     * through getEntityInAnyDimension, so a boss that is not found is skipped.
     */
    private static void tickBossPressure(MinecraftServer server, long gameTime) {
        boolean pressureEnabled = BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_ENABLED.get();
        boolean antiCheeseEnabled = BrabeMexConfig.STRUCTURE_BOSS_ANTI_CHEESE_ENABLED.get();
        if (!pressureEnabled && !antiCheeseEnabled) {
            return;
        }

        int interval = Math.max(20, BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_INTERVAL_TICKS.get());
        if (gameTime % interval != 0L) {
            return;
        }

        long profileStart = PeriodicScanProfiler.begin();
        int recordsScanned = 0;
        int pressuredPlayers = 0;
        int skipped = 0;
        for (StructureBossRecord record : StructureBossData.get(server).records()) {
            recordsScanned++;
            // Warded records and records without an active boss are skipped, so no pressure runs
            // there.
            if (record.activeBossId().isEmpty() || record.isWarded()) {
                skipped++;
                continue;
            }

            Entity entity = server.overworld().getEntityInAnyDimension(record.activeBossId().get());
            if (!(entity instanceof Mob boss) || !boss.isAlive() || !(boss.level() instanceof ServerLevel level)) {
                skipped++;
                continue;
            }

            Optional<StructureBossDefinition> definition = StructureBossDefinition.byStructure(record.structureId());
            if (definition.isEmpty()) {
                skipped++;
                continue;
            }
            // The sum of pressured players is recorded as the profiler's second figure.
            pressuredPlayers += pulseBossPressure(level, record, boss, definition.get(), interval, pressureEnabled);
        }
        if (recordsScanned > 0) {
            PeriodicScanProfiler.record("structure_boss_pressure", profileStart, recordsScanned, pressuredPlayers, skipped);
        }
    }

    /**
     * Setup is reapplied each pulse, so config changes reach live bosses. Resistance lasts
     * interval + 60 ticks, so with an interval of 100 it runs 160 ticks and overlaps the next
     * pulse. Returns the number of pressured players.
     */
    private static int pulseBossPressure(ServerLevel level, StructureBossRecord record, Mob boss, StructureBossDefinition definition, int interval, boolean pressureEnabled) {
        applyBossSetup(boss, definition);
        if (pressureEnabled && BrabeMexConfig.STRUCTURE_BOSS_VISUALS_ENABLED.get()) {
            spawnAuraParticles(level, boss, definition);
        }
        if (pressureEnabled) {
            boss.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, interval + 60, 0, true, false, false));
        }

        List<ServerPlayer> pressuredPlayers = nearbyPressurePlayers(level, record.bounds(), boss);
        if (pressuredPlayers.isEmpty()) {
            return 0;
        }

        if (pressureEnabled) {
            // Half the interval with a floor of 60 ticks, so an interval of 200 gives 100 ticks
            // and an interval of 80 gives 60.
            int effectDuration = Math.max(60, interval / 2);
            for (ServerPlayer player : pressuredPlayers) {
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, effectDuration, 0, true, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, effectDuration, 0, true, true, true));
            }
        }
        applyAntiCheesePressure(level, record.bounds(), boss, pressuredPlayers);
        if (pressureEnabled) {
            // The list is sorted nearest first, so the new minion targets the player closest to
            // the boss.
            spawnPressureMinion(level, record, boss, definition, pressuredPlayers.getFirst());
        }
        return pressuredPlayers.size();
    }

    /**
     * A player must pass two tests: be inside the structure's activity box widened by the radius,
     * and be within a sphere of that radius around the boss. The radius is at least 1. The result
     * is sorted by distance to the boss, nearest first.
     */
    private static List<ServerPlayer> nearbyPressurePlayers(ServerLevel level, BoundingBox bounds, Mob boss) {
        double radius = Math.max(1, BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_RADIUS.get());
        double radiusSqr = radius * radius;
        AABB activityArea = structureBossActivityAabb(bounds).inflate(radius);
        return level.players().stream()
                .filter(player -> player.isAlive() && !player.isSpectator())
                .filter(player -> activityArea.contains(player.position()))
                .filter(player -> player.distanceToSqr(boss) <= radiusSqr)
                .sorted(java.util.Comparator.comparingDouble(player -> player.distanceToSqr(boss)))
                .toList();
    }

    /**
     * Damage below or at 0 turns the punishment off even when the feature is enabled. Each
     * punished player gets the particle line, sonic-boom damage from the boss, 80 ticks of
     * Darkness, and a pull toward the boss.
     */
    private static void applyAntiCheesePressure(ServerLevel level, BoundingBox bounds, Mob boss, List<ServerPlayer> pressuredPlayers) {
        if (!BrabeMexConfig.STRUCTURE_BOSS_ANTI_CHEESE_ENABLED.get()) {
            return;
        }

        float damage = (float) Math.max(0.0D, BrabeMexConfig.STRUCTURE_BOSS_ANTI_CHEESE_DAMAGE.get());
        if (damage <= 0.0F) {
            return;
        }

        AABB activityArea = structureBossActivityAabb(bounds).inflate(Math.max(1, BrabeMexConfig.STRUCTURE_BOSS_PRESSURE_RADIUS.get()));
        for (ServerPlayer player : pressuredPlayers) {
            if (!activityArea.contains(player.position()) || !shouldPunishBlockedPlayer(boss, player)) {
                continue;
            }

            spawnSonicLine(level, boss, player);
            player.hurtServer(level, boss.damageSources().sonicBoom(boss), damage);
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, true, true, true));
            pullTowardBoss(player, boss);
        }
    }

    // A player counts as cheesing when out of sight, unreachable by path, or holding beyond close range.
    private static boolean shouldPunishBlockedPlayer(Mob boss, ServerPlayer player) {
        // Close range is never less than the boss width plus 2, so a scaled boss does not treat
        // players at its edge as out of range. With config 4, width 1.2 gives 4 and width 3 gives
        // 5.
        double closeRange = Math.max(BrabeMexConfig.STRUCTURE_BOSS_ANTI_CHEESE_CLOSE_RANGE.get(), boss.getBbWidth() + 2.0D);
        boolean visible = boss.hasLineOfSight(player);
        if (!visible) {
            return true;
        }

        // A missing path and a path that stops short of the player both count as unreachable.
        Path path = boss.getNavigation().createPath(player, 0);
        boolean cannotReach = path == null || !path.canReach();
        return cannotReach || boss.distanceToSqr(player) > closeRange * closeRange;
    }

    /**
     * Particles are spaced evenly from one step past the boss's eyes to the player's eyes, one per
     * block up to 16. A distance of 5.5 gives 6 particles at 5.5·i/6; a distance of 30 gives 16
     * particles about 1.9 blocks apart. A near-zero distance is skipped, since normalizing it has
     * no direction.
     */
    private static void spawnSonicLine(ServerLevel level, Mob boss, ServerPlayer player) {
        Vec3 from = boss.getEyePosition();
        Vec3 to = player.getEyePosition();
        Vec3 delta = to.subtract(from);
        double distance = delta.length();
        if (distance <= 0.001D) {
            return;
        }

        Vec3 step = delta.normalize();
        int count = Math.max(1, Math.min(16, (int) Math.ceil(distance)));
        for (int i = 1; i <= count; i++) {
            Vec3 point = from.add(step.scale(distance * i / count));
            level.sendParticles(ParticleTypes.SONIC_BOOM, point.x(), point.y(), point.z(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * LivingEntity.knockback subtracts the given horizontal direction from the velocity, so
     * passing player minus boss moves the player toward the boss. A player standing at the boss's
     * horizontal position is left alone, since there is no direction to pull.
     */
    private static void pullTowardBoss(ServerPlayer player, Mob boss) {
        double dx = player.getX() - boss.getX();
        double dz = player.getZ() - boss.getZ();
        if (dx * dx + dz * dz <= 0.001D) {
            return;
        }
        player.knockback(0.55D, dx, dz);
    }

    private static void spawnAuraParticles(ServerLevel level, Mob boss, StructureBossDefinition definition) {
        // 18 particles at about 55% of the boss height, spread in proportion to its size. The
        // minimums keep the cloud visible on small mobs.
        double y = boss.getY() + Math.max(0.6D, boss.getBbHeight() * 0.55D);
        double spread = Math.max(0.35D, boss.getBbWidth() * 0.55D);
        level.sendParticles(definition.auraParticle(), boss.getX(), y, boss.getZ(), 18, spread, Math.max(0.3D, boss.getBbHeight() * 0.35D), spread, 0.02D);
    }

    /**
     * A setting of 0, or a definition with no minion type, turns minions off. Only minions inside
     * the activity box that point to this boss count toward the cap, and each pulse adds at most
     * one.
     */
    private static void spawnPressureMinion(ServerLevel level, StructureBossRecord record, Mob boss, StructureBossDefinition definition, ServerPlayer target) {
        int maxMinions = Math.max(0, BrabeMexConfig.STRUCTURE_BOSS_MAX_MINIONS_PER_BOSS.get());
        if (maxMinions <= 0 || definition.pressureMinionType().isEmpty()) {
            return;
        }
        if (countSupportMinions(level, record.bounds(), boss.getUUID()) >= maxMinions) {
            return;
        }

        Mob minion = (Mob) definition.pressureMinionType().get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (minion == null) {
            return;
        }
        // Uses the same placement search as the boss, starting from the boss's block.
        Optional<BlockPos> spawnPos = findSpawnPos(level, record.bounds(), minion, boss.blockPosition());
        if (spawnPos.isEmpty()) {
            return;
        }
        BlockPos pos = spawnPos.get();
        minion.snapTo(Vec3.atBottomCenterOf(pos), level.getRandom().nextFloat() * 360.0F, 0.0F);
        minion.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.MOB_SUMMONED, null);
        // After finalizeSpawn, the minion is placed back on the chosen block, keeping whatever
        // rotation it now has.
        minion.snapTo(Vec3.atBottomCenterOf(pos), minion.getYRot(), minion.getXRot());
        // The parent UUID is written before addFreshEntity, because the join handler discards any
        // support entity without a valid parent.
        minion.getPersistentData().putString(SUPPORT_PARENT_UUID_KEY, boss.getUUID().toString());
        prepareSupportMinion(minion);
        minion.setTarget(target);
        level.addFreshEntity(minion);
    }

    /**
     * Minions outside the activity box are not counted, so one that wanders off leaves room for
     * another.
     */
    private static int countSupportMinions(ServerLevel level, BoundingBox bounds, UUID parentId) {
        AABB search = structureBossActivityAabb(bounds);
        return level.getEntitiesOfClass(Mob.class, search, mob -> isSupportFor(mob, parentId)).size();
    }

    /**
     * Sets both markers that isStructureBossSupport reads, stops loot pickup, and sets every
     * equipment drop chance to zero. Called at spawn and again on each join.
     */
    private static void prepareSupportMinion(Mob mob) {
        mob.addTag(STRUCTURE_BOSS_SUPPORT_TAG);
        mob.getPersistentData().putBoolean(STRUCTURE_BOSS_SUPPORT_TAG, true);
        mob.setCanPickUpLoot(false);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mob.setDropChance(slot, 0.0F);
        }
    }

    /**
     * The parent must be found alive through getEntityInAnyDimension and carry a boss profile.
     * Otherwise the minion is treated as orphaned.
     */
    private static boolean isValidSupportMinion(MinecraftServer server, Entity entity) {
        Optional<UUID> parentId = supportParentId(entity);
        if (parentId.isEmpty()) {
            return false;
        }

        Entity parent = server.overworld().getEntityInAnyDimension(parentId.get());
        return parent != null && parent.isAlive() && isStructureBoss(parent);
    }

    private static boolean isSupportFor(Entity entity, UUID parentId) {
        return isStructureBossSupport(entity) && supportParentId(entity).map(parentId::equals).orElse(false);
    }

    /**
     * A missing key reads as empty text and returns empty, as does text that UUID.fromString
     * rejects. Either way the entity counts as nobody's minion.
     */
    private static Optional<UUID> supportParentId(Entity entity) {
        String value = entity.getPersistentData().getStringOr(SUPPORT_PARENT_UUID_KEY, "");
        if (value.isBlank()) {
            return Optional.empty();
        }

        try {
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Matches are collected first and discarded afterwards, so the level's entity collection is
     * not changed while it is being iterated. Only entities in loaded levels are found. A minion
     * loaded later is caught by the join check, since its parent is no longer alive.
     */
    private static void cleanupSupportMinions(MinecraftServer server, UUID parentId) {
        ArrayList<Entity> toDiscard = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (isSupportFor(entity, parentId)) {
                    toDiscard.add(entity);
                }
            }
        }
        toDiscard.forEach(Entity::discard);
    }

    /**
     * Can be repeated, because scale and stat modifiers use fixed ids and are removed before they
     * are re-added. Runs at spawn, on each join and on each pressure pulse.
     */
    private static void applyBossSetup(Mob mob, StructureBossDefinition definition) {
        applyScale(mob, definition);
        applyEliteStats(mob);
        mob.addTag(STRUCTURE_BOSS_TAG);
        mob.getPersistentData().putBoolean(STRUCTURE_BOSS_TAG, true);
        mob.setCustomName(Component.translatable(definition.nameKey()));
        mob.setCustomNameVisible(true);
        mob.setPersistenceRequired();
        mob.setCanPickUpLoot(false);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mob.setDropChance(slot, 0.0F);
        }
        applyBossVisuals(mob, definition);
    }

    /**
     * With elite stats disabled, the modifiers are removed, so turning the option off takes effect
     * on the next setup.
     */
    private static void applyEliteStats(Mob mob) {
        if (!BrabeMexConfig.STRUCTURE_BOSS_ELITE_STATS_ENABLED.get()) {
            clearEliteStats(mob);
            return;
        }

        applyAttributeModifier(mob, Attributes.ARMOR, ARMOR_MODIFIER_ID,
                Math.max(0.0D, BrabeMexConfig.STRUCTURE_BOSS_EXTRA_ARMOR.get()),
                AttributeModifier.Operation.ADD_VALUE);
        applyAttributeModifier(mob, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGHNESS_MODIFIER_ID,
                Math.max(0.0D, BrabeMexConfig.STRUCTURE_BOSS_EXTRA_ARMOR_TOUGHNESS.get()),
                AttributeModifier.Operation.ADD_VALUE);
        applyAttributeModifier(mob, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE_MODIFIER_ID,
                Math.max(0.0D, BrabeMexConfig.STRUCTURE_BOSS_KNOCKBACK_RESISTANCE.get()),
                AttributeModifier.Operation.ADD_VALUE);

        // The multiplier is at least 0.1 and is stored as multiplier − 1 on the total. 1.25
        // becomes +0.25, about 25% faster; 0.5 becomes −0.5, half speed; 1.0 becomes 0, so
        // applyAttributeModifier leaves no modifier.
        double movementMultiplier = Math.max(0.1D, BrabeMexConfig.STRUCTURE_BOSS_MOVEMENT_SPEED_MULTIPLIER.get());
        applyAttributeModifier(mob, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_MODIFIER_ID,
                movementMultiplier - 1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        applyAttributeModifier(mob, Attributes.FOLLOW_RANGE, FOLLOW_RANGE_MODIFIER_ID,
                Math.max(0.0D, BrabeMexConfig.STRUCTURE_BOSS_FOLLOW_RANGE_BONUS.get()),
                AttributeModifier.Operation.ADD_VALUE);
    }

    private static void clearEliteStats(Mob mob) {
        removeAttributeModifier(mob, Attributes.ARMOR, ARMOR_MODIFIER_ID);
        removeAttributeModifier(mob, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGHNESS_MODIFIER_ID);
        removeAttributeModifier(mob, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE_MODIFIER_ID);
        removeAttributeModifier(mob, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_MODIFIER_ID);
        removeAttributeModifier(mob, Attributes.FOLLOW_RANGE, FOLLOW_RANGE_MODIFIER_ID);
    }

    /**
     * Mobs without the attribute are skipped. The old modifier is removed first, and amounts
     * within 0.0001 of zero leave none behind.
     */
    private static void applyAttributeModifier(Mob mob, net.minecraft.core.Holder<Attribute> attribute, Identifier modifierId, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.removeModifier(modifierId);
        if (Math.abs(amount) <= 0.0001D) {
            return;
        }
        instance.addOrReplacePermanentModifier(new AttributeModifier(modifierId, amount, operation));
    }

    private static void removeAttributeModifier(Mob mob, net.minecraft.core.Holder<Attribute> attribute, Identifier modifierId) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(modifierId);
        }
    }

    /**
     * Glow needs both the visuals and glow settings. With visuals off the glow is cleared, but
     * gear equipped earlier stays on the mob.
     */
    private static void applyBossVisuals(Mob mob, StructureBossDefinition definition) {
        boolean visualsEnabled = BrabeMexConfig.STRUCTURE_BOSS_VISUALS_ENABLED.get();
        mob.setGlowingTag(visualsEnabled && BrabeMexConfig.STRUCTURE_BOSS_GLOW_ENABLED.get());
        if (!visualsEnabled) {
            return;
        }

        // Each loadout gives four armor pieces drawn with one mod equipment asset plus a glinting
        // main-hand item, all with zero drop chance.
        switch (definition.loadout()) {
            case DESERT_GOLD -> {
                equipArmorSet(mob, Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE, Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS, "rpg_armor_gold_0");
                equip(mob, EquipmentSlot.MAINHAND, enchanted(new ItemStack(Items.GOLDEN_SWORD)));
            }
            case JUNGLE_VENOM -> {
                equipArmorSet(mob, Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE, Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS, "rpg_armor_radiant_0");
                equip(mob, EquipmentSlot.MAINHAND, enchanted(new ItemStack(Items.BOW)));
            }
            case MANSION_ARCANIST -> {
                equipArmorSet(mob, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS, "rpg_armor_prestige_0");
                equip(mob, EquipmentSlot.MAINHAND, enchanted(new ItemStack(Items.BLAZE_ROD)));
            }
            case FORTRESS_CAPTAIN -> {
                equipArmorSet(mob, Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS, "rpg_armor_prestige_0");
                equip(mob, EquipmentSlot.MAINHAND, enchanted(new ItemStack(Items.NETHERITE_SWORD)));
            }
            case BASTION_WARDEN -> {
                equipArmorSet(mob, Items.GOLDEN_HELMET, Items.NETHERITE_CHESTPLATE, Items.GOLDEN_LEGGINGS, Items.NETHERITE_BOOTS, "rpg_armor_gold_1");
                equip(mob, EquipmentSlot.MAINHAND, enchanted(new ItemStack(Items.GOLDEN_AXE)));
            }
        }
    }

    private static void equipArmorSet(Mob mob, Item head, Item chest, Item legs, Item feet, String assetPath) {
        equip(mob, EquipmentSlot.HEAD, armor(head, assetPath));
        equip(mob, EquipmentSlot.CHEST, armor(chest, assetPath));
        equip(mob, EquipmentSlot.LEGS, armor(legs, assetPath));
        equip(mob, EquipmentSlot.FEET, armor(feet, assetPath));
    }

    /**
     * The armor item's look comes from the mod's equipment asset, and the piece also shows the
     * forced glint.
     */
    private static ItemStack armor(Item item, String assetPath) {
        ItemStack stack = enchanted(new ItemStack(item));
        applyEquipmentAsset(stack, assetPath);
        return stack;
    }

    /**
     * Forces the enchantment glint without adding any enchantments.
     */
    private static ItemStack enchanted(ItemStack stack) {
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }

    /**
     * Zero drop chance keeps boss gear from dropping on death.
     */
    private static void equip(Mob mob, EquipmentSlot slot, ItemStack stack) {
        mob.setItemSlot(slot, stack);
        mob.setDropChance(slot, 0.0F);
    }

    // Swaps only the equipment asset, keeping every other equippable property of the item.
    private static void applyEquipmentAsset(ItemStack stack, String assetPath) {
        // Stacks without an equippable component keep their default look.
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null) {
            return;
        }

        // The asset key is built under the equipment asset root in this mod's namespace.
        ResourceKey<EquipmentAsset> asset = ResourceKey.create(EquipmentAssets.ROOT_ID, BrabeMex.id(assetPath));
        stack.set(DataComponents.EQUIPPABLE, new Equippable(
                equippable.slot(),
                equippable.equipSound(),
                Optional.of(asset),
                equippable.cameraOverlay(),
                equippable.allowedEntities(),
                equippable.dispensable(),
                equippable.swappable(),
                equippable.damageOnHurt(),
                equippable.equipOnInteract(),
                equippable.canBeSheared(),
                equippable.shearingSound()));
    }

    /**
     * The multiplier is baseScale × config scale multiplier, at least 0.1. A base of 1.5 with
     * config 1.2 gives 1.8, stored as +0.8 on the total. A multiplier at or below 1 adds no
     * modifier, so the mob keeps its default scale. refreshDimensions makes the collision box
     * match before any spawn check.
     */
    private static void applyScale(Mob mob, StructureBossDefinition definition) {
        AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
        if (scale == null) {
            return;
        }

        scale.removeModifier(SCALE_MODIFIER_ID);
        double multiplier = Math.max(0.1D, definition.baseScale() * BrabeMexConfig.STRUCTURE_BOSS_SCALE_MULTIPLIER.get());
        if (multiplier > 1.0001D) {
            scale.addOrReplacePermanentModifier(new AttributeModifier(
                    SCALE_MODIFIER_ID,
                    multiplier - 1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        mob.refreshDimensions();
    }

    private static Optional<BlockPos> findSpawnPos(ServerLevel level, BoundingBox bounds, Mob mob, BlockPos nearPos) {
        if (BrabeMexConfig.STRUCTURE_BOSS_EXTERIOR_SPAWN_ENABLED.get()) {
            return findExteriorSpawnPos(level, bounds, mob, nearPos);
        }
        return findInteriorSpawnPos(level, bounds, mob, nearPos);
    }

    // Walks outward ring by ring around the structure, trying the side nearest to nearPos first.
    private static Optional<BlockPos> findExteriorSpawnPos(ServerLevel level, BoundingBox bounds, Mob mob, BlockPos nearPos) {
        int minOffset = exteriorMinOffset();
        int maxOffset = exteriorMaxOffset(minOffset);
        List<Direction> directions = orderedExteriorDirections(bounds, nearPos);
        for (int offset = minOffset; offset <= maxOffset; offset++) {
            for (Direction direction : directions) {
                Optional<BlockPos> candidate = scanExteriorSide(level, bounds, mob, nearPos, direction, offset);
                if (candidate.isPresent()) {
                    return candidate;
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<BlockPos> scanExteriorSide(ServerLevel level, BoundingBox bounds, Mob mob, BlockPos nearPos, Direction direction, int offset) {
        // Height starts from nearPos but is kept between minY + 1 and maxY − 2 of the bounds.
        // scanExteriorVertical then widens it by up to 12 blocks either way.
        int y = clamp(nearPos.getY(), bounds.minY() + 1, bounds.maxY() - 2);
        // Along a side, positions cover the structure's span widened by offset at both ends, which
        // also reaches the corners of the ring.
        int minVariable = exteriorSideMinVariable(bounds, direction, offset);
        int maxVariable = exteriorSideMaxVariable(bounds, direction, offset);
        // The search starts at the point on this side nearest nearPos, then alternates one step
        // before and one after. For a side spanning z 97 to 143 and near z 150, it starts at 143,
        // maxStep is 46, and the after-steps fall outside the span and are skipped.
        int projected = clamp(exteriorSideProjection(nearPos, direction), minVariable, maxVariable);
        int maxStep = Math.max(projected - minVariable, maxVariable - projected);
        for (int step = 0; step <= maxStep; step++) {
            if (step == 0) {
                Optional<BlockPos> candidate = scanExteriorVertical(level, bounds, mob, exteriorSideCandidate(bounds, direction, offset, projected, y));
                if (candidate.isPresent()) {
                    return candidate;
                }
                continue;
            }

            int before = projected - step;
            if (before >= minVariable) {
                Optional<BlockPos> candidate = scanExteriorVertical(level, bounds, mob, exteriorSideCandidate(bounds, direction, offset, before, y));
                if (candidate.isPresent()) {
                    return candidate;
                }
            }

            int after = projected + step;
            if (after <= maxVariable) {
                Optional<BlockPos> candidate = scanExteriorVertical(level, bounds, mob, exteriorSideCandidate(bounds, direction, offset, after, y));
                if (candidate.isPresent()) {
                    return candidate;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Tries the base block, then +1, −1, +2, −2 and so on up to ±12, so at most 25 heights per
     * column, nearest first.
     */
    private static Optional<BlockPos> scanExteriorVertical(ServerLevel level, BoundingBox bounds, Mob mob, BlockPos base) {
        Optional<BlockPos> candidate = safeExteriorCandidate(level, bounds, mob, base);
        if (candidate.isPresent()) {
            return candidate;
        }
        for (int dy = 1; dy <= 12; dy++) {
            candidate = safeExteriorCandidate(level, bounds, mob, base.above(dy));
            if (candidate.isPresent()) {
                return candidate;
            }
            candidate = safeExteriorCandidate(level, bounds, mob, base.below(dy));
            if (candidate.isPresent()) {
                return candidate;
            }
        }
        return Optional.empty();
    }

    /**
     * Exterior mode passes false, so isSafeSpawnPos rejects any block inside the structure's
     * horizontal footprint at any height.
     */
    private static Optional<BlockPos> safeExteriorCandidate(ServerLevel level, BoundingBox bounds, Mob mob, BlockPos pos) {
        return isSafeSpawnPos(level, bounds, mob, pos, false) ? Optional.of(pos.immutable()) : Optional.empty();
    }

    /**
     * Sides are sorted by straight-line distance along one axis. With nearPos x = 95 and minX =
     * 100, WEST scores 5. List.sort is stable, so ties keep the order WEST, EAST, NORTH, SOUTH.
     */
    private static List<Direction> orderedExteriorDirections(BoundingBox bounds, BlockPos nearPos) {
        ArrayList<Direction> directions = new ArrayList<>(List.of(Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH));
        directions.sort(java.util.Comparator.comparingInt(direction -> distanceToExteriorSide(bounds, nearPos, direction)));
        return directions;
    }

    private static int distanceToExteriorSide(BoundingBox bounds, BlockPos pos, Direction direction) {
        return switch (direction) {
            case WEST -> Math.abs(pos.getX() - bounds.minX());
            case EAST -> Math.abs(pos.getX() - bounds.maxX());
            case NORTH -> Math.abs(pos.getZ() - bounds.minZ());
            case SOUTH -> Math.abs(pos.getZ() - bounds.maxZ());
            // Only the four horizontal directions are passed in. Any other direction would sort
            // last.
            default -> Integer.MAX_VALUE;
        };
    }

    /**
     * West and east sides run along Z; north and south sides run along X.
     */
    private static int exteriorSideMinVariable(BoundingBox bounds, Direction direction, int offset) {
        return direction.getAxis() == Direction.Axis.X ? bounds.minZ() - offset : bounds.minX() - offset;
    }

    private static int exteriorSideMaxVariable(BoundingBox bounds, Direction direction, int offset) {
        return direction.getAxis() == Direction.Axis.X ? bounds.maxZ() + offset : bounds.maxX() + offset;
    }

    private static int exteriorSideProjection(BlockPos pos, Direction direction) {
        return direction.getAxis() == Direction.Axis.X ? pos.getZ() : pos.getX();
    }

    private static BlockPos exteriorSideCandidate(BoundingBox bounds, Direction direction, int offset, int variable, int y) {
        return switch (direction) {
            case WEST -> new BlockPos(bounds.minX() - offset, y, variable);
            case EAST -> new BlockPos(bounds.maxX() + offset, y, variable);
            case NORTH -> new BlockPos(variable, y, bounds.minZ() - offset);
            case SOUTH -> new BlockPos(variable, y, bounds.maxZ() + offset);
            // Only the four horizontal directions reach here, since orderedExteriorDirections
            // lists no others.
            default -> throw new IllegalArgumentException("Unsupported exterior spawn direction " + direction);
        };
    }

    /**
     * The origin is nearPos pulled one block in from the bounds edges. Square shells of radius 0
     * to 16 are searched, visiting only each shell's outer ring and heights −6 to +6 per column.
     * If all fail, one column at the horizontal center of the bounds is tried from −8 to +8.
     */
    private static Optional<BlockPos> findInteriorSpawnPos(ServerLevel level, BoundingBox bounds, Mob mob, BlockPos nearPos) {
        BlockPos origin = clampToBounds(bounds, nearPos);
        int maxRadius = 16;
        for (int radius = 0; radius <= maxRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Cells inside the current shell were already tried at a smaller radius, so
                    // only the ring edge is checked.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    for (int dy = -6; dy <= 6; dy++) {
                        BlockPos candidate = new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        if (isSafeSpawnPos(level, bounds, mob, candidate, true)) {
                            return Optional.of(candidate.immutable());
                        }
                    }
                }
            }
        }

        // The fallback column uses the horizontal center of the bounds at the origin's height.
        BlockPos center = BlockPos.containing(bounds.getCenter().getX(), origin.getY(), bounds.getCenter().getZ());
        for (int dy = -8; dy <= 8; dy++) {
            BlockPos candidate = center.offset(0, dy, 0);
            if (isSafeSpawnPos(level, bounds, mob, candidate, true)) {
                return Optional.of(candidate.immutable());
            }
        }
        return Optional.empty();
    }

    /**
     * Headroom is the mob height rounded up, at least 2, so a height of 2.9 needs 3 free blocks.
     * Interior mode requires the full 3D bounds; exterior mode requires the block to be outside
     * the footprint. The floor and headroom top must be loaded, the floor must have a sturdy top,
     * and every headroom block must be free of collision, fluid and trigger blocks.
     */
    private static boolean isSafeSpawnPos(ServerLevel level, BoundingBox bounds, Mob mob, BlockPos pos, boolean requireInsideStructure) {
        int headroom = Math.max(2, (int) Math.ceil(mob.getBbHeight()));
        boolean insideHorizontalBounds = isInsideHorizontalBounds(bounds, pos);
        if (requireInsideStructure && !bounds.isInside(pos)) {
            return false;
        }
        if (!requireInsideStructure && insideHorizontalBounds) {
            return false;
        }
        if (HubManager.findContaining(level, pos) != null) {
            return false;
        }
        // Unloaded candidates are rejected before any block state is read.
        if (!level.isLoaded(pos) || !level.isLoaded(pos.below()) || !level.isLoaded(pos.above(Math.max(0, headroom - 1)))) {
            return false;
        }

        BlockPos floorPos = pos.below();
        BlockState floorState = level.getBlockState(floorPos);
        if (isUnsafeSpawnTriggerBlock(floorState) || !floorState.isFaceSturdy(level, floorPos, Direction.UP)) {
            return false;
        }
        for (int i = 0; i < headroom; i++) {
            BlockPos checkPos = pos.above(i);
            BlockState state = level.getBlockState(checkPos);
            if (isUnsafeSpawnTriggerBlock(state) || !state.getCollisionShape(level, checkPos).isEmpty() || !state.getFluidState().isEmpty()) {
                return false;
            }
        }

        // Moves the mob to each candidate as a side effect, so noCollision tests its real, scaled
        // box. Callers place the mob again at the chosen block afterwards.
        mob.snapTo(Vec3.atBottomCenterOf(pos));
        return level.noCollision(mob);
    }

    private static boolean isInsideHorizontalBounds(BoundingBox bounds, BlockPos pos) {
        return pos.getX() >= bounds.minX()
                && pos.getX() <= bounds.maxX()
                && pos.getZ() >= bounds.minZ()
                && pos.getZ() <= bounds.maxZ();
    }

    private static int exteriorMinOffset() {
        return Math.max(1, BrabeMexConfig.STRUCTURE_BOSS_EXTERIOR_MIN_OFFSET.get());
    }

    private static int exteriorMaxOffset(int minOffset) {
        return Math.max(minOffset, Math.max(1, BrabeMexConfig.STRUCTURE_BOSS_EXTERIOR_MAX_OFFSET.get()));
    }

    /**
     * Pressure plates, buttons, trapdoors and any redstone signal source are ruled out both under
     * the mob and in its headroom.
     */
    private static boolean isUnsafeSpawnTriggerBlock(BlockState state) {
        return state.is(BlockTags.PRESSURE_PLATES)
                || state.is(BlockTags.BUTTONS)
                || state.is(BlockTags.TRAPDOORS)
                || state.isSignalSource();
    }

    /**
     * Keeps one block in from each horizontal edge and caps Y at maxY − 2, leaving two blocks of
     * height. For structures too thin to allow that, clamp returns the lower limit.
     */
    private static BlockPos clampToBounds(BoundingBox bounds, BlockPos pos) {
        int x = clamp(pos.getX(), bounds.minX() + 1, bounds.maxX() - 1);
        int y = clamp(pos.getY(), bounds.minY() + 1, bounds.maxY() - 2);
        int z = clamp(pos.getZ(), bounds.minZ() + 1, bounds.maxZ() - 1);
        return new BlockPos(x, y, z);
    }

    /**
     * Only structures in the STRUCTURE_BOSSES set are looked up, and only those with a definition
     * succeed. The start's chunk and bounding box, not the piece's, go into the context, so all
     * pieces of one structure share one record.
     */
    private static Optional<StructureContext> contextAt(ServerLevel level, BlockPos pos) {
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos, StructureBossDefinition.STRUCTURE_BOSSES);
        if (start == null || !start.isValid()) {
            return Optional.empty();
        }

        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Identifier structureId = registry.getKey(start.getStructure());
        if (structureId == null) {
            return Optional.empty();
        }

        Optional<StructureBossDefinition> definition = StructureBossDefinition.byStructure(structureId);
        if (definition.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new StructureContext(structureId, definition.get(), start.getChunkPos(), start.getBoundingBox()));
    }

    // Positions between structure pieces miss the exact lookup, so nearby probes are tried;
    // a probe only counts when its structure bounds still contain the original position.
    private static Optional<StructureContext> contextAtOrNear(ServerLevel level, BlockPos pos) {
        // The exact lookup is tried first. Then the 9 vertical probes, then the horizontal rings
        // at each listed height.
        Optional<StructureContext> exact = contextAt(level, pos);
        if (exact.isPresent()) {
            return exact;
        }

        for (int dy : STRUCTURE_CONTEXT_VERTICAL_OFFSETS) {
            Optional<StructureContext> context = contextAtProbe(level, pos.offset(0, dy, 0), pos);
            if (context.isPresent()) {
                return context;
            }
        }

        // At radius 4 with step 2, the north and south rows probe dx −4, −2, 0, 2, 4 (10 probes)
        // and the west and east columns probe dz −2, 0, 2 (6 probes). The corners are covered by
        // the rows only.
        for (int dy : STRUCTURE_CONTEXT_HORIZONTAL_VERTICAL_OFFSETS) {
            for (int radius : STRUCTURE_CONTEXT_HORIZONTAL_RADII) {
                int step = Math.max(1, radius / 2);
                for (int dx = -radius; dx <= radius; dx += step) {
                    Optional<StructureContext> north = contextAtProbe(level, pos.offset(dx, dy, -radius), pos);
                    if (north.isPresent()) {
                        return north;
                    }
                    Optional<StructureContext> south = contextAtProbe(level, pos.offset(dx, dy, radius), pos);
                    if (south.isPresent()) {
                        return south;
                    }
                }
                for (int dz = -radius + step; dz <= radius - step; dz += step) {
                    Optional<StructureContext> west = contextAtProbe(level, pos.offset(-radius, dy, dz), pos);
                    if (west.isPresent()) {
                        return west;
                    }
                    Optional<StructureContext> east = contextAtProbe(level, pos.offset(radius, dy, dz), pos);
                    if (east.isPresent()) {
                        return east;
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<StructureContext> contextAtProbe(ServerLevel level, BlockPos probe, BlockPos originalPos) {
        // Unloaded probes are skipped rather than looked up.
        if (!level.isLoaded(probe)) {
            return Optional.empty();
        }

        Optional<StructureContext> context = contextAt(level, probe);
        if (context.isEmpty() || !context.get().bounds().isInside(originalPos)) {
            return Optional.empty();
        }
        return context;
    }

    /**
     * With create true, a record is created on first lookup. The returned record has been through
     * both pruning steps, and each step may write to the data.
     */
    private static Optional<RecordLookup> lookupRecordAt(ServerLevel level, BlockPos pos, boolean create) {
        Optional<StructureContext> context = contextAtOrNear(level, pos);
        if (context.isEmpty()) {
            return Optional.empty();
        }

        StructureBossData data = StructureBossData.get(level.getServer());
        Optional<StructureBossRecord> record = data.find(level.dimension(), context.get().structureId(), context.get().chunkPos());
        if (record.isEmpty() && create) {
            record = Optional.of(data.getOrCreate(
                    level.dimension(),
                    context.get().structureId(),
                    context.get().chunkPos(),
                    context.get().bounds(),
                    pos));
        }
        return record.map(value -> new RecordLookup(context.get(), pruneMissingActiveBoss(level.getServer(), level, data, pruneWards(level, data, value))));
    }

    // Drops wards whose block is gone; wards in unloaded chunks are kept.
    private static StructureBossRecord pruneWards(ServerLevel level, StructureBossData data, StructureBossRecord record) {
        // Returns the same record, with nothing written, when no ward was dropped.
        if (record.wardPositions().isEmpty()) {
            return record;
        }

        List<BlockPos> liveWards = record.wardPositions().stream()
                .filter(pos -> !level.isLoaded(pos) || level.getBlockState(pos).is(ModBlocks.STRUCTURE_BOSS_WARD.get()))
                .toList();
        if (liveWards.size() == record.wardPositions().size()) {
            return record;
        }

        StructureBossRecord updated = record.withWardPositions(liveWards);
        data.set(updated);
        return updated;
    }

    // The active boss is only forgotten once its area is loaded, so an unloaded boss is not duplicated.
    private static StructureBossRecord pruneMissingActiveBoss(
            MinecraftServer server,
            ServerLevel level,
            StructureBossData data,
            StructureBossRecord record) {
        // A boss found alive with a profile keeps the record unchanged.
        if (record.activeBossId().isEmpty()) {
            return record;
        }

        UUID activeId = record.activeBossId().get();
        Entity active = server.overworld().getEntityInAnyDimension(activeId);
        if (active != null && active.isAlive() && isStructureBoss(active)) {
            return record;
        }
        // While the known area is unloaded, the UUID is kept, because the boss may simply be
        // stored in that unloaded area.
        if (!knownActiveAreaLoaded(level, record)) {
            return record;
        }

        // Loaded minions of the missing boss are discarded before its UUID is dropped.
        cleanupSupportMinions(server, activeId);

        StructureBossRecord updated = record.withoutActiveBoss();
        data.set(updated);
        BrabeMex.LOGGER.info("Cleared missing structure boss UUID {} for {} because its known area is loaded.",
                activeId, updated.keySummary());
        return updated;
    }

    /**
     * Uses the last spawn position if one was stored, otherwise the center of the structure
     * bounds. Only that single block's loading is checked.
     */
    private static boolean knownActiveAreaLoaded(ServerLevel level, StructureBossRecord record) {
        if (record.lastSpawnPos().isPresent()) {
            return level.isLoaded(record.lastSpawnPos().get());
        }
        return level.isLoaded(BlockPos.containing(
                record.bounds().getCenter().getX(),
                record.bounds().getCenter().getY(),
                record.bounds().getCenter().getZ()));
    }

    /**
     * Minions are discarded before the record changes. The boss itself is discarded only when
     * asked to, and only if the found entity still carries a profile. The respawn time is left as
     * it was.
     */
    private static StructureBossRecord clearActiveBoss(MinecraftServer server, StructureBossData data, StructureBossRecord record, boolean discardLoadedEntity) {
        record.activeBossId().ifPresent(id -> cleanupSupportMinions(server, id));
        if (discardLoadedEntity) {
            record.activeBossId()
                    .map(server.overworld()::getEntityInAnyDimension)
                    .filter(StructureBossManager::isStructureBoss)
                    .ifPresent(Entity::discard);
        }
        StructureBossRecord updated = record.withoutActiveBoss();
        data.set(updated);
        return updated;
    }

    private static boolean canTriggerScan(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator();
    }

    /**
     * Days are at least 1 and are widened to long before multiplying, so large settings cannot
     * overflow int. 2 days gives 48,000 ticks.
     */
    private static long respawnTicks() {
        return Math.max(1, BrabeMexConfig.STRUCTURE_BOSS_RESPAWN_DAYS.get()) * (long) TICKS_PER_MINECRAFT_DAY;
    }

    // Only player kills start the full cooldown; other deaths retry soon.
    private static long deathRespawnDelay(LivingDeathEvent event) {
        // Only a kill credited to a player, through DamageSource.getEntity, starts the full
        // cooldown.
        if (event.getSource().getEntity() instanceof ServerPlayer) {
            return respawnTicks();
        }
        return Math.min(respawnTicks(), ENVIRONMENTAL_DEATH_RETRY_TICKS);
    }

    /**
     * Never negative, so a passed respawn time reads as 0.
     */
    private static long remainingTicks(StructureBossRecord record, long gameTime) {
        return Math.max(0L, record.nextRespawnGameTime() - gameTime);
    }

    /**
     * Warded wins over active, and active wins over the cooldown. A record with 0 remaining ticks
     * reads as ready.
     */
    private static String stateSummary(StructureBossRecord record, long gameTime) {
        if (record.isWarded()) {
            return "warded";
        }
        if (record.activeBossId().isPresent()) {
            return "active";
        }
        long remaining = remainingTicks(record, gameTime);
        return remaining <= 0L ? "ready" : "cooldown " + remaining + " ticks";
    }

    /**
     * A null player, such as a non-player ward placer, gets no message. The true flag shows the
     * message as an overlay rather than in chat.
     */
    private static void notifyPlayer(ServerPlayer player, Component message) {
        if (player != null) {
            player.sendSystemMessage(message, true);
        }
    }

    /**
     * Keeps a configured percent within 0 to 100 before it is compared with a 0 to 99 roll.
     */
    private static int clampPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * When max < min, min is returned instead of a value outside the range, so structures thinner
     * than the inset still give a position.
     */
    private static int clamp(int value, int min, int max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * BoundingBox corners are inclusive block coordinates, while AABB maxima are outer edges. A
     * box from block 10 to 20 therefore becomes 10.0 to 21.0.
     */
    private static AABB boundsAabb(BoundingBox bounds) {
        return new AABB(
                bounds.minX(),
                bounds.minY(),
                bounds.minZ(),
                bounds.maxX() + 1.0D,
                bounds.maxY() + 1.0D,
                bounds.maxZ() + 1.0D);
    }

    /**
     * With exterior spawns the box grows horizontally by the max exterior offset plus 8, so a max
     * offset of 6 gives 14 blocks and bosses or minions placed outside the structure stay inside
     * it. Otherwise it grows by 4. It always grows by 8 vertically.
     */
    private static AABB structureBossActivityAabb(BoundingBox bounds) {
        double horizontalInflate = BrabeMexConfig.STRUCTURE_BOSS_EXTERIOR_SPAWN_ENABLED.get()
                ? exteriorMaxOffset(exteriorMinOffset()) + 8.0D
                : 4.0D;
        return boundsAabb(bounds).inflate(horizontalInflate, 8.0D, horizontalInflate);
    }

    /**
     * Describes the structure found at a position: its registry id, boss definition, start chunk
     * and start bounding box.
     */
    private record StructureContext(Identifier structureId, StructureBossDefinition definition, ChunkPos chunkPos, BoundingBox bounds) {
    }

    /**
     * Pairs a found context with its already pruned record for the command helpers.
     */
    private record RecordLookup(StructureContext context, StructureBossRecord record) {
    }

    /**
     * Outcome of a spawn attempt, with a readable message for both success and failure.
     */
    private record SpawnResult(boolean success, String message) {
        private static SpawnResult success(String message) {
            return new SpawnResult(true, message);
        }

        private static SpawnResult fail(String message) {
            return new SpawnResult(false, message);
        }
    }

    /**
     * Returned to command code. value is 1 on success and 0 on failure.
     */
    public record CommandResult(boolean success, int value, String message) {
    }
}
