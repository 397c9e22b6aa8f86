/*
 * Computes a player's power from equipped gear and mirrors it into a player attachment and,
 * optionally, the vanilla experience level. Every configured number of ticks, onPlayerTick calls
 * syncPowerLevel, which uses playerPower: the average of four armor slots and the best hotbar
 * weapon. SYNCING_LEVELS flags a player while their level fields are written. RpgExperienceEvents
 * zeroes XP and level changes for every player not in that set.
 */
package com.brabemex.experience;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentType;
import com.brabemex.registry.ModAttachments;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class PlayerPowerEvents {
    /**
     * Divisor for playerPower: four armor slots plus one weapon.
     */
    private static final int POWER_SLOT_COUNT = 5;
    // Players whose experience level is currently being set by syncPowerLevel.
    private static final Set<UUID> SYNCING_LEVELS = new HashSet<>();

    private PlayerPowerEvents() {
    }

    public static boolean isSynchronizingLevel(UUID playerId) {
        return SYNCING_LEVELS.contains(playerId);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The interval is at least 1. Using each player's own tickCount spreads syncs across
        // different ticks.
        int interval = Math.max(1, BrabeMexConfig.PLAYER_POWER_LEVEL_SYNC_INTERVAL_TICKS.get());
        if (player.tickCount % interval != 0) {
            return;
        }

        syncPowerLevel(player);
    }

    /**
     * Example: four armor pieces of power 10 and a best weapon of 20 give 60 / 5 = 12. Empty slots
     * count as 0, so a lone weapon of 50 gives 10.
     */
    public static int playerPower(ServerPlayer player) {
        int total = armorPower(player, EquipmentSlot.HEAD)
                + armorPower(player, EquipmentSlot.CHEST)
                + armorPower(player, EquipmentSlot.LEGS)
                + armorPower(player, EquipmentSlot.FEET)
                + bestHotbarWeaponPower(player);
        return Math.round(total / (float) POWER_SLOT_COUNT);
    }

    /**
     * The attachment is updated even when level sync is disabled. The level write is skipped when
     * the level already equals power with no partial experience.
     */
    public static void syncPowerLevel(ServerPlayer player) {
        int power = playerPower(player);
        syncPowerAttachment(player, power);

        if (!BrabeMexConfig.PLAYER_POWER_LEVEL_SYNC_ENABLED.get()) {
            return;
        }

        if (player.experienceLevel == power && player.totalExperience == 0 && player.experienceProgress == 0.0F) {
            return;
        }

        UUID playerId = player.getUUID();
        // The player is flagged for the duration of the write. The finally block removes the flag
        // even if sending the packet throws, so later XP changes stay blocked.
        SYNCING_LEVELS.add(playerId);
        try {
            player.totalExperience = 0;
            player.experienceProgress = 0.0F;
            player.experienceLevel = power;
            // Tells the client the new bar and level directly, since the fields above were set
            // without going through the usual experience methods.
            player.connection.send(new ClientboundSetExperiencePacket(0.0F, 0, power));
        } finally {
            SYNCING_LEVELS.remove(playerId);
        }
    }

    /**
     * Writes only when the stored value is absent or differs.
     */
    private static void syncPowerAttachment(ServerPlayer player, int power) {
        Integer current = player.getExistingDataOrNull(ModAttachments.PLAYER_POWER_LEVEL.get());
        if (current == null || current != power) {
            player.setData(ModAttachments.PLAYER_POWER_LEVEL.get(), power);
        }
    }

    /**
     * Items count here only if their equipment type is armor, so a weapon in an armor slot adds
     * nothing.
     */
    private static int armorPower(ServerPlayer player, EquipmentSlot slot) {
        EquipmentData data = powerData(player, player.getItemBySlot(slot));
        return data != null && data.type() == EquipmentType.ARMOR ? data.itemPower() : 0;
    }

    private static int bestHotbarWeaponPower(ServerPlayer player) {
        int best = 0;

        // Inventory slots 0 to 8 are the hotbar. Only the single strongest weapon counts.
        for (int slot = 0; slot < 9; slot++) {
            EquipmentData data = powerData(player, player.getInventory().getItem(slot));
            if (data != null && data.type() == EquipmentType.WEAPON) {
                best = Math.max(best, data.itemPower());
            }
        }

        return best;
    }

    private static EquipmentData powerData(ServerPlayer player, ItemStack stack) {
        // Stacks of more than one item and unsupported items contribute nothing, as does
        // everything when equipment progression is disabled.
        if (!EquipmentProgression.isEnabled() || stack.isEmpty() || stack.getCount() != 1 || !EquipmentProgression.isSupported(stack)) {
            return null;
        }
        return EquipmentProgression.getOrCreate(stack, player);
    }
}
