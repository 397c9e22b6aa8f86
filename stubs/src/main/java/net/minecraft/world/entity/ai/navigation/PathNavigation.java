// Stand-in for the host's PathNavigation: no pathfinding; a target within the mob's follow range counts as reachable.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    private final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public Path createPath(Entity target, int accuracy) {
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return new Path(mob.distanceToSqr(target) <= range * range);
    }

    // Mobs don't move in the stand-in, so there is no path in progress to stop.
    public void stop() {
    }
}
