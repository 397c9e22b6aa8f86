package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.stable.StableMountManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class BrabeMexClientTest {
    @Test
    void horseAndCombatKeysSendTheirPayloadsAndGearCarriesTheDurabilityDecorator() {
        TestHost.asClient(() -> {
            ServerPlayer player = TestHost.freshAt(56000, 56000);
            TestHost.run("tick " + BrabeMexConfig.HORSE_SUMMON_COOLDOWN_TICKS.get());

            Main.runLine("key " + BrabeMexClient.SUMMON_PERSONAL_HORSE.getName());
            List<Entity> horses = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0),
                    e -> e instanceof Horse horse && StableMountManager.isPersonalHorse(horse));
            assertTrue(horses.size() == 1, horses.toString());
            TestHost.run("brabemex horse dismiss");

            TestHost.run("give diamond_sword");
            player.setYRot(0.0F);
            player.setXRot(0.0F);
            TestHost.run("summon zombie 56000 64 56002");
            LivingEntity zombie = (LivingEntity) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(6.0),
                    e -> e.getType() == EntityType.ZOMBIE).getFirst();
            Main.runLine("key " + BrabeMexClient.COMBAT_SKILL_2.getName());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            zombie.discard();

            assertTrue(Minecraft.getInstance().itemDecorators.get(Items.DIAMOND_SWORD).contains(RpgDurabilityItemDecorator.INSTANCE));
            player.getInventory().clearContent();
        });
    }
}
