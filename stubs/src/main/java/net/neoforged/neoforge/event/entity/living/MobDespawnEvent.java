// Stand-in for the host's MobDespawnEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;

public class MobDespawnEvent extends LivingEvent {
    private Result result = Result.DEFAULT;

    public MobDespawnEvent(Mob mob) {
        super(mob);
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public enum Result {
        ALLOW,
        DEFAULT,
        DENY
    }
}
