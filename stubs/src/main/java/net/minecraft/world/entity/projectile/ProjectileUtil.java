// Stand-in for the host's ProjectileUtil: only the members brabemex uses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    // The entity in area (not the shooter) whose box, grown by inflate, the segment from start to end hits first.
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 start, Vec3 end, AABB area, Predicate<Entity> filter, float inflate) {
        EntityHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getEntities(shooter, area, filter)) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(inflate).clip(start, end);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < nearestDistance) {
                nearestDistance = start.distanceToSqr(hit.get());
                nearest = new EntityHitResult(entity, hit.get());
            }
        }
        return nearest;
    }
}
