/*
 * Replaces normal player death loss with keep-inventory plus a durability penalty while the
 * death-loot config flag is on. The death handler copies every slot, damages each single-item copy
 * and parks the copies in a map under the player's UUID. The drops and experience handlers empty
 * their events so nothing spawns in the world. The clone handler, for a death respawn, writes the
 * copies back and removes the map entry.
 */
package com.brabemex.data;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.experience.PlayerPowerEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class DeathLootManager {
    /**
     * Snapshots waiting for their respawn clone. An entry stays until that clone removes it or a
     * later death of the same player overwrites it.
     */
    private static final Map<UUID, KeptDeathState> KEPT_DEATH_STATES = new HashMap<>();

    private DeathLootManager() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!enabled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Inventory inventory = player.getInventory();
        ArrayList<ItemStack> kept = new ArrayList<>(inventory.getContainerSize());
        int damagedItems = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // Works on a copy, so the live inventory is untouched and the penalty only reaches the
            // stored snapshot.
            ItemStack stack = inventory.getItem(slot).copy();
            if (applyDeathDurabilityLoss(player, stack)) {
                damagedItems++;
            }
            kept.add(stack);
        }

        if (damagedItems > 0) {
            player.sendSystemMessage(Component.translatable("brabemex.death_loot.durability_loss", damagedItems), true);
        }

        KEPT_DEATH_STATES.put(player.getUUID(), new KeptDeathState(kept));
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (enabled() && event.getEntity() instanceof ServerPlayer) {
            // Clearing the drops keeps the real inventory off the ground, since the items come
            // back from the snapshot instead.
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (enabled() && event.getEntity() instanceof ServerPlayer) {
            event.setDroppedExperience(0);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!enabled() || !event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // remove both fetches and discards the snapshot, so a second clone for the same death
        // restores nothing.
        KeptDeathState kept = KEPT_DEATH_STATES.remove(player.getUUID());
        if (kept == null) {
            return;
        }

        Inventory inventory = player.getInventory();
        // Bounded by both sizes so neither list is indexed past its end.
        for (int slot = 0; slot < inventory.getContainerSize() && slot < kept.inventory().size(); slot++) {
            inventory.setItem(slot, kept.inventory().get(slot).copy());
        }

        inventory.setChanged();
        PlayerPowerEvents.syncPowerLevel(player);
    }

    private static boolean enabled() {
        return BrabeMexConfig.DEATH_LOOT_KEEP_INVENTORY_WITH_DURABILITY_LOSS.get();
    }

    private static boolean applyDeathDurabilityLoss(ServerPlayer player, ItemStack stack) {
        if (!EquipmentProgression.isEnabled() || stack.isEmpty() || stack.getCount() != 1) {
            return false;
        }

        int percent = BrabeMexConfig.DEATH_LOOT_DURABILITY_LOSS_PERCENT.get();
        if (percent <= 0) {
            return false;
        }

        EquipmentData before = EquipmentProgression.getOrCreate(stack, player);
        if (before == null || before.durability() <= 0) {
            return false;
        }

        // Loss is a share of max durability, not current durability, rounded up with a floor of 1
        // and the percent capped at 100. For example, max 250 at 10% takes 25, and max 33 at 10%
        // takes ceil(3.3) = 4.
        int amount = Math.max(1, (int) Math.ceil(before.maxDurability() * Math.min(100, percent) / 100.0));
        EquipmentProgression.set(stack, before.withDurability(before.durability() - amount));
        // Re-reads the stored data so the result reflects what set actually kept rather than the
        // computed target.
        return EquipmentProgression.get(stack).durability() < before.durability();
    }

    private record KeptDeathState(List<ItemStack> inventory) {
    }
}
