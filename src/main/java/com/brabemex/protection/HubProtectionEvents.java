/*
 * Guards protected hubs by cancelling, or narrowing, world changes that would touch them.
 * HubManager decides which positions are protected, and config switches decide which kinds of
 * change are guarded. Each handler acts only on a server level. When it blocks a change, it passes
 * the affected positions to HubRestorer.markDirty, sends a rate-limited action-bar notice to a
 * responsible player where there is one, and logs when debug logging is on. HubFarmlandAccess lets
 * breaking and placing of farm plants through. Explosions are trimmed rather than cancelled, and
 * piston checks also resolve the structure being moved.
 */
package com.brabemex.protection;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubFarmlandAccess;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubRestorer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SolidBucketItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.level.block.CreateFluidSourceEvent;

public final class HubProtectionEvents {
    private static final Component PROTECTED_MESSAGE = Component.literal("This hub is protected.");
    /**
     * 40 ticks is two seconds at the normal 20 ticks per second.
     */
    private static final long MESSAGE_COOLDOWN_TICKS = 40L;
    /**
     * Maps each player's UUID to the game time of the last protection notice sent to that player.
     */
    private static final Map<UUID, Long> LAST_MESSAGE_TICK = new HashMap<>();

    private HubProtectionEvents() {
    }

