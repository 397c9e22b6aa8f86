/*
 * Checks in one pass that client setup wired both the summon key and the durability decorator.
 * After the whole horse summon cooldown has been ticked away, pressing the key must leave exactly
 * one personal horse within 8 blocks of the player. A diamond sword must also carry the decorator
 * instance.
 */
package com.brabemex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.stable.StableMountManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class BrabeMexClientTest {
    // The mod constructed on the client side registered its client setup,
    // so the horse key sends its payload and gear carries the durability decorator.
    @Test
    void clientSetupBindsTheHorseKeyAndTheDurabilityDecorator() {
        Minecraft minecraft = TestHost.client();
        ServerPlayer player = TestHost.freshAt(56000, 56000);
        // The full configured cooldown is ticked first, so a cooldown still running cannot refuse
        // the key press.
        TestHost.run("tick " + BrabeMexConfig.HORSE_SUMMON_COOLDOWN_TICKS.get());
        Main.runLine("key " + BrabeMexClient.SUMMON_PERSONAL_HORSE.getName());
        assertEquals(1, player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0),
                e -> e instanceof Horse horse && StableMountManager.isPersonalHorse(horse)).size());
        // Dismissing the horse leaves no personal horse behind for other tests that share this
        // host.
        TestHost.run("brabemex horse dismiss");
        assertTrue(minecraft.itemDecorators.get(Items.DIAMOND_SWORD).contains(RpgDurabilityItemDecorator.INSTANCE));
    }
}
