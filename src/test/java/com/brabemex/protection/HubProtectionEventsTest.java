/*
 * Checks the hub's block protection, first through commands run as the player and then by posting
 * NeoForge events directly and reading whether they were cancelled. The second test uses a hub
 * 1000 blocks further along z, so its positions never meet the first test's hub. Its edge cases
 * follow from a center at y 64: the column runs from y 52 to y 88 and 24 blocks out on x and z,
 * both ends included. The drops and useOn helpers read item drops near y 63 and whether an
 * item-use event was cancelled.
 */
package com.brabemex.protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.junit.jupiter.api.Test;

class HubProtectionEventsTest {
    private static final int X = 2_100_000;
    private static final int Z = 2_000_000;

    // Breaking and placing are refused inside a hub, for an operator too (the code has no
    // exemption), and the blocks are kept; the notice comes at most once per 40 ticks; outside the
    // hub both work.
    @Test
    void breakAndPlaceAreRefusedInsideAHubAndWorkOutside() {
        ServerPlayer player = TestHost.player();
        TestHost.hubAt(X, Z);
        ServerLevel level = TestHost.level();
        // The player has operator level 2 or more, so the refusal below shows that operators are
        // not exempt.
        assertTrue(player.getPermissionLevel() >= 2);
        // Survival mode makes breaking drop items and placing use up the held stack, which the
        // drop and count checks depend on.
        TestHost.run("gamemode survival");
        // Waiting 40 ticks lets any earlier notice wait run out, so the first refused break shows
        // the message.
        TestHost.run("tick 40");
        assertEquals(List.of("This hub is protected."), TestHost.run("break " + (X + 3) + " 63 " + (Z + 3)));
        assertTrue(level.getBlockState(new BlockPos(X + 3, 63, Z + 3)).is(Blocks.GRASS_BLOCK));
        assertEquals(0, drops(level, X + 3));
        // This second break falls within the 40 ticks after the first notice, so it prints
        // nothing.
        assertEquals(List.of(), TestHost.run("break " + (X + 4) + " 63 " + (Z + 3)));
        // X+60 is outside the hub, so the block breaks and leaves one drop.
        TestHost.run("break " + (X + 60) + " 63 " + Z);
        assertTrue(level.getBlockState(new BlockPos(X + 60, 63, Z)).isAir());
        assertEquals(1, drops(level, X + 60));

        player.getInventory().clearContent();
        TestHost.run("give stone 2");
        TestHost.run("select 0");
        // Using the top face of the block at y 63 would place at y 64; inside the hub nothing is
        // placed and both stones stay in hand.
        TestHost.run("use block " + (X + 3) + " 63 " + (Z - 3));
        assertTrue(level.getBlockState(new BlockPos(X + 3, 64, Z - 3)).isAir());
        assertEquals(2, player.getMainHandItem().getCount());
        // The same use outside the hub places stone at y 64.
        TestHost.run("use block " + (X + 60) + " 63 " + (Z + 2));
        assertTrue(level.getBlockState(new BlockPos(X + 60, 64, Z + 2)).is(Blocks.STONE));
        player.getInventory().clearContent();
    }

    // The hub is a column with inclusive edges (radius 24, 12 below to 24 above the center). Buckets,
    // fire, fluids, explosions, pistons and mob griefing are refused at hub positions only; above
    // the hub's top and farm plants on farmland stay editable.
    @Test
    void worldChangesAreRefusedOnlyAtHubPositions() {
        // The center is taken at (X, 64, Z+1000); the edge checks below follow from that.
        TestHost.hubAt(X, Z + 1000);
        ServerLevel level = TestHost.level();
        ServerPlayer player = TestHost.player();
        BlockPos inside = new BlockPos(X + 2, 63, Z + 1002);
        BlockPos outside = new BlockPos(X + 40, 63, Z + 1002);

        // useOn returns true when the event was cancelled: a water bucket and flint and steel are
        // refused inside and a bucket is allowed outside, while a plain cobblestone use is not
        // cancelled through this event.
        assertTrue(useOn(inside, Items.WATER_BUCKET));
        assertTrue(useOn(inside, Items.FLINT_AND_STEEL));
        assertFalse(useOn(outside, Items.WATER_BUCKET));
        assertFalse(useOn(inside, Items.COBBLESTONE));
        // X+24, y 52 and Z+976 lie on the x, bottom and z edges at once and are still protected;
        // X+25 or y 51 falls outside.
        assertTrue(NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, new BlockPos(X + 24, 52, Z + 976), player)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, new BlockPos(X + 25, 63, Z + 1002), player)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, new BlockPos(X, 51, Z + 1000), player)).isCanceled());

        // Fluid flowing from outside into a hub position is refused, while flow between two
        // outside positions is allowed.
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, outside, inside)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, outside, outside.offset(1, 0, 0))).isCanceled());

        // The list must be mutable because the handler removes hub positions from the blast,
        // leaving only the outside one.
        List<BlockPos> blast = new ArrayList<>(List.of(inside, outside));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, () -> Vec3.atCenterOf(inside), blast));
        assertEquals(List.of(outside), blast);

        // A piston acting at a hub position is cancelled, and one at an outside position is not.
        assertTrue(NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, inside, Direction.UP, true)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, outside, Direction.UP, true)).isCanceled());

        // The zombie is never added to the level; it is only placed above each position so the
        // griefing check has a location to test.
        Monster zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.snapTo(Vec3.atBottomCenterOf(inside.above()));
        assertFalse(NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(zombie, true)).canGrief());
        zombie.snapTo(Vec3.atBottomCenterOf(outside.above()));
        assertTrue(NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(zombie, true)).canGrief());

        // y 120 is above the hub's top at 64 + 24 = 88, so the stone there can be broken.
        TestHost.run("setblock " + (X + 2) + " 120 " + (Z + 1002) + " stone");
        TestHost.run("break " + (X + 2) + " 120 " + (Z + 1002));
        assertTrue(level.getBlockState(new BlockPos(X + 2, 120, Z + 1002)).isAir());

        // Wheat on farmland inside the hub, at X+4 and Z+1004, can still be broken.
        TestHost.run("setblock " + (X + 4) + " 63 " + (Z + 1004) + " farmland");
        TestHost.run("setblock " + (X + 4) + " 64 " + (Z + 1004) + " wheat");
        TestHost.run("break " + (X + 4) + " 64 " + (Z + 1004));
        assertTrue(level.getBlockState(new BlockPos(X + 4, 64, Z + 1004)).isAir());
    }

    /**
     * Counts live item drops within 4 blocks of (x, 63, Z); it uses the first test's Z, so it only
     * applies to that hub.
     */
    private static int drops(ServerLevel level, int x) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(x, 63, Z)).inflate(4.0D), ItemEntity::isAlive).size();
    }

    /**
     * Posts a use of a fresh stack of the item on the block's top face and reports whether a
     * handler cancelled it.
     */
    private static boolean useOn(BlockPos pos, net.minecraft.world.item.Item item) {
        ServerPlayer player = TestHost.player();
        return NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(player.level(), player, pos, Direction.UP, new ItemStack(item))).isCanceled();
    }
}
