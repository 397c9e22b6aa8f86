// Stand-in for the host's PlayerEnderChestContainer: only the members brabemex uses.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;

public class PlayerEnderChestContainer extends SimpleContainer {
    private EnderChestBlockEntity activeChest;

    public PlayerEnderChestContainer() {
        super(27);
    }

    public void setActiveChest(EnderChestBlockEntity activeChest) {
        this.activeChest = activeChest;
    }

    @Override
    public boolean stillValid(Player player) {
        return activeChest == null || activeChest.stillValid(player);
    }

    @Override
    public void stopOpen(ContainerUser user) {
        // This stub only forgets the chest, while Minecraft also tells the active ender chest that
        // the user stopped using it before clearing it.
        activeChest = null;
    }
}
