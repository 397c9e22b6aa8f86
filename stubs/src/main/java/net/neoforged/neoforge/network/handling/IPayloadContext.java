// Stand-in for the host's IPayloadContext: only the members brabemex uses.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
