/*
 * Lists the overwrite policies a PlannedBlockChange can carry.
 */
package com.brabemex.hub;

public enum PlacementPolicy {
    ONLY_AIR,
    ONLY_REPLACEABLE_GRASS_OR_PLANT,
    ONLY_SAFE_SURFACE_OR_OWNED_GENERATED,
    ONLY_OWNED_GENERATED_BLOCK,
    NEVER_OVERWRITE
}
