/*
 * Registers the codec that decodes the mod's global loot modifier from data files, under the name
 * rpg_material_loot in the mod's namespace. The supplier returns the existing static
 * RpgMaterialLootModifier.CODEC, and register must bind the deferred register to the mod event bus
 * before loot data is loaded.
 */
package com.brabemex.registry;

import com.mojang.serialization.MapCodec;
import com.brabemex.loot.RpgMaterialLootModifier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModLootModifiers {
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "brabemex");

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<RpgMaterialLootModifier>> RPG_MATERIAL_LOOT =
            LOOT_MODIFIERS.register("rpg_material_loot", () -> RpgMaterialLootModifier.CODEC);

    private ModLootModifiers() {
    }

    public static void register(IEventBus modEventBus) {
        LOOT_MODIFIERS.register(modEventBus);
    }
}