    @SubscribeEvent
    public static void onBreakBlock(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Player player = event.getPlayer();
        if (BrabeMexConfig.ENABLE_HUB_PROTECTION.get() && isProtected(level, event.getPos())) {
            // Editable farm plants inside a hub may be broken; the check runs only after the
            // position is known to be protected.
            if (HubFarmlandAccess.isEditableFarmPlant(level, event.getPos())) {
                return;
            }
            event.setCanceled(true);
            event.setNotifyClient(true);
            HubRestorer.markDirty(level, event.getPos());
            notifyProtected(player);
            debugLog("blocked block break", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Entity entity = event.getEntity();
        // Non-player placers yield null, and notifyProtected ignores null.
        Player player = entity instanceof Player placePlayer ? placePlayer : null;

        // One protected, non-farm position among the replaced snapshots cancels the entire
        // placement, and the loop stops at the first such position.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multiPlace) {
            for (BlockSnapshot snapshot : multiPlace.getReplacedBlockSnapshots()) {
                if (BrabeMexConfig.ENABLE_HUB_PROTECTION.get()
                        && isProtected(level, snapshot.getPos())
                        && !HubFarmlandAccess.isEditableFarmPlantPlacement(level, snapshot.getPos(), snapshot.getCurrentState())) {
                    event.setCanceled(true);
                    HubRestorer.markDirty(level, snapshot.getPos());
                    notifyProtected(player);
                    debugLog("blocked multi-block placement", level, snapshot.getPos());
                    return;
                }
            }
            // Multi-place events end here and never reach the single-position check below.
            return;
        }

        if (BrabeMexConfig.ENABLE_HUB_PROTECTION.get() && isProtected(level, event.getPos())) {
            if (HubFarmlandAccess.isEditableFarmPlantPlacement(level, event.getPos(), event.getPlacedBlock())) {
                return;
            }
            event.setCanceled(true);
            HubRestorer.markDirty(level, event.getPos());
            notifyProtected(player);
            debugLog("blocked block placement", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onUseItemOnBlock(UseItemOnBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Item item = event.getItemStack().getItem();
        if (!isProtectedItemUse(item)) {
            return;
        }

        Player player = event.getPlayer();
        BlockPos targetPos = event.getPos();
        // Buckets and fire items act on the clicked face's neighbour, so that block is checked as
        // well. Clicking the top of (0,64,0) also checks (0,65,0), and a null face falls back to
        // the target alone.
        BlockPos adjacentPos = event.getFace() == null ? targetPos : targetPos.relative(event.getFace());
        boolean fluidItem = item instanceof BucketItem || item instanceof SolidBucketItem;
        boolean fireItem = item == Items.FLINT_AND_STEEL || item == Items.FIRE_CHARGE;

        // Since && binds tighter than ||, this reads as (fluid item and fluid protection) or (fire
        // item and fire protection). ENABLE_HUB_PROTECTION is not consulted here.
        if ((fluidItem && BrabeMexConfig.PROTECT_FLUIDS.get() || fireItem && BrabeMexConfig.PROTECT_FIRE.get())
                && (isProtected(level, targetPos) || isProtected(level, adjacentPos))) {
            event.cancelWithResult(InteractionResult.FAIL);
            HubRestorer.markDirty(level, targetPos);
            HubRestorer.markDirty(level, adjacentPos);
            notifyProtected(player);
            debugLog("blocked protected item use", level, isProtected(level, adjacentPos) ? adjacentPos : targetPos);
        }
    }

    @SubscribeEvent
    public static void onBlockToolModification(BlockEvent.BlockToolModificationEvent event) {
        // Simulated modifications are skipped, so only real tool changes are cancelled and
        // announced.
        if (event.isSimulated() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Player player = event.getPlayer();
        if (BrabeMexConfig.ENABLE_HUB_PROTECTION.get() && isProtected(level, event.getPos())) {
            event.setCanceled(true);
            HubRestorer.markDirty(level, event.getPos());
            notifyProtected(player);
            debugLog("blocked tool block modification", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Both the destination and the liquid's source position are checked, so flow is blocked
        // whether it enters or leaves a hub.
        if (BrabeMexConfig.PROTECT_FLUIDS.get() && (isProtected(level, event.getPos()) || isProtected(level, event.getLiquidPos()))) {
            event.setCanceled(true);
            HubRestorer.markDirty(level, event.getPos());
            HubRestorer.markDirty(level, event.getLiquidPos());
            debugLog("blocked fluid block placement", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onCreateFluidSource(CreateFluidSourceEvent event) {
        // No server-level check comes first; isProtected returns false for any other level, so
        // nothing happens there.
        if (BrabeMexConfig.PROTECT_FLUIDS.get() && isProtected(event.getLevel(), event.getPos())) {
            event.setCanConvert(false);
            if (event.getLevel() instanceof ServerLevel level) {
                HubRestorer.markDirty(level, event.getPos());
                debugLog("blocked fluid source creation", level, event.getPos());
            }
        }
    }

    @SubscribeEvent
    public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Trampling falls under the mob-griefing switch even when a player does it, and only a
        // player receives a notice.
        if (BrabeMexConfig.PROTECT_MOB_GRIEFING.get() && isProtected(level, event.getPos())) {
            event.setCanceled(true);
            HubRestorer.markDirty(level, event.getPos());
            if (event.getEntity() instanceof Player player) {
                notifyProtected(player);
            }
            debugLog("blocked farmland trampling", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Portal creation falls under the fire-protection switch.
        if (BrabeMexConfig.PROTECT_FIRE.get() && isProtected(level, event.getPos())) {
            event.setCanceled(true);
            HubRestorer.markDirty(level, event.getPos());
            debugLog("blocked portal spawn", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !BrabeMexConfig.PROTECT_EXPLOSIONS.get()) {
            return;
        }

        // The explosion still goes ahead; only protected positions are taken out of its affected
        // list.
        int removed = removeProtectedBlocksFromExplosion(level, event.getAffectedBlocks());
        if (removed > 0) {
            debugLog("removed " + removed + " protected hub blocks from explosion", level, BlockPos.containing(event.getExplosion().center()));
        }
    }

    @SubscribeEvent
    public static void onPistonPre(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !BrabeMexConfig.PROTECT_PISTONS.get()) {
            return;
        }

        // Marks both the piston and the block in front of it.
        if (shouldBlockPistonMovement(level, event)) {
            event.setCanceled(true);
            HubRestorer.markDirty(level, event.getPos());
            HubRestorer.markDirty(level, event.getFaceOffsetPos());
            debugLog("blocked piston movement", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        if (BrabeMexConfig.PROTECT_MOB_GRIEFING.get() && isProtected(level, event.getPos())) {
            event.setCanceled(true);
            HubRestorer.markDirty(level, event.getPos());
            debugLog("blocked living block destruction", level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onEntityMobGriefing(EntityMobGriefingEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        // The decision depends on the entity's own position, not on any block it targets.
        if (BrabeMexConfig.PROTECT_MOB_GRIEFING.get() && isProtected(level, event.getEntity().blockPosition())) {
            event.setCanGrief(false);
            HubRestorer.markDirty(level, event.getEntity().blockPosition());
            debugLog("blocked mob griefing permission", level, event.getEntity().blockPosition());
        }
    }

    /**
     * Returns false for any non-server level, so client-side callers never see protection.
     */
    public static boolean isProtected(Level level, BlockPos pos) {
        return level instanceof ServerLevel serverLevel && HubManager.isProtected(serverLevel, pos);
    }

    /**
     * Client-side levels always get null.
     */
    public static HubInstance getHubAt(Level level, BlockPos pos) {
        return level instanceof ServerLevel serverLevel ? HubManager.findContaining(serverLevel, pos) : null;
    }

    /**
     * Mutates the list in place through the iterator, which is how an explosion is trimmed. The
     * iterable's iterator must therefore support remove.
     */
    public static int removeProtectedBlocksFromExplosion(ServerLevel level, Iterable<BlockPos> affectedBlocks) {
        int removed = 0;
        Iterator<BlockPos> iterator = affectedBlocks.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            if (isProtected(level, pos)) {
                iterator.remove();
                HubRestorer.markDirty(level, pos);
                removed++;
            }
        }
        return removed;
    }

    /**
     * The piston and its face position are checked first. Only then is the structure resolved, and
     * a null resolver or a failed resolve (the piston cannot move) means nothing is blocked.
     * Pushed blocks are checked at their current and destination positions, and destroyed blocks
     * only where they stand.
     */
    public static boolean shouldBlockPistonMovement(ServerLevel level, PistonEvent event) {
        if (isProtected(level, event.getPos()) || isProtected(level, event.getFaceOffsetPos())) {
            return true;
        }

        PistonStructureResolver resolver = event.getStructureHelper();
        if (resolver == null || !resolver.resolve()) {
            return false;
        }

        Direction direction = event.getDirection();
        return containsProtected(level, resolver.getToPush(), direction) || containsProtected(level, resolver.getToDestroy());
    }

    /**
     * Notices go only to server players and are rate-limited per player. After a notice at tick
     * 100, the next one can appear at tick 140 or later.
     */
    public static void notifyProtected(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        long gameTime = serverPlayer.level().getGameTime();
        Long previous = LAST_MESSAGE_TICK.get(serverPlayer.getUUID());
        if (previous == null || gameTime - previous >= MESSAGE_COOLDOWN_TICKS) {
            serverPlayer.sendSystemMessage(PROTECTED_MESSAGE, true);
            LAST_MESSAGE_TICK.put(serverPlayer.getUUID(), gameTime);
        }
    }

    private static boolean containsProtected(ServerLevel level, BlockPos... positions) {
        for (BlockPos pos : positions) {
            if (isProtected(level, pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsProtected(ServerLevel level, List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            if (isProtected(level, pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a block at (5,64,5) and direction east, both (5,64,5) and (6,64,5) are checked.
     */
    private static boolean containsProtected(ServerLevel level, List<BlockPos> positions, Direction destinationDirection) {
        for (BlockPos pos : positions) {
            if (isProtected(level, pos) || isProtected(level, pos.relative(destinationDirection))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must stay in step with the fluidItem and fireItem tests in onUseItemOnBlock. An item added
     * here alone passes this filter but is never blocked.
     */
    private static boolean isProtectedItemUse(Item item) {
        return item instanceof BucketItem
                || item instanceof SolidBucketItem
                || item == Items.FLINT_AND_STEEL
                || item == Items.FIRE_CHARGE;
    }

    /**
     * Logs the action, position and dimension only when debug logging is on.
     */
    private static void debugLog(String action, ServerLevel level, BlockPos pos) {
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("{} at {} in {}", action, pos.toShortString(), level.dimension().identifier());
        }
    }
}
