/*
 * Static facade that forwards center resolution and both buildInitial overloads to HubPlanBuilder
 * in the layout subpackage. The two-argument overload passes no hub radius and leaves the radius
 * to that class.
 */
package com.brabemex.hub;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class HubPlanBuilder {
    private HubPlanBuilder() {
    }

    public static BlockPos resolveGroundedCenter(ServerLevel level, BlockPos approximate) {
        return com.brabemex.hub.layout.HubPlanBuilder.resolveGroundedCenter(level, approximate);
    }

    public static HubLayoutPlan buildInitial(ServerLevel level, VillageDetectionResult detection, int hubRadius) {
        return com.brabemex.hub.layout.HubPlanBuilder.buildInitial(level, detection, hubRadius);
    }

    public static HubLayoutPlan buildInitial(ServerLevel level, VillageDetectionResult detection) {
        return com.brabemex.hub.layout.HubPlanBuilder.buildInitial(level, detection);
    }
}
