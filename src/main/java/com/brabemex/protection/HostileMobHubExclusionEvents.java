package com.brabemex.protection;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.diagnostics.PeriodicScanProfiler;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.npc.HubNpcManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Keeps hostile mobs out of registered hubs: new ones are placed outside as they join, ones
 * already inside are moved out on a periodic scan, and their attacks inside hubs are cancelled.
 * Iron golems inside hubs are calmed toward players and hub NPCs.
 */
public final class HostileMobHubExclusionEvents {
    private HostileMobHubExclusionEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        boolean excludeHostiles = BrabeMexConfig.PREVENT_HOSTILE_MOBS_IN_HUBS.get();
        boolean calmGolems = BrabeMexConfig.PREVENT_IRON_GOLEM_AGGRESSION_IN_HUBS.get();
        if (!excludeHostiles && !calmGolems) {
            return;
        }

        MinecraftServer server = event.getServer();
        // The interval is at least 1, which avoids modulo by zero.
        int interval = Math.max(1, BrabeMexConfig.HOSTILE_MOB_EXCLUSION_INTERVAL_TICKS.get());
        if (server.overworld().getGameTime() % interval != 0L) {
            return;
        }

        long profileStart = PeriodicScanProfiler.begin();
        int hubsScanned = 0;
        int changed = 0;
        int skipped = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (HubInstance hub : HubManager.data(level).hubsIn(level.dimension())) {
                hubsScanned++;
                // Only loaded entities are found, so the scan never loads chunks.
                for (Mob mob : level.getEntitiesOfClass(Mob.class, hub.bounds().asAabb(),
                        entity -> entity.isAlive() && hub.contains(level.dimension(), entity.blockPosition()))) {
                    if (excludeHostiles && MobPowerManager.isHostileMob(mob)) {
                        Optional<BlockPos> outside = expelPosition(level, hub, mob);
                        if (outside.isEmpty()) {
                            // The spot outside is not loaded; a later scan tries again.
                            skipped++;
                            continue;
                        }
                        mob.teleportTo(outside.get().getX() + 0.5D, outside.get().getY(), outside.get().getZ() + 0.5D);
                        mob.setTarget(null);
                        changed++;
                        debugLog("expelled hostile mob", level, outside.get());
                    } else if (calmGolems && mob instanceof IronGolem golem && calm(level, golem)) {
                        changed++;
                    }
                }
            }
        }
        // No profile entry is written when no hub exists.
        if (hubsScanned > 0) {
            PeriodicScanProfiler.record(PeriodicScanProfiler.HOSTILE_EXCLUSION, profileStart, hubsScanned, changed, skipped);
        }
    }

    /**
     * A hostile mob spawned inside a hub is placed just outside it instead. When that spot is not
     * loaded the spawn is cancelled. Mobs loaded from disk are left to the periodic scan.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!BrabeMexConfig.PREVENT_HOSTILE_MOBS_IN_HUBS.get()
                || event.loadedFromDisk()
                || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Mob mob)
                || !MobPowerManager.isHostileMob(mob)) {
            return;
        }

        HubInstance hub = HubManager.findContaining(level, mob.blockPosition());
        if (hub == null) {
            return;
        }
        Optional<BlockPos> outside = expelPosition(level, hub, mob);
        if (outside.isEmpty()) {
            event.setCanceled(true);
            debugLog("blocked hostile spawn", level, mob.blockPosition());
            return;
        }
        mob.snapTo(Vec3.atBottomCenterOf(outside.get()));
        debugLog("moved hostile spawn out of hub", level, outside.get());
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        if (attacker == null || !(target.level() instanceof ServerLevel level)) {
            return;
        }

        // A hostile attacker is stopped when either side stands inside a hub, so a mob outside
        // cannot shoot into one either.
        if (BrabeMexConfig.PREVENT_HOSTILE_MOBS_IN_HUBS.get()
                && MobPowerManager.isHostileMob(attacker)
                && (HubManager.isProtected(level, target.blockPosition()) || HubManager.isProtected(level, attacker.blockPosition()))) {
            event.setCanceled(true);
            return;
        }
        if (BrabeMexConfig.PREVENT_IRON_GOLEM_AGGRESSION_IN_HUBS.get()
                && attacker instanceof IronGolem
                && isCalmedTarget(target)
                && HubManager.isProtected(level, attacker.blockPosition())
                && HubManager.isProtected(level, target.blockPosition())) {
            event.setCanceled(true);
        }
    }

    /**
     * Drops a golem's anger and target when that target is a player or hub NPC inside a hub.
     */
    private static boolean calm(ServerLevel level, IronGolem golem) {
        LivingEntity target = golem.getTarget();
        if (target == null || !isCalmedTarget(target) || !HubManager.isProtected(level, target.blockPosition())) {
            return false;
        }
        golem.setTarget(null);
        golem.stopBeingAngry();
        return true;
    }

    private static boolean isCalmedTarget(Entity entity) {
        return entity instanceof Player || HubNpcManager.isHubNpc(entity);
    }

    /**
     * The surface point radius + buffer blocks from the hub center, on the line from the center
     * through the mob, measured as the hub's square edge is. For example, radius 48 and buffer 4
     * give 52 blocks. Empty when that column is not loaded.
     */
    private static Optional<BlockPos> expelPosition(ServerLevel level, HubInstance hub, Mob mob) {
        int reach = hub.bounds().horizontalRadius() + Math.max(1, BrabeMexConfig.HOSTILE_MOB_EXCLUSION_BUFFER_BLOCKS.get());
        BlockPos center = hub.center();
        double dx = mob.getX() - (center.getX() + 0.5D);
        double dz = mob.getZ() - (center.getZ() + 0.5D);
        double longest = Math.max(Math.abs(dx), Math.abs(dz));
        // A mob standing on the center column is sent east.
        if (longest < 0.001D) {
            dx = 1.0D;
            dz = 0.0D;
            longest = 1.0D;
        }
        int x = center.getX() + (int) Math.round(dx * reach / longest);
        int z = center.getZ() + (int) Math.round(dz * reach / longest);
        if (!level.isLoaded(new BlockPos(x, level.getSeaLevel(), z))) {
            return Optional.empty();
        }
        BlockPos surface = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        return level.isLoaded(surface) ? Optional.of(surface) : Optional.empty();
    }

    private static void debugLog(String action, ServerLevel level, BlockPos pos) {
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("{} at {} in {}", action, pos.toShortString(), level.dimension().identifier());
        }
    }
}
