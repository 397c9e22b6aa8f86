/*
 * Equips the player with a +20 netherite sword in slot 0 and four +20 netherite armour pieces,
 * then summons a zombie. The test checks that spawning gave the zombie a power profile close to
 * PlayerPowerEvents.playerPower, a raised maximum health that it spawns at, and a damage modifier.
 */
package com.brabemex.experience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.equipment.EquipmentProgression;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class MobPowerManagerTest {
    @Test
    void hostileMobSpawningNearAStrongPlayerIsScaledToItsPower() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 44000 64 44000");
        player.getInventory().clearContent();
        // Slot 0 is emptied and selected so give places the sword in the slot read back below.
        player.getInventory().setSelectedSlot(0);
        TestHost.run("give netherite_sword");
        ItemStack sword = player.getInventory().getItem(0);
        EquipmentProgression.set(sword, EquipmentProgression.getOrCreate(sword, player).withUpgradeLevel(20));
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            // The switch maps each armour slot to its netherite item name, with FEET taking the
            // default branch.
            ItemStack armour = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("netherite_" + switch (slot) {
                case HEAD -> "helmet";
                case CHEST -> "chestplate";
                case LEGS -> "leggings";
                default -> "boots";
            })));
            EquipmentProgression.set(armour, EquipmentProgression.getOrCreate(armour, player).withUpgradeLevel(20));
            player.setItemSlot(slot, armour);
        }

        TestHost.run("summon zombie");
        Mob zombie = (Mob) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(4.0), e -> e.getType() == EntityType.ZOMBIE).getFirst();
        MobPowerProfile profile = MobPowerManager.profileOf(zombie).orElseThrow();
        int power = PlayerPowerEvents.playerPower(player);
        // The profile may differ from player power by a tenth plus one, so at power 120 any level
        // from 107 to 133 passes.
        assertTrue(Math.abs(profile.powerLevel() - power) <= power / 10 + 1, power + " against " + profile);
        assertTrue(profile.healthMultiplier() > 1.0, profile.toString());
        // Maximum health is the base attribute times the profile's multiplier, and the zombie must
        // start at that full value.
        assertEquals(zombie.getAttribute(Attributes.MAX_HEALTH).getBaseValue() * profile.healthMultiplier(), zombie.getMaxHealth(), 1.0e-3);
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), 1.0e-3);
        assertTrue(MobPowerManager.hasDamageModifier(zombie));
        // The zombie and the gear are removed so they do not stay in the shared world and
        // inventory.
        zombie.discard();
        player.getInventory().clearContent();
    }
}
