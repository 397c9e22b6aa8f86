/*
 * Static facade whose two methods pass their arguments to HubPlanApplier in the layout subpackage
 * and return its BuildResult unchanged.
 */
package com.brabemex.hub;

import net.minecraft.server.level.ServerLevel;

public final class HubPlanApplier {
    private HubPlanApplier() {
    }

    public static HubPlazaBuilder.BuildResult apply(ServerLevel level, HubInstance hub, HubLayoutPlan plan) {
        return com.brabemex.hub.layout.HubPlanApplier.apply(level, hub, plan);
    }

    public static HubPlazaBuilder.BuildResult applySavedOrBuild(ServerLevel level, HubInstance hub) {
        return com.brabemex.hub.layout.HubPlanApplier.applySavedOrBuild(level, hub);
    }
}
