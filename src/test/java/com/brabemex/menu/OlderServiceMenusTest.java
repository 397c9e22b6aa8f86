package com.brabemex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.arcane.ArcaneScrollItem;
import com.brabemex.arcane.ArcaneScrollQuality;
import com.brabemex.arcane.ArcaneScrollType;
import com.brabemex.equipment.EquipmentAttribute;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.hub.HubInstance;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.merchant.MerchantExchangeRegistry;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.ExpeditionKitService;
import com.brabemex.service.ExpeditionKitType;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.stable.StableMountManager;
import com.brabemex.stable.StableTackType;
import com.brabemex.task.HubTask;
import com.brabemex.task.HubTaskType;
import com.brabemex.task.PlayerTaskData;
import com.brabemex.task.PlayerTaskState;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// Job 38: the older chest menus, opened through their own open methods next to a hub and driven by slot clicks.
class OlderServiceMenusTest {
    private static final int X = -2_600_000;
    private static HubInstance hub;

    // A fresh survival player (empty inventory, first hotbar slot selected) at a fresh hub at (X, z).
    private static ServerPlayer at(int z) {
        ServerPlayer player = TestHost.freshAt(X, z);
        hub = TestHost.hubAt(X, z);
        return player;
    }

    private static ServerLevel level() {
        return TestHost.level();
    }

    private static List<String> click(String slot) {
        return TestHost.run("click slot " + slot);
    }

    private static int count(ServerPlayer player, Item item) {
        return HubServiceUtil.countItem(player, item);
    }

    private static void give(ServerPlayer player, Map<Item, Integer> items) {
        items.forEach((item, n) -> player.getInventory().add(new ItemStack(item, n)));
    }

    // The hub menu opens the kit menu, which sells a kit and leads back; a role button opens
    // the Gear Forge on the role's tab, the Stablemaster's right-click the stable shop, Close closes.
    @Test
    void hubServiceMenuSellsKitsAndLeadsToEachMenu() {
        ServerPlayer player = at(2_600_000);
        HubServiceMenu.open(player, level(), hub);
        click("22");
        assertInstanceOf(ExpeditionKitMenu.class, player.containerMenu);
        long wait = ExpeditionKitService.remainingCooldownTicks(player, ExpeditionKitType.MINING, level().getGameTime());
        if (wait > 0) {
            TestHost.run("tick " + wait);
        }
        TestHost.run("give emerald " + ExpeditionKitType.MINING.emeraldCost());
        List<String> bought = click("10");
        assertEquals(0, count(player, Items.EMERALD), bought.toString());
        assertTrue(count(player, Items.TORCH) > 0);
        click("16");
        assertInstanceOf(HubServiceMenu.class, player.containerMenu);

        click("12");
        assertEquals(GearForgeTab.RECOVERY, assertInstanceOf(GearForgeMenu.class, player.containerMenu).selectedTab());
        HubServiceMenu.open(player, level(), hub);
        click("13 1");
        assertInstanceOf(StableShopMenu.class, player.containerMenu);
        HubServiceMenu.open(player, level(), hub);
        click("26");
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    // The healer heals a hurt player for free; Back returns to Hub Services.
    @Test
    void healerMenuHealsAndGoesBack() {
        ServerPlayer player = at(2_601_000);
        TestHost.waitCooldown(HubNpcRole.HEALER);
        HealerMenu.open(player, level(), hub);
        player.hurtServer(level(), level().damageSources().generic(), 8.0F);
        assertTrue(player.getHealth() < player.getMaxHealth());
        List<String> healed = click("10");
        assertEquals(player.getMaxHealth(), player.getHealth(), healed.toString());
        click("25");
        assertInstanceOf(HubServiceMenu.class, player.containerMenu);
        TestHost.run("close");
    }

    // The blacksmith repairs the held sword for repair cores; the title opens the Gear Forge.
    @Test
    void blacksmithMenuRepairsHeldGear() {
        ServerPlayer player = at(2_602_000);
        TestHost.waitCooldown(HubNpcRole.BLACKSMITH);
        TestHost.run("give iron_sword");
        ItemStack sword = player.getMainHandItem();
        EquipmentProgression.getOrCreate(sword, player);
        EquipmentProgression.reduceDurability(sword, player, 100);
        assertEquals(150, EquipmentProgression.get(sword).durability());
        TestHost.run("give brabemex:repair_core 8");
        BlacksmithMenu.open(player, level(), hub);
        List<String> repaired = click("9");
        assertEquals(250, EquipmentProgression.get(sword).durability(), repaired.toString());
        assertTrue(count(player, BuiltInRegistries.ITEM.getOptional(Identifier.parse("brabemex:repair_core")).orElseThrow()) < 8);
        click("4");
        assertInstanceOf(GearForgeMenu.class, player.containerMenu);
        TestHost.run("close");
    }

    // The risky upgrade station (from the blacksmith's button) takes the sword and a Greater
    // scroll by slot clicks; Forge first asks for confirmation, the second click starts the
    // ritual, which consumes the scroll and the materials and raises the level. Success is made
    // certain and destruction possible from +1 by config.
    @Test
    void upgradeMenuConfirmsRiskyCatalystUpgradeThenUpgrades() {
        ServerPlayer player = at(2_603_000);
        TestHost.config("equipmentUpgradeDestructionStartLevel = 1\nequipmentUpgradeEarlySuccessPercent = 100.0\n"
                + "equipmentUpgradeEarlyDecayPercent = 0.0\n");
        try {
            TestHost.run("give iron_sword");
            ItemStack sword = player.getMainHandItem();
            EquipmentData data = EquipmentProgression.getOrCreate(sword, player).withUpgradeLevel(1);
            EquipmentProgression.set(sword, data);
            player.getInventory().setItem(1, ArcaneScrollItem.create(ArcaneScrollType.values()[0], ArcaneScrollQuality.GREATER));
            Map<Item, Integer> cost = EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.RISKY).items();
            give(player, cost);

            BlacksmithMenu.open(player, level(), hub);
            click("11");
            BlacksmithUpgradeMenu menu = assertInstanceOf(BlacksmithUpgradeMenu.class, player.containerMenu);
            click("54");
            click("10");
            click("55");
            click("12");
            assertTrue(menu.getSlot(10).getItem().is(Items.IRON_SWORD));
            assertFalse(menu.getSlot(12).getItem().isEmpty());

            click("16");
            TestHost.run("tick 40");
            assertFalse(menu.getSlot(12).getItem().isEmpty(), "the first click only arms the attempt");
            assertEquals(1, EquipmentProgression.get(menu.getSlot(10).getItem()).upgradeLevel());
            click("16");
            assertTrue(menu.getSlot(12).getItem().isEmpty(), "the scroll is consumed when the attempt starts");
            TestHost.run("tick 30");
            assertTrue(EquipmentProgression.get(menu.getSlot(10).getItem()).upgradeLevel() > 1);
            cost.forEach((item, n) -> assertEquals(0, count(player, item), item.toString()));

            click("25");
            assertInstanceOf(HubServiceMenu.class, player.containerMenu);
            assertTrue(EquipmentProgression.get(player.getInventory().getItem(0)).upgradeLevel() > 1);
        } finally {
            TestHost.config("");
            TestHost.run("close");
        }
    }

