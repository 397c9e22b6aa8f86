/*
 * Carries one render pass's screen bounds, mouse position and partial tick together with the menu,
 * and checks tabs against the menu's selected tab.
 */
package com.brabemex.client.gearforge;

import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;

public record GearForgeRenderContext(GearForgeMenu menu, int leftPos, int topPos, int imageWidth, int imageHeight, int mouseX, int mouseY, float partialTick) {
    public GearForgeTab selectedTab() {
        return menu.selectedTab();
    }

    public boolean selected(GearForgeTab tab) {
        return selectedTab() == tab;
    }
}
