/*
 * Bundles what a service call needs: the level, the acting player, the hub, the role, and the
 * villager NPC. The registry's menu-style entry points pass the villager as null.
 */
package com.brabemex.service;

import com.brabemex.hub.HubInstance;
import com.brabemex.npc.HubNpcRole;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;

public record HubServiceContext(
        ServerLevel level,
        ServerPlayer player,
        HubInstance hub,
        HubNpcRole role,
        Villager npc
) {
}
