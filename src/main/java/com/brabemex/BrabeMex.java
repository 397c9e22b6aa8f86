/*
 * Sets up the mod when the loader constructs the entry class, and supplies id() for building
 * identifiers in the mod's namespace. The constructor registers the server config, hands each
 * deferred registry and the network payload setup to the mod event bus, adds client-only setup on
 * the physical client, and then subscribes the gameplay handler classes to the game-wide NeoForge
 * bus. Content registration goes through the mod bus, while the handlers for play-time events such
 * as block interaction or player actions sit on the game bus. Most other classes build their
 * resource keys through id().
 */
package com.brabemex;

import com.mojang.logging.LogUtils;
import com.brabemex.arcane.ArcaneScribingEvents;
import com.brabemex.client.BrabeMexClient;
import com.brabemex.combat.CombatManager;
import com.brabemex.command.BrabeMexCommand;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.data.DeathLootManager;
import com.brabemex.encounter.DynamicEncounterManager;
import com.brabemex.equipment.EquipmentProgressionEvents;
import com.brabemex.equipment.RpgMaterialDropEvents;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.experience.PlayerPowerEvents;
import com.brabemex.experience.RpgExperienceEvents;
import com.brabemex.hub.HubAutoConversionManager;
import com.brabemex.hub.HubRestorer;
import com.brabemex.hub.NearestHubCompassTracker;
import com.brabemex.hub.WorldgenHubRegistrar;
import com.brabemex.menu.BlacksmithUpgradeMenu;
import com.brabemex.merchant.MerchantExchangeReloadListener;
import com.brabemex.network.BrabeMexNetwork;
import com.brabemex.npc.HubNpcEvents;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.npc.OrdinaryVillagerSuppressionManager;
import com.brabemex.protection.HostileMobHubExclusionEvents;
import com.brabemex.protection.HubProtectionEvents;
import com.brabemex.reforge.ReforgeDiagnostics;
import com.brabemex.registry.ModAttachments;
import com.brabemex.registry.ModBlockEntities;
import com.brabemex.registry.ModBlocks;
import com.brabemex.registry.ModCreativeTabs;
import com.brabemex.registry.ModEntities;
import com.brabemex.registry.ModItems;
import com.brabemex.registry.ModLootModifiers;
import com.brabemex.registry.ModMenus;
import com.brabemex.registry.ModRecipes;
import com.brabemex.registry.ModWorldgen;
import com.brabemex.stable.StableMountManager;
import com.brabemex.storage.ColoredChestEvents;
import com.brabemex.storage.ExpandedEnderChestEvents;
import com.brabemex.structureboss.StructureBossManager;
import com.brabemex.task.HubTaskManager;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * The loader finds this class through the annotation and matches it to the mod metadata by MOD_ID,
 * so the two strings must agree.
 */
@Mod(BrabeMex.MOD_ID)
public class BrabeMex {
    /**
     * Namespace for every identifier made by id() and for the annotation above; changing it
     * changes every saved registry key.
     */
    public static final String MOD_ID = "brabemex";
    /**
     * One shared logger that other classes can use through this static field.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader supplies the mod-specific event bus and the container for this mod; all
     * registration here happens once, during mod construction.
     */
    public BrabeMex(IEventBus modEventBus, ModContainer modContainer) {
        // A SERVER config is loaded per world, so values read from BrabeMexConfig are meant to be
        // used once a server is running, not during construction.
        modContainer.registerConfig(ModConfig.Type.SERVER, BrabeMexConfig.SPEC);

        // Each register call attaches a deferred registry to the mod bus; the entries themselves
        // are created later, when the loader fires its registry events.
        ModAttachments.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModItems.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModLootModifiers.register(modEventBus);
        ModMenus.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModWorldgen.register(modEventBus);
        // Payload types are registered when the mod bus fires the payload registration event,
        // through this method reference rather than a call made now.
        modEventBus.addListener(BrabeMexNetwork::registerPayloads);

        // Client-only setup is gated on the physical side, so a dedicated server never runs the
        // client registration code.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            BrabeMexClient.register(modEventBus);
        }

        // Registering a class, not an instance, subscribes its static methods marked with
        // SubscribeEvent to the game bus; instance methods in these classes would not be called.
        NeoForge.EVENT_BUS.register(BrabeMexCommand.class);
        NeoForge.EVENT_BUS.register(WorldgenHubRegistrar.class);
        NeoForge.EVENT_BUS.register(HubAutoConversionManager.class);
        NeoForge.EVENT_BUS.register(NearestHubCompassTracker.class);
        NeoForge.EVENT_BUS.register(HubProtectionEvents.class);
        NeoForge.EVENT_BUS.register(HostileMobHubExclusionEvents.class);
        NeoForge.EVENT_BUS.register(HubRestorer.class);
        NeoForge.EVENT_BUS.register(HubNpcManager.class);
        NeoForge.EVENT_BUS.register(HubNpcEvents.class);
        NeoForge.EVENT_BUS.register(MerchantExchangeReloadListener.class);
        NeoForge.EVENT_BUS.register(OrdinaryVillagerSuppressionManager.class);
        NeoForge.EVENT_BUS.register(DeathLootManager.class);
        NeoForge.EVENT_BUS.register(RpgExperienceEvents.class);
        NeoForge.EVENT_BUS.register(PlayerPowerEvents.class);
        NeoForge.EVENT_BUS.register(MobPowerManager.class);
        NeoForge.EVENT_BUS.register(StructureBossManager.class);
        NeoForge.EVENT_BUS.register(DynamicEncounterManager.class);
        NeoForge.EVENT_BUS.register(HubTaskManager.class);
        NeoForge.EVENT_BUS.register(ColoredChestEvents.class);
        NeoForge.EVENT_BUS.register(ExpandedEnderChestEvents.class);
        NeoForge.EVENT_BUS.register(ArcaneScribingEvents.class);
        NeoForge.EVENT_BUS.register(StableMountManager.class);
        NeoForge.EVENT_BUS.register(CombatManager.class);
        NeoForge.EVENT_BUS.register(EquipmentProgressionEvents.class);
        NeoForge.EVENT_BUS.register(RpgMaterialDropEvents.class);
        NeoForge.EVENT_BUS.register(BlacksmithUpgradeMenu.class);
        NeoForge.EVENT_BUS.register(ReforgeDiagnostics.class);

        // Logged once, after every registration above has been queued.
        LOGGER.info("Soulforge Realms loaded. Manual hub registry prototype is enabled.");
    }

    /**
     * Builds an identifier in this mod's namespace. For example, id("arcane_scroll") gives
     * brabemex:arcane_scroll.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
