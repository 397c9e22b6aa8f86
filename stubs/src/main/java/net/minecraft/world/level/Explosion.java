// Stand-in for the host's Explosion: only the members brabemex uses.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public interface Explosion {
    Vec3 center();
}