    // A reroll gives the held sword attributes for its price; a locked attribute keeps its value
    // through the next reroll.
    @Test
    void scholarMenuRerollsAndKeepsALock() {
        ServerPlayer player = at(2_604_000);
        TestHost.run("give iron_sword");
        ItemStack sword = player.getMainHandItem();
        Map<Item, Integer> cost = RpgGearBalance.attributeRerollCost(EquipmentProgression.getOrCreate(sword, player)).items();
        give(player, cost);
        ScholarMenu.open(player, level(), hub);
        List<String> rerolled = click("15");
        EquipmentData first = EquipmentProgression.get(sword);
        assertFalse(first.attributes().isEmpty(), rerolled.toString());
        cost.forEach((item, n) -> assertEquals(0, count(player, item), item.toString()));

        click("1");
        EquipmentAttribute locked = first.attributes().keySet().iterator().next();
        assertEquals(Set.of(locked), EquipmentProgression.get(sword).lockedAttributes());
        Map<Item, Integer> lockedCost = RpgGearBalance.attributeRerollCost(EquipmentProgression.get(sword)).items();
        give(player, lockedCost);
        click("15");
        EquipmentData second = EquipmentProgression.get(sword);
        assertEquals(first.attributes().get(locked), second.attributes().get(locked));
        assertTrue(second.lockedAttributes().contains(locked));
        lockedCost.forEach((item, n) -> assertEquals(0, count(player, item), item.toString()));
        click("26");
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    // The cartographer sells a scouting report for emeralds; Back returns to Hub Services.
    @Test
    void cartographerMenuScoutsForEmeralds() {
        ServerPlayer player = at(2_605_000);
        TestHost.waitCooldown(HubNpcRole.CARTOGRAPHER);
        TestHost.run("give emerald 10");
        CartographerMenu.open(player, level(), hub);
        List<String> scouted = click("16");
        assertTrue(count(player, Items.EMERALD) < 10, scouted.toString());
        assertEquals(1, count(player, Items.PAPER));
        click("25");
        assertInstanceOf(HubServiceMenu.class, player.containerMenu);
        TestHost.run("close");
    }

    // The merchant opens a category, exchanges raw iron once, then in bulk; Back returns to the
    // categories and then to Hub Services.
    @Test
    void merchantMenuExchangesOnceAndInBulk() {
        ServerPlayer player = at(2_606_000);
        TestHost.waitCooldown(HubNpcRole.MERCHANT);
        MerchantExchange exchange = MerchantExchangeRegistry.exchanges().stream()
                .filter(e -> e.inputItem() == Items.RAW_IRON).findFirst().orElseThrow();
        List<MerchantExchangeRegistry.MerchantCategory> categories = MerchantExchangeRegistry.categories();
        int category = 0;
        while (categories.get(category).key() != null && !categories.get(category).key().equals(exchange.category())) {
            category++;
        }
        TestHost.run("give raw_iron " + 5 * exchange.inputCount());
        MerchantMenu.open(player, level(), hub);
        MerchantMenu menu = (MerchantMenu) player.containerMenu;
        click(Integer.toString(category));
        int slot = 0;
        while (!menu.getSlot(slot).getItem().is(exchange.outputItem())) {
            slot++;
        }
        List<String> once = click(Integer.toString(slot));
        assertEquals(4 * exchange.inputCount(), count(player, Items.RAW_IRON), once.toString());
        assertEquals(exchange.outputCount(), count(player, exchange.outputItem()));
        TestHost.waitCooldown(HubNpcRole.MERCHANT);
        click(slot + " 0 quick");
        assertEquals(0, count(player, Items.RAW_IRON));
        assertEquals(5 * exchange.outputCount(), count(player, exchange.outputItem()));

        click("52");
        assertSame(menu, player.containerMenu);
        click("52");
        assertInstanceOf(HubServiceMenu.class, player.containerMenu);
        TestHost.run("close");
    }

    // The task board offers a task, accepts an offer and pays a finished delivery; Back returns.
    @Test
    void taskBoardMenuOffersAcceptsAndTurnsIn() {
        ServerPlayer player = at(2_607_000);
        PlayerTaskData data = level().getServer().overworld().getDataStorage().computeIfAbsent(PlayerTaskData.TYPE);
        data.set(PlayerTaskState.empty(player.getUUID()));
        TaskBoardMenu.open(player, level(), hub);
        List<String> offered = click("11");
        assertTrue(data.getOrCreate(player.getUUID()).pendingOffer().isPresent(), offered.toString());

        HubTask bones = new HubTask("task_board_bones", HubTaskType.DELIVERY, "minecraft:bone", "Bones", 3, 6, false, Optional.empty());
        data.set(PlayerTaskState.empty(player.getUUID()).withPendingOffer(bones, 0L));
        click("12");
        assertEquals("task_board_bones", data.getOrCreate(player.getUUID()).activeTask().orElseThrow().taskId());
        TestHost.run("give bone 3");
        List<String> turnedIn = click("14");
        assertEquals(6, count(player, Items.EMERALD), turnedIn.toString());
        assertEquals(0, count(player, Items.BONE));
        assertTrue(data.getOrCreate(player.getUUID()).activeTask().isEmpty());
        data.set(PlayerTaskState.empty(player.getUUID()));
        click("16");
        assertInstanceOf(HubServiceMenu.class, player.containerMenu);
        TestHost.run("close");
    }

    // The Stablemaster opens the shop, which sells a tack saddle and stores bought horse armor;
    // the shop's Back leads to the horse screen, the Stablemaster's Back to Hub Services.
    @Test
    void stableMenusSellTackAndArmor() {
        ServerPlayer player = at(2_608_000);
        StableMountManager.saveProfile(player, StableMountManager.profile(player).withArmorSlot(ItemStack.EMPTY));
        TestHost.run("give emerald 64");
        StablemasterMenu.open(player, level(), hub);
        click("13");
        assertInstanceOf(StableShopMenu.class, player.containerMenu);
        List<String> tack = click("11");
        assertEquals(64 - StableTackType.TRAVEL.emeraldCost(), count(player, Items.EMERALD), tack.toString());
        assertEquals(StableTackType.TRAVEL.displayName(), player.getInventory().getItem(1).getHoverName().getString());
        List<String> armor = click("19");
        assertTrue(StableMountManager.profile(player).armorSlot().is(Items.LEATHER_HORSE_ARMOR), armor.toString());
        assertTrue(count(player, Items.EMERALD) < 64 - StableTackType.TRAVEL.emeraldCost());
        click("24");
        assertInstanceOf(StableHorseMenu.class, player.containerMenu);
        StablemasterMenu.open(player, level(), hub);
        click("18");
        assertInstanceOf(HubServiceMenu.class, player.containerMenu);
        StableMountManager.saveProfile(player, StableMountManager.profile(player).withArmorSlot(ItemStack.EMPTY));
        TestHost.run("close");
    }
}
