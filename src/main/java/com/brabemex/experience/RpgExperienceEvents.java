/*
 * Replaces dropped experience with shard items and blocks ordinary XP gain. A mob's experience
 * drop is turned into shards and set to zero. Any experience orb joining a server level is
 * canceled and, when shards are enabled, replaced by shards in a task queued on the server. Player
 * XP and level changes are zeroed unless PlayerPowerEvents is syncing that player, so the level
 * shown only tracks power.
 */
package com.brabemex.experience;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.registry.ModItems;
import com.brabemex.structureboss.StructureBossManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public final class RpgExperienceEvents {
    private RpgExperienceEvents() {
    }

    @SubscribeEvent
    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        // Structure boss support entities yield neither experience nor shards.
        if (StructureBossManager.isStructureBossSupport(event.getEntity())) {
            event.setDroppedExperience(0);
            return;
        }

        int original = event.getDroppedExperience();
        if (original <= 0) {
            return;
        }

        if (BrabeMexConfig.EXPERIENCE_SHARD_DROPS_ENABLED.get()
                && event.getEntity().level() instanceof ServerLevel level) {
            dropExperienceShards(level, event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(), original);
        }

        // Zeroed even when shard drops are off, so no vanilla experience drops either way.
        event.setDroppedExperience(0);
    }

    @SubscribeEvent
    public static void onExperienceOrbJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ExperienceOrb orb) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Value and position are read before the orb is canceled. Shard spawning is queued on the
        // server executor instead of running inside the join event.
        int value = orb.getValue();
        if (value > 0 && BrabeMexConfig.EXPERIENCE_SHARD_DROPS_ENABLED.get()) {
            double x = orb.getX();
            double y = orb.getY();
            double z = orb.getZ();
            level.getServer().execute(() -> dropExperienceShards(level, x, y, z, value));
        }

        // Canceled regardless of value or config, so no experience orb enters a server level.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        if (!PlayerPowerEvents.isSynchronizingLevel(event.getEntity().getUUID())) {
            event.setAmount(0);
        }
    }

    @SubscribeEvent
    public static void onLevelChange(PlayerXpEvent.LevelChange event) {
        if (!PlayerPowerEvents.isSynchronizingLevel(event.getEntity().getUUID())) {
            event.setLevels(0);
        }
    }

    /**
     * Splits shards into stacks no larger than the item's max stack size. Example: 150 shards with
     * a max of 64 spawn stacks of 64, 64 and 22 at the same point.
     */
    private static void dropExperienceShards(ServerLevel level, double x, double y, double z, int experiencePoints) {
        int remaining = shardCount(experiencePoints);
        while (remaining > 0) {
            ItemStack stack = new ItemStack(ModItems.EXPERIENCE_SHARD.get());
            int count = Math.min(remaining, stack.getMaxStackSize());
            stack.setCount(count);
            remaining -= count;
            level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
        }
    }

    /**
     * Ceiling division with a minimum of 1. Example: 25 points at 10 per shard gives 3 shards, and
     * 1 point still gives 1.
     */
    private static int shardCount(int experiencePoints) {
        int pointsPerShard = Math.max(1, BrabeMexConfig.EXPERIENCE_POINTS_PER_SHARD.get());
        return Math.max(1, (experiencePoints + pointsPerShard - 1) / pointsPerShard);
    }
}
