// Stand-in for the host's Raider: only the members brabemex uses.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.Level;

public abstract class Raider extends PatrollingMonster {
    private boolean canJoinRaid;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    /**
     * The flag is only stored; the real one governs joining raids.
     */
    public void setCanJoinRaid(boolean canJoinRaid) {
        this.canJoinRaid = canJoinRaid;
    }
}
