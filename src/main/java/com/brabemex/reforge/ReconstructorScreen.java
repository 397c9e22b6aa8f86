/*
 * Screen for the reconstructor menu; the title argument goes to ReforgeScreen unchanged, while
 * reforgeTitle always returns the untranslated literal heading "Deconstructing".
 */
package com.brabemex.reforge;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ReconstructorScreen extends ReforgeScreen<ReconstructorMenu> {
    private static final Component TITLE = Component.literal("Deconstructing");

    public ReconstructorScreen(ReconstructorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected Component reforgeTitle() {
        return TITLE;
    }
}
