// Stand-in for the host's ItemEntity: only the members brabemex uses.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    // Ticks before a player can pick the item up: 10 for dropped loot, 40 for what a player throws.
    public int pickupDelay = 10;

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    // A player touching the item takes what fits into its inventory; an emptied item entity goes away.
    public void playerTouch(Player player) {
        if (pickupDelay == 0 && !item.isEmpty() && player.getInventory().add(item) && item.isEmpty()) {
            discard();
        }
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
