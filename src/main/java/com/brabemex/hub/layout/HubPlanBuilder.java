/*
 * Builds layout plans by passing calls through to GroundedHubIntegrator. One call snaps an
 * approximate position to a grounded hub center, and buildInitial turns a village detection into a
 * first plan. The two-argument buildInitial leaves the hub radius to the integrator's own
 * overload.
 */
package com.brabemex.hub.layout;

import com.brabemex.hub.GroundedHubIntegrator;
import com.brabemex.hub.HubLayoutPlan;
import com.brabemex.hub.VillageDetectionResult;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Application-facing facade for layout-plan creation. */
public final class HubPlanBuilder {
    private HubPlanBuilder() {
    }

    public static BlockPos resolveGroundedCenter(ServerLevel level, BlockPos approximate) {
        return GroundedHubIntegrator.resolveGroundedHubCenter(level, approximate);
    }

    public static HubLayoutPlan buildInitial(ServerLevel level, VillageDetectionResult detection, int hubRadius) {
        return GroundedHubIntegrator.computeInitialPlan(level, detection, hubRadius);
    }

    public static HubLayoutPlan buildInitial(ServerLevel level, VillageDetectionResult detection) {
        return GroundedHubIntegrator.computeInitialPlan(level, detection);
    }
}
