/*
 * Summons, stores and guards one personal horse per player, with all lasting state kept in
 * PlayerStableData as an immutable StableProfile per player UUID. Commands read a profile through
 * profile(), build a changed copy with a with* method and write it back through saveProfile().
 * configureHorse is where the profile reaches the entity: it writes the tags, owner data,
 * attributes, equipment and variant. The event handlers call it again when the horse joins a
 * level, when its rider closes a container, or when its saddle or body slot changes, so the stored
 * profile overrides in-world edits. Handlers also discard stray copies and clear the stored id
 * when the horse dies.
 */
package com.brabemex.stable;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Markings;
import net.minecraft.world.entity.animal.equine.Variant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class StableMountManager {
	/**
	 * Entity tag for a personal horse; isPersonalHorse needs both this tag and the
	 * DATA_PERSONAL_HORSE flag in persistent data.
	 */
	public static final String PERSONAL_HORSE_TAG = "brabemex.personal_horse";
	public static final String DATA_PERSONAL_HORSE = "brabemex:personal_horse";
	/**
	 * Persistent-data key holding the owner's UUID as a string, parsed back by ownerId.
	 */
	public static final String DATA_OWNER = "brabemex:owner";
	public static final String DATA_TACK = "brabemex:tack";
	/**
	 * Custom-data key on a saddle item holding the tack's serialized name, written by tackSaddle
	 * and read by tackFromSaddle.
	 */
	public static final String DATA_SADDLE_TACK = "brabemex:saddle_tack";

	private StableMountManager() {}

	/**
	 * Checks run in a fixed order, all before any state changes: config switch, alive and not
	 * spectating, hub range if required, then cooldown. After that the active horse is reused if
	 * it is in the player's level, or a new one is created. The summon time and horse id are
	 * recorded in both cases, so reusing a horse also restarts the cooldown.
	 */
	public static Result summonPersonalHorse(ServerPlayer player) {
		if (!BrabeMexConfig.ENABLE_PERSONAL_HORSE.get())
				return Result.fail(Component.literal("Personal horses are disabled by server config."));
		if (!player.isAlive() || player.isSpectator()) return Result.fail(Component.literal("You cannot summon a personal horse right now."));
		if (BrabeMexConfig.HORSE_SUMMON_REQUIRES_HUB.get()
				&& com.brabemex.service.HubServiceUtil.nearbyHub(player, player.level(),
						BrabeMexConfig.HORSE_SUMMON_HUB_RANGE_BUFFER.get()) == null) {
			return Result.fail(Component.literal("You must be near a hub to summon your horse."));
		}

		ServerLevel level = player.level();
		PlayerStableData data = PlayerStableData.get(level.getServer());
		StableProfile profile = data.getOrCreate(player.getUUID());
		// The same tick value is used for the cooldown check and for the summon record below.
		long gameTime = level.getGameTime();
		long remaining = remainingCooldownTicks(profile, gameTime);
		if (remaining > 0L)
			return Result.fail(Component.literal("Horse summon cooldown: " + seconds(remaining) + "s remaining."));

		// resolveActiveHorse may discard horses and clear the stored active id as side effects.
		Horse horse = resolveActiveHorse(player, profile).orElse(null);
		if (horse == null) {
			// On this path the stored active id is already empty, because resolveActiveHorse
			// cleared it or it never existed. So a join handler run by addFreshEntity finds no
			// competing id and configures the horse instead of discarding it.
			horse = EntityType.HORSE.create(level, EntitySpawnReason.MOB_SUMMONED);
			if (horse == null) return Result.fail(Component.literal("Could not create personal horse."));
			BlockPos spawnPos = findSpawnPosition(level, player.blockPosition());
			Variant variant = Variant.byId(profile.horseVariant());
			horse.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), EntitySpawnReason.MOB_SUMMONED,
					new Horse.HorseGroupData(variant));
			// Configuration and teleport happen before addFreshEntity, so the horse enters the
			// level already tagged, owned and placed.
			configureHorse(horse, player, profile);
			horse.teleportTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D);
			horse.setYRot(player.getYRot());
			level.addFreshEntity(horse);
		} else {
			configureHorse(horse, player, profile);
			BlockPos spawnPos = findSpawnPosition(level, player.blockPosition());
			// Riders and any vehicle are detached first so the teleport moves the horse alone.
			horse.stopRiding();
			horse.ejectPassengers();
			horse.teleportTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D);
		}

		// Builds from the profile read at the start, not from the cleared copy resolveActiveHorse
		// may have saved. That saved copy is overwritten here with the new horse id.
		data.set(profile.withSummon(gameTime, horse.getUUID()));
		return Result.success(Component.literal("Personal horse summoned."));
	}

	/**
	 * Searches every loaded level for the stored id. A match that is not a live personal Horse is
	 * skipped. A horse with a missing or different owner is discarded, and the search goes on. A
	 * match in a level other than the player's is discarded and the id cleared, so the caller
	 * creates a fresh horse beside the player. If nothing matches, the id is cleared too.
	 */
	public static Optional<Horse> resolveActiveHorse(ServerPlayer player, StableProfile profile) {
		if (profile.activeHorseId().isEmpty()) return Optional.empty();
		UUID horseId = profile.activeHorseId().get();
		for (ServerLevel level : player.level().getServer().getAllLevels()) {
			net.minecraft.world.entity.Entity entity = level.getEntity(horseId);
			if (!(entity instanceof Horse horse) || !horse.isAlive() || !isPersonalHorse(horse)) continue;
			Optional<UUID> ownerId = ownerId(horse);
			if (ownerId.isEmpty() || !ownerId.get().equals(player.getUUID())) {
				horse.discard();
				continue;
			}
			if (level != player.level()) {
				horse.discard();
				clearInvalidActiveHorse(player);
				return Optional.empty();
			}
			return Optional.of(horse);
		}
		clearInvalidActiveHorse(player);
		return Optional.empty();
	}

	/**
	 * Re-reads the profile from storage rather than taking one, and writes only when an id is
	 * actually set.
	 */
	public static void clearInvalidActiveHorse(ServerPlayer player) {
		StableProfile profile = profile(player);
		if (profile.activeHorseId().isPresent()) saveProfile(player, profile.clearActiveHorse());
	}

	/**
	 * Example: cooldown 600 ticks, last summon at tick 1000, now 1300 gives elapsed 300 and 300
	 * ticks remaining. The max keeps the result at 0 once the cooldown has passed.
	 */
	public static long remainingCooldownTicks(StableProfile profile, long gameTime) {
		long elapsed = gameTime - profile.lastSummonGameTime();
		return Math.max(0L, BrabeMexConfig.HORSE_SUMMON_COOLDOWN_TICKS.get() - elapsed);
	}

	public static StableProfile profile(ServerPlayer player) {
		return PlayerStableData.get(player.level().getServer()).getOrCreate(player.getUUID());
	}

	public static void saveProfile(ServerPlayer player, StableProfile profile) {
		PlayerStableData.get(player.level().getServer()).set(profile);
	}

	public static void refreshActiveHorse(ServerPlayer player) {
		StableProfile profile = profile(player);
		resolveActiveHorse(player, profile).ifPresent(horse -> configureHorse(horse, player, profile));
	}

	/**
	 * Only the saved profile changes; a live horse shows the new variant only when configureHorse
	 * next runs. The name is read back from the updated profile, so it reflects whatever value
	 * withVariant stored.
	 */
	public static Result cycleVariant(ServerPlayer player, int delta) {
		StableProfile profile = profile(player);
		StableProfile updated = profile.withVariant(profile.horseVariant() + delta);
		saveProfile(player, updated);
		return Result.success(Component.literal("Horse variant set to " + variantName(updated.horseVariant()) + "."));
	}

	public static Result dismissHorse(ServerPlayer player) {
		StableProfile profile = profile(player);
		if (profile.activeHorseId().isEmpty()) return Result.fail(Component.literal("You have no active personal horse."));
		// Every loaded level is searched. The stored id is cleared whether or not a horse was
		// found.
		for (ServerLevel level : player.level().getServer().getAllLevels()) {
			net.minecraft.world.entity.Entity entity = level.getEntity(profile.activeHorseId().get());
			// Any personal horse with this id is discarded, without an owner check.
			if (entity != null && isPersonalHorse(entity)) entity.discard();
		}
		saveProfile(player, profile.clearActiveHorse());
		return Result.success(Component.literal("Personal horse dismissed."));
	}

	/**
	 * Re-selecting the current tack fails before any emeralds are taken. Emeralds are charged
	 * before the profile is saved.
	 */
	public static Result selectTack(ServerPlayer player, StableTackType tack) {
		StableProfile profile = profile(player);
		if (profile.tack() == tack)
				return Result.fail(Component.literal(tack.displayName() + " is already selected."));
		int cost = tack.emeraldCost();
		if (!com.brabemex.service.HubServiceUtil.takeEmeralds(player, cost))
				return Result.fail(Component.literal("You need " + cost + " emeralds for " + tack.displayName() + "."));
		saveProfile(player, profile.withTack(tack));
		return Result.success(Component.literal("Selected " + tack.displayName() + "."));
	}

	/**
	 * BASIC is refused before charging. Once emeralds are taken the purchase succeeds even if the
	 * saddle has to be dropped.
	 */
	public static Result buyTackSaddle(ServerPlayer player, StableTackType tack) {
		if (tack == StableTackType.BASIC)
				return Result.fail(Component.literal("Use any normal saddle as a Basic Saddle."));
		int cost = tack.emeraldCost();
		if (!com.brabemex.service.HubServiceUtil.takeEmeralds(player, cost))
				return Result.fail(Component.literal("You need " + cost + " emeralds for " + tack.displayName() + "."));
		boolean inserted = com.brabemex.service.HubServiceUtil.giveOrDrop(player, tackSaddle(tack));
		return Result.success(Component.literal(inserted
				? "Bought " + tack.displayName() + ". Equip it in the Stablemaster saddle slot."
				: "Bought " + tack.displayName() + ". It was dropped because your inventory was full."));
	}

	/**
	 * The custom-data entry is what makes this saddle a tack upgrade for tackFromSaddle. The
	 * equippable component targets the SADDLE slot, equips on interact and can be sheared off.
	 */
	public static ItemStack tackSaddle(StableTackType tack) {
		ItemStack stack = new ItemStack(Items.SADDLE);
		com.brabemex.service.HubServiceUtil.withName(stack, Component.literal(tack.displayName()));
		com.brabemex.service.HubServiceUtil.withLore(stack, List.of(
				Component.literal("Stablemaster saddle upgrade."), Component.literal("Speed: " + tack.speed() + "."),
				Component.literal("Equip in the Stablemaster saddle slot.")));
		CompoundTag tag = new CompoundTag();
		tag.putString(DATA_SADDLE_TACK, tack.serializedName());
		stack.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
		stack.set(DataComponents.ITEM_MODEL, tack.itemModelId());
		stack.set(DataComponents.EQUIPPABLE,
				net.minecraft.world.item.equipment.Equippable.builder(EquipmentSlot.SADDLE)
						.setEquipSound(net.minecraft.sounds.SoundEvents.HORSE_SADDLE)
						.setAsset(tack.equipmentAsset()).setEquipOnInteract(true).setCanBeSheared(true)
						.setShearingSound(net.minecraft.sounds.SoundEvents.SADDLE_UNEQUIP).build());
		return stack;
	}

	/**
	 * A non-saddle, a saddle without custom data, or custom data lacking the key all resolve to
	 * BASIC, so a plain vanilla saddle counts as BASIC.
	 */
	public static StableTackType tackFromSaddle(ItemStack stack) {
		if (!stack.is(Items.SADDLE)) return StableTackType.BASIC;
		net.minecraft.world.item.component.CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null || data.isEmpty()) return StableTackType.BASIC;
		return StableTackType.byName(
				data.copyTag().getStringOr(DATA_SADDLE_TACK, StableTackType.BASIC.serializedName()));
	}

	/**
	 * The one-item copy is taken before shrinking the held stack, so the stored saddle keeps its
	 * components. An occupied slot is refused, so a stored saddle is never overwritten.
	 */
	public static Result storeSaddleFromHand(ServerPlayer player) {
		ItemStack held = player.getMainHandItem();
		if (!held.is(Items.SADDLE)) return Result.fail(Component.literal("Hold a saddle in your main hand to store it."));
		StableProfile profile = profile(player);
		if (!profile.saddleSlot().isEmpty())
				return Result.fail(Component.literal("Stable saddle slot is occupied. Withdraw it first."));
		ItemStack stored = held.copyWithCount(1);
		held.shrink(1);
		saveProfile(player, profile.withSaddleSlot(stored));
		return Result.success(Component.literal("Stored saddle in your Stablemaster slot."));
	}

	public static Result withdrawSaddle(ServerPlayer player) {
		StableProfile profile = profile(player);
		if (profile.saddleSlot().isEmpty()) return Result.fail(Component.literal("Stable saddle slot is empty."));
		// A copy is handed out first, then the slot is emptied, even when the item had to be
		// dropped.
		boolean inserted = com.brabemex.service.HubServiceUtil.giveOrDrop(player, profile.saddleSlot().copy());
		saveProfile(player, profile.withSaddleSlot(ItemStack.EMPTY));
		return Result.success(Component.literal(inserted ? "Withdrew saddle from your Stablemaster slot."
				: "Withdrew saddle from your Stablemaster slot. It was dropped because your inventory was full."));
	}

	public static Result storeArmorFromHand(ServerPlayer player) {
		ItemStack held = player.getMainHandItem();
		if (!isHorseArmor(held))
				return Result.fail(Component.literal("Hold horse armor in your main hand to store it."));
		StableProfile profile = profile(player);
		if (!profile.armorSlot().isEmpty())
				return Result.fail(Component.literal("Stable armor slot is occupied. Withdraw it first."));
		ItemStack stored = held.copyWithCount(1);
		held.shrink(1);
		saveProfile(player, profile.withArmorSlot(stored));
		return Result.success(Component.literal("Stored horse armor in your Stablemaster slot."));
	}

	public static Result withdrawArmor(ServerPlayer player) {
		StableProfile profile = profile(player);
		if (profile.armorSlot().isEmpty()) return Result.fail(Component.literal("Stable armor slot is empty."));
		boolean inserted = com.brabemex.service.HubServiceUtil.giveOrDrop(player, profile.armorSlot().copy());
		saveProfile(player, profile.withArmorSlot(ItemStack.EMPTY));
		return Result.success(Component.literal(inserted ? "Withdrew horse armor from your Stablemaster slot."
				: "Withdrew horse armor from your Stablemaster slot. It was dropped because your inventory was full."));
	}
		/**
		 * An occupied slot is refused before emeralds are taken, so a failed purchase costs
		 * nothing. Item and price come from the caller.
		 */
		public static Result buyArmor(ServerPlayer player, Item item, int cost) {
		if(!BrabeMexConfig.HORSE_ARMOR_PURCHASE_ENABLED.get()) return Result.fail(Component.literal("Horse armor purchases are disabled."));
		StableProfile profile=profile(player);
		if(!profile.armorSlot().isEmpty()) return Result.fail(Component.literal("Stable armor slot is occupied. Withdraw it first."));
		if(!com.brabemex.service.HubServiceUtil.takeEmeralds(player,cost)) return Result.fail(Component.literal("You need "+cost+" emeralds for that horse armor."));
		saveProfile(player,profile.withArmorSlot(new ItemStack(item)));
		return Result.success(Component.literal("Stored purchased horse armor in your Stablemaster slot."));
	}

		public static String variantName(int variantId) {
		return Variant.byId(variantId).getSerializedName();
	}

	/**
	 * A null entity fails the instanceof test and returns false, which onContainerOpen relies on
	 * when the player has no vehicle.
	 */
	public static boolean isPersonalHorse(net.minecraft.world.entity.Entity entity) {
		return entity instanceof Horse && entity.entityTags().contains(PERSONAL_HORSE_TAG)
				&& entity.getPersistentData().getBooleanOr(DATA_PERSONAL_HORSE, false);
	}

	/**
	 * A personal horse entering a server level is discarded if its owner cannot be parsed or has
	 * no profile. It is also discarded if the owner's active id names a different horse, so only
	 * the current copy survives chunk reloads. Otherwise it is reconfigured with no owner object,
	 * which skips setOwner.
	 */
	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level) || !isPersonalHorse(event.getEntity())) return;
		Horse horse = (Horse) event.getEntity();
		Optional<UUID> ownerId = ownerId(horse);
		if (ownerId.isEmpty()) {
			horse.discard();
			return;
		}
		PlayerStableData.get(level.getServer()).get(ownerId.get()).ifPresentOrElse(profile -> {
			if (profile.activeHorseId().isPresent() && !profile.activeHorseId().get().equals(horse.getUUID()))
				horse.discard();
			else configureHorse(horse, null, profile);
		}, horse::discard);
	}

	@SubscribeEvent
	public static void onLivingDrops(LivingDropsEvent event) {
		// When drops are disabled, the item list is emptied and the event cancelled so nothing
		// falls from a personal horse.
		if (isPersonalHorse(event.getEntity()) && !BrabeMexConfig.PERSONAL_HORSE_DROPS_ENABLED.get()) {
			event.getDrops().clear();
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onExperienceDrop(LivingExperienceDropEvent event) {
		if (isPersonalHorse(event.getEntity()) && !BrabeMexConfig.PERSONAL_HORSE_DROPS_ENABLED.get()) {
			event.setDroppedExperience(0);
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// The active id is cleared only if it still names this horse, so a newer summon's id is
		// left alone.
		if (!(event.getEntity() instanceof Horse horse) || !isPersonalHorse(horse)
				|| !(horse.level() instanceof ServerLevel level))
			return;
		ownerId(horse).ifPresent(ownerId -> {
			PlayerStableData data = PlayerStableData.get(level.getServer());
			data.get(ownerId).ifPresent(profile -> {
				if (profile.activeHorseId().isPresent()
						&& profile.activeHorseId().get().equals(horse.getUUID()))
					data.set(profile.clearActiveHorse());
			});
		});
	}

	/**
	 * Both interaction event kinds go through the same check so neither path can open the horse's
	 * equipment.
	 */
	@SubscribeEvent
	public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
		blockPersonalHorseInventory(event.getTarget(), event.getEntity(), event);
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		blockPersonalHorseInventory(event.getTarget(), event.getEntity(), event);
	}

	@SubscribeEvent
	public static void onContainerOpen(PlayerContainerEvent.Open event) {
		// Riding a personal horse, any opened container whose class simple name contains "Horse"
		// is closed at once when the lock is on.
		if (!BrabeMexConfig.PERSONAL_HORSE_INVENTORY_LOCKED.get()
				|| !(event.getEntity() instanceof ServerPlayer player))
			return;
		net.minecraft.world.entity.Entity vehicle = player.getVehicle();
		if (isPersonalHorse(vehicle)
				&& event.getContainer().getClass().getSimpleName().contains("Horse")) {
			player.closeContainer();
			player.sendSystemMessage(Component.literal("Use the Stablemaster to manage horse equipment."), true);
		}
	}

	@SubscribeEvent
	public static void onContainerClose(PlayerContainerEvent.Close event) {
		// Reapplies the profile after any container the rider closes, undoing equipment edits made
		// while it was open.
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| !(player.getVehicle() instanceof Horse horse) || !isPersonalHorse(horse))
			return;
		ownerId(horse)
				.flatMap(ownerId -> PlayerStableData.get(player.level().getServer()).get(ownerId))
				.ifPresent(profile -> configureHorse(horse, null, profile));
	}

	@SubscribeEvent
	public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
		if (!(event.getEntity() instanceof Horse horse) || !isPersonalHorse(horse)
				|| !(horse.level() instanceof ServerLevel level))
			return;
		// Only saddle and body slot changes trigger a reapply; other slots are ignored.
		if (event.getSlot() != EquipmentSlot.SADDLE && event.getSlot() != EquipmentSlot.BODY) return;
		ownerId(horse).flatMap(ownerId -> PlayerStableData.get(level.getServer()).get(ownerId))
				.ifPresent(profile -> configureHorse(horse, null, profile));
	}

		/**
		 * Each call resets health to the configured maximum, so every reapply from an event also
		 * heals the horse. MAX_HEALTH is set before setHealth because setHealth clamps to the
		 * current maximum. Saddle and body slots are overwritten with copies from the profile, so
		 * the stored items always win.
		 */
		private static void configureHorse(Horse horse, ServerPlayer owner, StableProfile profile) {
		horse.addTag(PERSONAL_HORSE_TAG);
		horse.getPersistentData().putBoolean(DATA_PERSONAL_HORSE, true);
		horse.getPersistentData().putString(DATA_OWNER, profile.playerId().toString());
		StableTackType tack = equippedTack(profile);
		horse.getPersistentData().putString(DATA_TACK, tack.serializedName());
		horse.setTamed(true);
		if (owner != null) horse.setOwner(owner);
		horse.setPersistenceRequired();
		horse.setCanPickUpLoot(false);
		horse.setBaby(false);
		horse.setAge(0);
		setAttribute(horse, Attributes.MAX_HEALTH, BrabeMexConfig.PERSONAL_HORSE_MAX_HEALTH.get());
		setAttribute(horse, Attributes.MOVEMENT_SPEED, tack.speed());
		setAttribute(horse, Attributes.JUMP_STRENGTH, 0.55D);
		horse.setHealth(BrabeMexConfig.PERSONAL_HORSE_MAX_HEALTH.get().floatValue());
		// With an empty stable slot the horse still gets a plain saddle, see saddleStack.
		horse.setItemSlot(EquipmentSlot.SADDLE, saddleStack(profile));
		horse.setItemSlot(EquipmentSlot.BODY, profile.armorSlot().copy());
		applyVariant(horse, profile.horseVariant());
	}

	private static void setAttribute(
			Horse horse,
			net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
			double value) {
		var instance = horse.getAttribute(attribute);
		if (instance != null) instance.setBaseValue(value);
	}

	/**
	 * A copy is returned so the profile's stored stack is never placed on the entity itself.
	 */
	private static ItemStack saddleStack(StableProfile profile) {
		return profile.saddleSlot().isEmpty() ? new ItemStack(Items.SADDLE) : profile.saddleSlot().copy();
	}

	/**
	 * Speed comes from the stored saddle, not from the tack chosen with selectTack. An empty slot
	 * gives BASIC, matching the plain saddle saddleStack supplies.
	 */
	public static StableTackType equippedTack(StableProfile profile) {
		return profile.saddleSlot().isEmpty() ? StableTackType.BASIC : tackFromSaddle(profile.saddleSlot());
	}

	/**
	 * The setter is reached by reflection and always passes Markings.NONE, so markings are
	 * cleared. If reflection fails the horse keeps its current look, and the exception is logged
	 * only when debug logging is on.
	 */
	private static void applyVariant(Horse horse, int variantId) {
		try {
			Method method = Horse.class.getDeclaredMethod("setVariantAndMarkings", Variant.class, Markings.class);
			method.setAccessible(true);
			method.invoke(horse, Variant.byId(variantId), Markings.NONE);
		} catch (ReflectiveOperationException exception) {
			if (BrabeMexConfig.DEBUG_LOGGING.get())
					BrabeMex.LOGGER.warn("Could not set personal horse variant", exception);
		}
	}

	/**
	 * Searches square rings of radius 1 to 4 around the origin, inner rings first. The ring test
	 * keeps only cells exactly radius steps away, e.g. 8 cells at radius 1 and 80 in total. A cell
	 * qualifies at its heightmap surface if it is loaded and it and the block above are air. If
	 * none qualifies, the player's own block is used.
	 */
	private static BlockPos findSpawnPosition(ServerLevel level, BlockPos origin) {
		for (int radius = 1; radius <= 4; radius++) {
			for (int x = -radius; x <= radius; x++) {
				for (int z = -radius; z <= radius; z++) {
					if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
					BlockPos pos = origin.offset(x, 0, z);
					int surfaceY = level.getHeight(
							net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
							pos.getX(), pos.getZ());
					BlockPos candidate = new BlockPos(pos.getX(), surfaceY, pos.getZ());
					if (level.isLoaded(candidate) && level.getBlockState(candidate).isAir()
							&& level.getBlockState(candidate.above()).isAir()) return candidate;
				}
			}
		}
		return origin;
	}

	/**
	 * A missing key or a value that is not a valid UUID string yields empty instead of throwing.
	 */
	private static Optional<UUID> ownerId(Horse horse) {
		String value = horse.getPersistentData().getStringOr(DATA_OWNER, "");
		try {
			return Optional.of(UUID.fromString(value));
		} catch (IllegalArgumentException exception) {
			return Optional.empty();
		}
	}

	/**
	 * Acts only when the lock is on and the target is a personal horse. Even then it cancels only
	 * if the player is sneaking or holds a saddle or horse armor, so an ordinary right-click still
	 * mounts. The SUCCESS result marks the interaction as handled, and the message goes to the
	 * action bar.
	 */
	private static void blockPersonalHorseInventory(net.minecraft.world.entity.Entity target, Player player,
			PlayerInteractEvent event) {
		if (!BrabeMexConfig.PERSONAL_HORSE_INVENTORY_LOCKED.get() || !isPersonalHorse(target)) return;
		ItemStack held = player.getMainHandItem();
		boolean equipmentItem = held.is(Items.SADDLE) || isHorseArmor(held);
		if (!player.isSecondaryUseActive() && !equipmentItem) return;
		if (event instanceof PlayerInteractEvent.EntityInteractSpecific specific) {
			specific.setCanceled(true);
			specific.setCancellationResult(InteractionResult.SUCCESS);
		} else if (event instanceof PlayerInteractEvent.EntityInteract interact) {
			interact.setCanceled(true);
			interact.setCancellationResult(InteractionResult.SUCCESS);
		}
		if (player instanceof ServerPlayer serverPlayer)
				serverPlayer.sendSystemMessage(
						Component.literal("Use the Stablemaster to manage horse equipment."), true);
	}

	public static boolean isHorseArmor(ItemStack stack) {
		return stack.is(Items.LEATHER_HORSE_ARMOR)
				|| stack.is(Items.COPPER_HORSE_ARMOR)
				|| stack.is(Items.IRON_HORSE_ARMOR)
				|| stack.is(Items.GOLDEN_HORSE_ARMOR)
				|| stack.is(Items.DIAMOND_HORSE_ARMOR)
				|| stack.is(Items.NETHERITE_HORSE_ARMOR);
	}

	/**
	 * Rounds up to whole seconds at 20 ticks per second, e.g. 21 ticks gives 1.05 and shows as 2.
	 */
	private static String seconds(long ticks) {
		return Long.toString((long) Math.ceil(ticks / 20.0D));
	}

	/**
	 * Outcome returned to callers: a success flag plus the message to show the player.
	 */
	public record Result(boolean success, Component message) {
		public static Result success(Component message) {
			return new Result(true, message);
		}

		public static Result fail(Component message) {
			return new Result(false, message);
		}
	}
}
