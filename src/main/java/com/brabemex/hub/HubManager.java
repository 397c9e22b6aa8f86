/*
 * Registers hubs and looks them up, with every read and write going through the HubData returned
 * by data. createHub can also pair a new hub with a block snapshot taken by HubRestorer. Position
 * lookups are scoped to the level's dimension, so a position matches only hubs that were added
 * under that same dimension key.
 */
package com.brabemex.hub;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class HubManager {
    private HubManager() {
    }

    /**
     * Always reads the overworld's data storage, whichever level is passed, so hubs from every
     * dimension share one HubData; computeIfAbsent creates that HubData on first use.
     */
    public static HubData data(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(HubData.TYPE);
    }

    public static HubInstance createHub(ServerLevel level, BlockPos center, int radius) {
        return createHub(level, center, radius, true);
    }

    public static HubInstance createHub(ServerLevel level, BlockPos center, int radius, boolean captureSnapshot) {
        HubData data = data(level);
        // The hub is registered before the snapshot is taken, so the snapshot can be stored under
        // its id; a refused capture removes it again.
        HubInstance hub = data.addHub(level.dimension(), center, radius, level.getGameTime());

        if (captureSnapshot) {
            HubSnapshot snapshot;
            try {
                snapshot = HubRestorer.captureSnapshot(level, hub);
            } catch (RuntimeException exception) {
                data.removeHub(hub.hubId());
                throw exception;
            }
            data.setSnapshot(hub.hubId(), snapshot);
            // Prefers the record HubData now holds, which carries the snapshot just stored; the
            // local copy built with withSnapshot is used only if the lookup by id finds nothing.
            return data.findById(hub.hubId()).orElse(hub.withSnapshot(snapshot));
        }

        return hub;
    }

    /**
     * Creation from a plan takes no snapshot, unlike the three- and four-argument overloads when
     * their snapshot flag is true.
     */
    public static HubInstance createHub(ServerLevel level, HubLayoutPlan plan) {
        return data(level).addHub(level.dimension(), plan, level.getGameTime());
    }

    /**
     * Overwrites any snapshot already stored under this hub id; if the capture throws, nothing is
     * stored and the hub stays registered, unlike in createHub.
     */
    public static HubSnapshot captureSnapshot(ServerLevel level, HubInstance hub) {
        HubSnapshot snapshot = HubRestorer.captureSnapshot(level, hub);
        data(level).setSnapshot(hub.hubId(), snapshot);
        return snapshot;
    }

    public static HubSnapshot captureSnapshot(ServerLevel level, HubInstance hub, int planHash, UUID buildRunId) {
        HubSnapshot snapshot = HubRestorer.captureSnapshot(level, hub, planHash, buildRunId);
        data(level).setSnapshot(hub.hubId(), snapshot);
        return snapshot;
    }

    /**
     * Reads the snapshot from the passed instance instead of reloading it from HubData, and
     * returns null when that instance carries none.
     */
    public static HubSnapshot snapshotFor(ServerLevel level, HubInstance hub) {
        return hub.snapshot().orElse(null);
    }

    /**
     * True exactly when findContaining finds a hub in this level's dimension whose area holds pos.
     */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        return findContaining(level, pos) != null;
    }

    public static HubInstance findContaining(ServerLevel level, BlockPos pos) {
        return data(level).findContaining(level.dimension(), pos).orElse(null);
    }

    public static HubInstance getHubAt(ServerLevel level, BlockPos pos) {
        return findContaining(level, pos);
    }

    public static ResourceKey<Level> dimension(ServerLevel level) {
        return level.dimension();
    }
}
