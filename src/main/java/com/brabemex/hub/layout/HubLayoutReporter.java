/*
 * Forwards each terrain placement query for a hub to the matching static method of
 * GroundedHubIntegrator, passing its arguments through unchanged and returning the result as is.
 * The class keeps no state and cannot be instantiated, so callers depend only on this class while
 * the grounded placement logic stays in the integrator.
 */
package com.brabemex.hub.layout;

import com.brabemex.hub.GroundedHubIntegrator;
import com.brabemex.hub.HubInstance;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Application-facing facade for terrain placement reports. */
public final class HubLayoutReporter {
    private HubLayoutReporter() {
    }

    public static GroundedHubIntegrator.PlazaReport report(ServerLevel level, HubInstance hub) {
        return GroundedHubIntegrator.report(level, hub);
    }

    public static boolean isGroundedAnchor(ServerLevel level, BlockPos anchor) {
        return GroundedHubIntegrator.isGroundedAnchor(level, anchor);
    }

    public static boolean hasHeadroom(ServerLevel level, BlockPos anchor) {
        return GroundedHubIntegrator.hasHeadroom(level, anchor);
    }

    public static int heightAboveLocalGround(ServerLevel level, BlockPos anchor) {
        return GroundedHubIntegrator.heightAboveLocalGround(level, anchor);
    }

    /**
     * maxRadius is passed on unchecked, so any limit on the search range is whatever the
     * integrator applies.
     */
    public static int distanceToNearestPath(ServerLevel level, BlockPos pos, int maxRadius) {
        return GroundedHubIntegrator.distanceToNearestPath(level, pos, maxRadius);
    }

    public static int cleanupFloatingDecorations(ServerLevel level, HubInstance hub) {
        return GroundedHubIntegrator.cleanupFloatingDecorations(level, hub);
    }

    public static int countUnsupportedDecorations(ServerLevel level, HubInstance hub) {
        return GroundedHubIntegrator.countUnsupportedDecorations(level, hub);
    }
}
