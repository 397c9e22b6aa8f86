/*
 * Tracks cooldowns per player and per role in an in-memory map. Each entry holds the game tick at
 * which the service becomes ready again. start stores that tick, and remainingTicks subtracts the
 * current game time from it.
 */
package com.brabemex.service;

import com.brabemex.npc.HubNpcRole;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class HubServiceCooldowns {
    private static final Map<CooldownKey, Long> READY_TIMES = new HashMap<>();

    private HubServiceCooldowns() {
    }

    public static long remainingTicks(ServerPlayer player, HubNpcRole role, long gameTime) {
        long readyTime = READY_TIMES.getOrDefault(new CooldownKey(player.getUUID(), role), 0L);
        return Math.max(0L, readyTime - gameTime);
    }

    public static void start(ServerPlayer player, HubNpcRole role, long gameTime, int cooldownTicks) {
        // A cooldown of zero or less stores nothing, and any earlier entry is left in place.
        if (cooldownTicks > 0) {
            READY_TIMES.put(new CooldownKey(player.getUUID(), role), gameTime + cooldownTicks);
        }
    }

    private record CooldownKey(UUID playerId, HubNpcRole role) {
    }
}
