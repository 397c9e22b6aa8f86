/*
 * Immutable outcome of a hub NPC service call: whether the service was performed, plus the message
 * to show the player.
 */
package com.brabemex.service;

import net.minecraft.network.chat.Component;

public record HubServiceResult(boolean performed, Component message) {
    public static HubServiceResult success(Component message) {
        return new HubServiceResult(true, message);
    }

    public static HubServiceResult fail(Component message) {
        return new HubServiceResult(false, message);
    }

    /**
     * Builds the same value as fail, with performed false, for results that only inform.
     */
    public static HubServiceResult info(Component message) {
        return new HubServiceResult(false, message);
    }
}
