// Stand-in for the host's EnchantmentLevelSetEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.enchanting;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class EnchantmentLevelSetEvent extends Event {
    private final ItemStack item;
    private int enchantLevel;

    public EnchantmentLevelSetEvent(ItemStack item, int enchantLevel) {
        this.item = item;
        this.enchantLevel = enchantLevel;
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * Nothing reads this value back in this stub, whereas NeoForge's getEnchantLevel returns it.
     */
    public void setEnchantLevel(int enchantLevel) {
        this.enchantLevel = enchantLevel;
    }
}
