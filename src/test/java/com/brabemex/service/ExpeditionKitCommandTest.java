/*
 * Walks the expedition kit commands in order: listing, refusal away from a hub, creating a hub,
 * rejecting an unknown kit, a paid purchase, and finally a refusal while the cooldown runs.
 */
package com.brabemex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ExpeditionKitCommandTest {
    // Kits are listed, sold for emeralds near a hub (also by the buy_kit alias), then on cooldown.
    @Test
    void kitIsListedSoldNearAHubAndThenOnCooldown() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp -3100000 64 -3000000");
        player.getInventory().clearContent();
        // A cooldown left over from an earlier run could still apply to this player, so it is
        // ticked away first and the purchase is not refused.
        long wait = ExpeditionKitService.remainingCooldownTicks(player, ExpeditionKitType.NETHER, player.level().getGameTime());
        if (wait > 0) {
            TestHost.run("tick " + wait);
        }
        String list = TestHost.text("brabemex kits");
        assertTrue(list.contains("- nether: Nether Kit, 10 emeralds"), list);
        // Both command spellings must produce identical list text.
        assertEquals(list, TestHost.text("brabemex expedition list"));

        TestHost.run("give emerald 10");
        assertEquals("You must be near a hub to buy an expedition kit.", TestHost.text("brabemex expedition buy nether"));
        // Creating a hub at the player's position with argument 16 makes the next purchase pass
        // the proximity check that just failed.
        TestHost.run("brabemex create_here 16");
        assertEquals("Unknown expedition kit: lava", TestHost.text("brabemex buy_kit lava"));
        assertTrue(TestHost.text("brabemex buy_kit nether").startsWith("Bought the Nether Kit for 10 emeralds"));
        // The whole price of 10 emeralds is taken, and the kit delivers items such as cobblestone
        // plus a fire resistance effect.
        assertEquals(0, HubServiceUtil.countItem(player, Items.EMERALD));
        assertTrue(HubServiceUtil.countItem(player, Items.COBBLESTONE) > 0);
        assertNotNull(player.getEffect(MobEffects.FIRE_RESISTANCE));

        TestHost.run("give emerald 10");
        // Straight after the purchase the refusal reports 90.0 seconds left, and the freshly given
        // 10 emeralds stay untouched.
        assertEquals("You can buy another kit in 90.0 seconds.", TestHost.text("brabemex expedition buy nether"));
        assertEquals(10, HubServiceUtil.countItem(player, Items.EMERALD));
        player.getInventory().clearContent();
    }
}
