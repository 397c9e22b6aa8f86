/*
 * The contract every hub NPC service meets: its role, a use action, a help action, and a cooldown
 * in ticks.
 */
package com.brabemex.service;

import com.brabemex.npc.HubNpcRole;

public interface HubService {
    HubNpcRole role();

    HubServiceResult use(HubServiceContext context);

    HubServiceResult help(HubServiceContext context);

    int cooldownTicks();
}
