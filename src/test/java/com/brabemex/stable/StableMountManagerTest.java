package com.brabemex.stable;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.network.SummonPersonalHorsePayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class StableMountManagerTest {
    private static String summon(ServerPlayer player) {
        int before = player.receivedMessages.size();
        NetworkRegistry.sendToServer(player, SummonPersonalHorsePayload.INSTANCE);
        return player.receivedMessages.subList(before, player.receivedMessages.size()).getLast().getString();
    }

    @Test
    void summonKeyBringsThePersonalHorseWithACooldownAndDismissSendsItAway() {
        ServerPlayer player = TestHost.player();
        TestHost.run("tp 49000 64 49000");
        TestHost.run("gamemode survival");
        TestHost.run("tick " + BrabeMexConfig.HORSE_SUMMON_COOLDOWN_TICKS.get());

        assertTrue(summon(player).contains("Personal horse summoned"));
        Horse horse = (Horse) player.level().getEntities((Entity) null, player.getBoundingBox().inflate(8.0),
                e -> e instanceof Horse h && StableMountManager.isPersonalHorse(h)).getFirst();
        assertTrue(summon(player).contains("cooldown"));

        TestHost.run("brabemex horse dismiss");
        assertFalse(horse.isAlive());
    }
}
