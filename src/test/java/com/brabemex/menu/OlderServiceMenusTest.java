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
import com.brabemex.service.ExpeditionKitService;
import com.brabemex.service.ExpeditionKitType;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.stable.StableMountManager;
import com.brabemex.stable.StableTackType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// The older chest menus, opened through their own open methods next to a hub and driven by slot clicks.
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
    // the Gear Forge on the role's tab, the Stablemaster's right-click the stable shop, the blacksmith's
    // title the Gear Forge; each older role menu's Back leads to the hub menu, whose Close closes.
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
        BlacksmithMenu.open(player, level(), hub);
        click("4");
        assertInstanceOf(GearForgeMenu.class, player.containerMenu);
        List<Runnable> roleMenus = List.of(() -> HealerMenu.open(player, level(), hub), () -> CartographerMenu.open(player, level(), hub),
                () -> MerchantMenu.open(player, level(), hub), () -> TaskBoardMenu.open(player, level(), hub));
        List<String> backSlots = List.of("25", "25", "52", "16");
        for (int i = 0; i < roleMenus.size(); i++) {
            roleMenus.get(i).run();
            click(backSlots.get(i));
            assertInstanceOf(HubServiceMenu.class, player.containerMenu, backSlots.get(i));
        }
        click("26");
        assertSame(player.inventoryMenu, player.containerMenu);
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
