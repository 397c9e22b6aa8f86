/*
 * Exercises the brabemex task commands through TestHost as one player, checking both the reply
 * text and the PlayerTaskData kept in the overworld's data storage. The test writes task states
 * into that data directly to skip steps or set up cases. It resets the player's task state and
 * inventory at the start and again at the end.
 */
package com.brabemex.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.service.HubServiceUtil;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TaskCommandTest {
    // A task is offered, abandoned, accepted, shown with progress and turned in for its reward; offers,
    // abandons and turn-ins then wait out their cooldowns, and no offer is made while a task is active.
    @Test
    void taskIsOfferedAcceptedTrackedAndTurnedIn() {
        ServerPlayer player = TestHost.player();
        // At this spot the first offer must fail with the not-near-a-hub reply; create_here then
        // puts a hub there so the later commands work.
        TestHost.run("tp -3120000 64 -3000000");
        player.getInventory().clearContent();
        PlayerTaskData data = player.level().getServer().overworld().getDataStorage().computeIfAbsent(PlayerTaskData.TYPE);
        data.set(PlayerTaskState.empty(player.getUUID()));
        assertEquals("You must be near a hub to manage tasks.", TestHost.text("brabemex task offer"));
        TestHost.run("brabemex create_here 16");

        assertEquals("You have no task or task offer.", TestHost.text("brabemex task current"));
        assertTrue(TestHost.text("brabemex task offer").startsWith("Task offered ("));
        assertTrue(data.getOrCreate(player.getUUID()).pendingOffer().isPresent());
        // An immediate second offer meets the cooldown started by the first one.
        assertTrue(TestHost.text("brabemex task offer").startsWith("Tasks are on cooldown for "));
        assertEquals("Task abandoned.", TestHost.text("brabemex task abandon"));
        assertTrue(data.getOrCreate(player.getUUID()).pendingOffer().isEmpty());

        HubTask bones = new HubTask("test_bones", HubTaskType.DELIVERY, "minecraft:bone", "Bones", 4, 5, false, Optional.empty());
        // Sets the offer directly; the abandon just after it is refused by the cooldown from the
        // earlier abandon, so the offer survives to be accepted.
        data.set(data.getOrCreate(player.getUUID()).withPendingOffer(bones, 0L));
        assertTrue(TestHost.text("brabemex task abandon").startsWith("Tasks are on cooldown for "));
        assertTrue(TestHost.text("brabemex task accept").startsWith("Task accepted: "));
        assertTrue(TestHost.text("brabemex task offer").contains("already"));
        assertEquals("Task not complete: 0 / 4 Bones.", TestHost.text("brabemex task turn_in"));
        TestHost.run("give bone 4");
        assertTrue(TestHost.text("brabemex task current").contains("Progress 4 / 4. Reward: 5 emeralds."));
        // Its reply is not checked; the counts below show that the 4 bones were taken and 5
        // emeralds given.
        TestHost.text("brabemex task turn_in");
        assertEquals(5, HubServiceUtil.countItem(player, Items.EMERALD));
        assertEquals(0, HubServiceUtil.countItem(player, Items.BONE));
        assertTrue(data.getOrCreate(player.getUUID()).activeTask().isEmpty());
        // Builds an accepted task straight from the state, without the commands, so turn_in meets
        // the cooldown left by the last turn-in.
        data.set(data.getOrCreate(player.getUUID()).withPendingOffer(bones, 0L).acceptOffer());
        assertTrue(TestHost.text("brabemex task turn_in").startsWith("Tasks are on cooldown for "));
        data.set(PlayerTaskState.empty(player.getUUID()));
        player.getInventory().clearContent();
    }
}
