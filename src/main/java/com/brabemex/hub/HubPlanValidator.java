/*
 * Single-method facade that returns the result of HubPlanValidator in the layout subpackage
 * unchanged.
 */
package com.brabemex.hub;

import net.minecraft.server.level.ServerLevel;

public final class HubPlanValidator {
    private HubPlanValidator() {
    }

    public static LayoutValidationResult validate(ServerLevel level, HubInstance hub, HubLayoutPlan plan) {
        return com.brabemex.hub.layout.HubPlanValidator.validate(level, hub, plan);
    }
}
