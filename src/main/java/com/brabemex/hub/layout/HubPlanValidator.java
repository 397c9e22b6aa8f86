/*
 * Checks a layout plan against a hub in a level and returns GroundedHubIntegrator.validatePlan's
 * result unchanged; the class holds no state and has no instances.
 */
package com.brabemex.hub.layout;

import com.brabemex.hub.GroundedHubIntegrator;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubLayoutPlan;
import com.brabemex.hub.LayoutValidationResult;

import net.minecraft.server.level.ServerLevel;

/** Application-facing facade for layout validation. */
public final class HubPlanValidator {
    private HubPlanValidator() {
    }

    public static LayoutValidationResult validate(ServerLevel level, HubInstance hub, HubLayoutPlan plan) {
        return GroundedHubIntegrator.validatePlan(level, hub, plan);
    }
}
