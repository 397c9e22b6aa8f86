// Stand-in for the host's Enchantment: only the members brabemex uses.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
