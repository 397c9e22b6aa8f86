// Stand-in for the host's IItemDecorator: only the members brabemex uses.
package net.neoforged.neoforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface IItemDecorator {
    boolean render(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int xOffset, int yOffset);
}
