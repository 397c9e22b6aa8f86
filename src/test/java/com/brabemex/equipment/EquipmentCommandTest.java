/*
 * Drives the brabemex equipment command tree through TestHost for one server player and checks the
 * text each subcommand returns. Text-only commands run first against an empty hand, then an iron
 * sword is placed in the main hand. The init command must run before inspect, validate and the
 * previews can report on that sword. Later steps change the held sword's data and the off hand,
 * reset telemetry before reading it, and end with given items landing in the held slot.
 */
package com.brabemex.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EquipmentCommandTest {
    // The player's equipment guide and held-item views, and the admin init, previews and telemetry.
    @Test
    void equipmentCommandsDescribeInitialiseAndPreviewHeldGear() {
        ServerPlayer player = TestHost.player();
        // Clearing the inventory and selecting slot 0 makes the first inspect see an empty hand,
        // and lets each later give land in the held slot.
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);
        assertTrue(TestHost.text("brabemex equipment guide").contains("cannot exceed +24"));
        assertTrue(TestHost.text("brabemex equipment help").startsWith("RPG equipment guide:"));
        assertTrue(TestHost.text("brabemex equipment materials").contains("- Protection Stone: Protection Stone [High]"));
        assertTrue(TestHost.text("brabemex equipment inspect").contains("Hold a supported weapon, tool or armor piece."));

        // Placed without a tick: every 10 player ticks PlayerPowerEvents initialises hotbar weapons itself.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // A freshly placed stack carries no equipment data, so this null proves that the init
        // command below is what attaches it.
        assertNull(EquipmentProgression.get(player.getMainHandItem()));
        assertEquals("Initialized held RPG equipment metadata.", TestHost.text("brabemex equipment init"));
        EquipmentData data = EquipmentProgression.get(player.getMainHandItem());
        assertNotNull(data);
        String inspect = TestHost.text("brabemex equipment inspect");
        assertTrue(inspect.contains("Item: Iron Sword (Weapon)"), inspect);
        // The cap is read back from the data rather than fixed, because the caps test shows it can
        // differ within one material family.
        assertTrue(inspect.contains("Upgrade: +0 / +" + data.maxUpgradeCap()), inspect);
        assertTrue(TestHost.text("brabemex equipment validate").contains("PASS: stack count is 1"));
        // 95.0% is RpgGearBalance.successChance(0) from the rules test, since the sword is still
        // at +0.
        assertTrue(TestHost.text("brabemex equipment simulate").contains("Risky preview: success 95.0%"));
        assertTrue(TestHost.text("brabemex equipment balance").contains("risky destruction starts at +16 with 4.0%"));

        // At +16 risky mode shows the 4.0% that balance reports as the start of destruction, and
        // protected mode shows none.
        String risky = TestHost.text("brabemex equipment chance 16 risky");
        assertTrue(risky.contains("- Destruction risk: 4.0%"), risky);
        assertTrue(TestHost.text("brabemex equipment chance 16 protected").contains("- Destruction risk: none"));

        // The held sword goes to +10 and a fresh +0 sword with its own data goes in the off hand.
        // The off hand is emptied afterwards so later inspects see only the main hand.
        EquipmentProgression.set(player.getMainHandItem(), data.withUpgradeLevel(10));
        ItemStack offhand = new ItemStack(Items.IRON_SWORD);
        EquipmentProgression.getOrCreate(offhand, player);
        player.setItemInHand(InteractionHand.OFF_HAND, offhand);
        String transfer = TestHost.text("brabemex equipment transferpreview");
        assertTrue(transfer.contains("Cap-limited result range: +2 to +8 / +"), transfer);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);

        // Resetting first makes the zero counts below hold no matter what earlier tests recorded.
        assertTrue(TestHost.text("brabemex equipment stats reset").startsWith("RPG equipment telemetry reset."));
        assertTrue(TestHost.text("brabemex equipment stats summary").contains("Upgrades: 0 attempts"));
        assertTrue(TestHost.text("brabemex equipment stats upgrades").contains("- +16 to +20: 0 attempts"));
        assertTrue(TestHost.text("brabemex equipment stats economy").startsWith("Economy stats:"));
        assertTrue(TestHost.text("brabemex equipment stats combat").startsWith("Combat stats:"));
        String report = TestHost.text("brabemex equipment stats report");
        assertTrue(report.contains("Upgrade bands:") && report.contains("Economy stats:") && report.contains("Combat stats:"), report);
        player.getInventory().clearContent();
        // give fills the cleared slot 0, which is selected, so inspect sees the trident as the
        // held item.
        TestHost.run("give minecraft:trident");
        assertTrue(TestHost.text("brabemex equipment inspect").contains("base stat 9.0"));
        player.getInventory().clearContent();
        TestHost.run("give minecraft:diamond_chestplate");
        assertTrue(TestHost.text("brabemex equipment inspect").contains("base stat 8.0"));
        player.getInventory().clearContent();
    }
}
