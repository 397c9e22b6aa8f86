/*
 * On each server player's post-tick, once every 20 ticks, finds the nearest hub in the player's
 * dimension and sends its center, or an empty payload when there is none, so the client also
 * learns when no hub is left.
 */
package com.brabemex.hub;

import com.brabemex.network.NearestHubPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class NearestHubCompassTracker {
    private static final int SYNC_INTERVAL_TICKS = 20;

    private NearestHubCompassTracker() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side players and non-server levels are skipped, since hub data is read from the
        // ServerLevel.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Uses the player's own tickCount, so players joining at different times sync on different
        // ticks.
        if (player.tickCount % SYNC_INTERVAL_TICKS != 0) {
            return;
        }

        NearestHubPayload payload = HubManager.data(level)
                .findNearest(level.dimension(), player.blockPosition())
                .map(hub -> NearestHubPayload.of(hub.center()))
                .orElseGet(NearestHubPayload::none);
        PacketDistributor.sendToPlayer(player, payload);
    }
}
