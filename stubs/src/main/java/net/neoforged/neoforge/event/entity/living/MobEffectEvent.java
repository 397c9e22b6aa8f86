// Stand-in for the host's MobEffectEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/**
 * Carries no effect instance, unlike NeoForge's MobEffectEvent, whose getEffectInstance gives the
 * effect involved.
 */
public abstract class MobEffectEvent extends LivingEvent {
    protected MobEffectEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Added extends MobEffectEvent {
        public Added(LivingEntity entity) {
            super(entity);
        }
    }

    public static class Applicable extends MobEffectEvent {
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity) {
            super(entity);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public enum Result {
            APPLY,
            DEFAULT,
            DO_NOT_APPLY
        }
    }
}
