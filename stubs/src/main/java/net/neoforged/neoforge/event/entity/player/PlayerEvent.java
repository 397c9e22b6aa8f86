// Stand-in for the host's PlayerEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    protected PlayerEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }

    /**
     * Clone has no getOriginal here, unlike NeoForge's, which returns the old player.
     */
    public static class Clone extends PlayerEvent {
        private final boolean wasDeath;

        public Clone(Player player, boolean wasDeath) {
            super(player);
            this.wasDeath = wasDeath;
        }

        public boolean isWasDeath() {
            return wasDeath;
        }
    }
}
