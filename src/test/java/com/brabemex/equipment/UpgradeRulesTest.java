/*
 * Pins the numbers of the upgrade system against RpgGearBalance and EquipmentProgression. These
 * cover per-level success chances, downgrade and destruction chances by mode and catalyst,
 * material costs, per-family caps, and the refusals of upgrade at the cap or without materials.
 * The chance and cost checks build new iron sword data through sword. The caps test clears the
 * shared player's inventory so that upgrade finds no materials.
 */
package com.brabemex.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brabemex.TestHost;
import com.brabemex.equipment.UpgradeRiskPreview.Catalyst;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// Upgrade chances, costs, caps, downgrade and destruction bands under the default server config.
class UpgradeRulesTest {
    /**
     * Creates data for a new iron sword and returns it at the given level without storing that
     * level on the stack.
     */
    private static EquipmentData sword(int level) {
        ItemStack stack = new ItemStack(Items.IRON_SWORD);
        return EquipmentProgression.getOrCreate(stack, TestHost.player()).withUpgradeLevel(level);
    }

    /**
     * Formats the material cost of an upgrade from the given level in the given mode, the text the
     * cost assertions compare against.
     */
    private static String cost(int level, EquipmentUpgradeMode mode) {
        return EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(sword(level), mode));
    }

    @Test
    void successChanceStartsEachBandAtItsRateAndDecaysWithinIt() {
        // Levels are paired across each step, 4/5, 9/10, 14/15 and 19/20, with the ends 0 and 23.
        // For example, the chance falls from 75.0 at +5 to 55.0 at +9, and +10 starts at 55.0.
        int[] levels = {0, 4, 5, 9, 10, 14, 15, 19, 20, 23};
        double[] expected = {95.0, 75.0, 75.0, 55.0, 55.0, 39.0, 38.0, 28.0, 15.0, 10.5};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(expected[i], RpgGearBalance.successChance(levels[i]), 1.0e-9, "level " + levels[i]);
        }
    }

    @Test
    void downgradeFromElevenDestructionFromSixteenOnlyWhenRiskyAndCatalystsScaleRisk() {
        // Downgrade chance first appears between +10 and +11 at 25%, and destruction between +15
        // and +16 at 4%. Protected mode removes the destruction but keeps the downgrade.
        assertEquals(0.0, EquipmentProgression.riskPreview(10, EquipmentUpgradeMode.RISKY).downgradeChancePercent());
        assertEquals(25.0, EquipmentProgression.riskPreview(11, EquipmentUpgradeMode.RISKY).downgradeChancePercent());
        assertEquals(0.0, EquipmentProgression.riskPreview(15, EquipmentUpgradeMode.RISKY).destructionChancePercent());
        UpgradeRiskPreview risky = EquipmentProgression.riskPreview(16, EquipmentUpgradeMode.RISKY);
        assertEquals(4.0, risky.destructionChancePercent());
        assertEquals(25.0, risky.downgradeChancePercent());
        UpgradeRiskPreview guarded = EquipmentProgression.riskPreview(16, EquipmentUpgradeMode.PROTECTED);
        assertEquals(0.0, guarded.destructionChancePercent());
        assertEquals(25.0, guarded.downgradeChancePercent());

        // The greater scroll halves both risks at +16, from 25.0 to 12.5 and from 4.0 to 2.0, and
        // raises success to 41.5. At +0 the normal scroll gives 98.0 in place of 95.0, and the
        // greater scroll gives 100.0.
        UpgradeRiskPreview greater = EquipmentProgression.riskPreview(16, EquipmentUpgradeMode.RISKY, Catalyst.GREATER_SCROLL);
        assertEquals(41.5, greater.successChancePercent());
        assertEquals(12.5, greater.downgradeChancePercent());
        assertEquals(2.0, greater.destructionChancePercent());
        assertEquals(98.0, EquipmentProgression.riskPreview(0, EquipmentUpgradeMode.RISKY, Catalyst.NORMAL_SCROLL).successChancePercent());
        assertEquals(100.0, EquipmentProgression.riskPreview(0, EquipmentUpgradeMode.RISKY, Catalyst.GREATER_SCROLL).successChancePercent());

        // Each zero case is one where the jump would pass 12: 11 + 2 = 13 and 10 + 3 = 13, while
        // 10 + 2 = 12 gets 3.0.
        assertEquals(0.0, RpgGearBalance.superSuccessPlusTwoChance(11, 12));
        assertEquals(0.0, RpgGearBalance.superSuccessPlusThreeChance(10, 12));
        assertEquals(3.0, RpgGearBalance.superSuccessPlusTwoChance(10, 12));
    }

    @Test
    void costsFollowTheTargetTierAndProtectedDoublesThemPlusStones() {
        // The costs from +4 and from +5 use different tiers, Iron Fragment against Tempered Steel.
        // Protected mode doubles each risky amount (22 to 44, 8 to 16, 5 to 10) and adds
        // Protection Stones: 2 at +5 and 5 at +20.
        assertEquals("17 Emerald, 14 Iron Fragment, 5 Forge Dust, 3 Common Essence", cost(4, EquipmentUpgradeMode.RISKY));
        assertEquals("22 Emerald, 8 Tempered Steel, 5 Common Essence", cost(5, EquipmentUpgradeMode.RISKY));
        assertEquals("44 Emerald, 16 Tempered Steel, 10 Common Essence, 2 Protection Stone", cost(5, EquipmentUpgradeMode.PROTECTED));
        assertEquals("65 Emerald, 19 Repair Core, 10 Forge Crystal, 1 Superior Essence", cost(10, EquipmentUpgradeMode.RISKY));
        assertEquals("132 Emerald, 8 Unstable Core, 14 Nether Dust, 1 Nether Essence", cost(15, EquipmentUpgradeMode.RISKY));
        assertEquals("449 Emerald, 4 Ancient Fragment, 58 Superior Seal, 2 Nether Essence, 5 Protection Stone", cost(20, EquipmentUpgradeMode.PROTECTED));
    }

    @Test
    void capsFollowTheMaterialFamilyWithinTheGlobalCapAndStopUpgrades() {
        Item[] items = {Items.WOODEN_SWORD, Items.GOLDEN_HELMET, Items.STONE_SWORD, Items.CHAINMAIL_BOOTS, Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE, Items.NETHERITE_SWORD};
        int[] caps = {6, 6, 8, 8, 12, 20, 24};
        ServerPlayer player = TestHost.player();
        for (int i = 0; i < items.length; i++) {
            ItemStack stack = new ItemStack(items[i]);
            assertEquals(caps[i], RpgGearBalance.capForFamily(stack), items[i].toString());
            int cap = EquipmentProgression.getOrCreate(stack, player).maxUpgradeCap();
            // The created cap lies from the family cap up to two above it, never past 24. An iron
            // chestplate may get +12 to +14, while a netherite sword gets only +24.
            assertEquals(true, cap >= caps[i] && cap <= Math.min(24, caps[i] + 2), items[i] + " got +" + cap);
        }

        ItemStack capped = new ItemStack(Items.IRON_SWORD);
        EquipmentData data = EquipmentProgression.getOrCreate(capped, player);
        // At the data's own cap, upgrade refuses even in protected mode, and both numbers in the
        // message are equal.
        EquipmentProgression.set(capped, data.withUpgradeLevel(data.maxUpgradeCap()));
        EquipmentOperationResult result = EquipmentProgression.upgrade(player, capped, EquipmentUpgradeMode.PROTECTED, Catalyst.NONE);
        assertFalse(result.success());
        assertEquals("This item is at +" + data.maxUpgradeCap() + ", its upgrade cap is +" + data.maxUpgradeCap() + ".", result.message().getString());

        // With the inventory empty, a risky upgrade from +0 lacks every material. The message
        // lists the full cost and the stored level stays at 0.
        player.getInventory().clearContent();
        ItemStack poor = new ItemStack(Items.IRON_SWORD);
        EquipmentProgression.getOrCreate(poor, player);
        result = EquipmentProgression.upgrade(player, poor, EquipmentUpgradeMode.RISKY, Catalyst.NONE);
        assertEquals("Missing materials. Needed: 5 Emerald, 6 Iron Fragment, 1 Forge Dust, 1 Common Essence.", result.message().getString());
        assertEquals(0, EquipmentProgression.get(poor).upgradeLevel());
    }
}
