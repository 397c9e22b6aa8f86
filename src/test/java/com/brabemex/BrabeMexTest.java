/*
 * Checks that the mod booted with its server config and its registrations in place, then drives a
 * few features as the one test player. Each step runs a console line through TestHost and asserts
 * on the resulting inventory, open menu, nearby entities or chat text.
 */
package com.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.reforge.BreakerMenu;
import com.brabemex.registry.ModEntities;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class BrabeMexTest {
    // The constructed mod registered its config, filled its registers and subscribed its game-bus classes.
    @Test
    void constructedModIsRegisteredAndPlayable() {
        ServerPlayer player = TestHost.player();
        // Takes the first config the mod registered; it must be of server type and use
        // BrabeMexConfig.SPEC.
        ModConfig config = ModList.get().getMods().stream().filter(mod -> mod.getModId().equals(BrabeMex.MOD_ID))
                .findFirst().orElseThrow().getConfigs().getFirst();
        assertEquals(ModConfig.Type.SERVER, config.type());
        assertEquals(BrabeMexConfig.SPEC, config.spec());
        for (var registry : List.of(NeoForgeRegistries.ATTACHMENT_TYPES, NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.STRUCTURE_TYPE)) {
            // Each listed registry must hold at least one id in the mod's namespace; the registry
            // key is the failure message.
            assertTrue(registry.keySet().stream().anyMatch(id -> id.getNamespace().equals(BrabeMex.MOD_ID)), registry.key().toString());
        }
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(BrabeMex.id("hub_villages")));

        TestHost.run("tp -3180000 64 -3000000");
        player.getInventory().clearContent();
        TestHost.run("give brabemex:repair_core 3");
        // The inventory was cleared just before, and the given repair cores must end up in the
        // main hand.
        assertEquals("brabemex:repair_core", BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()).toString());
        TestHost.run("setblock -3180000 64 -2999998 brabemex:breaker");
        TestHost.run("use block -3180000 64 -2999998");
        // Placing the breaker two blocks away and using it must open a BreakerMenu.
        assertTrue(player.containerMenu instanceof BreakerMenu);
        TestHost.run("close");
        TestHost.run("summon brabemex:wanderer");
        List<Entity> wanderers = player.level().getEntities((Entity) null, player.getBoundingBox().inflate(4.0), e -> e.getType() == ModEntities.WANDERER.get());
        // Exactly one wanderer must be within 4 blocks of the player's box, and it is discarded at
        // once so it does not remain for later tests.
        assertEquals(1, wanderers.size());
        wanderers.getFirst().discard();
        assertTrue(TestHost.text("brabemex").contains("/brabemex services"));
        // The inventory is emptied again so later tests in the same JVM start without the given
        // items.
        player.getInventory().clearContent();
    }
}
