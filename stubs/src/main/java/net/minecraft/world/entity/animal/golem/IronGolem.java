// Stand-in for the host's IronGolem: only the members brabemex uses.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;

public class IronGolem extends Mob implements NeutralMob {
}
