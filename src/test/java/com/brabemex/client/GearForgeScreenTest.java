/*
 * Opens the Gear Forge menu near a hub while the player holds a diamond sword, and checks that the
 * client screen and the server menu agree. The first render must show every visible tab name, plus
 * the sword's item power and its durability as current / max. Each tab other than GEAR is then
 * clicked by its display name. Each click must change the server menu's selected tab and make the
 * next render differ from the one before it.
 */
package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class GearForgeScreenTest {
    @Test
    void screenDrawsTheMenuAndEveryTabClickReachesTheServerMenu() {
        Minecraft minecraft = TestHost.client();
        ServerPlayer player = TestHost.freshAt(55000, 55000);
        TestHost.hubAt(55000, 55000);
        TestHost.run("give diamond_sword");
        // getOrCreate runs before the menu opens, so the sword's progression data exists and
        // supplies the values the render is checked against.
        EquipmentData sword = EquipmentProgression.getOrCreate(player.getMainHandItem(), player);
        TestHost.run("brabemex menu");
        assertInstanceOf(GearForgeScreen.class, minecraft.screen);
        // The server-side menu is kept so that each later tab click can be checked against its
        // selectedTab.
        GearForgeMenu server = assertInstanceOf(GearForgeMenu.class, player.containerMenu);
        List<String> drawn = Main.renderScreen(minecraft);
        for (GearForgeTab tab : GearForgeTab.visibleTabs()) {
            assertTrue(drawn.contains(tab.displayName()), tab + " tab missing from " + drawn);
        }
        assertTrue(drawn.contains(String.valueOf(sword.itemPower())), drawn.toString());
        assertTrue(drawn.contains(sword.durability() + " / " + sword.maxDurability()), drawn.toString());

        for (GearForgeTab tab : GearForgeTab.visibleTabs()) {
            // GEAR is skipped because the menu opens on it, so clicking it would not change the
            // render being compared.
            if (tab != GearForgeTab.GEAR) {
                Main.runLine("click widget " + tab.displayName());
                assertEquals(tab, server.selectedTab());
                List<String> shown = Main.renderScreen(minecraft);
                assertTrue(!shown.equals(drawn), tab + " drew the same as the tab before");
                // Each tab's render is compared with the tab drawn just before it, not with the
                // first render.
                drawn = shown;
            }
        }
    }
}
