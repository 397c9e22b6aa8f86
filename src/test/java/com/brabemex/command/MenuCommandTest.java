/*
 * Checks that menu and merchant open the Gear Forge only within reach of a hub. Away from any hub
 * both are refused and the player keeps its inventory menu. After a hub is created with
 * create_here 16 and the player stands 10 blocks from that point, menu opens on the GEAR tab and
 * merchant on MATERIALS. The merchant list must include the repair core trade.
 */
package com.brabemex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MenuCommandTest {
    // menu and merchant open the Gear Forge on their tab near a hub, and are refused away from one.
    @Test
    void menuAndMerchantOpenTheirTabsOnlyNearAHub() {
        ServerPlayer player = TestHost.player();
        // Closing first means the later check that containerMenu is still the inventory menu
        // cannot pass because of a menu left open earlier.
        TestHost.run("close");
        TestHost.run("tp -3020000 64 -3000000");
        assertEquals("You must be inside or near a hub to open the service menu.", TestHost.text("brabemex menu"));
        assertEquals("You must be inside or near a hub to open the Merchant menu.", TestHost.text("brabemex merchant"));
        assertSame(player.inventoryMenu, player.containerMenu);

        TestHost.run("tp -3000000 64 -3000000");
        TestHost.run("brabemex create_here 16");
        // The player stands 10 blocks west of the spot where create_here 16 made the hub.
        TestHost.run("tp -3000010 64 -3000000");
        TestHost.run("brabemex menu");
        assertEquals(GearForgeTab.GEAR, ((GearForgeMenu) player.containerMenu).selectedTab());
        // Each menu is closed before the next command, so the cast reads the menu that command
        // opened.
        TestHost.run("close");
        TestHost.run("brabemex merchant");
        assertEquals(GearForgeTab.MATERIALS, ((GearForgeMenu) player.containerMenu).selectedTab());
        TestHost.run("close");

        String list = TestHost.text("brabemex merchant list");
        assertTrue(list.contains("- Repair Core: 2 Copper Ingot -> 1 Repair Core [RPG Materials]"), list);
    }
}
