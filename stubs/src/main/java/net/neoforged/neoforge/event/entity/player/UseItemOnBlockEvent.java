// Stand-in for the host's UseItemOnBlockEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Has no use phase here, unlike NeoForge's event, which fires once per phase and reports it
 * through getUsePhase.
 */
public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final Direction face;
    private final ItemStack itemStack;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public UseItemOnBlockEvent(Level level, Player player, BlockPos pos, Direction face, ItemStack itemStack) {
        this.level = level;
        this.player = player;
        this.pos = pos;
        this.face = face;
        this.itemStack = itemStack;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getFace() {
        return face;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void cancelWithResult(InteractionResult result) {
        setCanceled(true);
        this.cancellationResult = result;
    }
}
