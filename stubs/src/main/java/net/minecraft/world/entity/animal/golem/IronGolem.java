// Stand-in for the host's IronGolem: only the members brabemex uses.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob implements NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    // Anger is its target here, so calming down drops the target.
    public void stopBeingAngry() {
        setTarget(null);
    }
}
