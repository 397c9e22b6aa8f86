/*
 * Tests each tab of the Gear Forge menu end to end on a server run by TestHost. Each test opens
 * the menu at a new hub for a fresh player, hands out items by command and presses menu buttons by
 * id. It then checks inventory counts, equipment data, health and effects, task state or the
 * stable profile. Where an action is tied to an NPC role, the test waits out that role's cooldown
 * first. Where it needs a tab other than the starting one, it presses that tab's button first, and
 * every test closes the menu at the end.
 */
package com.brabemex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.stable.StableMountManager;
import com.brabemex.task.HubTask;
import com.brabemex.task.HubTaskType;
import com.brabemex.task.PlayerTaskData;
import com.brabemex.task.PlayerTaskState;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class GearForgeMenuTest {
    /**
     * Every test shares this X and picks its own Z, 1_000 apart.
     */
    private static final int X = 3_000_000;

    // Opens the Gear Forge at a fresh hub for a fresh survival player with an empty inventory.
    private static ServerPlayer openAt(int z) {
        // The hub is set up where the fresh player stands, and the assertion fails the test unless
        // the menu command opened a GearForgeMenu.
        ServerPlayer player = TestHost.freshAt(X, z);
        TestHost.hubAt(X, z);
        TestHost.run("brabemex menu");
        assertTrue(player.containerMenu instanceof GearForgeMenu);
        return player;
    }

    /**
     * Presses a menu button by its numeric id; the returned output serves as the failure message
     * in later asserts.
     */
    private static List<String> click(int buttonId) {
        return TestHost.run("click button " + buttonId);
    }

    /**
     * Counts go through HubServiceUtil.countItem for the item looked up by its id.
     */
    private static int count(ServerPlayer player, String id) {
        return HubServiceUtil.countItem(player, item(id));
    }

    private static Item item(String id) {
        // orElseThrow makes a mistyped id fail the test at once instead of counting as zero.
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElseThrow();
    }

    // GEAR repairs the held sword for its price, and a protected upgrade takes its
    // materials and never destroys the sword.
    @Test
    void gearTabRepairsAndUpgrades() {
        ServerPlayer player = openAt(2_000_000);
        TestHost.waitCooldown(HubNpcRole.BLACKSMITH);
        TestHost.run("give iron_sword");
        ItemStack sword = player.getMainHandItem();
        // Progression data is created before the durability is reduced.
        EquipmentProgression.getOrCreate(sword, player);
        EquipmentProgression.reduceDurability(sword, player, 100);
        // 150 after the 100-point reduction; the repair below brings it up to 250.
        assertEquals(150, EquipmentProgression.get(sword).durability());
        TestHost.run("give brabemex:repair_core 8");
        List<String> repaired = click(GearForgeAction.REPAIR.buttonId());
        assertEquals(250, EquipmentProgression.get(sword).durability(), repaired.toString());
        // At least one of the eight repair cores was spent.
        assertTrue(count(player, "brabemex:repair_core") < 8);

        TestHost.run("give emerald 9");
        TestHost.run("give brabemex:iron_fragment 12");
        TestHost.run("give brabemex:forge_dust 2");
        TestHost.run("give brabemex:common_essence 2");
        TestHost.run("give brabemex:protection_stone 1");
        click(GearForgeAction.PROTECTED_UPGRADE.buttonId());
        // A total of zero means all five materials were used up in exactly the amounts given.
        assertEquals(0, count(player, "emerald") + count(player, "brabemex:iron_fragment") + count(player, "brabemex:forge_dust")
                + count(player, "brabemex:common_essence") + count(player, "brabemex:protection_stone"));
        // The player still holds an iron sword, so the protected upgrade did not destroy it.
        assertTrue(player.getMainHandItem().is(Items.IRON_SWORD));
        TestHost.run("close");
    }

    // SCHOLAR research gives the held sword attributes for emeralds and lapis.
    @Test
    void scholarTabResearchesAttributes() {
        ServerPlayer player = openAt(2_001_000);
        TestHost.run("give iron_sword");
        TestHost.run("give emerald 64");
        TestHost.run("give lapis_lazuli 64");
        click(GearForgeTab.SCHOLAR.buttonId());
        // Category buttons are offsets from SCHOLAR_CATEGORY_BUTTON_BASE, so +1 selects the second
        // category.
        click(GearForgeMenu.SCHOLAR_CATEGORY_BUTTON_BASE + 1);
        List<String> researched = click(GearForgeMenu.SCHOLAR_RESEARCH_BUTTON_ID);
        EquipmentData data = EquipmentProgression.get(player.getMainHandItem());
        // Research succeeded if the sword now carries at least one attribute.
        assertFalse(data.attributes().isEmpty(), researched.toString());
        assertTrue(count(player, "emerald") < 64);
        assertTrue(count(player, "lapis_lazuli") < 64);
        TestHost.run("close");
    }

    // MATERIALS exchanges the selected exchange once, then as often as the inputs allow.
    @Test
    void materialsTabExchangesOnceAndMax() {
        ServerPlayer player = openAt(2_002_000);
        TestHost.waitCooldown(HubNpcRole.MERCHANT);
        click(GearForgeTab.MATERIALS.buttonId());
        TestHost.run("give raw_iron 5");
        List<String> once = click(GearForgeMenu.MATERIALS_EXCHANGE_ONCE_BUTTON_ID);
        // One exchange took one of the five raw iron.
        assertEquals(4, count(player, "raw_iron"), once.toString());
        int output = count(player, "brabemex:iron_fragment");
        assertTrue(output > 0, once.toString());
        click(GearForgeMenu.MATERIALS_EXCHANGE_MAX_BUTTON_ID);
        assertEquals(0, count(player, "raw_iron"));
        // Max used the four raw iron left, so the fragment total is five times one exchange's
        // output.
        assertEquals(5 * output, count(player, "brabemex:iron_fragment"));
        TestHost.run("close");
    }

    // RECOVERY heals a hurt player and, after the healer's cooldown, cleanses a harmful effect (both free).
    @Test
    void recoveryTabHealsAndCleanses() {
        ServerPlayer player = openAt(2_003_000);
        TestHost.waitCooldown(HubNpcRole.HEALER);
        // Eight points of generic damage put the player below max health.
        player.hurtServer(player.level(), player.level().damageSources().generic(), 8.0F);
        assertTrue(player.getHealth() < player.getMaxHealth());
        List<String> healed = click(GearForgeMenu.RECOVERY_HEAL_BUTTON_ID);
        assertEquals(player.getMaxHealth(), player.getHealth(), healed.toString());
        TestHost.run("tick 200");
        // Poison lasting 60 seconds is still active when cleanse is pressed.
        TestHost.run("effect give poison 60");
        List<String> cleansed = click(GearForgeMenu.RECOVERY_CLEANSE_BUTTON_ID);
        assertTrue(player.getActiveEffects().isEmpty(), cleansed.toString());
        TestHost.run("close");
    }

    // EXPLORATION sells a scouting report for emeralds.
    @Test
    void explorationTabSellsAScoutingReport() {
        ServerPlayer player = openAt(2_004_000);
        TestHost.waitCooldown(HubNpcRole.CARTOGRAPHER);
        TestHost.run("give emerald 10");
        click(GearForgeTab.EXPLORATION.buttonId());
        List<String> bought = click(GearForgeMenu.EXPLORE_BUY_USE_BUTTON_ID);
        // Ten minus eight shows the report cost two emeralds, and the single paper is what was
        // bought.
        assertEquals(8, count(player, "emerald"), bought.toString());
        assertEquals(1, count(player, "paper"));
        TestHost.run("close");
    }

    // TASKS accepts the offered task, refuses an unfinished turn-in, pays the reward for a
    // finished one, and refresh offers a new task.
    @Test
    void tasksTabAcceptsAndTurnsInATask() {
        ServerPlayer player = openAt(2_005_000);
        // Task state is read from the overworld's data storage so the test can seed it and inspect
        // it directly.
        PlayerTaskData data = player.level().getServer().overworld().getDataStorage().computeIfAbsent(PlayerTaskData.TYPE);
        // Delivery of 3 bones for a reward of 6 emeralds, matching the counts checked after the
        // turn-in.
        HubTask bones = new HubTask("gear_forge_bones", HubTaskType.DELIVERY, "minecraft:bone", "Bones", 3, 6, false, Optional.empty());
        // Seeding a pending offer gives accept a known task to take.
        data.set(PlayerTaskState.empty(player.getUUID()).withPendingOffer(bones, 0L));
        click(GearForgeMenu.TASKS_ACCEPT_BUTTON_ID);
        assertEquals("gear_forge_bones", data.getOrCreate(player.getUUID()).activeTask().orElseThrow().taskId());
        // No bones are held yet, so the turn-in is refused and the task stays active.
        click(GearForgeMenu.TASKS_TURN_IN_BUTTON_ID);
        assertTrue(data.getOrCreate(player.getUUID()).activeTask().isPresent());
        TestHost.run("give bone 3");
        click(GearForgeMenu.TASKS_TURN_IN_BUTTON_ID);
        assertEquals(6, count(player, "emerald"));
        assertEquals(0, count(player, "bone"));
        assertTrue(data.getOrCreate(player.getUUID()).activeTask().isEmpty());
        // An empty state with no offer, so refresh must create one.
        data.set(PlayerTaskState.empty(player.getUUID()));
        click(GearForgeMenu.TASKS_REFRESH_BUTTON_ID);
        assertTrue(data.getOrCreate(player.getUUID()).pendingOffer().isPresent());
        TestHost.run("close");
    }

    // STABLE changes the horse variant, sells a tack saddle, and stores and returns it.
    @Test
    void stableTabSetsVariantSellsAndStoresTack() {
        ServerPlayer player = openAt(2_006_000);
        // Withdrawing first takes out any saddle the profile holds, and the inventory is then
        // cleared, so saddle counts start at zero.
        click(GearForgeMenu.STABLE_WITHDRAW_SADDLE_BUTTON_ID);
        player.getInventory().clearContent();
        int variant = StableMountManager.profile(player).horseVariant();
        click(GearForgeMenu.STABLE_NEXT_VARIANT_BUTTON_ID);
        // The next-variant button raises the stored variant by one.
        assertEquals(variant + 1, StableMountManager.profile(player).horseVariant());

        TestHost.run("give emerald 64");
        List<String> bought = click(GearForgeMenu.STABLE_SHOP_BUY_ONE_BUTTON_ID);
        assertEquals(1, count(player, "saddle"), bought.toString());
        assertTrue(count(player, "emerald") < 64);
        TestHost.run("select 1");
        click(GearForgeMenu.STABLE_STORE_SADDLE_BUTTON_ID);
        assertEquals(0, count(player, "saddle"));
        // Storing moved the saddle out of the inventory into the profile's saddle slot.
        assertTrue(StableMountManager.profile(player).saddleSlot().is(Items.SADDLE));
        click(GearForgeMenu.STABLE_WITHDRAW_SADDLE_BUTTON_ID);
        assertEquals(1, count(player, "saddle"));
        // Withdraw returns the saddle and empties the slot again.
        assertTrue(StableMountManager.profile(player).saddleSlot().isEmpty());
        TestHost.run("close");
    }
}
