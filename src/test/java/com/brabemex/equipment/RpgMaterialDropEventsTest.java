package com.brabemex.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.registry.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.LootModifierManager;

import org.junit.jupiter.api.Test;

class RpgMaterialDropEventsTest {
    private static boolean isModItem(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("brabemex");
    }

    @Test
    void poweredHostileKilledByAPlayerDropsRpgMaterials() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 45000 64 45000");
        TestHost.run("summon zombie");
        Mob zombie = (Mob) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(4.0), e -> e.getType() == EntityType.ZOMBIE).getFirst();
        MobPowerManager.setPower(zombie, 200, player.level().getGameTime());
        zombie.hurtServer(player.level(), player.damageSources().playerAttack(player), 1.0e6F);

        List<Entity> drops = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0), e -> e instanceof ItemEntity);
        assertTrue(drops.stream().map(e -> ((ItemEntity) e).getItem())
                .anyMatch(stack -> isModItem(stack) && !stack.is(ModItems.EXPERIENCE_SHARD.get())), drops.toString());
        drops.forEach(Entity::discard);
    }

    @Test
    void chestLootModifierAddsMaterialsOnlyToListedLootTables() {
        RandomSource random = RandomSource.create(7L);
        int listed = 0;
        for (int i = 0; i < 200; i++) {
            ObjectArrayList<ItemStack> loot = LootModifierManager.apply(new ObjectArrayList<>(),
                    new LootContext(TestHost.level(), random, Identifier.parse("minecraft:chests/simple_dungeon")));
            assertTrue(loot.stream().allMatch(RpgMaterialDropEventsTest::isModItem), loot.toString());
            listed += loot.size();
            ObjectArrayList<ItemStack> other = LootModifierManager.apply(new ObjectArrayList<>(),
                    new LootContext(TestHost.level(), random, Identifier.parse("minecraft:chests/village/village_weaponsmith")));
            assertEquals(0, other.size(), other.toString());
        }
        assertFalse(listed == 0);
    }
}
