/*
 * Checks how hub NPCs react to damage, displacement, use and attack at a single hub. The healer
 * helper looks up the live healer villager again after the move, because the moved entity is
 * expected to be dead and a new one standing at the anchor. The tab check reads the GearForgeMenu
 * that the player has open after each interaction.
 */
package com.brabemex.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class HubNpcEventsTest {
    private static final int X = 2_300_000;
    private static final int Z = 2_000_000;

    // A hub NPC takes no damage, is put back at its anchor when moved, and using it opens
    // its role's Gear Forge tab (the healer: RECOVERY); attacking it opens the menu too.
    @Test
    void npcsStayAtAnchorsTakeNoDamageAndOpenTheirTab() {
        ServerPlayer player = TestHost.player();
        TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        Villager healer = healer(level);
        // The anchor is recorded before the move so the new healer's position can be compared with
        // it.
        BlockPos anchor = healer.blockPosition();

        // hurtServer returning false means the hit was not applied, and health stays at its
        // maximum.
        assertFalse(healer.hurtServer(level, level.damageSources().playerAttack(player), 10.0F));
        assertEquals(healer.getMaxHealth(), healer.getHealth());

        // Moved 20 blocks along z from the hub center; after 100 ticks the old entity is gone and
        // a fresh healer stands at the recorded anchor.
        healer.teleportTo(X + 0.5D, 64.0D, Z + 20.5D);
        TestHost.run("tick 100");
        assertFalse(healer.isAlive());
        healer = healer(level);
        assertEquals(anchor, healer.blockPosition());

        // Stands the player two blocks from the anchor so that use and attack reach the new
        // healer.
        TestHost.run("tp " + anchor.getX() + " " + anchor.getY() + " " + (anchor.getZ() + 2));
        TestHost.run("use entity");
        assertEquals(GearForgeTab.RECOVERY, ((GearForgeMenu) player.containerMenu).selectedTab());
        TestHost.run("close");
        TestHost.run("tick");
        TestHost.run("attack");
        assertTrue(player.containerMenu instanceof GearForgeMenu);
        // The attack opens the menu but leaves the healer at full health.
        assertEquals(healer.getMaxHealth(), healer.getHealth());
        TestHost.run("close");
    }

    /**
     * Searches a box of 24 blocks around the hub center at y 60 for live healers; getFirst throws
     * if none is found.
     */
    private static Villager healer(ServerLevel level) {
        return level.getEntitiesOfClass(Villager.class, new AABB(new BlockPos(X, 60, Z)).inflate(24.0D),
                v -> v.isAlive() && HubNpcManager.roleOf(v) == HubNpcRole.HEALER).getFirst();
    }
}
