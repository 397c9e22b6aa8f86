/*
 * Applies a hub's layout plan to the level through GroundedHubIntegrator, building and saving a
 * first plan when the hub has none. The saved-or-build path stores the new plan in HubManager data
 * before applying it, so a later call for the same hub takes the saved branch.
 */
package com.brabemex.hub.layout;

import com.brabemex.hub.GroundedHubIntegrator;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubLayoutPlan;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubPlazaBuilder;
import com.brabemex.hub.VillageDetectionResult;

import net.minecraft.server.level.ServerLevel;

/** Facade for applying layout plans through the grounded integrator. */
public final class HubPlanApplier {
    private HubPlanApplier() {
    }

    public static HubPlazaBuilder.BuildResult apply(ServerLevel level, HubInstance hub, HubLayoutPlan plan) {
        return GroundedHubIntegrator.applyPlan(level, hub, plan);
    }

    public static HubPlazaBuilder.BuildResult applySavedOrBuild(ServerLevel level, HubInstance hub) {
        if (hub.layoutPlan().isPresent()) {
            return apply(level, hub, hub.layoutPlan().get());
        }
        // With no saved plan, the initial plan is built from a detection result made from the
        // hub's own center and radius.
        HubLayoutPlan initialPlan = HubPlanBuilder.buildInitial(level, existingHubDetection(hub), hub.radius());
        HubManager.data(level).setLayoutPlan(hub.hubId(), initialPlan);
        // The hub is read back after saving so the instance that gets applied carries the stored
        // plan; if the lookup is empty, a local copy holding the plan is used instead.
        HubInstance current = HubManager.data(level).findById(hub.hubId()).orElse(hub.withLayoutPlan(initialPlan));
        return apply(level, current, initialPlan);
    }

    private static VillageDetectionResult existingHubDetection(HubInstance hub) {
        // The hub center fills both position fields, the type is fixed as POI_CLUSTER, the radius
        // is the hub radius, and every other value is zero.
        return new VillageDetectionResult(
                hub.center(),
                hub.center(),
                VillageDetectionResult.DetectionType.POI_CLUSTER,
                0,
                0.0,
                hub.radius(),
                0,
                0,
                0,
                0,
                0);
    }
}
