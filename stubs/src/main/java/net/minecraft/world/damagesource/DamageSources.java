// Stand-in for the host's DamageSources: makes the damage sources brabemex and the launcher use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }

    // The kill command's damage.
    public DamageSource genericKill() {
        return new DamageSource("genericKill", null, null);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource sonicBoom(Entity attacker) {
        return new DamageSource("sonic_boom", attacker, attacker);
    }
}
