/*
 * Checks two effects of the experience handlers. A player kill drops experience shard items and no
 * experience orbs, and the player's experience level is set from equipment power. The level check
 * gives a diamond sword and puts on an iron chestplate, then runs one sync interval of ticks
 * before comparing.
 */
package com.brabemex.experience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class RpgExperienceEventsTest {
    @Test
    void killedMobDropsExperienceShardsInsteadOfOrbs() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 43000 64 43000");
        TestHost.run("summon zombie");
        List<Entity> near = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0), e -> e.getType() == EntityType.ZOMBIE);
        LivingEntity zombie = (LivingEntity) near.getFirst();
        // playerAttack makes the kill count as the player's, and the two ticks let the drops
        // appear before they are counted.
        zombie.hurtServer(player.level(), player.damageSources().playerAttack(player), 10_000.0F);
        TestHost.run("tick 2");

        List<Entity> drops = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0), e -> e instanceof ItemEntity || e instanceof ExperienceOrb);
        int shards = drops.stream().filter(e -> e instanceof ItemEntity item && item.getItem().is(ModItems.EXPERIENCE_SHARD.get()))
                .mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
        // The shard count is the ceiling of 5 points over the points per shard. With 2 points per
        // shard, (5 + 1) / 2 = 3.
        assertEquals((5 + BrabeMexConfig.EXPERIENCE_POINTS_PER_SHARD.get() - 1) / BrabeMexConfig.EXPERIENCE_POINTS_PER_SHARD.get(), shards);
        assertTrue(drops.stream().noneMatch(e -> e instanceof ExperienceOrb));
        drops.forEach(Entity::discard);
    }

    @Test
    void experienceLevelFollowsThePowerOfWornArmourAndBestHotbarWeapon() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 43100 64 43100");
        player.getInventory().clearContent();
        TestHost.run("give diamond_sword");
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        // Power is read from data created here on the sword in slot 0 and on the chestplate, which
        // are the items the sync reads.
        int weapon = EquipmentProgression.getOrCreate(player.getInventory().getItem(0), player).itemPower();
        int armour = EquipmentProgression.getOrCreate(chest, player).itemPower();
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        TestHost.run("tick " + BrabeMexConfig.PLAYER_POWER_LEVEL_SYNC_INTERVAL_TICKS.get());

        // The level is the sum of the two powers divided by 5 and rounded: powers 40 and 22 give
        // round(12.4) = 12.
        assertEquals(Math.round((weapon + armour) / 5.0F), player.experienceLevel);
        assertTrue(player.experienceLevel > 0);
        player.getInventory().clearContent();
    }
}
