// Stand-in for the host's PiglinAi: only the members brabemex uses.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class PiglinAi {
    private PiglinAi() {
    }

    // The stand-in has no piglins (only piglin brutes, which this never angers), so there is nobody to anger.
    public static void angerNearbyPiglins(ServerLevel level, Player player, boolean requireLineOfSight) {
    }
}
