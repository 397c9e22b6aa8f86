// Stand-in for the host's ProjectileUtil: only the members brabemex uses.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
