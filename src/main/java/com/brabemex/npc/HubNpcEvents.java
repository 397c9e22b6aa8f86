/*
 * Static event handlers that keep hub NPCs inert and reachable only through the service registry,
 * and that hold back ordinary villagers according to config flags. Clicks on hub NPCs or blocked
 * villagers are cancelled on both sides, but only the server acts, once per player, target and
 * tick, through the shared RECENT_INTERACTIONS map. Damage, death, effects, despawning, mounting
 * and conversion are cancelled for hub NPCs. Breeding, curing and joining are filtered for
 * ordinary villagers.
 */
package com.brabemex.npc;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.service.HubServiceRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class HubNpcEvents {
	/**
	 * Game tick at which each player and target pair was last handled. The three click handlers
	 * share this map, and it is pruned on every call to shouldHandleInteraction.
	 */
	private static final Map<InteractionKey, Long> RECENT_INTERACTIONS = new HashMap<>();

	private HubNpcEvents() {
	}

	/**
	 * Cancelling with SUCCESS replaces the vanilla interaction on both sides, while the real
	 * action runs only on the server. Sneaking opens the role menu when the NPC stands inside a
	 * hub and otherwise falls back to the normal use action.
	 */
	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (HubNpcManager.isHubNpc(event.getTarget())) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			// The event fires once per hand, so the MAIN_HAND check and shouldHandleInteraction
			// together keep one click from acting twice.
			if (!event.getLevel().isClientSide()
				&& event.getHand() == InteractionHand.MAIN_HAND
				&& event.getEntity() instanceof ServerPlayer player
				&& shouldHandleInteraction(player, event.getTarget())) {
				if (BrabeMexConfig.HUB_NPC_SNAP_TO_INTERACTING_PLAYER.get()) {
					HubNpcManager.facePlayer(event.getTarget(), player);
				}
				if (player.isShiftKeyDown()
					&& event.getTarget().level() instanceof ServerLevel level) {
					HubInstance hub = HubManager.findContaining(level, event.getTarget().blockPosition());
					if (hub != null) {
						HubServiceRegistry.openRoleMenu(level, player, hub, HubNpcManager.roleOf(event.getTarget()));
					} else {
						HubServiceRegistry.useNpc(event.getTarget(), player);
					}
				} else {
					HubServiceRegistry.useNpc(event.getTarget(), player);
				}
			}
		} else if (shouldBlockOrdinaryVillagerInteraction(event.getTarget())) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			if (!event.getLevel().isClientSide()
				&& event.getHand() == InteractionHand.MAIN_HAND
				&& event.getEntity() instanceof ServerPlayer player
				&& shouldHandleInteraction(player, event.getTarget())) {
				OrdinaryVillagerSuppressionManager.notifyDisabled(player);
				if (event.getTarget() instanceof Villager villager
					&& villager.level() instanceof ServerLevel level) {
					OrdinaryVillagerSuppressionManager.suppressJoinedVillager(level, villager);
				}
			}
		}
	}

	/**
	 * Mirrors onEntityInteract for the position-specific interaction event. Because both handlers
	 * share RECENT_INTERACTIONS, a click that raises both events in one tick acts only once.
	 */
	@SubscribeEvent
	public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
		if (HubNpcManager.isHubNpc(event.getTarget())) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			if (!event.getLevel().isClientSide()
				&& event.getHand() == InteractionHand.MAIN_HAND
				&& event.getEntity() instanceof ServerPlayer player
				&& shouldHandleInteraction(player, event.getTarget())) {
				if (BrabeMexConfig.HUB_NPC_SNAP_TO_INTERACTING_PLAYER.get()) {
					HubNpcManager.facePlayer(event.getTarget(), player);
				}
				if (player.isShiftKeyDown()
					&& event.getTarget().level() instanceof ServerLevel level) {
					HubInstance hub = HubManager.findContaining(level, event.getTarget().blockPosition());
					if (hub != null) {
						HubServiceRegistry.openRoleMenu(level, player, hub, HubNpcManager.roleOf(event.getTarget()));
					} else {
						HubServiceRegistry.useNpc(event.getTarget(), player);
					}
				} else {
					HubServiceRegistry.useNpc(event.getTarget(), player);
				}
			}
		} else if (shouldBlockOrdinaryVillagerInteraction(event.getTarget())) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			if (!event.getLevel().isClientSide()
				&& event.getHand() == InteractionHand.MAIN_HAND
				&& event.getEntity() instanceof ServerPlayer player
				&& shouldHandleInteraction(player, event.getTarget())) {
				OrdinaryVillagerSuppressionManager.notifyDisabled(player);
				if (event.getTarget() instanceof Villager villager
					&& villager.level() instanceof ServerLevel level) {
					OrdinaryVillagerSuppressionManager.suppressJoinedVillager(level, villager);
				}
			}
		}
	}

	/**
	 * A left click never hurts a hub NPC. On the server it opens the role menu for the hub that
	 * findContaining returns for the NPC's block.
	 */
	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (HubNpcManager.isHubNpc(event.getTarget())) {
			event.setCanceled(true);
			if (!event.getTarget().level().isClientSide()
				&& event.getEntity() instanceof ServerPlayer player
				&& event.getTarget().level() instanceof ServerLevel level
				&& shouldHandleInteraction(player, event.getTarget())) {
				if (BrabeMexConfig.HUB_NPC_SNAP_TO_INTERACTING_PLAYER.get()) {
					HubNpcManager.facePlayer(event.getTarget(), player);
				}
				HubInstance hub = HubManager.findContaining(level, event.getTarget().blockPosition());
				HubServiceRegistry.openRoleMenu(level, player, hub, HubNpcManager.roleOf(event.getTarget()));
			}
		}
	}

	/**
	 * Cancelling the event and also zeroing the amount means hub NPCs take nothing from this
	 * damage event.
	 */
	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (HubNpcManager.isHubNpc(event.getEntity())) {
			event.setCanceled(true);
			event.setAmount(0.0f);
		}
	}

	/**
	 * Cancelling death keeps a hub NPC alive even when its death comes from a path that skips the
	 * damage event.
	 */
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		if (HubNpcManager.isHubNpc(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	/**
	 * Effects are refused at the applicability check. Any effect that is added anyway is caught by
	 * onMobEffectAdded below, which strips every effect the NPC carries.
	 */
	@SubscribeEvent
	public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
		if (HubNpcManager.isHubNpc(event.getEntity())) {
			event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
		}
	}

	@SubscribeEvent
	public static void onMobEffectAdded(MobEffectEvent.Added event) {
		if (HubNpcManager.isHubNpc(event.getEntity())) {
			event.getEntity().removeAllEffects();
		}
	}

	/**
	 * DENY keeps hub NPCs from despawning.
	 */
	@SubscribeEvent
	public static void onMobDespawn(MobDespawnEvent event) {
		if (HubNpcManager.isHubNpc(event.getEntity())) {
			event.setResult(MobDespawnEvent.Result.DENY);
		}
	}

	/**
	 * Stops a hub NPC from riding and from being ridden. Dismounting is left alone.
	 */
	@SubscribeEvent
	public static void onEntityMount(EntityMountEvent event) {
		if (event.isMounting()
			&& (HubNpcManager.isHubNpc(event.getEntityMounting())
			|| HubNpcManager.isHubNpc(event.getEntityBeingMounted()))) {
			event.setCanceled(true);
		}
	}

	/**
	 * With the global breeding flag on, a birth in a server level is cancelled if either parent or
	 * the child is an ordinary villager.
	 */
	@SubscribeEvent
	public static void onBabyEntitySpawn(BabyEntitySpawnEvent event) {
		if (!BrabeMexConfig.SUPPRESS_VILLAGER_BREEDING_GLOBALLY.get()) {
			return;
		}
		if (event.getParentA().level() instanceof ServerLevel) {
			Entity child = event.getChild();
			if (HubNpcManager.isOrdinaryVillager(event.getParentA())
				|| HubNpcManager.isOrdinaryVillager(event.getParentB())
				|| HubNpcManager.isOrdinaryVillager(child)) {
				event.setCanceled(true);
			}
		}
	}

	/**
	 * A hub NPC never converts, and resetting the timer to 200 ticks puts off the next attempt.
	 * Curing into a villager is blocked only when the curing flag is on and
	 * shouldSuppressOrdinaryVillager holds for the entity's block.
	 */
	@SubscribeEvent
	public static void onLivingConversionPre(LivingConversionEvent.Pre event) {
		if (HubNpcManager.isHubNpc(event.getEntity())) {
			event.setCanceled(true);
			event.setConversionTimer(200);
			return;
		}
		if (BrabeMexConfig.SUPPRESS_ZOMBIE_VILLAGER_CURING.get()
			&& event.getOutcome() == EntityType.VILLAGER
			&& event.getEntity().level() instanceof ServerLevel level
			&& shouldSuppressOrdinaryVillager(level, event.getEntity().blockPosition())) {
			event.setCanceled(true);
			event.setConversionTimer(200);
		}
	}

	/**
	 * After a conversion, a new ordinary villager is discarded when the curing flag is on or the
	 * suppression rule holds at its position.
	 */
	@SubscribeEvent
	public static void onLivingConversionPost(LivingConversionEvent.Post event) {
		if (!(event.getOutcome().level() instanceof ServerLevel level)) {
			return;
		}
		if (event.getOutcome().getType() == EntityType.VILLAGER
			&& HubNpcManager.isOrdinaryVillager(event.getOutcome())
			&& (BrabeMexConfig.SUPPRESS_ZOMBIE_VILLAGER_CURING.get()
			|| shouldSuppressOrdinaryVillager(level, event.getOutcome().blockPosition()))) {
			event.getOutcome().discard();
		}
	}

	/**
	 * An ordinary villager joining a server level where suppression applies is cancelled before it
	 * appears, and the villager is passed to the suppression manager.
	 */
	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		Entity entity = event.getEntity();
		if (HubNpcManager.isOrdinaryVillager(entity)
			&& shouldSuppressOrdinaryVillager(level, entity.blockPosition())) {
			event.setCanceled(true);
			if (entity instanceof Villager villager) {
				OrdinaryVillagerSuppressionManager.suppressJoinedVillager(level, villager);
			}
		}
	}

	/**
	 * True only for a Villager that stands inside a hub and is not a hub NPC. The hub lookup runs
	 * first even for other entities.
	 */
	public static boolean isOrdinaryVillagerInsideHub(ServerLevel level, Entity entity) {
		HubInstance hub = HubManager.findContaining(level, entity.blockPosition());
		return hub != null && entity instanceof Villager && !HubNpcManager.isHubNpc(entity);
	}

	/**
	 * Because && binds tighter than ||, this is true when either of the first two flags is on, or
	 * when the in-hub removal flag is on and the position is protected. For example, with the
	 * spawn-egg flag on it returns true everywhere, even outside every hub.
	 */
	private static boolean shouldSuppressOrdinaryVillager(ServerLevel level, BlockPos pos) {
		return BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get()
			|| BrabeMexConfig.SUPPRESS_VILLAGER_SPAWN_EGGS.get()
			|| BrabeMexConfig.REMOVE_VANILLA_VILLAGERS_IN_HUBS.get()
			&& HubManager.isProtected(level, pos);
	}

	private static boolean shouldBlockOrdinaryVillagerInteraction(Entity entity) {
		return BrabeMexConfig.SUPPRESS_VANILLA_VILLAGER_TRADING.get()
			&& HubNpcManager.isOrdinaryVillager(entity);
	}

	// Handles a player/target pair at most once per game tick; entries older than 20 ticks are dropped.
	private static boolean shouldHandleInteraction(ServerPlayer player, Entity target) {
		long now = player.level().getGameTime();
		// Pruning bounds the map to pairs seen within the last 20 ticks. With now at 100, an entry
		// stamped 79 is removed and one stamped 80 stays.
		RECENT_INTERACTIONS.entrySet().removeIf(entry -> now - entry.getValue() > 20L);
		InteractionKey key = new InteractionKey(player.getUUID(), target.getUUID());
		// put returns the prior tick before overwriting it. A second call in the same tick
		// therefore sees previous equal to now and returns false, while a call one tick later
		// returns true.
		Long previous = RECENT_INTERACTIONS.put(key, now);
		return previous == null || previous != now;
	}

	/**
	 * Record equality compares both UUIDs, so the key is per player and target pair.
	 */
	private record InteractionKey(UUID playerId, UUID targetId) {
	}
}
