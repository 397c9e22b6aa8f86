/*
 * Checks the event handlers that apply equipment data in play: an upgraded weapon's hit damage and
 * wear per hit, the periodic removal of vanilla enchantments, a broken tool refusing to break
 * blocks, armour damage reduction and wear, and the broadcast when one player kills another. Each
 * test works in its own fresh area through TestHost. It stores equipment data with
 * EquipmentProgression.set before the action, then reads the result back from the stack, the
 * entity or the player's received messages.
 */
package com.brabemex.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class EquipmentProgressionEventsTest {
    /**
     * Returns the first living zombie within 8 blocks of the player's bounding box. getFirst
     * throws if there is none, so callers summon one first.
     */
    static LivingEntity nearestZombie(ServerPlayer player) {
        AABB box = player.getBoundingBox().inflate(8.0);
        return (LivingEntity) player.level().getEntities((Entity) null, box, e -> e.getType() == EntityType.ZOMBIE && e.isAlive()).getFirst();
    }

    @Test
    void upgradedWeaponHitsHarderWearsPerHitAndLosesVanillaEnchantmentsWhileBrokenToolCannotBreakBlocks() {
        ServerPlayer player = TestHost.freshAt(41000, 41000);
        // Lets any combo chain and action lockout of an earlier test's attack run out, so this hit is a first combo step.
        TestHost.run("tick " + (BrabeMexConfig.COMBAT_COMBO_RESET_TICKS.get() + 1));
        TestHost.run("give diamond_sword");
        ItemStack sword = player.getMainHandItem();
        // This is the +0 baseline that the expected damage and durability are computed from; only
        // the stored copy is raised to +10.
        EquipmentData fresh = EquipmentProgression.getOrCreate(sword, player);
        EquipmentProgression.set(sword, fresh.withUpgradeLevel(10));

        TestHost.run("summon zombie");
        LivingEntity zombie = nearestZombie(player);
        float before = zombie.getHealth();
        TestHost.run("attack zombie");
        // Damage grows linearly with level. For example, a base stat of 7.0 and 2% per level give
        // 7.0 * (1 + 10 * 2 / 100) = 8.4.
        double expected = fresh.baseStat() * (1.0 + 10 * RpgGearBalance.damagePerUpgradePercent() / 100.0);
        assertEquals(expected, before - zombie.getHealth(), 1.0e-3);
        // Exactly one point of durability is lost for the single hit.
        assertEquals(fresh.durability() - 1, EquipmentProgression.get(player.getMainHandItem()).durability());
        TestHost.run("kill zombie");

        Holder<Enchantment> sharpness = BuiltInRegistries.registry(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        // Sharpness V is written straight onto the stack. The 10-tick run lets the periodic sweep
        // find it, and the sweep's message must appear in that run's output.
        player.getMainHandItem().set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(sharpness, 5)));
        String swept = String.join("\n", TestHost.run("tick 10"));
        assertTrue(swept.contains("Vanilla enchantments were removed"), swept);
        assertTrue(player.getMainHandItem().getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty());

        player.getInventory().clearContent();
        TestHost.run("give iron_pickaxe");
        ItemStack pickaxe = player.getMainHandItem();
        // Durability 0 marks the pickaxe as broken, so the break command must report it and leave
        // the grass block in place.
        EquipmentProgression.set(pickaxe, EquipmentProgression.getOrCreate(pickaxe, player).withDurability(0));
        String text = TestHost.text("break 41000 63 41000");
        assertTrue(text.contains("This item is broken"), text);
        assertEquals(Blocks.GRASS_BLOCK, player.level().getBlockState(new BlockPos(41000, 63, 41000)).getBlock());
    }

    @Test
    void upgradedArmourReducesDamageAndWearsPerHitAndAPvpKillIsBroadcast() {
        ServerPlayer player = TestHost.freshAt(41100, 41100);
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        EquipmentData armour = EquipmentProgression.getOrCreate(chest, player).withUpgradeLevel(10);
        EquipmentProgression.set(chest, armour);
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        TestHost.run("tick 20");

        // 9% a level at +10 reduces by 90%: only the bounds 0..100% hold the sum.
        TestHost.config("equipmentDefensePerUpgradePercent = 9.0");
        player.hurtServer(player.level(), player.damageSources().generic(), 10.0F);
        TestHost.config("");
        // 10.0 damage less 90% leaves 1.0, so health must be exactly one below maximum. Durability
        // must also fall by one for that single hit.
        assertEquals(player.getMaxHealth() - 1.0, player.getHealth(), 1.0e-3);
        assertEquals(armour.durability() - 1, EquipmentProgression.get(player.getItemBySlot(EquipmentSlot.CHEST)).durability());
        player.setHealth(player.getMaxHealth());

        TestHost.run("give diamond_sword");
        // A second player is built directly and added to the player list, so the kill below counts
        // as one player killing another.
        ServerPlayer rival = new ServerPlayer(player.level(), new GameProfile(UUID.randomUUID(), "Rival"));
        rival.setPos(player.getX() + 1.0, player.getY(), player.getZ());
        TestHost.server().getPlayerList().placeNewPlayer(rival);
        int before = player.receivedMessages.size();
        // The damage source names the test player as the attacker, which makes it the killer in
        // the broadcast; the amount is far above any health.
        rival.hurtServer(player.level(), player.damageSources().playerAttack(player), 1.0e6F);
        TestHost.server().getPlayerList().remove(rival);
        // The broadcast must be the first message the test player gets after the kill, which is
        // why the message is read at the size saved before.
        String broadcast = player.receivedMessages.get(before).getString();
        assertTrue(broadcast.startsWith("Player defeated Rival with "), broadcast);
        player.getInventory().clearContent();
    }
}
