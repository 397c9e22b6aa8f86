/*
 * Result of one village detection: raw center, suggested hub center, detection type, count,
 * squared distance, suggested radius and tallies of POIs, bells, beds, job sites and villagers.
 */
package com.brabemex.hub;

import net.minecraft.core.BlockPos;

public record VillageDetectionResult(
        BlockPos center,
        BlockPos suggestedHubCenter,
        DetectionType detectionType,
        int count,
        double distanceSquared,
        int suggestedHubRadius,
        int poiCount,
        int bellCount,
        int bedCount,
        int jobSiteCount,
        int villagerCount
) {
    public VillageDetectionResult(BlockPos center, DetectionType detectionType, int count, double distanceSquared, int suggestedHubRadius) {
        // Uses center for both centers, copies count into poiCount and sets the other four tallies
        // to 0.
        this(center, center, detectionType, count, distanceSquared, suggestedHubRadius, count, 0, 0, 0, 0);
    }

    public BlockPos effectiveHubCenter() {
        // Falls back to the raw center when no suggested center was set.
        return suggestedHubCenter == null ? center : suggestedHubCenter;
    }

    public enum DetectionType {
        BELL,
        POI_CLUSTER,
        VILLAGER_CLUSTER
    }
}
