/*
 * Keeps one marked villager NPC per role anchor in each hub, and reports on those NPCs. On server
 * ticks, at configured intervals, restoreAll runs restoreRole for each anchor, and
 * lookAtNearbyPlayers turns NPCs toward players. restoreRole uses findNpc, then
 * removeDuplicateRoleNpcs, then either resetNpc on a valid villager or spawnNpc for a new one, and
 * stores the new UUID on the anchor through HubData. An NPC is recognised by an entity tag plus
 * persistent-data entries for flag, hub id and role, which resetNpc writes and isHubNpc and roleOf
 * read back. statuses and npcStatusReason give per-anchor diagnostics that follow the same checks
 * as isValidNpc.
 */
package com.brabemex.npc;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubData;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubSource;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HubNpcManager {
    /**
     * Entity tag that resetNpc adds; isHubNpc needs both this tag and the DATA_IS_HUB_NPC flag
     * before it treats a villager as an NPC.
     */
    public static final String HUB_NPC_TAG = "brabemex.hub_npc";
    /**
     * Keys in the entity's persistent data, all written by resetNpc: the NPC flag, the owning
     * hub's UUID as a string, and the role's serialized name.
     */
    public static final String DATA_IS_HUB_NPC = "brabemex:is_hub_npc";
    public static final String DATA_HUB_ID = "brabemex:hub_id";
    public static final String DATA_ROLE = "brabemex:role";

    private HubNpcManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The master switch turns off both restoring and look-at updates, but not the public
        // methods called from elsewhere.
        if (!BrabeMexConfig.ENABLE_HUB_NPCS.get()) {
            return;
        }

        int interval = BrabeMexConfig.NPC_RESTORE_INTERVAL_TICKS.get();
        int lookInterval = BrabeMexConfig.HUB_NPC_LOOK_AT_INTERVAL_TICKS.get();
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Game time modulo the interval picks the ticks; for an interval of 200, levels
            // restore at times 0, 200, 400 and so on. An interval of zero or less turns the step
            // off.
            if (interval > 0 && level.getGameTime() % interval == 0L) {
                restoreAll(level);
            }
            if (BrabeMexConfig.HUB_NPC_LOOK_AT_PLAYERS.get()
                    && lookInterval > 0
                    && level.getGameTime() % lookInterval == 0L) {
                lookAtNearbyPlayers(level);
            }
        }
    }

    /**
     * Counts are summed over every hub in this level's dimension: valid is anchors left with a
     * usable NPC, spawned is anchors that needed a new entity, and removedVanilla is ordinary
     * villagers discarded.
     */
    public static NpcSummary restoreAll(ServerLevel level) {
        int valid = 0;
        int spawned = 0;
        int removedVanilla = 0;
        HubData data = HubManager.data(level);
        for (HubInstance hub : data.hubsIn(level.dimension())) {
            // The config is read once for each hub, so the removal setting applies to every hub in
            // this pass.
            if (BrabeMexConfig.REMOVE_VANILLA_VILLAGERS_IN_HUBS.get()) {
                removedVanilla += removeVanillaVillagers(level, hub);
            }
            for (HubNpcAnchor anchor : hub.npcAnchors()) {
                RestoreResult result = restoreRole(level, data, hub, anchor);
                if (result.spawned()) {
                    spawned++;
                }
                if (result.valid()) {
                    valid++;
                }
            }
        }
        return new NpcSummary(valid, spawned, removedVanilla);
    }

    public static NpcSummary restoreHub(ServerLevel level, HubInstance hub) {
        return restoreHub(level, hub, BrabeMexConfig.REMOVE_VANILLA_VILLAGERS_IN_HUBS.get());
    }

    /**
     * Same per-anchor loop as restoreAll but for one hub; the flag lets a caller remove ordinary
     * villagers no matter what the config says.
     */
    public static NpcSummary restoreHub(ServerLevel level, HubInstance hub, boolean removeVanillaVillagers) {
        HubData data = HubManager.data(level);
        int valid = 0;
        int spawned = 0;
        int removedVanilla = 0;
        if (removeVanillaVillagers) {
            removedVanilla = removeVanillaVillagers(level, hub);
        }
        for (HubNpcAnchor anchor : hub.npcAnchors()) {
            RestoreResult result = restoreRole(level, data, hub, anchor);
            if (result.spawned()) {
                spawned++;
            }
            if (result.valid()) {
                valid++;
            }
        }
        return new NpcSummary(valid, spawned, removedVanilla);
    }

    /**
     * Discards only NPCs tagged for this hub. Stored anchor entity ids are left as they are, so
     * the next restore fails to find those entities and spawns new ones.
     */
    public static int clearHubNpcs(ServerLevel level, HubInstance hub) {
        int removed = 0;
        for (Villager villager : hubVillagers(level, hub)) {
            if (isHubNpc(villager, hub.hubId())) {
                villager.discard();
                removed++;
            }
        }
        return removed;
    }

    /**
     * isOrdinaryVillager ignores hub ids, so NPCs tagged for another hub but standing inside this
     * one are kept.
     */
    public static int removeVanillaVillagers(ServerLevel level, HubInstance hub) {
        int removed = 0;
        for (Villager villager : hubVillagers(level, hub)) {
            if (isOrdinaryVillager(villager)) {
                villager.discard();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Builds one status per anchor. The UUID is the found villager's, or else the id last stored
     * on the anchor, which may be empty when no entity was ever recorded.
     */
    public static List<NpcStatus> statuses(ServerLevel level, HubInstance hub) {
        return hub.npcAnchors().stream()
                .map(anchor -> {
                    Villager villager = findNpc(level, hub, anchor).orElse(null);
                    boolean valid = villager != null && isValidNpc(villager, hub, anchor);
                    UUID uuid = villager == null
                            ? anchor.entityId().orElse(null)
                            : villager.getUUID();
                    BlockPos anchorPos = anchor.absolutePos(hub.center());
                    return new NpcStatus(anchor.role(), anchorPos, uuid, valid, npcStatusReason(level, hub, anchor, villager, valid));
                })
                .toList();
    }

    /**
     * Goes through statuses, so each anchor pays for a full findNpc search and a reason string.
     */
    public static int validNpcCount(ServerLevel level, HubInstance hub) {
        int count = 0;
        for (NpcStatus status : statuses(level, hub)) {
            if (status.valid()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A villager counts as a hub NPC only if it has both the entity tag and a true persistent
     * flag; either one alone is not enough.
     */
    public static boolean isHubNpc(Entity entity) {
        return entity instanceof Villager
                && entity.entityTags().contains(HUB_NPC_TAG)
                && entity.getPersistentData().getBooleanOr(DATA_IS_HUB_NPC, false);
    }

    public static boolean isOrdinaryVillager(Entity entity) {
        return entity instanceof Villager && !isHubNpc(entity);
    }

    /**
     * Adds a check that the stored hub id string is exactly this hub's UUID string.
     */
    public static boolean isHubNpc(Entity entity, UUID hubId) {
        return isHubNpc(entity) && hubId.toString().equals(entity.getPersistentData().getStringOr(DATA_HUB_ID, ""));
    }

    public static Optional<UUID> hubIdOf(Entity entity) {
        if (!isHubNpc(entity)) {
            return Optional.empty();
        }
        // A malformed stored id gives an empty result instead of an exception.
        String hubId = entity.getPersistentData().getStringOr(DATA_HUB_ID, "");
        try {
            return Optional.of(UUID.fromString(hubId));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public static HubNpcRole getHubNpcRole(Entity entity) {
        return roleOf(entity);
    }

    /**
     * Returns null for entities that are not hub NPCs and for role names that HubNpcRole does not
     * know.
     */
    public static HubNpcRole roleOf(Entity entity) {
        if (!isHubNpc(entity)) {
            return null;
        }
        String roleName = entity.getPersistentData().getStringOr(DATA_ROLE, "");
        try {
            return HubNpcRole.bySerializedName(roleName);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static void facePlayer(Entity entity, ServerPlayer player) {
        if (!isHubNpc(entity) || player == null) {
            return;
        }
        facePosition(entity, player.position());
    }

    private static void lookAtNearbyPlayers(ServerLevel level) {
        double range = BrabeMexConfig.HUB_NPC_LOOK_AT_RANGE.get();
        HubData data = HubManager.data(level);
        for (HubInstance hub : data.hubsIn(level.dimension())) {
            // The search box is the hub bounds grown by the look range, so players just outside
            // the hub still count; nearestPlayer then limits the range from each villager.
            AABB playerSearch = hub.bounds().asAabb().inflate(range);
            List<ServerPlayer> players = level.getEntitiesOfClass(
                    ServerPlayer.class,
                    playerSearch,
                    player -> player.isAlive() && !player.isSpectator());
            for (Villager villager : hubVillagers(level, hub)) {
                if (!isHubNpc(villager, hub.hubId())) {
                    continue;
                }
                // NPCs with no player in range turn toward the idle target (the plaza centre or
                // the hub centre) instead.
                Optional<ServerPlayer> nearest = nearestPlayer(villager, players, range);
                if (nearest.isPresent()) {
                    facePlayer(villager, nearest.get());
                } else {
                    faceIdleTarget(hub, villager);
                }
            }
        }
    }

    private static void faceIdleTarget(HubInstance hub, Villager villager) {
        facePosition(villager, idleTarget(hub));
    }

    /**
     * Squared distances are compared to skip square roots; a range of 6 gives a limit of 36.
     * Because the test is <=, a player exactly at the range counts, and on a tie the later player
     * in the list wins.
     */
    private static Optional<ServerPlayer> nearestPlayer(Entity entity, List<ServerPlayer> players, double range) {
        double maxDistanceSqr = range * range;
        ServerPlayer nearest = null;
        double nearestDistance = maxDistanceSqr;
        for (ServerPlayer player : players) {
            double distance = entity.distanceToSqr(player);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = player;
            }
        }
        return Optional.ofNullable(nearest);
    }

    private static void facePosition(Entity entity, Vec3 target) {
        // When the target is almost straight above or below, no yaw is returned and the entity
        // keeps its current facing.
        yawToward(entity, target).ifPresent(yaw -> applyYaw(entity, yaw));
    }

    /**
     * Uses the plaza centre from the layout plan when one exists, and otherwise the centre block
     * of the hub.
     */
    private static Vec3 idleTarget(HubInstance hub) {
        return hub.layoutPlan()
                .map(plan -> Vec3.atCenterOf(plan.interior().plazaCenter()))
                .orElseGet(() -> Vec3.atCenterOf(hub.center()));
    }

    private static Optional<Float> yawToward(Entity entity, Vec3 target) {
        double dx = target.x() - entity.getX();
        double dz = target.z() - entity.getZ();
        // Below 0.0001 squared horizontal distance (0.01 blocks) the angle is undefined, so no yaw
        // is given.
        if (dx * dx + dz * dz < 0.0001) {
            return Optional.empty();
        }
        // atan2 gives the angle from +X; taking off 90 degrees matches Minecraft yaw, where 0
        // faces +Z. Target at dx=0, dz=1: atan2 is 90, so yaw is 0. Target at dx=1, dz=0: yaw is
        // -90, facing +X.
        return Optional.of((float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F);
    }

    private static void applyYaw(Entity entity, float yaw) {
        // Villagers also get head and body rotation set, so all three rotations agree.
        entity.setYRot(yaw);
        if (entity instanceof Villager villager) {
            villager.setYHeadRot(yaw);
            villager.setYBodyRot(yaw);
        }
    }

    /**
     * valid in the result means an NPC stands at the anchor after this call; spawned means a new
     * entity was made for it.
     */
    private static RestoreResult restoreRole(ServerLevel level, HubData data, HubInstance hub, HubNpcAnchor anchor) {
        Optional<Villager> existing = findNpc(level, hub, anchor);
        Villager villager = existing.orElse(null);
        boolean spawned = false;
        // Duplicates are removed before the found villager is checked, keeping only the one
        // findNpc returned; with none found, every villager tagged for this role in the hub is
        // discarded.
        removeDuplicateRoleNpcs(level, hub, anchor, villager == null ? null : villager.getUUID());
        if (villager != null && isValidNpc(villager, hub, anchor)) {
            if (!resetNpc(level, villager, hub, anchor)) {
                return new RestoreResult(false, false);
            }
        } else {
            if (villager != null) {
                // A found but invalid villager (wrong role, dead, or off its anchor) is removed
                // before a new one is spawned, so the role never ends up with two NPCs.
                villager.discard();
            }
            Optional<Villager> spawnedNpc = spawnNpc(level, hub, anchor);
            if (spawnedNpc.isEmpty()) {
                return new RestoreResult(false, false);
            }
            villager = spawnedNpc.get();
            // The anchor is saved with the new UUID so that the next findNpc looks it up directly
            // instead of scanning.
            data.setNpcAnchor(hub.hubId(), anchor.withEntityId(villager.getUUID()));
            spawned = true;
        }
        return new RestoreResult(true, spawned);
    }

    private static Optional<Villager> spawnNpc(ServerLevel level, HubInstance hub, HubNpcAnchor anchor) {
        // The entity is set up fully before addFreshEntity, so it joins the world already tagged,
        // named and placed. If no anchor position can be planned, it is never added.
        Villager villager = EntityType.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (villager == null) {
            throw new IllegalStateException("Could not create hub villager NPC");
        }
        if (!resetNpc(level, villager, hub, anchor)) {
            return Optional.empty();
        }
        level.addFreshEntity(villager);
        return Optional.of(villager);
    }

    private static boolean resetNpc(ServerLevel level, Villager villager, HubInstance hub, HubNpcAnchor anchor) {
        // Planning comes first, so a failed plan returns false before the villager is changed at
        // all.
        Optional<BlockPos> anchorPosition = plannedAnchorPosition(level, hub, anchor);
        if (anchorPosition.isEmpty()) {
            return false;
        }
        BlockPos anchorPos = anchorPosition.get();
        Vec3 target = Vec3.atBottomCenterOf(anchorPos);
        villager.addTag(HUB_NPC_TAG);
        CompoundTag data = villager.getPersistentData();
        data.putBoolean(DATA_IS_HUB_NPC, true);
        data.putString(DATA_HUB_ID, hub.hubId().toString());
        data.putString(DATA_ROLE, anchor.role().serializedName());

        villager.setCustomName(Component.literal(anchor.role().displayName()));
        villager.setCustomNameVisible(true);
        villager.setInvulnerable(true);
        villager.setNoAi(true);
        villager.setSilent(true);
        villager.setPersistenceRequired();
        villager.setCanPickUpLoot(false);
        villager.setBaby(false);
        villager.setAge(0);
        villager.setHealth(villager.getMaxHealth());
        villager.removeAllEffects();
        villager.stopRiding();
        villager.setDeltaMovement(Vec3.ZERO);
        villager.getNavigation().stop();

        // Type, profession from the role, and level 1 are set again on every reset, so any changes
        // made in the meantime are undone.
        VillagerData villagerData = villager.getVillagerData()
                .withType(level.registryAccess(), VillagerType.PLAINS)
                .withProfession(level.registryAccess(), anchor.role().profession())
                .withLevel(1);
        villager.setVillagerData(villagerData);
        villager.setVillagerXp(0);

        double maxAnchorDistance = BrabeMexConfig.NPC_MAX_ANCHOR_DISTANCE.get();
        // Uses squared distance against the configured limit. With a limit of 4, a villager more
        // than 4 blocks away (squared above 16) is teleported, and a closer one is just moved with
        // setPos.
        if (villager.distanceToSqr(target) > maxAnchorDistance * maxAnchorDistance) {
            villager.teleportTo(target.x(), target.y(), target.z());
        } else {
            villager.setPos(target);
        }
        faceIdleTarget(hub, villager);
        return true;
    }

    private static boolean isValidNpc(Villager villager, HubInstance hub, HubNpcAnchor anchor) {
        // These checks, and the 8-block limit below, are the same ones npcStatusReason reports on
        // one at a time.
        if (!villager.isAlive() || !isHubNpc(villager, hub.hubId()) || roleOf(villager) != anchor.role()) {
            return false;
        }
        Optional<BlockPos> anchorPosition = plannedAnchorPosition((ServerLevel) villager.level(), hub, anchor);
        if (anchorPosition.isEmpty()) {
            return false;
        }
        BlockPos anchorPos = anchorPosition.get();
        // 64 is 8 squared, so the villager must be within 8 blocks of the bottom centre of the
        // planned anchor block.
        return villager.level().dimension().equals(hub.dimension())
                && villager.distanceToSqr(Vec3.atBottomCenterOf(anchorPos)) <= 64.0D;
    }

    private static Optional<BlockPos> plannedAnchorPosition(ServerLevel level, HubInstance hub, HubNpcAnchor anchor) {
        BlockPos preferred = anchor.absolutePos(hub.center());
        // Hubs with no layout plan, unless they came from world generation, may search for a
        // nearby safe spot. Planned or worldgen hubs need the exact anchor to be safe and inside
        // the hub, or the NPC is not placed.
        if (hub.layoutPlan().isEmpty() && hub.source() != HubSource.WORLDGEN) {
            // An unloaded anchor chunk gives empty, so restoring waits until the chunk is loaded.
            if (!level.isLoaded(preferred)) {
                return Optional.empty();
            }
            return Optional.of(findSafeStandingPosition(level, preferred, hub));
        }
        if (isSafeStandingPosition(level, preferred) && hub.contains(level.dimension(), preferred)) {
            return Optional.of(preferred);
        }
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.warn(
                    "{} hub {} NPC anchor for {} is invalid at {}; not relocating it.",
                    hub.source().getSerializedName(),
                    hub.hubId(),
                    anchor.role().serializedName(),
                    preferred.toShortString());
        }
        return Optional.empty();
    }

    private static BlockPos findSafeStandingPosition(ServerLevel level, BlockPos preferred, HubInstance hub) {
        if (isSafeStandingPosition(level, preferred) && hub.contains(level.dimension(), preferred)) {
            return preferred;
        }
        // Squares of growing radius up to 4 around the anchor, trying heights from 4 above down to
        // 4 below, so the highest safe block in a column wins. If no candidate passes, the
        // preferred position is returned anyway.
        for (int radius = 1; radius <= 4; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos candidate = preferred.offset(x, 0, z);
                    for (int y = 4; y >= -4; y--) {
                        BlockPos shifted = candidate.offset(0, y, 0);
                        if (hub.contains(level.dimension(), shifted) && isSafeStandingPosition(level, shifted)) {
                            return shifted;
                        }
                    }
                }
            }
        }
        return preferred;
    }

    /**
     * Safe means a loaded chunk, air at the feet and head blocks, and a non-air block underneath.
     */
    private static boolean isSafeStandingPosition(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos)
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && !level.getBlockState(pos.below()).isAir();
    }

    /**
     * Checks the same conditions as isSafeStandingPosition, plus hub containment, one by one, and
     * returns a readable reason for the first that fails; "anchor clear" means all pass.
     */
    public static String anchorSafetyReason(ServerLevel level, HubInstance hub, BlockPos pos) {
        if (!hub.contains(level.dimension(), pos)) {
            return "anchor outside hub bounds";
        }
        if (!level.isLoaded(pos)) {
            return "anchor chunk unloaded";
        }
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockState ground = level.getBlockState(pos.below());
        if (!feet.isAir()) {
            return "feet blocked by " + blockName(feet);
        }
        if (!head.isAir()) {
            return "head blocked by " + blockName(head);
        }
        if (ground.isAir()) {
            return "no ground below";
        }
        return "anchor clear";
    }

    /**
     * The order of checks follows isValidNpc. Anchor trouble is added to missing or dead entities,
     * and is reported alone only once the entity checks pass.
     */
    private static String npcStatusReason(ServerLevel level, HubInstance hub, HubNpcAnchor anchor, Villager villager, boolean valid) {
        if (valid) {
            return "ok";
        }
        BlockPos anchorPos = anchor.absolutePos(hub.center());
        String anchorReason = anchorSafetyReason(level, hub, anchorPos);
        if (villager == null) {
            return "missing entity; " + anchorReason;
        }
        if (!villager.isAlive()) {
            return "entity dead; " + anchorReason;
        }
        if (!isHubNpc(villager, hub.hubId())) {
            return "entity not tagged for this hub";
        }
        if (roleOf(villager) != anchor.role()) {
            return "entity role is " + roleOf(villager).serializedName();
        }
        if (!villager.level().dimension().equals(hub.dimension())) {
            return "entity in wrong dimension";
        }
        // Compares against the exact success text that anchorSafetyReason returns.
        if (!"anchor clear".equals(anchorReason)) {
            return anchorReason;
        }
        double distance = Math.sqrt(villager.distanceToSqr(Vec3.atBottomCenterOf(anchorPos)));
        // Matches the 8-block limit in isValidNpc; the distance is formatted with Locale.ROOT so
        // it uses a dot decimal separator, such as 9.5.
        if (distance > 8.0D) {
            return "entity too far from anchor (" + String.format(Locale.ROOT, "%.1f", distance) + " blocks)";
        }
        return "entity invalid";
    }

    private static String blockName(BlockState state) {
        return state.getBlock().builtInRegistryHolder().getRegisteredName();
    }

    /**
     * A stored UUID is tried first and kept only if that entity still has this hub and role.
     * Otherwise the first villager in the hub with this hub and role is used.
     */
    private static Optional<Villager> findNpc(ServerLevel level, HubInstance hub, HubNpcAnchor anchor) {
        if (anchor.entityId().isPresent()) {
            Entity entity = level.getEntity(anchor.entityId().get());
            if (entity instanceof Villager villager
                    && isHubNpc(villager, hub.hubId())
                    && roleOf(villager) == anchor.role()) {
                return Optional.of(villager);
            }
        }
        return hubVillagers(level, hub).stream()
                .filter(villager -> isHubNpc(villager, hub.hubId()) && roleOf(villager) == anchor.role())
                .findFirst();
    }

    private static void removeDuplicateRoleNpcs(ServerLevel level, HubInstance hub, HubNpcAnchor anchor, UUID keepUuid) {
        for (Villager villager : hubVillagers(level, hub)) {
            if (!isHubNpc(villager, hub.hubId()) || roleOf(villager) != anchor.role()) {
                continue;
            }
            if (keepUuid != null && villager.getUUID().equals(keepUuid)) {
                continue;
            }
            villager.discard();
        }
    }

    /**
     * The box grows by 2 blocks only for the entity query; the filter then keeps only villagers
     * whose block position the hub contains.
     */
    private static List<Villager> hubVillagers(ServerLevel level, HubInstance hub) {
        AABB searchBounds = hub.bounds().asAabb().inflate(2.0D);
        return level.getEntitiesOfClass(Villager.class, searchBounds, villager -> hub.contains(level.dimension(), villager.blockPosition()));
    }

    private record RestoreResult(boolean valid, boolean spawned) {
    }

    public record NpcSummary(int valid, int spawned, int removedVanilla) {
    }

    public record NpcStatus(HubNpcRole role, BlockPos anchor, UUID entityId, boolean valid, String reason) {
    }
}
