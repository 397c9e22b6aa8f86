/*
 * Screen for the breaker menu; it passes the given title up unchanged but reports a fixed,
 * untranslated literal heading through reforgeTitle.
 */
package com.brabemex.reforge;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class BreakerScreen extends ReforgeScreen<BreakerMenu> {
    private static final Component TITLE = Component.literal("Breaking");

    public BreakerScreen(BreakerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected Component reforgeTitle() {
        return TITLE;
    }
}
