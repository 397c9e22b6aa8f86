/*
 * Gathers the cleanup steps a rebuild needs behind static methods that forward to
 * HubGeneratedBlocks and to the hub's saved data. Callers take a drop snapshot first, then clean
 * up, then compare against that snapshot.
 */
package com.brabemex.hub;

import net.minecraft.server.level.ServerLevel;

/** Thin wrapper around the generated-block cleanup steps used before a rebuild. */
public final class HubLayoutCleaner {
    private HubLayoutCleaner() {}

    public static HubGeneratedBlocks.DropSnapshot snapshotGeneratedDrops(ServerLevel level, HubInstance hub) {
        return HubGeneratedBlocks.snapshotItemEntities(level, hub);
    }

    public static HubGeneratedBlocks.CleanupResult cleanupKnownGeneratedBlocks(ServerLevel level, HubInstance hub) {
        return HubGeneratedBlocks.cleanupKnownGeneratedBlocks(level, hub);
    }

    /**
     * Clears the generated-block record stored under this hub id in the level's hub data; blocks
     * in the world are not touched here.
     */
    public static void clearGeneratedBlockLedger(ServerLevel level, HubInstance hub) {
        HubManager.data(level).clearGeneratedBlocks(hub.hubId());
    }

    public static int countNewGeneratedDrops(ServerLevel level, HubGeneratedBlocks.DropSnapshot snapshot) {
        return HubGeneratedBlocks.countNewGeneratedDrops(level, snapshot);
    }

    /**
     * Any item entity counted as new since the snapshot makes this throw IllegalStateException
     * rather than return, so the calling operation stops at that point.
     */
    public static void assertNoGeneratedDrops(ServerLevel level, HubGeneratedBlocks.DropSnapshot snapshot) {
        int spawned = countNewGeneratedDrops(level, snapshot);
        if (spawned > 0) {
            throw new IllegalStateException("Invalid hub generation: generated item drops were spawned. Fix the plan; do not clean this up.");
        }
    }
}
