/*
 * Checks that brabemex materials come from two sources: drops of a powered hostile mob killed by a
 * player, and the loot of listed chest loot tables. A mod item is recognised by its registry
 * namespace. The experience shard is excluded from the drop check because kills yield it
 * separately. Each chest is rebuilt before it is opened, so every read sees a newly rolled loot
 * table.
 */
package com.brabemex.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class RpgMaterialDropEventsTest {
    private static boolean isModItem(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("brabemex");
    }

    @Test
    void poweredHostileDropsRpgMaterialsOnlyWhenAPlayerKillsIt() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 45000 64 45000");
        TestHost.run("summon zombie");
        Mob zombie = (Mob) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(4.0), e -> e.getType() == EntityType.ZOMBIE).getFirst();
        MobPowerManager.setPower(zombie, 200, player.level().getGameTime());
        // playerAttack credits the player with the kill, which is the condition for material
        // drops; the huge amount makes the hit lethal.
        zombie.hurtServer(player.level(), player.damageSources().playerAttack(player), 1.0e6F);

        List<Entity> drops = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0), e -> e instanceof ItemEntity);
        assertTrue(drops.stream().map(e -> ((ItemEntity) e).getItem())
                .anyMatch(stack -> isModItem(stack) && !stack.is(ModItems.EXPERIENCE_SHARD.get())), drops.toString());
        // Discarding these drops keeps them out of the second search, which covers the same area.
        drops.forEach(Entity::discard);

        TestHost.run("summon zombie");
        Mob other = (Mob) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(4.0), e -> e.getType() == EntityType.ZOMBIE).getFirst();
        MobPowerManager.setPower(other, 200, player.level().getGameTime());
        // Generic damage has no player behind it, so the same power must yield no mod items at
        // all.
        other.hurtServer(player.level(), player.damageSources().generic(), 1.0e6F);
        List<Entity> unclaimed = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0), e -> e instanceof ItemEntity);
        assertTrue(unclaimed.stream().noneMatch(e -> isModItem(((ItemEntity) e).getItem())), unclaimed.toString());
        unclaimed.forEach(Entity::discard);
    }

    // Opens a fresh chest carrying the loot table, as world generation leaves one, and answers what it holds.
    private static List<ItemStack> openChest(ServerPlayer player, String table) {
        // Clearing to air first replaces any chest left by the last opening, so the new block
        // entity carries only the table set below.
        TestHost.run("setblock 45010 64 45010 air");
        TestHost.run("setblock 45010 64 45010 chest");
        ((ChestBlockEntity) player.level().getBlockEntity(new BlockPos(45010, 64, 45010))).setLootTable(Identifier.parse(table));
        // Opening the chest is what rolls its loot table into the container.
        TestHost.run("use block 45010 64 45010");
        // Slots that belong to the player's own inventory are skipped, and each stack is copied
        // before the menu closes.
        List<ItemStack> items = player.containerMenu.slots.stream().filter(slot -> slot.container != player.getInventory())
                .map(slot -> slot.getItem().copy()).filter(stack -> !stack.isEmpty()).toList();
        TestHost.run("close");
        return items;
    }

    @Test
    void chestLootModifierAddsMaterialsOnlyToListedLootTables() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 45010 64 45007");
        int listed = 0;
        for (int chest = 0; chest < 40; chest++) {
            List<ItemStack> loot = openChest(player, "minecraft:chests/simple_dungeon");
            // Every stack must be a mod item. The total over 40 chests must be above zero, which
            // allows a single chest to roll empty.
            assertTrue(loot.stream().allMatch(RpgMaterialDropEventsTest::isModItem), loot.toString());
            listed += loot.size();
        }
        assertTrue(listed > 0);
        for (int chest = 0; chest < 10; chest++) {
            // The weaponsmith table is not listed, so each of its chests must come back empty.
            assertEquals(List.of(), openChest(player, "minecraft:chests/village/village_weaponsmith"));
        }
    }
}
