/*
 * Adds RPG material drops when a server player kills a hostile mob or a structure boss, using
 * NeoForge's LivingDropsEvent. onLivingDrops filters out support entities, player victims,
 * non-server levels and non-hostile mobs. It then turns the mob's power profile into a drop
 * multiplier, which scaleExistingDrops uses to enlarge the vanilla stackable drops. Next it rolls
 * rewards: boss material and arcane rolls for structure bosses, or hostile-enemy drops plus an
 * encounter roll for dynamic-encounter mobs. addDrops splits each reward into max-size stacks at
 * the mob's position, and the player's stats record one loot event if anything was added.
 */
package com.brabemex.equipment;

import com.brabemex.arcane.ArcaneRewardTable;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.experience.MobPowerProfile;
import com.brabemex.structureboss.StructureBossManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Static event handlers only; the private constructor blocks instantiation.
 */
public final class RpgMaterialDropEvents {
    private RpgMaterialDropEvents() {
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Support entities of a structure boss are excluded before any check, so they get neither
        // scaled drops nor rewards.
        if (StructureBossManager.isStructureBossSupport(event.getEntity())) {
            return;
        }

        // Computed before the filter because a structure boss is accepted even when isHostileMob
        // would reject it.
        boolean structureBoss = StructureBossManager.isStructureBoss(event.getEntity());
        // The killer is the source's causing entity, so indirect kills such as projectiles still
        // count when a server player caused them.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getEntity() instanceof Player
                || !(event.getEntity().level() instanceof ServerLevel level)
                || !(structureBoss || MobPowerManager.isHostileMob(event.getEntity()))) {
            return;
        }

        Optional<MobPowerProfile> profile = MobPowerManager.profileOf(event.getEntity());
        // Mobs without a power profile get a neutral multiplier of 1.0.
        double dropMultiplier = profile
                .map(data -> RpgGearBalance.mobPowerDropMultiplier(data.powerLevel(), data.basePower()))
                .orElse(1.0D);
        // The small margin above 1.0 skips scaling on rounding noise. Scaling runs before rewards
        // are appended to the same collection, so rewards are never multiplied.
        if (profile.isPresent() && dropMultiplier > 1.0001D) {
            scaleExistingDrops(event.getDrops(), level, player.getRandom(), dropMultiplier);
        }

        List<ItemStack> rewards = new ArrayList<>();
        if (structureBoss) {
            rewards.add(StructureBossManager.rollMaterialReward(event.getEntity(), player.getRandom()));
            rewards.add(StructureBossManager.rollArcaneReward(event.getEntity(), player.getRandom()));
        } else {
            // The profile may be passed as null here; the same multiplier that scaled vanilla
            // drops is also handed to the reward roll.
            rewards.addAll(RpgAdventureMaterialRewards.rollHostileEnemyDrops(event.getEntity(), profile.orElse(null), dropMultiplier, player.getRandom()));
            if (isDynamicEncounterRewardEntity(event.getEntity())) {
                ArcaneRewardTable.roll(ArcaneRewardTable.RewardSource.ENCOUNTER, player.getRandom()).ifPresent(rewards::add);
            }
        }
        boolean spawnedReward = false;
        for (ItemStack reward : rewards) {
            // Rolls may yield empty stacks; these are skipped and do not count as a spawned
            // reward.
            if (reward.isEmpty()) {
                continue;
            }
            addDrops(event.getDrops(), level, event.getEntity(), reward);
            spawnedReward = true;
        }
        if (!spawnedReward) {
            return;
        }
        // Recorded at most once per kill, however many reward stacks were added.
        RpgEquipmentStatsData.get(player).recordAdventureMaterialLoot();
    }

    /**
     * Changes matching stacks in place and adds overflow stacks only after the loop, so the drops
     * collection is not modified while it is being iterated.
     */
    private static void scaleExistingDrops(Collection<ItemEntity> drops, ServerLevel level, RandomSource random, double dropMultiplier) {
        List<ItemEntity> extraDrops = new ArrayList<>();
        for (ItemEntity itemEntity : drops) {
            ItemStack stack = itemEntity.getItem();
            if (!canScaleDrop(stack)) {
                continue;
            }
            int originalCount = stack.getCount();
            int scaledCount = scaledCount(originalCount, dropMultiplier, random);
            if (scaledCount <= originalCount) {
                continue;
            }

            // The floor of 1 keeps the split loop finite even if an item reports a zero max stack
            // size.
            int maxStackSize = Math.max(1, stack.getMaxStackSize());
            // Example: 48 arrows (max 64) scaled by 2.0 become 96, so the original entity keeps 64
            // and one extra entity of 32 is spawned at its position.
            int primaryCount = Math.min(maxStackSize, scaledCount);
            stack.setCount(primaryCount);
            int remaining = scaledCount - primaryCount;
            while (remaining > 0) {
                int extraCount = Math.min(maxStackSize, remaining);
                extraDrops.add(new ItemEntity(level, itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), stack.copyWithCount(extraCount)));
                remaining -= extraCount;
            }
        }
        drops.addAll(extraDrops);
    }

    /**
     * Example: a reward of 20 ender pearls (max 16) becomes two entities of 16 and 4 at the dying
     * entity's coordinates.
     */
    private static void addDrops(Collection<ItemEntity> drops, ServerLevel level, LivingEntity entity, ItemStack stack) {
        int remaining = stack.getCount();
        int maxStackSize = Math.max(1, stack.getMaxStackSize());
        while (remaining > 0) {
            int count = Math.min(maxStackSize, remaining);
            drops.add(new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(), stack.copyWithCount(count)));
            remaining -= count;
        }
    }

    /**
     * Only stackable, non-damageable items qualify, so tools, armour and other single items are
     * never duplicated.
     */
    private static boolean canScaleDrop(ItemStack stack) {
        return !stack.isEmpty()
                && stack.getCount() > 0
                && stack.getMaxStackSize() > 1
                && !stack.isDamageableItem();
    }

    /**
     * Example: 3 items at 1.5 gives 4.5, so 4 items with a 50% chance of 5. Multipliers below 1
     * are raised to 1, and the result never drops below the original count.
     */
    private static int scaledCount(int originalCount, double dropMultiplier, RandomSource random) {
        double exact = originalCount * Math.max(1.0D, dropMultiplier);
        int scaled = (int) Math.floor(exact);
        // The fractional part becomes the chance of one extra item.
        if (random.nextDouble() < exact - scaled) {
            scaled++;
        }
        return Math.max(originalCount, scaled);
    }

    /**
     * Either the entity tag or a non-blank encounter id in persistent data marks the mob; a
     * missing id reads as "" and fails the second test.
     */
    private static boolean isDynamicEncounterRewardEntity(LivingEntity entity) {
        return entity.entityTags().contains("brabemex.dynamic_encounter")
                || !entity.getPersistentData().getStringOr("brabemex:dynamic_encounter_id", "").isBlank();
    }
}
