/*
 * Static facade in the hub package that forwards every call, with its arguments unchanged, to the
 * same-named static method of HubLayoutReporter in the layout subpackage and returns that result
 * as is. It holds no state, so its calls need no particular order, and code in this package can
 * use them without naming the layout class.
 */
package com.brabemex.hub;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class HubLayoutReporter {
    /**
     * Private constructor, so the class is only reached through its static methods.
     */
    private HubLayoutReporter() {
    }

    public static GroundedHubIntegrator.PlazaReport report(ServerLevel level, HubInstance hub) {
        return com.brabemex.hub.layout.HubLayoutReporter.report(level, hub);
    }

    public static boolean isGroundedAnchor(ServerLevel level, BlockPos anchor) {
        return com.brabemex.hub.layout.HubLayoutReporter.isGroundedAnchor(level, anchor);
    }

    public static boolean hasHeadroom(ServerLevel level, BlockPos anchor) {
        return com.brabemex.hub.layout.HubLayoutReporter.hasHeadroom(level, anchor);
    }

    public static int heightAboveLocalGround(ServerLevel level, BlockPos anchor) {
        return com.brabemex.hub.layout.HubLayoutReporter.heightAboveLocalGround(level, anchor);
    }

    public static int distanceToNearestPath(ServerLevel level, BlockPos pos, int maxRadius) {
        return com.brabemex.hub.layout.HubLayoutReporter.distanceToNearestPath(level, pos, maxRadius);
    }

    public static int cleanupFloatingDecorations(ServerLevel level, HubInstance hub) {
        return com.brabemex.hub.layout.HubLayoutReporter.cleanupFloatingDecorations(level, hub);
    }

    public static int countUnsupportedDecorations(ServerLevel level, HubInstance hub) {
        return com.brabemex.hub.layout.HubLayoutReporter.countUnsupportedDecorations(level, hub);
    }
}
