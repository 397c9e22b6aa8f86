/*
 * Builds the whole /brabemex command tree with Brigadier and implements every handler as a private
 * static method. Each handler reads the position, level, server or player from the
 * CommandSourceStack, calls the hub, equipment, NPC, encounter, mob power, stable, task or
 * villager suppression managers, and reports back through chat. No state is kept between calls:
 * hub handlers look up their target hub from the current registry on every run, usually the
 * nearest hub in the caller's dimension. Registration runs when a RegisterCommandsEvent reaches
 * onRegisterCommands. Debug and repair branches are gated by the gamemaster permission check,
 * while player branches stay open. The integrity, diagnose and worldgen handlers print
 * space-separated key=value lines.
 */
package com.brabemex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.encounter.DynamicEncounterManager;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentType;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.equipment.RpgEquipmentStatsData;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.equipment.RpgUpgradeMaterial;
import com.brabemex.equipment.UpgradeRiskPreview;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.experience.MobPowerProfile;
import com.brabemex.hub.GroundedHubIntegrator;
import com.brabemex.hub.HubAutoConversionManager;
import com.brabemex.hub.HubBounds;
import com.brabemex.hub.HubData;
import com.brabemex.hub.HubGeneratedBlocks;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubIntegrityChecker;
import com.brabemex.hub.HubInteriorPlan;
import com.brabemex.hub.HubLayoutOperations;
import com.brabemex.hub.HubManager;
import com.brabemex.hub.HubPlazaBuilder;
import com.brabemex.hub.HubRestorer;
import com.brabemex.hub.HubSanitizer;
import com.brabemex.hub.HubSnapshot;
import com.brabemex.hub.HubSnapshotEntry;
import com.brabemex.hub.HubSource;
import com.brabemex.hub.HubVillageConverter;
import com.brabemex.hub.ServicePadPlan;
import com.brabemex.hub.VillageDetectionResult;
import com.brabemex.hub.WorldgenHubRegistrar;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.merchant.MerchantExchangeRegistry;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.npc.OrdinaryVillagerSuppressionManager;
import com.brabemex.service.ExpeditionKitService;
import com.brabemex.service.ExpeditionKitType;
import com.brabemex.service.HubService;
import com.brabemex.service.HubServiceRegistry;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.structureboss.StructureBossManager;
import com.brabemex.task.HubTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Static holder only. The private constructor blocks instances, and all behavior is reached
 * through the registration hook and the lambdas it installs.
 */
public final class BrabeMexCommand {
    /**
     * Name of the root literal. Every subcommand is registered as a child of this node, so
     * changing the value renames the whole command family, including the literal paths quoted in
     * the help and hint strings.
     */
    public static final String ROOT_COMMAND = "brabemex";

    private BrabeMexCommand() {
    }

    /**
     * Event hook for command registration. It adds the full tree again each time the event fires.
     * Nothing is cached between firings, so the dispatcher it is given is always the one that gets
     * the nodes.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The dispatcher belongs to the event. Registering into it, rather than into a stored
        // dispatcher, means the tree follows whichever dispatcher the platform is building.
        register(event.getDispatcher());
    }

    /**
     * Adds the whole tree under one root literal in a single register call. A requires(isAdmin) on
     * a parent literal gates all of its children at once, as for encounter, diagnostics, worldgen,
     * recompute_layout, villagers and mob_power. Elsewhere the check sits on each leaf, so help,
     * services, menu, merchant, prices, service_help, expedition, kits, buy_kit, task, most horse
     * leaves, structure_boss status and equipment guide/help/inspect/materials stay open. Several
     * literals share one handler: kits and expedition list; buy_kit and expedition buy;
     * respawn_npcs, refresh_npcs_nearest and spawn_npcs_nearest.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Integer arguments are bounded when the command is parsed, so handlers never receive
        // values outside these ranges: equipment chance level 0..23, clear_near radius 1..1024
        // with a default of 128, create_here radius 1..512, snapshot_diff limit 1..20 with a
        // default of 5, worldgen radii 16..256, and mob power 1..100000. Omitted radii fall back
        // to config values read when the command runs. String arguments are single words. Their
        // suggestions list modes, role names or kit names, but any word parses and the handler
        // validates it. Literals such as equipment, horse, task, worldgen and recompute_layout
        // have no executes of their own, so only their children run.
        dispatcher.register(Commands.literal(ROOT_COMMAND)
                .executes(context -> help(context.getSource()))
                .then(Commands.literal("help").executes(context -> help(context.getSource())))
                .then(Commands.literal("services").executes(context -> services(context.getSource())))
                .then(Commands.literal("menu").executes(context -> serviceMenu(context.getSource())))
                .then(Commands.literal("merchant")
                        .executes(context -> merchantMenu(context.getSource()))
                        .then(Commands.literal("list").executes(context -> merchantList(context.getSource()))))
                .then(Commands.literal("equipment")
                        .then(Commands.literal("guide").executes(context -> equipmentGuide(context.getSource())))
                        .then(Commands.literal("help").executes(context -> equipmentGuide(context.getSource())))
                        .then(Commands.literal("inspect").executes(context -> equipmentInspect(context.getSource())))
                        .then(Commands.literal("init").requires(BrabeMexCommand::isAdmin).executes(context -> equipmentInit(context.getSource())))
                        .then(Commands.literal("validate").requires(BrabeMexCommand::isAdmin).executes(context -> equipmentValidate(context.getSource())))
                        .then(Commands.literal("simulate").requires(BrabeMexCommand::isAdmin).executes(context -> equipmentSimulate(context.getSource())))
                        .then(Commands.literal("materials").executes(context -> equipmentMaterials(context.getSource())))
                        .then(Commands.literal("balance").requires(BrabeMexCommand::isAdmin).executes(context -> equipmentBalance(context.getSource())))
                        .then(Commands.literal("chance").requires(BrabeMexCommand::isAdmin)
                                .then(Commands.argument("level", IntegerArgumentType.integer(0, 23))
                                        .then(Commands.argument("mode", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(new String[] {"risky", "protected"}, builder))
                                                .executes(context -> equipmentChance(context.getSource(), IntegerArgumentType.getInteger(context, "level"), StringArgumentType.getString(context, "mode"))))))
                        .then(Commands.literal("transferpreview").requires(BrabeMexCommand::isAdmin).executes(context -> equipmentTransferPreview(context.getSource())))
                        .then(Commands.literal("stats").requires(BrabeMexCommand::isAdmin)
                                .executes(context -> equipmentStats(context.getSource(), "summary"))
                                .then(Commands.literal("summary").executes(context -> equipmentStats(context.getSource(), "summary")))
                                .then(Commands.literal("upgrades").executes(context -> equipmentStats(context.getSource(), "upgrades")))
                                .then(Commands.literal("economy").executes(context -> equipmentStats(context.getSource(), "economy")))
                                .then(Commands.literal("combat").executes(context -> equipmentStats(context.getSource(), "combat")))
                                .then(Commands.literal("report").executes(context -> equipmentStats(context.getSource(), "report")))
                                .then(Commands.literal("reset").executes(context -> equipmentStatsReset(context.getSource())))))
                .then(Commands.literal("horse")
                        .then(Commands.literal("summon").executes(context -> horseSummon(context.getSource())))
                        .then(Commands.literal("info").executes(context -> horseInfo(context.getSource())))
                        .then(Commands.literal("dismiss").executes(context -> horseDismiss(context.getSource())))
                        .then(Commands.literal("stable").executes(context -> horseStable(context.getSource())))
                        .then(Commands.literal("debug_self").requires(BrabeMexCommand::isAdmin).executes(context -> horseDebugSelf(context.getSource()))))
                .then(Commands.literal("structure_boss")
                        .then(Commands.literal("status").executes(context -> structureBossStatus(context.getSource())))
                        .then(Commands.literal("force_spawn").requires(BrabeMexCommand::isAdmin).executes(context -> structureBossForceSpawn(context.getSource())))
                        .then(Commands.literal("clear_active").requires(BrabeMexCommand::isAdmin).executes(context -> structureBossClearActive(context.getSource())))
                        .then(Commands.literal("reset_cooldown").requires(BrabeMexCommand::isAdmin).executes(context -> structureBossResetCooldown(context.getSource())))
                        .then(Commands.literal("list_nearby").requires(BrabeMexCommand::isAdmin).executes(context -> structureBossListNearby(context.getSource()))))
                .then(Commands.literal("encounter")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("status").executes(context -> encounterStatus(context.getSource())))
                        .then(Commands.literal("clear_near")
                                .executes(context -> encounterClearNear(context.getSource(), 128))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 1024))
                                        .executes(context -> encounterClearNear(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                        .then(Commands.literal("clear_orphans").executes(context -> encounterClearOrphans(context.getSource())))
                        .then(Commands.literal("spawn_ambush").executes(context -> encounterSpawnAmbush(context.getSource())))
                        .then(Commands.literal("spawn_wanderer").executes(context -> encounterSpawnWanderer(context.getSource()))))
                .then(Commands.literal("prices").executes(context -> prices(context.getSource())))
                .then(Commands.literal("admin_help").requires(BrabeMexCommand::isAdmin).executes(context -> adminHelp(context.getSource())))
                .then(Commands.literal("config_summary").requires(BrabeMexCommand::isAdmin).executes(context -> configSummary(context.getSource())))
                .then(Commands.literal("diagnostics")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("scans")
                                .executes(context -> diagnosticsScans(context.getSource()))
                                .then(Commands.literal("reset").executes(context -> diagnosticsReset(context.getSource())))))
                .then(Commands.literal("create_here")
                        .requires(BrabeMexCommand::isAdmin)
                        .executes(context -> createHere(context.getSource(), BrabeMexConfig.DEFAULT_HUB_RADIUS.get()))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 512))
                                .executes(context -> createHere(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("list").requires(BrabeMexCommand::isAdmin).executes(context -> list(context.getSource())))
                .then(Commands.literal("info").requires(BrabeMexCommand::isAdmin).executes(context -> info(context.getSource())))
                .then(Commands.literal("snapshot_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> snapshotNearest(context.getSource())))
                .then(Commands.literal("verify_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> verifyNearest(context.getSource())))
                .then(Commands.literal("snapshot_diff_nearest")
                        .requires(BrabeMexCommand::isAdmin)
                        .executes(context -> snapshotDiffNearest(context.getSource(), 5))
                        .then(Commands.argument("limit", IntegerArgumentType.integer(1, 20))
                                .executes(context -> snapshotDiffNearest(context.getSource(), IntegerArgumentType.getInteger(context, "limit")))))
                .then(Commands.literal("restore_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> restoreNearest(context.getSource())))
                .then(Commands.literal("plaza_build_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> plazaBuildNearest(context.getSource())))
                .then(Commands.literal("plaza_cleanup_loot_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> plazaCleanupLootNearest(context.getSource())))
                .then(Commands.literal("plaza_rebuild_and_snapshot_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> plazaRebuildAndSnapshotNearest(context.getSource())))
                .then(Commands.literal("plaza_reintegrate_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> plazaReintegrateNearest(context.getSource())))
                .then(Commands.literal("plaza_reintegrate_and_snapshot_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> plazaReintegrateAndSnapshotNearest(context.getSource())))
                .then(Commands.literal("plaza_report_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> plazaReportNearest(context.getSource())))
                .then(Commands.literal("cleanup_floating_decor_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> cleanupFloatingDecorNearest(context.getSource())))
                .then(Commands.literal("cleanup_drops_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> cleanupDropsNearest(context.getSource())))
                .then(Commands.literal("sanitize_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> sanitizeNearest(context.getSource())))
                .then(Commands.literal("sanitize_and_snapshot_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> sanitizeAndSnapshotNearest(context.getSource())))
                .then(Commands.literal("sanitize_report_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> sanitizeReportNearest(context.getSource())))
                .then(Commands.literal("integrity_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> integrityNearest(context.getSource())))
                .then(Commands.literal("diagnose_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> diagnoseNearest(context.getSource())))
                .then(Commands.literal("integrity_all").requires(BrabeMexCommand::isAdmin).executes(context -> integrityAll(context.getSource())))
                .then(Commands.literal("worldgen")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("status").executes(context -> worldgenStatus(context.getSource())))
                        .then(Commands.literal("scan_nearest")
                                .executes(context -> worldgenScanNearest(context.getSource(), BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 256))
                                        .executes(context -> worldgenScanNearest(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                        .then(Commands.literal("register_nearest")
                                .executes(context -> worldgenRegisterNearest(context.getSource(), BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 256))
                                        .executes(context -> worldgenRegisterNearest(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                        .then(Commands.literal("terrain_nearest")
                                .executes(context -> worldgenTerrainNearest(context.getSource(), BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 256))
                                        .executes(context -> worldgenTerrainNearest(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                        .then(Commands.literal("repair_anchors_nearest").executes(context -> worldgenRepairAnchorsNearest(context.getSource()))))
                .then(Commands.literal("bounds_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> boundsNearest(context.getSource())))
                .then(Commands.literal("repair_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> repairNearest(context.getSource())))
                .then(Commands.literal("rebuild_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> rebuildNearest(context.getSource())))
                .then(Commands.literal("recompute_layout")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("dry_run").executes(context -> recomputeLayoutNearest(context.getSource(), true, false)))
                        .then(Commands.literal("force").executes(context -> recomputeLayoutNearest(context.getSource(), false, true))))
                .then(Commands.literal("detect_nearest_village")
                        .requires(BrabeMexCommand::isAdmin)
                        .executes(context -> detectNearestVillage(context.getSource(), BrabeMexConfig.DEFAULT_VILLAGE_SCAN_RADIUS.get()))
                        .then(Commands.argument("scanRadius", IntegerArgumentType.integer(16, 1024))
                                .executes(context -> detectNearestVillage(context.getSource(), IntegerArgumentType.getInteger(context, "scanRadius")))))
                .then(Commands.literal("convert_nearest_village")
                        .requires(BrabeMexCommand::isAdmin)
                        .executes(context -> convertNearestVillage(
                                context.getSource(),
                                BrabeMexConfig.DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS.get(),
                                BrabeMexConfig.DEFAULT_VILLAGE_SCAN_RADIUS.get()))
                        .then(Commands.argument("hubRadius", IntegerArgumentType.integer(1, 512))
                                .executes(context -> convertNearestVillage(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "hubRadius"),
                                        BrabeMexConfig.DEFAULT_VILLAGE_SCAN_RADIUS.get()))
                                .then(Commands.argument("scanRadius", IntegerArgumentType.integer(16, 1024))
                                        .executes(context -> convertNearestVillage(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "hubRadius"),
                                                IntegerArgumentType.getInteger(context, "scanRadius"))))))
                .then(Commands.literal("auto_conversion")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("status").executes(context -> autoConversionStatus(context.getSource())))
                        .then(Commands.literal("run_once").executes(context -> autoConversionRunOnce(context.getSource()))))
                .then(Commands.literal("respawn_npcs").requires(BrabeMexCommand::isAdmin).executes(context -> respawnNpcs(context.getSource())))
                .then(Commands.literal("spawn_npcs_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> spawnNpcsNearest(context.getSource())))
                .then(Commands.literal("clear_npcs_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> clearNpcsNearest(context.getSource())))
                .then(Commands.literal("npc_info_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> npcInfoNearest(context.getSource())))
                .then(Commands.literal("service_help")
                        .executes(context -> serviceHelp(context.getSource(), null))
                        .then(Commands.argument("role", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(roleNames(), builder))
                                .executes(context -> serviceHelp(context.getSource(), StringArgumentType.getString(context, "role")))))
                .then(Commands.literal("service_test")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.argument("role", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(roleNames(), builder))
                                .executes(context -> serviceTest(context.getSource(), StringArgumentType.getString(context, "role")))))
                .then(Commands.literal("expedition")
                        .then(Commands.literal("list").executes(context -> expeditionList(context.getSource())))
                        .then(Commands.literal("buy")
                                .then(Commands.argument("kit", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(ExpeditionKitService.kitNames(), builder))
                                        .executes(context -> expeditionBuy(context.getSource(), StringArgumentType.getString(context, "kit"))))))
                .then(Commands.literal("kits").executes(context -> expeditionList(context.getSource())))
                .then(Commands.literal("buy_kit")
                        .then(Commands.argument("kit", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(ExpeditionKitService.kitNames(), builder))
                                .executes(context -> expeditionBuy(context.getSource(), StringArgumentType.getString(context, "kit")))))
                .then(Commands.literal("task")
                        .then(Commands.literal("current").executes(context -> taskCurrent(context.getSource())))
                        .then(Commands.literal("offer").executes(context -> taskOffer(context.getSource())))
                        .then(Commands.literal("accept").executes(context -> taskAccept(context.getSource())))
                        .then(Commands.literal("abandon").executes(context -> taskAbandon(context.getSource())))
                        .then(Commands.literal("turn_in").executes(context -> taskTurnIn(context.getSource()))))
                .then(Commands.literal("mob_power")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("inspect_target").executes(context -> mobPowerInspectTarget(context.getSource())))
                        .then(Commands.literal("set_target")
                                .then(Commands.argument("power", IntegerArgumentType.integer(1, 100000))
                                        .executes(context -> mobPowerSetTarget(context.getSource(), IntegerArgumentType.getInteger(context, "power")))))
                        .then(Commands.literal("clear_target").executes(context -> mobPowerClearTarget(context.getSource())))
                        .then(Commands.literal("rescale_target").executes(context -> mobPowerRescaleTarget(context.getSource()))))
                .then(Commands.literal("remove_vanilla_villagers_nearby").requires(BrabeMexCommand::isAdmin).executes(context -> removeVanillaVillagersNearby(context.getSource())))
                .then(Commands.literal("purge_vanilla_villagers_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> removeVanillaVillagersNearby(context.getSource())))
                .then(Commands.literal("remove_vanilla_villagers_global").requires(BrabeMexCommand::isAdmin).executes(context -> removeVanillaVillagersGlobal(context.getSource())))
                .then(Commands.literal("remove_vanilla_villagers_around")
                        .requires(BrabeMexCommand::isAdmin)
                        .executes(context -> removeVanillaVillagersAround(context.getSource(), BrabeMexConfig.DEFAULT_VILLAGE_SCAN_RADIUS.get()))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 1024))
                                .executes(context -> removeVanillaVillagersAround(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("villager_suppression")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("status").executes(context -> villagerSuppressionStatus(context.getSource())))
                        .then(Commands.literal("run_once").executes(context -> removeVanillaVillagersGlobal(context.getSource()))))
                .then(Commands.literal("villagers")
                        .requires(BrabeMexCommand::isAdmin)
                        .then(Commands.literal("purge_loaded")
                                .executes(context -> villagersPurgeLoaded(context.getSource(), BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_RADIUS_AROUND_PLAYERS.get()))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 1024))
                                        .executes(context -> villagersPurgeLoaded(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                        .then(Commands.literal("count_loaded")
                                .executes(context -> villagersCountLoaded(context.getSource(), BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_RADIUS_AROUND_PLAYERS.get()))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 1024))
                                        .executes(context -> villagersCountLoaded(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                        .then(Commands.literal("suppression_status").executes(context -> villagerSuppressionStatus(context.getSource()))))
                .then(Commands.literal("refresh_npcs_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> spawnNpcsNearest(context.getSource())))
                .then(Commands.literal("remove_nearest").requires(BrabeMexCommand::isAdmin).executes(context -> removeNearest(context.getSource()))));
    }

    /*
     * Handlers for the brabemex equipment subcommands. Each returns 1 on success and 0 on
     * failure as the command result. All messages are sent with broadcast-to-ops off.
     */
    private static int help(CommandSourceStack source) {
        // Player help lives in PlayerCommandModule, which also serves services and prices. The
        // bare root literal and the help literal both land here, so changing the help text means
        // editing that module.
        return PlayerCommandModule.help(source);
    }


    /**
     * Same delegation as help. Player-facing overview text is owned by PlayerCommandModule, not by
     * this class.
     */
    private static int services(CommandSourceStack source) {
        return PlayerCommandModule.services(source);
    }


    /**
     * Mostly fixed text. The only figure read at call time is the global upgrade cap, so that
     * number tracks RpgGearBalance while the rest of the wording does not. Always returns 1, and
     * any source can run it because it never asks for a player.
     */
    private static int equipmentGuide(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("RPG equipment guide:"), false);
        source.sendSuccess(() -> Component.literal("- Hold supported gear and use /brabemex equipment inspect. Admins can initialize test items with /brabemex equipment init."), false);
        source.sendSuccess(() -> Component.literal("- Get materials from dungeon/structure loot, powered hostile enemies, structure bosses, raid/event enemies, Taskmaster rewards, gathered resources, Merchant backstop exchanges, and Cartographer scouting hints."), false);
        source.sendSuccess(() -> Component.literal("- Blacksmith repairs durability, upgrades gear, and transfers value from main-hand old item to offhand new same-type item."), false);
        source.sendSuccess(() -> Component.literal("- Risky is cheaper but failed high-tier attempts can destroy the item. Protected costs more and prevents destruction, not failure."), false);
        // globalMaxCap is read when this line's supplier builds the component, so a changed cap
        // shows on the next run without touching this text.
        source.sendSuccess(() -> Component.literal("- Upgrade caps are item-family based and cannot exceed +" + RpgGearBalance.globalMaxCap() + "."), false);
        source.sendSuccess(() -> Component.literal("- Durability at 0 makes gear ineffective or unusable; it never deletes the item. Repair at the Blacksmith."), false);
        source.sendSuccess(() -> Component.literal("- Scholar rerolls numeric attributes. Lock exact slots to preserve good values; each lock raises reroll cost."), false);
        source.sendSuccess(() -> Component.literal("- Value transfer preserves only part of old upgrade value. Attributes, custom name, and history are not preserved."), false);
        source.sendSuccess(() -> Component.literal("- Some attributes are metadata-only for now: movement speed, attack speed, tool use speed, and bonus yield."), false);
        source.sendSuccess(() -> Component.literal("- Visual rarity is upgrade-derived: badge names, styled lore, slot aura/frame, Gear Forge accents, high-tier glow, and Prestige at +21. No gems, sockets, equipment XP, or gear usage gates."), false);
        source.sendSuccess(() -> Component.literal("- Material sources: /brabemex equipment materials."), false);
        return 1;
    }


    /**
     * Works on the main hand only. getPlayerOrException throws a CommandSyntaxException for
     * non-player sources such as the console, and Brigadier reports that as a command error before
     * anything is printed.
     */
    private static int equipmentInspect(CommandSourceStack source) throws CommandSyntaxException {
        // Every equipment handler that inspects gear resolves the player first. That also decides
        // which hands the later get calls read.
        ServerPlayer player = source.getPlayerOrException();
        List<Component> lines = EquipmentProgression.summaryLore(player.getMainHandItem(), player);
        source.sendSuccess(() -> Component.literal("Held equipment:"), false);
        // Each lore line goes out as its own chat message in list order. The lambda captures the
        // loop variable, which is a fresh effectively-final binding on each pass of the enhanced
        // for loop.
        for (Component line : lines) {
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }


    /**
     * Read-only digest of the live balance settings. Every figure is taken from BrabeMexConfig or
     * RpgGearBalance when its line is built, so the output reflects current values. Nothing is
     * changed and the result is always 1.
     */
    private static int equipmentBalance(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("RPG equipment balance summary:"), false);
        source.sendSuccess(() -> Component.literal("- Enabled: " + enabled(BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) + ", global cap +" + RpgGearBalance.globalMaxCap() + ", cap variance +" + RpgGearBalance.capVariance()), false);
        source.sendSuccess(() -> Component.literal("- Family caps: low +" + BrabeMexConfig.EQUIPMENT_CAP_LOW_TIER.get() + ", stone/chain +" + BrabeMexConfig.EQUIPMENT_CAP_STONE_CHAIN.get() + ", iron +" + BrabeMexConfig.EQUIPMENT_CAP_IRON.get() + ", diamond +" + BrabeMexConfig.EQUIPMENT_CAP_DIAMOND.get() + ", netherite +" + BrabeMexConfig.EQUIPMENT_CAP_NETHERITE.get()), false);
        // The rarity tier boundaries in this line are fixed text. Only the enabled flag is read
        // from config, so changing tier thresholds elsewhere will not update this message.
        source.sendSuccess(() -> Component.literal("- Visual rarity: " + enabled(BrabeMexConfig.EQUIPMENT_VISUAL_RARITY_ENABLED.get()) + ", tiers +0 Common, +1 Refined, +6 Rare, +11 Epic, +16 Legendary glow/frame, +21 Prestige halo."), false);
        // The band boundaries +0..5, +6..10 and +11..15 are written into the text. Only each
        // band's starting success percent and per-level decay come from config.
        source.sendSuccess(() -> Component.literal("- Success bands: +0..5 " + BrabeMexConfig.EQUIPMENT_UPGRADE_EARLY_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_EARLY_DECAY_PERCENT.get() + "/level, +6..10 " + BrabeMexConfig.EQUIPMENT_UPGRADE_NORMAL_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_NORMAL_DECAY_PERCENT.get() + "/level, +11..15 " + BrabeMexConfig.EQUIPMENT_UPGRADE_SERIOUS_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_SERIOUS_DECAY_PERCENT.get() + "/level"), false);
        source.sendSuccess(() -> Component.literal("- High bands: +16..20 " + BrabeMexConfig.EQUIPMENT_UPGRADE_HIGH_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_HIGH_DECAY_PERCENT.get() + "/level, +21..24 " + BrabeMexConfig.EQUIPMENT_UPGRADE_PRESTIGE_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_PRESTIGE_DECAY_PERCENT.get() + "/level"), false);
        source.sendSuccess(() -> Component.literal("- Super success: only after a normal success, +2 starts at " + BrabeMexConfig.EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_TWO_PERCENT.get() + "% and +3 starts at " + BrabeMexConfig.EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_THREE_PERCENT.get() + "%, both tier-scaled down and cap-limited"), false);
        // The downgrade and destruction starting levels and chances come from RpgGearBalance. The
        // balance command and the validation threshold line therefore read the same figures.
        source.sendSuccess(() -> Component.literal("- Failure: downgrade starts at +" + RpgGearBalance.downgradeStartLevel() + " with " + RpgGearBalance.downgradeChancePercent() + "%; risky destruction starts at +" + RpgGearBalance.destructionStartLevel() + " with " + RpgGearBalance.destructionChancePercent() + "%"), false);
        source.sendSuccess(() -> Component.literal("- Costs: risky x" + RpgGearBalance.modeCostMultiplier(EquipmentUpgradeMode.RISKY) + ", protected x" + RpgGearBalance.modeCostMultiplier(EquipmentUpgradeMode.PROTECTED) + ", RPG repair " + RpgGearBalance.repairMaterialsPerFullDurability() + " Repair Core/full durability plus upgrade surcharge"), false);
        source.sendSuccess(() -> Component.literal("- Scholar: reroll " + RpgGearBalance.attributeRerollEmeralds() + " emeralds and " + RpgGearBalance.attributeRerollDust() + " dust base; lock multiplier +" + BrabeMexConfig.EQUIPMENT_ATTRIBUTE_LOCK_COST_MULTIPLIER.get() + " per lock"), false);
        source.sendSuccess(() -> Component.literal("- Transfer: " + RpgGearBalance.transferMinPercent() + "%-" + RpgGearBalance.transferMaxPercent() + "%, capped by new item max. Task material rewards: " + enabled(BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIALS.get()) + ", " + RpgGearBalance.taskRewardChancePercent() + "% for " + RpgGearBalance.taskRewardMin() + "-" + RpgGearBalance.taskRewardMax()), false);
        // One long line for adventure material drops. enabled turns each flag into the words
        // enabled or disabled, and the remaining numbers are printed raw from RpgGearBalance.
        source.sendSuccess(() -> Component.literal("- Adventure materials: loot " + enabled(BrabeMexConfig.EQUIPMENT_ADVENTURE_MATERIAL_LOOT_ENABLED.get()) + " at " + RpgGearBalance.dungeonMaterialLootChancePercent() + "%, hostile enemies " + enabled(BrabeMexConfig.EQUIPMENT_RARE_ENEMY_MATERIAL_DROPS_ENABLED.get()) + " at " + RpgGearBalance.rareEnemyMaterialDropChancePercent() + "%, event enemies " + RpgGearBalance.eventEnemyMaterialDropChancePercent() + "%, amount " + RpgGearBalance.adventureMaterialDropMin() + "-" + RpgGearBalance.adventureMaterialDropMax() + ", power drop scaling " + enabled(RpgGearBalance.mobPowerDropScalingEnabled()) + " max x" + RpgGearBalance.mobPowerDropMaxMultiplier() + " strength " + RpgGearBalance.mobPowerDropScalingStrength() + ", guaranteed rolls P" + RpgGearBalance.mobPowerMaterialGuaranteedThreshold() + " /" + RpgGearBalance.mobPowerMaterialRollsPerPower() + " power cap " + RpgGearBalance.mobPowerMaterialMaxRolls() + ", repair sustain " + enabled(RpgGearBalance.mobPowerRepairSustainDropsEnabled()) + " core P" + RpgGearBalance.mobPowerRepairCoreThreshold() + " voucher P" + RpgGearBalance.mobPowerRepairVoucherThreshold()), false);
        return 1;
    }


    /**
     * Previews one upgrade step from currentLevel to currentLevel+1 without touching any item. The
     * mode word is matched ignoring case, so RISKY and Protected both parse. Any other word fails
     * with 0 before a player is required, so a console source with a bad mode still gets the mode
     * message rather than the player error.
     */
    private static int equipmentChance(CommandSourceStack source, int currentLevel, String modeName) throws CommandSyntaxException {
        EquipmentUpgradeMode mode;
        if ("risky".equalsIgnoreCase(modeName)) {
            mode = EquipmentUpgradeMode.RISKY;
        } else if ("protected".equalsIgnoreCase(modeName)) {
            mode = EquipmentUpgradeMode.PROTECTED;
        } else {
            source.sendFailure(Component.literal("Mode must be risky or protected."));
            return 0;
        }

        // The player is needed only to read held gear. The level and mode have already been
        // settled from the arguments.
        ServerPlayer player = source.getPlayerOrException();
        // Held gear supplies type, durability, base stat, attributes and locks. Its real upgrade
        // level is ignored in favour of the requested level.
        EquipmentData held = EquipmentProgression.get(player.getMainHandItem());
        // Builds a synthetic EquipmentData at the requested level. Its cap is raised to at least
        // currentLevel+1, so a preview above the item's real cap still has a next step: level 20
        // on an item capped at +15 gets cap 21. With nothing usable in hand, a weapon with 100/100
        // durability, base stat 1.0 and no attributes is assumed, capped at the larger of
        // currentLevel+1 and the global cap.
        EquipmentData data = held == null
            ? new EquipmentData(EquipmentType.WEAPON, currentLevel, Math.max(currentLevel + 1, RpgGearBalance.globalMaxCap()), 0, 100, 100, 1.0D, java.util.Map.of(), java.util.Set.of())
            : new EquipmentData(held.type(), currentLevel, Math.max(currentLevel + 1, held.maxUpgradeCap()), 0, held.durability(), held.maxDurability(), held.baseStat(), held.attributes(), held.lockedAttributes());
        source.sendSuccess(() -> Component.literal("RPG upgrade chance preview: +" + currentLevel + " -> +" + (currentLevel + 1) + " (" + mode.displayName() + ")"), false);
        // The success, downgrade and destruction chances depend only on the level and mode passed
        // here, not on the synthetic data. Only the super success chances and the cost use data's
        // cap and fields.
        UpgradeRiskPreview preview = EquipmentProgression.riskPreview(currentLevel, mode);
        source.sendSuccess(() -> Component.literal("- Success chance: " + percent(preview.successChancePercent())), false);
        // Super success chances are looked up against the synthetic cap. Near the cap they may
        // come out lower, as these are described as cap-limited in the balance text.
        source.sendSuccess(() -> Component.literal("- Super success on success: +2 " + RpgGearBalance.superSuccessPlusTwoChance(currentLevel, data.maxUpgradeCap()) + "%, +3 " + RpgGearBalance.superSuccessPlusThreeChance(currentLevel, data.maxUpgradeCap()) + "%"), false);
        // The cost is computed from the synthetic data, so attributes and type from the held item
        // can affect it, while the level is the requested one.
        source.sendSuccess(() -> Component.literal("- Cost tier/materials: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, mode))), false);
        // riskPercent shows the fallback text for zero chances, so low levels read "none at this
        // level" instead of 0.0%.
        source.sendSuccess(() -> Component.literal("- Downgrade risk: " + riskPercent(preview.downgradeChancePercent(), "none at this level")), false);
        source.sendSuccess(() -> Component.literal("- Destruction risk: " + riskPercent(preview.destructionChancePercent(), "none")), false);
        // Two more previews for the same step with each scroll catalyst. They are printed with
        // plain percent, so a zero chance shows as 0.0% here, unlike the base lines above.
        UpgradeRiskPreview normal = EquipmentProgression.riskPreview(currentLevel, mode, UpgradeRiskPreview.Catalyst.NORMAL_SCROLL);
        UpgradeRiskPreview greater = EquipmentProgression.riskPreview(currentLevel, mode, UpgradeRiskPreview.Catalyst.GREATER_SCROLL);
        source.sendSuccess(() -> Component.literal("- Normal scroll catalyst: success " + percent(normal.successChancePercent()) + ", downgrade " + percent(normal.downgradeChancePercent()) + ", destruction " + percent(normal.destructionChancePercent())), false);
        source.sendSuccess(() -> Component.literal("- Greater scroll catalyst: success " + percent(greater.successChancePercent()) + ", downgrade " + percent(greater.downgradeChancePercent()) + ", destruction " + percent(greater.destructionChancePercent())), false);
        // States in chat that nothing was consumed. The handler indeed makes no calls that alter
        // items or inventories.
        source.sendSuccess(() -> Component.literal("Preview only: no materials consumed and no announcements fired."), false);
        return 1;
    }


    /**
     * Lore lines from transferPreviewLore come first. A numeric range line is added only when both
     * hands hold equipment metadata of the same type; mismatched or missing data ends after the
     * lore.
     */
    private static int equipmentTransferPreview(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<Component> lines = EquipmentProgression.transferPreviewLore(player);
        source.sendSuccess(() -> Component.literal("RPG transfer preview:"), false);
        for (Component line : lines) {
            source.sendSuccess(() -> line, false);
        }
        EquipmentData oldData = EquipmentProgression.get(player.getMainHandItem());
        EquipmentData newData = EquipmentProgression.get(player.getOffhandItem());
        // Same-type is judged by comparing the two type enums. A weapon into an armor piece gets
        // no range line.
        if (oldData != null && newData != null && oldData.type() == newData.type()) {
            int minRoll = RpgGearBalance.transferMinPercent();
            int maxRoll = RpgGearBalance.transferMaxPercent();
            // Transferred level = old level times roll percent over 100, rounded, floored at 0 and
            // capped by the new item's cap. With rolls of 40 and 70 percent, an old +10 item
            // moving to an item capped at +8 gives min round(4.0)=4 and max round(7.0)=7, so the
            // line reads +4 to +7 / +8. An old +15 at 70 percent would be 11, cut to 8.
            int minLevel = Math.min(newData.maxUpgradeCap(), Math.max(0, Math.round(oldData.upgradeLevel() * minRoll / 100.0F)));
            int maxLevel = Math.min(newData.maxUpgradeCap(), Math.max(0, Math.round(oldData.upgradeLevel() * maxRoll / 100.0F)));
            source.sendSuccess(() -> Component.literal("Cap-limited result range: +" + minLevel + " to +" + maxLevel + " / +" + newData.maxUpgradeCap()), false);
        }
        return 1;
    }


    /**
     * Admin tool to attach RPG metadata to the held item. It fails with the translated unsupported
     * message and 0 when getOrCreate gives null.
     */
    private static int equipmentInit(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        // getOrCreate takes the player as well as the stack, so the created data can depend on who
        // holds it. Only a null return is treated as unsupported.
        EquipmentData data = EquipmentProgression.getOrCreate(held, player);
        if (data == null) {
            source.sendFailure(Component.translatable("brabemex.equipment.unsupported"));
            return 0;
        }
        // set stores the data on the same main-hand stack object. The metadata is therefore on
        // that item afterwards, not on a copy.
        EquipmentProgression.set(held, data);
        source.sendSuccess(() -> Component.literal("Initialized held RPG equipment metadata."), false);
        return 1;
    }


    /**
     * Returns 1 only when no validation line starts with "FAIL:" and, if both hands hold metadata
     * gear, the transfer checks pass; otherwise 0. Callers reading the command result therefore
     * see pass or fail, not just that it ran.
     */
    private static int equipmentValidate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        List<Component> lines = EquipmentProgression.validationLore(held);
        source.sendSuccess(() -> Component.literal("Held RPG equipment validation:"), false);
        boolean valid = true;
        for (Component line : lines) {
            String text = line.getString();
            // Pass or fail is read from the plain text of each lore line. A validator line must
            // begin exactly with "FAIL:" to count, and other wording or a translated prefix would
            // not be detected.
            if (text.startsWith("FAIL:")) {
                valid = false;
            }
            source.sendSuccess(() -> line, false);
        }
        // Both hands are read after the lore so the transfer section can add checks. oldData is
        // the main hand and newData the offhand, matching the Blacksmith direction described in
        // the guide.
        EquipmentData oldData = EquipmentProgression.get(player.getMainHandItem());
        EquipmentData newData = EquipmentProgression.get(player.getOffhandItem());
        // The init suggestion appears only for a non-empty stack with no metadata. An empty hand
        // gets neither the suggestion nor the stack-count hint.
        if (!held.isEmpty() && !EquipmentProgression.hasEquipmentMetadata(held)) {
            source.sendSuccess(() -> Component.literal("Suggestion: use /brabemex equipment init on supported held gear, or /brabemex equipment inspect for a readable preview."), false);
        }
        // Stack count is checked separately because RPG service operations accept only stacks of
        // exactly one item.
        if (held.getCount() > 1) {
            source.sendSuccess(() -> Component.literal("Suggestion: split stacked equipment; RPG service operations only accept stack count 1."), false);
        }
        // Transfer checks run only when both hands carry metadata. A type mismatch prints FAIL and
        // clears valid, so the command returns 0.
        if (oldData != null && newData != null) {
            int maxRoll = RpgGearBalance.transferMaxPercent();
            int simulated = Math.min(newData.maxUpgradeCap(), Math.max(0, Math.round(oldData.upgradeLevel() * maxRoll / 100.0F)));
            boolean sameType = oldData.type() == newData.type();
            source.sendSuccess(() -> Component.literal((sameType ? "PASS: " : "FAIL: ") + "transfer same-type compatibility (" + oldData.type() + " -> " + newData.type() + ")"), false);
            source.sendSuccess(() -> Component.literal((simulated <= newData.maxUpgradeCap() ? "PASS: " : "FAIL: ") + "transfer simulated max result <= new item cap (" + simulated + " <= " + newData.maxUpgradeCap() + ")"), false);
            // Combines the transfer outcome with the lore outcome. A FAIL in the lore stays a
            // failure even if the transfer passes.
            valid &= sameType && simulated <= newData.maxUpgradeCap();
        } else if (!player.getOffhandItem().isEmpty()) {
            source.sendSuccess(() -> Component.literal("Transfer check: hold RPG metadata equipment in both hands to validate same-type compatibility and cap-limited result."), false);
        }
        // Always printed, whatever the held item, as a reminder of where risky destruction begins.
        source.sendSuccess(() -> Component.literal("Risky destruction threshold: +" + RpgGearBalance.destructionStartLevel() + " at " + RpgGearBalance.destructionChancePercent() + "% on failed risky upgrades only."), false);
        return valid ? 1 : 0;
    }


    /**
     * Reads existing metadata only, with no getOrCreate, so items that have none fail with the
     * unsupported message and 0. Nothing on the item changes.
     */
    private static int equipmentSimulate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        EquipmentData data = EquipmentProgression.get(player.getMainHandItem());
        if (data == null) {
            source.sendFailure(Component.translatable("brabemex.equipment.unsupported"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Held RPG item: +" + data.upgradeLevel() + " / +" + data.maxUpgradeCap() + ", durability " + data.durability() + "/" + data.maxDurability()), false);
        // Upgrade previews and both mode costs are shown only below the cap. At the cap just
        // "already at cap" is printed, and the transfer range line follows either way.
        if (data.upgradeLevel() < data.maxUpgradeCap()) {
            UpgradeRiskPreview risky = EquipmentProgression.riskPreview(data.upgradeLevel(), EquipmentUpgradeMode.RISKY);
            UpgradeRiskPreview protectedPreview = EquipmentProgression.riskPreview(data.upgradeLevel(), EquipmentUpgradeMode.PROTECTED);
            source.sendSuccess(() -> Component.literal("Risky preview: success " + percent(risky.successChancePercent()) + ", downgrade " + percent(risky.downgradeChancePercent()) + ", destruction " + percent(risky.destructionChancePercent())), false);
            source.sendSuccess(() -> Component.literal("Protected preview: success " + percent(protectedPreview.successChancePercent()) + ", downgrade " + percent(protectedPreview.downgradeChancePercent()) + ", destruction " + percent(protectedPreview.destructionChancePercent())), false);
            source.sendSuccess(() -> Component.literal("Super success on success: +2 " + RpgGearBalance.superSuccessPlusTwoChance(data.upgradeLevel(), data.maxUpgradeCap()) + "%, +3 " + RpgGearBalance.superSuccessPlusThreeChance(data.upgradeLevel(), data.maxUpgradeCap()) + "%"), false);
            source.sendSuccess(() -> Component.literal("Risky cost: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.RISKY))), false);
            source.sendSuccess(() -> Component.literal("Protected cost: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.PROTECTED))), false);
        } else {
            source.sendSuccess(() -> Component.literal("Item is already at cap."), false);
        }
        // The transfer roll range line is general and does not depend on the held item, so it
        // prints even at the cap.
        source.sendSuccess(() -> Component.literal("Transfer roll range: " + RpgGearBalance.transferMinPercent() + "%-" + RpgGearBalance.transferMaxPercent() + "%, capped by the target item."), false);
        return 1;
    }


    /**
     * A player source is required even though the material list does not depend on the player.
     * Only the optional cost preview uses the held item.
     */
    private static int equipmentMaterials(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        EquipmentData data = EquipmentProgression.get(player.getMainHandItem());
        source.sendSuccess(() -> Component.literal("RPG material sources and uses:"), false);
        source.sendSuccess(() -> Component.literal("Adventure loot, powered hostile enemies, and structure bosses are primary discovery sources. Merchant RPG exchanges are deterministic backstops; Taskmaster rewards are supplemental. No boss-only or PvP-only material is mandatory."), false);
        // Lists every RpgUpgradeMaterial in enum order with tier, use and source text. A "(vanilla
        // fallback active)" tag marks materials that report usesFallback.
        for (RpgUpgradeMaterial material : RpgUpgradeMaterial.values()) {
            // The item name is resolved through a new ItemStack of the material's item, so the
            // hover name matches the name shown in inventories.
            source.sendSuccess(() -> Component.literal("- " + material.displayName() + ": " + new ItemStack(material.item()).getHoverName().getString() + " [" + material.tier() + "] Use: " + material.useSummary() + ". Sources: " + material.sourceSummary() + (material.usesFallback() ? " (vanilla fallback active)" : "")), false);
        }
        // Costs need a next tier to exist, so gear at its cap, like gear with no metadata, falls
        // to the hint line.
        if (data != null && data.upgradeLevel() < data.maxUpgradeCap()) {
            source.sendSuccess(() -> Component.literal("Held item next-tier costs:"), false);
            source.sendSuccess(() -> Component.literal("- Risky: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.RISKY))), false);
            source.sendSuccess(() -> Component.literal("- Protected: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.PROTECTED))), false);
        } else {
            source.sendSuccess(() -> Component.literal("Hold supported uncapped RPG equipment to preview exact next-tier Blacksmith costs."), false);
        }
        return 1;
    }

    /*
     * Handlers behind the brabemex admin and debug commands. Each handler reports through the
     * command source and returns an int used as the command result.
     */
    private static int equipmentStats(CommandSourceStack source, String view) {
        // Counters are fetched per server. The view string picks which line group to print;
        // "summary" and any unmatched value take the default branch.
        RpgEquipmentStatsData stats = RpgEquipmentStatsData.get(source.getServer());
        List<String> lines = switch (view) {
            case "upgrades" -> stats.upgradeLines();
            case "economy" -> stats.economyLines();
            case "combat" -> stats.combatLines();
            case "report" -> equipmentStatsReport(stats);
            default -> stats.summaryLines();
        };
        // The disabled notice comes before the lines but does not stop them, because stored
        // counters stay readable and resettable while telemetry is off.
        if (!RpgEquipmentStatsData.enabled()) {
            source.sendSuccess(() -> Component.literal("RPG equipment telemetry is disabled; stored counters are still readable and resettable."), false);
        }
        for (String line : lines) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Joins the four groups under one header in the fixed order summary, upgrades, economy,
     * combat. They are copied into a new list, so the report is built fresh on every call.
     */
    private static List<String> equipmentStatsReport(RpgEquipmentStatsData stats) {
        ArrayList<String> lines = new ArrayList<>();
        lines.add("RPG Equipment Telemetry Report");
        lines.addAll(stats.summaryLines());
        lines.addAll(stats.upgradeLines());
        lines.addAll(stats.economyLines());
        lines.addAll(stats.combatLines());
        return lines;
    }

    /**
     * Clears the stored counters only. The true flag lets the confirmation be broadcast to
     * operators, unlike the read-only views, which pass false.
     */
    private static int equipmentStatsReset(CommandSourceStack source) {
        RpgEquipmentStatsData.get(source.getServer()).reset();
        source.sendSuccess(() -> Component.literal("RPG equipment telemetry reset. Gear, hubs, tasks, materials, and config were not changed."), true);
        return 1;
    }

    /**
     * The source position is turned into a block position with BlockPos.containing, which floors
     * each coordinate. Boss lookup and the status text come from StructureBossManager.
     */
    private static int structureBossStatus(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // The same floored position feeds the force, clear, reset and list handlers, so all boss
        // commands act on the structure around where the command runs.
        BlockPos pos = BlockPos.containing(source.getPosition());
        for (String line : StructureBossManager.statusLines(level, pos)) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Each mutating boss command passes the manager's result through structureBossCommandResult.
     * That keeps message routing and the returned value consistent across force_spawn,
     * clear_active and reset_cooldown.
     */
    private static int structureBossForceSpawn(CommandSourceStack source) {
        return structureBossCommandResult(source, StructureBossManager.forceSpawnAt(source.getLevel(), BlockPos.containing(source.getPosition())));
    }

    private static int structureBossClearActive(CommandSourceStack source) {
        return structureBossCommandResult(source, StructureBossManager.clearActiveAt(source.getLevel(), BlockPos.containing(source.getPosition())));
    }

    private static int structureBossResetCooldown(CommandSourceStack source) {
        return structureBossCommandResult(source, StructureBossManager.resetCooldownAt(source.getLevel(), BlockPos.containing(source.getPosition())));
    }

    private static int structureBossListNearby(CommandSourceStack source) {
        for (String line : StructureBossManager.nearbyLines(source.getLevel(), BlockPos.containing(source.getPosition()))) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Success messages go out with operator broadcast on; failures use sendFailure.
     */
    private static int structureBossCommandResult(CommandSourceStack source, StructureBossManager.CommandResult result) {
        if (result.success()) {
            source.sendSuccess(() -> Component.literal(result.message()), true);
        } else {
            source.sendFailure(Component.literal(result.message()));
        }
        // result.value() is returned in both branches, so the numeric command result is chosen by
        // the manager, not by the success flag.
        return result.value();
    }

    /**
     * Status lines cover the whole server, not just the caller's level. The result is always 1.
     */
    private static int encounterStatus(CommandSourceStack source) {
        for (String line : DynamicEncounterManager.statusLines(source.getServer())) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Clears encounters around the floored source position within the given radius. The count
     * cleared is the result, so clearing none returns 0 even though a success message is still
     * sent and broadcast.
     */
    private static int encounterClearNear(CommandSourceStack source, int radius) {
        int cleared = DynamicEncounterManager.clearNear(source.getLevel(), BlockPos.containing(source.getPosition()), radius);
        source.sendSuccess(() -> Component.literal("Cleared " + cleared + " dynamic encounter(s) within " + radius + " blocks."), true);
        // Returning the count lets command result storage tell how many encounters were removed.
        return cleared;
    }

    /**
     * Server-wide cleanup of encounter entities the manager counts as orphaned. The count is
     * returned the same way as clear_near.
     */
    private static int encounterClearOrphans(CommandSourceStack source) {
        int cleared = DynamicEncounterManager.clearOrphans(source.getServer());
        source.sendSuccess(() -> Component.literal("Cleared " + cleared + " orphan dynamic encounter entity/entities."), true);
        return cleared;
    }

    /**
     * The manager builds the message to show. This handler reports it as a broadcast success and
     * returns 1 whatever the message says.
     */
    private static int encounterSpawnAmbush(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Component result = DynamicEncounterManager.spawnAmbushCommand(player);
        source.sendSuccess(() -> result, true);
        return 1;
    }

    /**
     * Mirrors spawn_ambush for the wanderer variant; the outcome text comes entirely from
     * DynamicEncounterManager.
     */
    private static int encounterSpawnWanderer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Component result = DynamicEncounterManager.spawnWandererCommand(player);
        source.sendSuccess(() -> result, true);
        return 1;
    }

    /**
     * mobPowerTarget has already sent any failure, so a null here just returns 0. Otherwise it
     * prints current and max health to one decimal and whether health and damage modifiers are
     * present, then the stored profile if there is one.
     */
    private static int mobPowerInspectTarget(CommandSourceStack source) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Mob power target: " + mobPowerTargetName(mob)
                + ", hp " + oneDecimal(mob.getHealth()) + "/" + oneDecimal(mob.getMaxHealth())
                + ", modifiers health=" + enabled(MobPowerManager.hasHealthModifier(mob))
                + " damage=" + enabled(MobPowerManager.hasDamageModifier(mob)) + "."), false);
        // ifPresentOrElse sends either the profile line or a hint to run rescale_target. Both are
        // successes, and the command returns 1 either way.
        MobPowerManager.profileOf(mob).ifPresentOrElse(profile -> source.sendSuccess(() -> Component.literal("Profile: P" + profile.powerLevel()
                        + ", base " + profile.basePower()
                        + ", health x" + oneDecimal(profile.healthMultiplier())
                        + ", damage x" + oneDecimal(profile.damageMultiplier())
                        + ", assigned tick " + profile.assignedGameTime() + "."), false),
                () -> source.sendSuccess(() -> Component.literal("Profile: none. Use /brabemex mob_power rescale_target to assign from nearby player power."), false));
        return 1;
    }

    /**
     * Sets an explicit power level on the targeted mob. The level comes from the set_target
     * argument, which is already bounded to 1..100000.
     */
    private static int mobPowerSetTarget(CommandSourceStack source, int power) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        // The profile is stamped with the current game time of the source's level as its assigned
        // tick.
        MobPowerProfile profile = MobPowerManager.setPower(mob, power, source.getLevel().getGameTime());
        source.sendSuccess(() -> Component.literal("Set " + mobPowerTargetName(mob) + " to P" + profile.powerLevel()
                + " (base " + profile.basePower()
                + ", health x" + oneDecimal(profile.healthMultiplier())
                + ", damage x" + oneDecimal(profile.damageMultiplier()) + ")."), true);
        // The level printed and returned is read back from the profile the manager returns, not
        // taken from the argument.
        return profile.powerLevel();
    }

    /**
     * Removes the stored profile and scaling modifiers through MobPowerManager.clearPower and
     * returns 1. No check is made whether a profile existed.
     */
    private static int mobPowerClearTarget(CommandSourceStack source) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        // Targeting has already checked eligibility, so clearing only runs on mobs that
        // MobPowerManager accepts.
        MobPowerManager.clearPower(mob);
        source.sendSuccess(() -> Component.literal("Cleared mob power profile and Soulforge Realms scaling modifiers from " + mobPowerTargetName(mob) + "."), true);
        return 1;
    }

    /**
     * Recomputes the mob's power from its surroundings through MobPowerManager.rescale. It returns
     * the new power level as the command result.
     */
    private static int mobPowerRescaleTarget(CommandSourceStack source) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        // An empty Optional means the manager refused the mob, which yields a failure and 0 even
        // though the targeting check passed.
        Optional<MobPowerProfile> profile = MobPowerManager.rescale(source.getLevel(), mob);
        if (profile.isEmpty()) {
            source.sendFailure(Component.literal("Target is not eligible for mob power scaling."));
            return 0;
        }
        MobPowerProfile data = profile.get();
        source.sendSuccess(() -> Component.literal("Rescaled " + mobPowerTargetName(mob) + " to P" + data.powerLevel()
                + " (base " + data.basePower()
                + ", health x" + oneDecimal(data.healthMultiplier())
                + ", damage x" + oneDecimal(data.damageMultiplier()) + ")."), true);
        return data.powerLevel();
    }

    /**
     * Finds the mob under the player's crosshair with its own ray test. The ray starts at the eyes
     * and runs along the view vector for the health-bar render distance from config, floored at 1
     * block. Failures are reported here and signalled to callers by null.
     */
    private static Mob mobPowerTarget(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Math.max keeps the ray at least one block long even if the config value is 0 or
        // negative.
        double range = Math.max(1, BrabeMexConfig.MOB_POWER_HEALTH_BAR_RENDER_DISTANCE.get());
        Vec3 start = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        Vec3 end = start.add(view.scale(range));
        // The candidate box is the player's box swept along the whole ray and padded by 1. Any mob
        // whose padded hitbox could meet the ray is inside it, while distant entities are never
        // tested.
        AABB searchBounds = player.getBoundingBox().expandTowards(view.scale(range)).inflate(1.0D);
        Mob best = null;
        // Distances are compared as squares against range squared, so hits past the end of the ray
        // are rejected. A range of 32 gives a limit of 1024.
        double bestDistance = range * range;
        // Only living, pickable Mob entities other than the player are fetched. Items, projectiles
        // and dead mobs are skipped before any ray math.
        for (Entity candidate : player.level().getEntities(player, searchBounds, entity -> entity instanceof Mob && entity.isAlive() && entity.isPickable())) {
            // Each hitbox is grown by 0.5 on every side, so a ray passing up to half a block
            // beside a mob still hits it.
            AABB hitBox = candidate.getBoundingBox().inflate(0.5D);
            double distance;
            // A box that already holds the eye counts as distance 0. That mob is then chosen over
            // anything farther away.
            if (hitBox.contains(start)) {
                distance = 0.0D;
            } else {
                // clip returns the first point where the segment from start to end enters the box.
                // A miss skips the candidate entirely.
                Optional<Vec3> hit = hitBox.clip(start, end);
                if (hit.isEmpty()) {
                    continue;
                }
                distance = start.distanceToSqr(hit.get());
            }
            // Strict less-than keeps the earlier candidate when two hits are exactly the same
            // distance away. The pattern match only narrows the type, since the filter already
            // admitted Mobs only.
            if (distance < bestDistance && candidate instanceof Mob mob) {
                best = mob;
                bestDistance = distance;
            }
        }
        // The message reports the rounded range. With a config range of 0 the message still says
        // 1, since range was floored above.
        if (best == null) {
            source.sendFailure(Component.literal("No mob under crosshair within " + Math.round(range) + " blocks."));
            return null;
        }
        // Eligibility is tested only on the nearest hit. An ineligible mob in front therefore
        // blocks targeting an eligible one behind it.
        if (!MobPowerManager.isEligibleHostile(best)) {
            source.sendFailure(Component.literal("Target " + mobPowerTargetName(best) + " is not eligible for mob power scaling."));
            return null;
        }
        return best;
    }

    /**
     * Type short name plus UUID. Two mobs of the same type can be told apart in chat and logs.
     */
    private static String mobPowerTargetName(Mob mob) {
        return mob.getType().toShortString() + " " + mob.getUUID();
    }

    /**
     * Locale.ROOT fixes the decimal separator as a dot on any server locale. 20.0 prints as 20.0
     * and 3.14159 as 3.1.
     */
    private static String oneDecimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String percent(double value) {
        return oneDecimal(value) + "%";
    }

    /**
     * Only values above zero count as a risk; zero or negative prints noneText instead of a
     * percentage.
     */
    private static String riskPercent(double value, String noneText) {
        return value > 0.0D ? percent(value) : noneText;
    }

    /**
     * Opens the GearForgeMenu on its GEAR tab for a hub found near the player. nearbyHub is given
     * 4 as its range argument, and no hub means a failure and 0.
     */
    private static int serviceMenu(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Unlike nearestHub, this lookup is limited by the range argument, so a hub that is
        // registered but far away does not count.
        HubInstance hub = HubServiceUtil.nearbyHub(player, source.getLevel(), 4);
        if (hub == null) {
            source.sendFailure(Component.literal("You must be inside or near a hub to open the service menu."));
            return 0;
        }
        // The menu is bound to the hub found here. Later menu actions work against that hub, not
        // against whichever is nearest when they run.
        com.brabemex.menu.GearForgeMenu.open(player, source.getLevel(), hub, com.brabemex.menu.GearForgeTab.GEAR);
        return 1;
    }

    /**
     * Same hub check as the service menu, but opens the MATERIALS tab, which the merchant literal
     * uses as its default action.
     */
    private static int merchantMenu(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HubInstance hub = HubServiceUtil.nearbyHub(player, source.getLevel(), 4);
        if (hub == null) {
            source.sendFailure(Component.literal("You must be inside or near a hub to open the Merchant menu."));
            return 0;
        }
        com.brabemex.menu.GearForgeMenu.open(player, source.getLevel(), hub, com.brabemex.menu.GearForgeTab.MATERIALS);
        return 1;
    }

    /**
     * Lists every registered exchange as input count and item, arrow, output count and item, plus
     * its category. This needs no player, so the console can run it.
     */
    private static int merchantList(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Merchant one-way fixed-ratio conversions:"), false);
        for (MerchantExchange exchange : MerchantExchangeRegistry.exchanges()) {
            source.sendSuccess(() -> Component.literal("- " + exchange.displayName()
                    + ": " + exchange.inputCount() + " " + exchange.inputStack().getHoverName().getString()
                    + " -> " + exchange.outputCount() + " " + exchange.outputStack().getHoverName().getString()
                    + " [" + exchange.category() + "]"), false);
        }
        source.sendSuccess(() -> Component.literal("No emerald prices, reverse exchanges, reputation, village levels, dynamic pricing, stock, or random trade rolling."), false);
        // Returns the number of exchanges. An empty registry yields 0 after the header and the
        // closing line are still printed.
        return MerchantExchangeRegistry.exchanges().size();
    }

    /**
     * Success and failure text both come from the stable manager's Result. The handler only maps
     * it to 1 or 0.
     */
    private static int horseSummon(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        com.brabemex.stable.StableMountManager.Result result = com.brabemex.stable.StableMountManager.summonPersonalHorse(player);
        if (result.success()) {
            // result::message is passed directly as the Supplier, so the component is taken from
            // the result when the message is sent.
            source.sendSuccess(result::message, false);
            return 1;
        }
        source.sendFailure(result.message());
        return 0;
    }

    /**
     * Read-only summary of the caller's stable profile: variant, tack and speed, saddle and armor
     * slots, cooldown and active horse id. Always returns 1.
     */
    private static int horseInfo(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        com.brabemex.stable.StableProfile profile = com.brabemex.stable.StableMountManager.profile(player);
        com.brabemex.stable.StableTackType tack = com.brabemex.stable.StableMountManager.equippedTack(profile);
        // Cooldown is measured against the current game time of the source's level.
        long remaining = com.brabemex.stable.StableMountManager.remainingCooldownTicks(profile, source.getLevel().getGameTime());
        // Remaining ticks are shown as whole seconds rounded up at 20 ticks per second: 41 ticks
        // print as 3s, and zero or less prints ready. Empty slots print "empty" rather than an
        // item name.
        source.sendSuccess(() -> Component.literal("Personal horse: variant " + com.brabemex.stable.StableMountManager.variantName(profile.horseVariant())
                + ", tack " + tack.displayName() + " speed " + tack.speed()
                + ", saddle slot " + (profile.saddleSlot().isEmpty() ? "empty" : profile.saddleSlot().getHoverName().getString())
                + ", armor slot " + (profile.armorSlot().isEmpty() ? "empty" : profile.armorSlot().getHoverName().getString())
                + ", cooldown " + (remaining > 0L ? ((long) Math.ceil(remaining / 20.0D)) + "s" : "ready")
                + ", active horse " + profile.activeHorseId().map(UUID::toString).orElse("none") + "."), false);
        return 1;
    }

    /**
     * Same result mapping as summon, with dismissHorse deciding the outcome and message.
     */
    private static int horseDismiss(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        com.brabemex.stable.StableMountManager.Result result = com.brabemex.stable.StableMountManager.dismissHorse(player);
        if (result.success()) {
            source.sendSuccess(result::message, false);
            return 1;
        }
        source.sendFailure(result.message());
        return 0;
    }

    /**
     * Opens the STABLE tab of GearForgeMenu. Whether the player is near a hub is judged with the
     * horse summon range buffer from config.
     */
    private static int horseStable(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // This hub lookup uses the horse summon buffer, not the fixed 4 used by the service and
        // merchant menus.
        HubInstance hub = HubServiceUtil.nearbyHub(player, source.getLevel(), BrabeMexConfig.HORSE_SUMMON_HUB_RANGE_BUFFER.get());
        // With the hub requirement on, being out of range fails here before any fallback is tried.
        if (BrabeMexConfig.STABLE_MENU_REQUIRES_HUB.get() && hub == null) {
            source.sendFailure(Component.literal("You must be inside or near a hub to open the stable menu."));
            return 0;
        }
        // Reached only when the requirement is off. The nearest registered hub in the dimension,
        // at any distance, becomes the menu's hub, so the menu opens anywhere a hub exists.
        if (hub == null) {
            hub = nearestHub(source);
        }
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in this dimension."));
            return 0;
        }
        com.brabemex.menu.GearForgeMenu.open(player, source.getLevel(), hub, com.brabemex.menu.GearForgeTab.STABLE);
        return 1;
    }

    /**
     * Admin version of horse info. It also reports whether the stored active horse id resolves to
     * a loaded entity through resolveActiveHorse.
     */
    private static int horseDebugSelf(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        com.brabemex.stable.StableProfile profile = com.brabemex.stable.StableMountManager.profile(player);
        com.brabemex.stable.StableTackType tack = com.brabemex.stable.StableMountManager.equippedTack(profile);
        // Resolves the stored active horse id against loaded entities. The result is printed as
        // "loaded valid" alongside the UUID.
        boolean loadedValid = com.brabemex.stable.StableMountManager.resolveActiveHorse(player, profile).isPresent();
        long remaining = com.brabemex.stable.StableMountManager.remainingCooldownTicks(com.brabemex.stable.StableMountManager.profile(player), source.getLevel().getGameTime());
        source.sendSuccess(() -> Component.literal("Stable debug for " + player.getName().getString()
                + ": variant " + com.brabemex.stable.StableMountManager.variantName(profile.horseVariant())
                + ", tack " + tack.displayName()
                + ", saddle " + (profile.saddleSlot().isEmpty() ? "empty" : profile.saddleSlot().getHoverName().getString())
                + ", armor " + (profile.armorSlot().isEmpty() ? "empty" : profile.armorSlot().getHoverName().getString())
                + ", active UUID " + profile.activeHorseId().map(UUID::toString).orElse("none")
                + ", loaded valid " + loadedValid
                + ", cooldown " + (remaining > 0L ? ((long) Math.ceil(remaining / 20.0D)) + "s" : "ready") + "."), false);
        return 1;
    }

    /**
     * Prices text is owned by PlayerCommandModule, like help and services.
     */
    private static int prices(CommandSourceStack source) {
        return PlayerCommandModule.prices(source);
    }

    /**
     * Fixed admin command reference. These strings are not generated from the tree, so renamed or
     * added subcommands need the text updated by hand. Returns 1.
     */
    private static int adminHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Soulforge Realms admin/debug commands:"), false);
        source.sendSuccess(() -> Component.literal("- Worldgen MVP: worldgen status, worldgen scan_nearest [radius], worldgen register_nearest [radius], worldgen terrain_nearest [radius], worldgen repair_anchors_nearest, integrity_nearest, diagnose_nearest"), false);
        source.sendSuccess(() -> Component.literal("- Hubs: list, info, create_here, remove_nearest. Worldgen hubs replace vanilla village_* structures; use /locate structure minecraft:village_plains or the biome variant."), false);
        source.sendSuccess(() -> Component.literal("- Snapshot/self-heal: snapshot_nearest, verify_nearest, snapshot_diff_nearest [limit], restore_nearest"), false);
        source.sendSuccess(() -> Component.literal("- NPCs: spawn_npcs_nearest, clear_npcs_nearest, npc_info_nearest, refresh_npcs_nearest"), false);
        source.sendSuccess(() -> Component.literal("- Diagnostics: diagnose_nearest, integrity_nearest, integrity_all, diagnostics scans|scans reset, bounds_nearest, verify_nearest."), false);
        source.sendSuccess(() -> Component.literal("- Villagers: villagers purge_loaded|count_loaded|suppression_status, villager_suppression status|run_once"), false);
        source.sendSuccess(() -> Component.literal("- Legacy runtime conversion/debug: detect_nearest_village, convert_nearest_village, auto_conversion status|run_once require legacyRuntimeConversionCommandsEnabled=true. Layout/plaza/sanitizer debug commands are separate."), false);
        source.sendSuccess(() -> Component.literal("- Debug service/horse/mobs: service_test <role>, horse debug_self, mob_power inspect_target|set_target|clear_target|rescale_target"), false);
        source.sendSuccess(() -> Component.literal("- Structure bosses: structure_boss status|force_spawn|clear_active|reset_cooldown|list_nearby"), false);
        source.sendSuccess(() -> Component.literal("- Dynamic encounters: encounter status|clear_near [radius]|clear_orphans|spawn_ambush|spawn_wanderer"), false);
        source.sendSuccess(() -> Component.literal("- Equipment: equipment init|validate|simulate|balance|chance|transferpreview|stats|stats reset. Player-facing: equipment guide|inspect|materials"), false);
        source.sendSuccess(() -> Component.literal("- Config: config_summary"), false);
        return 1;
    }

    /**
     * Config output is produced and counted by ConfigSummaryCommandModule. Its return value is
     * passed through unchanged.
     */
    private static int configSummary(CommandSourceStack source) {
        return ConfigSummaryCommandModule.send(source);
    }

    /**
     * Prints the periodic scan profiler's status and detail lines from PeriodicScanProfiler.
     */
    private static int diagnosticsScans(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(com.brabemex.diagnostics.PeriodicScanProfiler.statusLine()), false);
        source.sendSuccess(() -> Component.literal(com.brabemex.diagnostics.PeriodicScanProfiler.detailLine()), false);
        // The result is the profiler's entry count, so an empty profiler returns 0 even though
        // both lines print.
        return com.brabemex.diagnostics.PeriodicScanProfiler.entryCount();
    }

    /**
     * Clears the profiler and returns how many entries it dropped. The key=value style message
     * keeps the cleared count easy to read back.
     */
    private static int diagnosticsReset(CommandSourceStack source) {
        int cleared = com.brabemex.diagnostics.PeriodicScanProfiler.reset();
        source.sendSuccess(() -> Component.literal("diagnostics.scans.reset cleared=" + cleared), false);
        return cleared;
    }

    /**
     * Registers a new hub centered on the floored source position. createHub reports a rejected
     * placement by throwing IllegalArgumentException, and its message becomes the failure text.
     */
    private static int createHere(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());
        HubInstance hub;
        try {
            // createHub runs before any logging or NPC work. A rejected hub therefore leaves no
            // NPCs and no log entry.
            hub = HubManager.createHub(level, center, radius);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
        // The detailed log line is written only with debug logging on. The chat message below
        // carries the same facts either way.
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Created hub {} at {} radius {} in {} with {} snapshot blocks", hub.hubId(), center.toShortString(), radius, level.dimension().identifier(), hub.snapshotBlockCount());
        }
        // NPCs are spawned right after creation only when hub NPCs are enabled. Otherwise an
        // all-zero summary keeps the message uniform and reports 0 spawned.
        HubNpcManager.NpcSummary npcSummary = BrabeMexConfig.ENABLE_HUB_NPCS.get()
                ? HubNpcManager.restoreHub(level, hub)
                : new HubNpcManager.NpcSummary(0, 0, 0);
        source.sendSuccess(() -> Component.literal("Created hub " + hub.hubId() + " at " + center.toShortString() + " radius " + radius + " in " + level.dimension().identifier() + " with " + hub.snapshotBlockCount() + " snapshot blocks and " + npcSummary.spawned() + " NPCs spawned"), false);
        return 1;
    }

    /**
     * Lists hubs registered in the caller's dimension only. Hubs in other dimensions are neither
     * shown nor counted.
     */
    private static int list(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubData data = HubManager.data(level);
        // hubsIn filters the saved hub data by dimension key, so running this in the Nether lists
        // only Nether hubs.
        List<HubInstance> hubs = data.hubsIn(level.dimension());
        if (hubs.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No hubs registered in " + level.dimension().identifier() + "."), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Registered hubs in " + level.dimension().identifier() + ": " + hubs.size()), false);
        for (HubInstance hub : hubs) {
            HubBounds bounds = hub.bounds();
            source.sendSuccess(() -> Component.literal("- " + hub.hubId() + " center " + hub.center().toShortString() + " source " + hub.source().getSerializedName() + " radius " + hub.radius() + " Y " + bounds.minY() + ".." + bounds.maxY()), false);
        }
        // Returns the hub count. An empty dimension returns 0 after a success message rather than
        // a failure.
        return hubs.size();
    }

    /*
     * These are the command handlers behind /brabemex. Most act on the hub returned by
     * nearestHub and send a failure naming the dimension when none is registered. Each returns an int
     * used as the command result, usually a count of blocks, mismatches or entities.
     */
    private static int info(CommandSourceStack source) {
        // Unlike the nearest-hub commands, this one requires the caller to stand inside a hub's
        // bounds, via findContaining. Outside, it sends a success message and returns 0.
        ServerLevel level = source.getLevel();
        BlockPos pos = BlockPos.containing(source.getPosition());
        HubInstance hub = HubManager.findContaining(level, pos);
        if (hub == null) {
            source.sendSuccess(() -> Component.literal("You are not inside a registered hub."), false);
            return 0;
        }
        // validNpcCount is called once for the valid figure and again to work out missing as
        // anchors minus valid. A hub with 7 anchors and 5 valid NPCs shows missing 2.
        source.sendSuccess(() -> Component.literal("Inside hub " + hub.hubId()
                + " center " + hub.center().toShortString()
                + " source " + hub.source().getSerializedName()
                + " radius " + hub.radius()
                + " Y " + hub.bounds().minY() + ".." + hub.bounds().maxY()
                + ", snapshot " + (hub.hasSnapshot() ? hub.snapshotBlockCount() + " blocks" : "missing")
                + ", self-heal " + (BrabeMexConfig.HUB_SELF_HEAL_ENABLED.get() ? "enabled" : "disabled")
                + ", NPCs " + (BrabeMexConfig.ENABLE_HUB_NPCS.get() ? "enabled" : "disabled")
                + ", valid NPCs " + HubNpcManager.validNpcCount(level, hub)
                + ", missing NPCs " + (hub.npcAnchors().size() - HubNpcManager.validNpcCount(level, hub))), false);
        return 1;
    }

    /**
     * Recaptures the nearest hub's snapshot from loaded blocks. It returns the captured block
     * count.
     */
    private static int snapshotNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubSnapshot snapshot;
        try {
            // captureSnapshot signals refusal with IllegalArgumentException. Its message is shown
            // as the failure and 0 is returned.
            snapshot = HubManager.captureSnapshot(level, hub);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Captured snapshot for hub " + hub.hubId()
                + " with " + snapshot.blockCount()
                + " loaded blocks."), false);
        // The block count doubles as the command result, so a capture of an entirely unloaded area
        // would return 0.
        return snapshot.blockCount();
    }

    /**
     * Compares loaded blocks with the stored snapshot without changing anything. Returns the
     * mismatch count, so 0 means every checked position matches.
     */
    private static int verifyNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // A null VerifyResult means there is no captured snapshot to compare against.
        HubRestorer.VerifyResult result = HubRestorer.verifyLoaded(level, hub);
        if (result == null) {
            source.sendFailure(Component.literal("Nearest hub " + hub.hubId() + " has no captured snapshot."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Verified hub " + hub.hubId()
                + ": checked " + result.checked()
                + ", mismatched " + result.mismatches()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ", skipped outside current bounds " + result.skippedOutOfBounds() + "."), false);
        // The follow-up hint appears only when something differs.
        if (result.mismatches() > 0) {
            source.sendSuccess(() -> Component.literal("Run /brabemex snapshot_diff_nearest to list sample mismatched blocks."), false);
        }
        // Positions skipped because they are unloaded or now outside the bounds are reported but
        // never counted as mismatches.
        return result.mismatches();
    }

    /**
     * Verifies first to get the full mismatch total, then asks for up to limit sample positions
     * separately. The header shows both, such as 12 mismatches showing 5 with the default limit.
     */
    private static int snapshotDiffNearest(CommandSourceStack source, int limit) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // The verify pass also supplies the skipped counts for the header. The null check shares
        // its meaning with verify_nearest.
        HubRestorer.VerifyResult verify = HubRestorer.verifyLoaded(level, hub);
        if (verify == null) {
            source.sendFailure(Component.literal("Nearest hub " + shortHubId(hub.hubId()) + " has no captured snapshot."));
            return 0;
        }
        // The sample list is a separate pass, so its size can be below the total but never above
        // limit.
        List<HubRestorer.SnapshotMismatch> samples = HubRestorer.sampleMismatches(level, hub, limit);
        source.sendSuccess(() -> Component.literal("Snapshot diff for hub " + shortHubId(hub.hubId())
                + ": mismatches " + verify.mismatches()
                + ", showing " + samples.size()
                + ", skipped unloaded " + verify.skippedUnloaded()
                + ", skipped outside bounds " + verify.skippedOutOfBounds() + "."), false);
        for (HubRestorer.SnapshotMismatch mismatch : samples) {
            source.sendSuccess(() -> Component.literal("- " + mismatch.pos().toShortString()
                    + ": expected " + compactState(mismatch.expected())
                    + ", current " + compactState(mismatch.current())), false);
        }
        // The "no mismatches" line depends on the verify total, not on the sample list being
        // empty.
        if (verify.mismatches() == 0) {
            source.sendSuccess(() -> Component.literal("No snapshot mismatches."), false);
        }
        return verify.mismatches();
    }

    /**
     * Writes the captured state back over every loaded snapshot position that differs. It returns
     * how many blocks were restored.
     */
    private static int restoreNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // A null result again means the hub has no snapshot, and nothing is changed.
        HubRestorer.RestoreResult result = HubRestorer.restoreAllLoaded(level, hub);
        if (result == null) {
            source.sendFailure(Component.literal("Nearest hub " + hub.hubId() + " has no captured snapshot."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Restored hub " + hub.hubId()
                + ": checked " + result.checked()
                + ", restored " + result.restored()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ", skipped outside current bounds " + result.skippedOutOfBounds() + "."), false);
        return result.restored();
    }

    /**
     * Builds the plaza for the nearest hub without recapturing the snapshot, which is why the
     * message points to snapshot_nearest or the rebuild-and-snapshot command. Returns the number
     * of blocks changed.
     */
    private static int plazaBuildNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // The build result also reports beds and job sites it cleaned and positions skipped
        // because they were unloaded.
        HubPlazaBuilder.BuildResult result = HubPlazaBuilder.build(level, hub);
        source.sendSuccess(() -> Component.literal("Plaza build for hub " + hub.hubId()
                + ": " + result.message()
                + " changed " + result.blocksChanged()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ", beds cleaned " + result.bedsCleaned()
                + ", job sites cleaned " + result.jobSitesCleaned()
                + ". Run /brabemex snapshot_nearest or /brabemex plaza_rebuild_and_snapshot_nearest to freeze the new layout."), false);
        // A build that finds nothing to change returns 0 while still printing its message.
        return result.blocksChanged();
    }

    /**
     * Neutralizes loot containers inside the nearest hub and returns how many were changed. The
     * snapshot is left as it was.
     */
    private static int plazaCleanupLootNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubPlazaBuilder.LootCleanupResult result = HubPlazaBuilder.neutralizeLootContainers(level, hub);
        source.sendSuccess(() -> Component.literal("Loot cleanup for hub " + hub.hubId()
                + ": " + result.message()
                + " neutralized " + result.containersNeutralized()
                + ", skipped unloaded " + result.skippedUnloaded()
                + ". Run /brabemex snapshot_nearest to freeze cleanup changes."), false);
        return result.containersNeutralized();
    }

    /**
     * Runs the same HubLayoutOperations.reintegrateExistingHub call as rebuildNearest; only the
     * message wording and field order differ. Returns the new snapshot's block count.
     */
    private static int plazaRebuildAndSnapshotNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // One call rebuilds from the saved layout plan, cleans up, sanitizes, spawns generated
        // drops and NPCs, and snapshots, as the result fields show. A failed result reports its
        // own message and returns 0.
        HubLayoutOperations.RebuildResult result = HubLayoutOperations.reintegrateExistingHub(level, hub);
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Reintegrated hub " + hub.hubId()
                + " from saved layout plan: changed " + result.build().blocksChanged()
                + ", cleanup removed " + result.cleanup().removed()
                + ", conflicts " + result.cleanup().conflicts()
                + ", sanitized " + result.sanitizer().changed()
                + ", snapshot blocks " + result.snapshot().blockCount()
                + ", spawned generated drops " + result.spawnedGeneratedDrops()
                + ", spawned NPCs " + result.npcSummary().spawned()
                + ", valid NPCs " + result.npcSummary().valid() + "."), false);
        return result.snapshot().blockCount();
    }

    /**
     * Same behavior as plaza_build_nearest. The snapshot is not taken here.
     */
    private static int plazaReintegrateNearest(CommandSourceStack source) {
        return plazaBuildNearest(source);
    }

    /**
     * Same behavior as plaza_rebuild_and_snapshot_nearest, which reintegrates and snapshots.
     */
    private static int plazaReintegrateAndSnapshotNearest(CommandSourceStack source) {
        return plazaRebuildAndSnapshotNearest(source);
    }

    /**
     * Read-only report of grounded placement for the hub and each of its anchors, from
     * GroundedHubIntegrator.report.
     */
    private static int plazaReportNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // The report carries feature flags alongside the counts, so the output shows which
        // placement modes were active when it was computed.
        GroundedHubIntegrator.PlazaReport report = GroundedHubIntegrator.report(level, hub);
        source.sendSuccess(() -> Component.literal("Grounded plaza report for hub " + hub.hubId()
                + ": grounded center " + report.groundedCenter().toShortString()
                + ", central marker " + report.centralMarker().toShortString()
                + ", grounded integration " + enabled(report.groundedIntegrationEnabled())
                + ", legacy raised plaza " + enabled(report.legacyRaisedPlazaEnabled())
                + ", NPC look-at " + enabled(report.npcLookAtEnabled())
                + ", invalid anchors " + report.invalidAnchorCount()
                + ", unsupported decorations " + report.unsupportedDecorations() + "."), false);
        for (GroundedHubIntegrator.AnchorReport anchor : report.anchors()) {
            source.sendSuccess(() -> Component.literal("- " + anchor.role().displayName()
                    + " anchor " + anchor.anchor().toShortString()
                    + ", grounded " + anchor.grounded()
                    + ", headroom " + anchor.headroom()
                    + ", height above local ground " + anchor.heightAboveLocalGround()
                    + ", nearest path " + anchor.pathDistance()
                    + ", fallback/poor " + anchor.poorPlacement()), false);
        }
        // The invalid anchor count is cast to int for the result. 0 means every anchor passed.
        return (int) report.invalidAnchorCount();
    }

    /**
     * Removes unsupported light and cover decorations near the hub core and stations. It returns
     * the number removed without recapturing the snapshot.
     */
    private static int cleanupFloatingDecorNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        int removed = GroundedHubIntegrator.cleanupFloatingDecorations(level, hub);
        source.sendSuccess(() -> Component.literal("Floating decor cleanup for hub " + hub.hubId()
                + ": removed " + removed + " unsupported torches, lanterns, carpets, or candles near hub core/stations."
                + " Run /brabemex snapshot_nearest to freeze cleanup changes."), false);
        return removed;
    }

    /**
     * Removes item entities near the nearest hub that HubGeneratedBlocks classes as generated
     * drops. Other items are left alone. Returns the count removed.
     */
    private static int cleanupDropsNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        int removed = 0;
        // The search box is the hub bounds grown by 4 blocks on every side, so drops that rolled
        // just past the edge are caught too.
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, hub.bounds().asAabb().inflate(4.0))) {
            // The check is by item type only. A player's own stack of a matching item inside the
            // box would be removed as well.
            if (HubGeneratedBlocks.isGeneratedDropItem(itemEntity.getItem().getItem())) {
                itemEntity.discard();
                removed++;
            }
        }
        // removed changes inside the loop, so an effectively-final copy is needed for the message
        // lambda.
        int finalRemoved = removed;
        source.sendSuccess(() -> Component.literal("Removed " + finalRemoved + " generated/decorative item drops near hub " + hub.hubId() + "."), false);
        return removed;
    }

    /**
     * Applies the sanitizer to the nearest hub and returns how many blocks changed. The snapshot
     * is not updated.
     */
    private static int sanitizeNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubSanitizer.Result result = HubSanitizer.sanitize(level, hub);
        source.sendSuccess(() -> Component.literal(sanitizerSummary("Sanitized hub " + hub.hubId(), result)
                + " Run /brabemex snapshot_nearest to freeze these changes."), false);
        return result.changed();
    }

    /**
     * Fixed order: build the plaza, reload the hub record, sanitize, restore NPCs if enabled, then
     * snapshot last, so the snapshot includes every change made before it. Returns the sanitizer's
     * changed count, not the snapshot size.
     */
    private static int sanitizeAndSnapshotNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // The build result is kept only for the message. A build that changes nothing does not
        // stop the later steps.
        HubPlazaBuilder.BuildResult buildResult = HubPlazaBuilder.build(level, hub);
        // Reloads the record by id so later steps see any updated copy stored during the build. If
        // the id is no longer found, the old reference is kept.
        hub = HubManager.data(level).findById(hub.hubId()).orElse(hub);
        // Sanitizing after the build cleans any unwanted blocks the build left behind.
        HubSanitizer.Result sanitizeResult = HubSanitizer.sanitize(level, hub);
        // NPC restoration comes before the snapshot, so blocks it touches are part of the captured
        // state.
        HubNpcManager.NpcSummary npcSummary = BrabeMexConfig.ENABLE_HUB_NPCS.get() ? HubNpcManager.restoreHub(level, hub) : new HubNpcManager.NpcSummary(0, 0, 0);
        HubSnapshot snapshot;
        try {
            // A refused capture fails the whole command with 0, even though the build, sanitize
            // and NPC steps have already run.
            snapshot = HubManager.captureSnapshot(level, hub);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
        // hub was reassigned above, so a final copy is needed for the lambda.
        HubInstance finalHub = hub;
        source.sendSuccess(() -> Component.literal(sanitizerSummary("Sanitized and snapshotted hub " + finalHub.hubId(), sanitizeResult)
                + " Plaza changed " + buildResult.blocksChanged()
                + ", snapshot blocks " + snapshot.blockCount()
                + ", valid NPCs " + npcSummary.valid()
                + ", spawned NPCs " + npcSummary.spawned() + "."), false);
        return sanitizeResult.changed();
    }

    /**
     * Uses HubSanitizer.report instead of sanitize and prints the same summary format. No snapshot
     * hint is given.
     */
    private static int sanitizeReportNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubSanitizer.Result result = HubSanitizer.report(level, hub);
        source.sendSuccess(() -> Component.literal(sanitizerSummary("Sanitizer report for hub " + hub.hubId(), result)), false);
        // The result is the sum of the four sanitizer categories, the same figure unsafeBlockCount
        // gives. A clean hub returns 0.
        return result.lootContainers() + result.beds() + result.jobSites() + result.dangerousBlocks();
    }

    /**
     * With no hub registered, first tries to register one from worldgen markers within the
     * configured scan radius, then looks again. Running an integrity check can therefore register
     * a hub as a side effect.
     */
    private static int integrityNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            // The registration attempt uses the config scan radius, not a command argument, so its
            // reach can only be changed in config.
            WorldgenHubRegistrar.RegistrationResult registration = WorldgenHubRegistrar.registerNearest(
                    level,
                    BlockPos.containing(source.getPosition()),
                    BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()
            );
            // The second lookup runs only when a marker was found. If markers were found but
            // registration refused, the result can still be no hub.
            if (registration.foundMarker()) {
                hub = nearestHub(source);
            }
        }
        if (hub == null) {
            source.sendFailure(Component.literal(
                    "integrity status=NO_HUB dimension=" + level.dimension().identifier()
            ));
            return 0;
        }
        HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
        sendMachineIntegrity(source, report, "integrity");
        // The result is inverted compared with most handlers: 0 when the hub is OK and 1 for any
        // other status, so a nonzero result marks a problem.
        return report.status() == HubIntegrityChecker.Status.OK ? 0 : 1;
    }

    /**
     * Same marker fallback and status-based result as integrity_nearest. It prints the diagnosis
     * line with problem codes and a suggested action code.
     */
    private static int diagnoseNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            WorldgenHubRegistrar.RegistrationResult registration = WorldgenHubRegistrar.registerNearest(
                    level,
                    BlockPos.containing(source.getPosition()),
                    BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()
            );
            if (registration.foundMarker()) {
                hub = nearestHub(source);
            }
        }
        // The NO_HUB line suggests worldgen_scan as the action, matching the first priority in
        // primaryDiagnosisCode.
        if (hub == null) {
            source.sendFailure(Component.literal(
                    "diagnose status=NO_HUB dimension=" + level.dimension().identifier() + " action=worldgen_scan"
            ));
            return 0;
        }
        HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
        sendMachineDiagnosis(source, report);
        // 0 for OK, 1 otherwise, like integrity_nearest.
        return report.status() == HubIntegrityChecker.Status.OK ? 0 : 1;
    }

    /**
     * A single key=value line. replacement=true is fixed text. legacy_runtime is true only when
     * both runtime auto conversion and the older automatic conversion flag are on. Always returns
     * 1.
     */
    private static int worldgenStatus(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(
                "worldgen_status replacement=true"
                        + " marker_registration=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_REGISTRATION_ENABLED.get()
                        + " interval_ticks=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_INTERVAL_TICKS.get()
                        + " radius=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_SCAN_RADIUS.get()
                        + " chunk_budget=" + BrabeMexConfig.WORLDGEN_HUB_MARKER_CHUNK_SCAN_BUDGET_PER_TICK.get()
                        + " pending_snapshots=" + WorldgenHubRegistrar.pendingSnapshotCount()
                        + " legacy_runtime=" + (BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get()
                                && BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get())
                        + " manual_legacy_commands=" + BrabeMexConfig.LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED.get()
        ), false);
        return 1;
    }

    /**
     * Scans for worldgen markers around the floored source position without registering anything.
     * It returns 1 only for a valid marker set.
     */
    private static int worldgenScanNearest(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        WorldgenHubRegistrar.ScanReport scan = WorldgenHubRegistrar.scanNearest(level, origin, radius);
        // No center means no marker cluster was found within the radius. The result is then 0 via
        // scan.valid.
        if (scan.center().isEmpty()) {
            source.sendFailure(Component.literal(
                    "worldgen_scan found=false origin=" + posKey(origin)
                            + " radius=" + radius
                            + " reason=no_marker"
            ));
        } else {
            // Counts anchors that passed validation. invalid_roles lists the rest by serialized
            // role name.
            long validAnchors = scan.anchors().stream().filter(WorldgenHubRegistrar.AnchorValidationResult::valid).count();
            source.sendSuccess(() -> Component.literal(
                    "worldgen_scan found=true valid=" + scan.valid()
                            + " origin=" + posKey(origin)
                            + " radius=" + radius
                            + " center=" + posKey(scan.center().get())
                            + " hub_radius=" + scan.computedRadius()
                            + " bounds_markers=" + scan.boundsMarkers()
                            + " anchor_markers=" + scan.anchorMarkers()
                            + " duplicate_anchors=" + scan.duplicateAnchorMarkers()
                            + " valid_anchors=" + validAnchors
                            + " invalid_roles=" + invalidWorldgenRoles(scan)
            ), false);
        }
        // A cluster that is found but invalid still prints found=true and returns 0.
        return scan.valid() ? 1 : 0;
    }

    /**
     * If the nearest hub is a worldgen hub whose center is within radius of the caller
     * horizontally, it is reported with its integrity fields and 1 is returned without scanning.
     * Otherwise the registrar attempts registration from markers.
     */
    private static int worldgenRegisterNearest(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        // Looks at the single nearest hub only. A worldgen hub that is second-nearest does not
        // count as already registered.
        HubInstance existing = HubManager.data(level).findNearest(level.dimension(), origin).orElse(null);
        // The distance check ignores Y. A center at 100,64,100 and a caller at 130,10,140 are 50
        // apart horizontally, inside a radius of 64.
        if (existing != null
                && existing.source() == HubSource.WORLDGEN
                && withinHorizontalRadius(existing.center(), origin, radius)) {
            HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, existing);
            source.sendSuccess(() -> Component.literal(
                    "worldgen_register found=true registered=false already=true"
                            + " radius=" + radius
                            + " hub=" + shortHubId(existing.hubId())
                            + " center=" + posKey(existing.center())
            ), false);
            source.sendSuccess(() -> Component.literal(
                    "worldgen_nearest source=" + existing.source().getSerializedName()
                            + " npcs=" + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                            + " snapshot=" + report.hasSnapshot()
                            + " snapshot_blocks=" + report.snapshotBlockCount()
                            + " mismatches=" + report.snapshotMismatches()
                            + " protection=" + report.protectionActive()
                            + " action=" + primaryDiagnosisCode(report)
            ), false);
            return 1;
        }
        // Registration runs only when no matching worldgen hub is close enough, which avoids a
        // second registration of the same structure from this command.
        WorldgenHubRegistrar.RegistrationResult registration = WorldgenHubRegistrar.registerNearest(
                level,
                origin,
                radius
        );
        // A found marker prints the registrar outcome even when registered=false. It then reports
        // on whatever hub is now nearest, which need not be the one just scanned.
        if (registration.foundMarker()) {
            source.sendSuccess(() -> Component.literal(
                    "worldgen_register found=true registered=" + registration.registered()
                            + " origin=" + posKey(origin)
                            + " radius=" + radius
                            + " center=" + posKey(registration.center())
                            + " reason=" + registrationReason(registration.message())
            ), false);
            // After a found marker, finding no hub at all ends with a failure line and 0.
            HubInstance hub = nearestHub(source);
            if (hub == null) {
                source.sendFailure(Component.literal("worldgen_nearest registered=false reason=no_nearest_hub"));
                return 0;
            }
            HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
            source.sendSuccess(() -> Component.literal(
                    "worldgen_nearest hub=" + shortHubId(hub.hubId())
                            + " source=" + hub.source().getSerializedName()
                            + " center=" + posKey(hub.center())
                            + " npcs=" + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                            + " snapshot=" + report.hasSnapshot()
                            + " snapshot_blocks=" + report.snapshotBlockCount()
                            + " mismatches=" + report.snapshotMismatches()
                            + " protection=" + report.protectionActive()
                            + " action=" + primaryDiagnosisCode(report)
            ), false);
            return 1;
        }
        source.sendFailure(Component.literal(
                "worldgen_register found=false registered=false origin=" + posKey(origin)
                        + " radius=" + radius
                        + " reason=no_marker"
        ));
        return 0;
    }

    /**
     * Per-column counts from worldgenTerrainReport; each counter counts x,z columns, not blocks.
     * verdict is one of UNLOADED, BAD_TERRAIN, OBSTRUCTED, PARTIAL or OK.
     */
    private record WorldgenTerrainReport(int totalColumns, int loadedColumns, int unloadedColumns,
                                         int waterBelowColumns, int weakSupportColumns, int fluidAtFeetLayerColumns,
                                         int obstructionAboveFeetColumns, String verdict) {
    }

    /**
     * Picks the area to check. A registered worldgen hub within radius horizontally supplies its
     * stored center and radius. Otherwise a marker scan supplies its center and computed radius.
     * Finding neither gives a failure and 0.
     */
    private static int worldgenTerrainNearest(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        HubInstance hub = HubManager.data(level).findNearest(level.dimension(), origin).orElse(null);
        final BlockPos center;
        final int hubRadius;
        final String sourceText;
        // sourceText records which branch chose the area, so the output shows whether registered
        // data or a raw marker cluster was used.
        if (hub != null && hub.source() == HubSource.WORLDGEN && withinHorizontalRadius(hub.center(), origin, radius)) {
            center = hub.center();
            hubRadius = hub.radius();
            sourceText = "registered";
        } else {
            // The fallback scan reads markers only and registers nothing, so this command never
            // changes the hub registry.
            WorldgenHubRegistrar.ScanReport scan = WorldgenHubRegistrar.scanNearest(level, origin, radius);
            if (scan.center().isEmpty()) {
                source.sendFailure(Component.literal("worldgen_terrain found=false origin=" + posKey(origin) + " radius=" + radius + " reason=no_hub_or_marker"));
                return 0;
            }
            center = scan.center().get();
            hubRadius = scan.computedRadius();
            sourceText = "marker_cluster";
        }
        WorldgenTerrainReport report = worldgenTerrainReport(level, center, hubRadius);
        source.sendSuccess(() -> Component.literal(
                "worldgen_terrain found=true source=" + sourceText
                        + " center=" + posKey(center)
                        + " radius=" + hubRadius
                        + " verdict=" + report.verdict()
                        + " loaded=" + report.loadedColumns()
                        + " total=" + report.totalColumns()
                        + " unloaded=" + report.unloadedColumns()
                        + " water_below=" + report.waterBelowColumns()
                        + " weak_support=" + report.weakSupportColumns()
                        + " fluid_feet=" + report.fluidAtFeetLayerColumns()
                        + " obstructions=" + report.obstructionAboveFeetColumns()
        ), false);
        // 1 only for OK. PARTIAL, which means some columns were unloaded, returns 0 like the bad
        // verdicts.
        return report.verdict().equals("OK") ? 1 : 0;
    }

    /**
     * Checks every column of the square of side 2r+1 around center, so radius 10 gives 441
     * columns. The center's Y is the feet level. Each loaded column is tested for fluid at the
     * feet, fluid or missing solid support in the six blocks below, and a colliding block in the
     * three above.
     */
    private static WorldgenTerrainReport worldgenTerrainReport(ServerLevel level, BlockPos center, int radius) {
        int total = 0;
        int loaded = 0;
        int unloaded = 0;
        int waterBelow = 0;
        int weakSupport = 0;
        int fluidAtFeetLayer = 0;
        int obstructionAboveFeet = 0;
        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;
        // One feet level is used for the whole area. Sloped ground far from the center is judged
        // at the center's height.
        int feetY = center.getY();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                total++;
                BlockPos feet = new BlockPos(x, feetY, z);
                // Loading is tested at the feet block only. An unloaded column adds to unloaded
                // and skips every other counter.
                if (!level.isLoaded(feet)) {
                    unloaded++;
                    continue;
                }
                loaded++;
                BlockState feetState = level.getBlockState(feet);
                // Any non-empty fluid state counts, so waterlogged blocks at feet level count as
                // well as plain water or lava.
                if (!feetState.getFluidState().isEmpty()) fluidAtFeetLayer++;
                boolean hasSolidSupport = false;
                boolean hasFluidBelow = false;
                // Scans six blocks down without stopping at the first support, so fluid lower in
                // the column still counts as water below even when solid ground lies above it.
                for (int y = feetY - 1; y >= feetY - 6; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.getFluidState().isEmpty()) hasFluidBelow = true;
                    // Support means not air, no fluid and a non-empty collision shape. Grass,
                    // flowers and other blocks without collision do not count.
                    if (!state.isAir() && state.getFluidState().isEmpty() && !state.getCollisionShape(level, pos).isEmpty()) {
                        hasSolidSupport = true;
                    }
                }
                // Both flags count at most once per column, however many blocks below matched.
                if (hasFluidBelow) waterBelow++;
                if (!hasSolidSupport) weakSupport++;
                boolean blockedAbove = false;
                // Looks three blocks above the feet and stops at the first block with a collision
                // shape.
                for (int y = feetY + 1; y <= feetY + 3; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
                        blockedAbove = true;
                        break;
                    }
                }
                if (blockedAbove) obstructionAboveFeet++;
            }
        }
        // Thresholds use integer division of the loaded count. With 441 loaded columns:
        // BAD_TERRAIN if any fluid at feet, more than 88 with water below, or more than 44 weak;
        // else OBSTRUCTED if more than 44 blocked above; else PARTIAL if any unloaded; else OK.
        // Below 10 loaded columns, loaded/10 is 0, so a single weak column is BAD_TERRAIN.
        String verdict;
        if (loaded == 0) verdict = "UNLOADED";
        else if (fluidAtFeetLayer > 0 || waterBelow > loaded / 5 || weakSupport > loaded / 10) verdict = "BAD_TERRAIN";
        else if (obstructionAboveFeet > loaded / 10) verdict = "OBSTRUCTED";
        else if (unloaded > 0) verdict = "PARTIAL";
        else verdict = "OK";
        return new WorldgenTerrainReport(total, loaded, unloaded, waterBelow, weakSupport, fluidAtFeetLayer, obstructionAboveFeet, verdict);
    }

    /**
     * Repairs the anchors of a worldgen hub, restores its NPCs and reports how many role statuses
     * remain invalid. Returns the valid NPC count.
     */
    private static int worldgenRepairAnchorsNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("worldgen_repair_anchors repaired=false reason=no_hub dimension=" + level.dimension().identifier()));
            return 0;
        }
        // Only worldgen hubs are accepted. Other sources fail with their source name shown.
        if (hub.source() != HubSource.WORLDGEN) {
            source.sendFailure(Component.literal("worldgen_repair_anchors repaired=false reason=not_worldgen hub=" + shortHubId(hub.hubId()) + " source=" + hub.source().getSerializedName()));
            return 0;
        }
        WorldgenHubRegistrar.AnchorRepairResult repair = WorldgenHubRegistrar.repairMvpAnchors(level, hub);
        // Reloads the record by id so NPC restoration uses the repaired anchors, falling back to
        // the old reference if the id is not found.
        HubInstance repairedHub = HubManager.data(level).findById(hub.hubId()).orElse(hub);
        // Restoration runs on the reloaded record. The boolean is passed through unchanged to
        // HubNpcManager.
        HubNpcManager.NpcSummary summary = HubNpcManager.restoreHub(level, repairedHub, false);
        // Statuses are read after restoration, so the count shows what is still invalid once
        // repair and spawning are done.
        long invalidStatuses = HubNpcManager.statuses(level, repairedHub).stream().filter(status -> !status.valid()).count();
        source.sendSuccess(() -> Component.literal(
                "worldgen_repair_anchors repaired=" + repair.repaired()
                        + " hub=" + shortHubId(hub.hubId())
                        + " changed=" + repair.changed()
                        + " total=" + repair.total()
                        + " npcs_valid=" + summary.valid()
                        + " spawned=" + summary.spawned()
                        + " invalid_statuses=" + invalidStatuses
        ), false);
        // The valid NPC count is the result, so a hub where nothing could be placed returns 0.
        return summary.valid();
    }

    /**
     * Checks every hub in the current dimension and prints totals on one key=value line. An empty
     * dimension prints all zeros and returns 0.
     */
    private static int integrityAll(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        List<HubInstance> hubs = HubManager.data(level).hubsIn(level.dimension());
        if (hubs.isEmpty()) {
            source.sendSuccess(() -> Component.literal("integrity_all dimension=" + level.dimension().identifier() + " hubs=0 ok=0 warning=0 broken=0 mismatches=0 unsafe=0 ordinary_villagers=0 missing_roles=0"), false);
            return 0;
        }
        int ok = 0;
        int warning = 0;
        int broken = 0;
        int mismatches = 0;
        int unsafeBlocks = 0;
        int ordinaryVillagers = 0;
        int missingNpcRoles = 0;
        // One full integrity check per hub. Cost grows with the number of hubs registered in the
        // dimension.
        for (HubInstance hub : hubs) {
            HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
            switch (report.status()) {
                case OK -> ok++;
                case WARNING -> warning++;
                case BROKEN -> broken++;
                // A status outside the three named cases is tallied in no bucket, but its other
                // counters still add to the totals.
                default -> {
                }
            }
            // Mismatches, unsafe blocks, ordinary villagers and missing roles are summed across
            // hubs, so totals cannot be traced to a single hub from this line.
            mismatches += report.snapshotMismatches();
            unsafeBlocks += unsafeBlockCount(report.sanitizer());
            ordinaryVillagers += report.npc().ordinaryVillagers();
            missingNpcRoles += report.npc().missingRoles().size();
        }
        int total = hubs.size();
        // The counters are mutable locals, so final copies are needed for the message lambda.
        int finalOk = ok;
        int finalWarning = warning;
        int finalBroken = broken;
        int finalMismatches = mismatches;
        int finalUnsafeBlocks = unsafeBlocks;
        int finalOrdinaryVillagers = ordinaryVillagers;
        int finalMissingNpcRoles = missingNpcRoles;
        source.sendSuccess(() -> Component.literal(
                "integrity_all dimension=" + level.dimension().identifier()
                        + " hubs=" + total
                        + " ok=" + finalOk
                        + " warning=" + finalWarning
                        + " broken=" + finalBroken
                        + " mismatches=" + finalMismatches
                        + " unsafe=" + finalUnsafeBlocks
                        + " ordinary_villagers=" + finalOrdinaryVillagers
                        + " missing_roles=" + finalMissingNpcRoles
        ), false);
        // The result is warning plus broken, so 0 means every hub was OK.
        return warning + broken;
    }

    /**
     * Prints the nearest hub's bounds, whether the caller stands inside them, and snapshot size
     * against the config caps. Returns 1 when the caller is inside.
     */
    private static int boundsNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubBounds bounds = hub.bounds();
        BlockPos playerPos = BlockPos.containing(source.getPosition());
        HubRestorer.VerifyResult verifyResult = HubRestorer.verifyLoaded(level, hub);
        // Uses verifyLoaded's skipped-outside-bounds count when it gives a result. Otherwise the
        // count is taken directly from stored snapshot entries, which gives 0 when there is no
        // snapshot.
        int outOfBoundsSnapshot = verifyResult == null ? snapshotOutOfCurrentBounds(hub) : verifyResult.skippedOutOfBounds();
        source.sendSuccess(() -> Component.literal(
                "Bounds for hub " + hub.hubId() + " in " + level.dimension().identifier()
                        + ": center " + hub.center().toShortString()
                        + ", horizontal radius " + bounds.horizontalRadius()
                        + ", Y " + bounds.minY() + ".." + bounds.maxY()
                        + " (below " + bounds.belowCenterBlocks() + ", above " + bounds.aboveCenterBlocks() + ")."
        ), false);
        // Containment also checks the dimension key, as hub.contains is passed the caller's
        // dimension.
        source.sendSuccess(() -> Component.literal(
                "Current player position " + playerPos.toShortString()
                        + " is " + (hub.contains(level.dimension(), playerPos) ? "inside" : "outside") + " effective hub bounds."
        ), false);
        // Shows the raw radius cap next to the effective cap BrabeMexConfig works out for this
        // hub's radius, so a difference between them is visible.
        source.sendSuccess(() -> Component.literal(
                "Snapshot: actual blocks " + hub.snapshotBlockCount()
                        + ", estimated max volume " + bounds.estimatedVolume()
                        + ", entries outside current bounds " + outOfBoundsSnapshot
                        + ", radius cap raw/effective " + BrabeMexConfig.MAX_SNAPSHOT_RADIUS.get() + "/" + BrabeMexConfig.effectiveMaxSnapshotRadiusFor(hub.radius())
                        + ", volume cap " + BrabeMexConfig.MAX_SNAPSHOT_BLOCKS.get() + "."
        ), false);
        // Same containment test as the message, so the result and the inside/outside text agree.
        return hub.contains(level.dimension(), playerPos) ? 1 : 0;
    }

    /**
     * Repairs in a fixed order without recapturing the snapshot: sanitize, restore NPCs if
     * enabled, remove ordinary villagers inside the hub, restore loaded snapshot blocks, then run
     * the integrity check, so the final status reflects every step. Returns 0 when OK and 1
     * otherwise.
     */
    private static int repairNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // Sanitizing before the block restore means the restore then writes back captured states
        // over anything the sanitizer changed.
        HubSanitizer.Result sanitizerResult = HubSanitizer.sanitize(level, hub);
        HubNpcManager.NpcSummary npcSummary = BrabeMexConfig.ENABLE_HUB_NPCS.get()
                ? HubNpcManager.restoreHub(level, hub)
                : new HubNpcManager.NpcSummary(0, 0, 0);
        // A second villager removal pass runs whether or not NPCs are enabled. Its count is added
        // to the one from NPC restoration in the message.
        int removedVillagers = HubNpcManager.removeVanillaVillagers(level, hub);
        // The restore comes after NPC restoration and villager removal, so blocks touched by those
        // steps are compared against the snapshot too.
        HubRestorer.RestoreResult restoreResult = HubRestorer.restoreAllLoaded(level, hub);
        // The check runs last, so the reported status is the state after every repair step.
        HubIntegrityChecker.Report report = HubIntegrityChecker.check(level, hub);
        source.sendSuccess(() -> Component.literal(
                "Repaired hub " + hub.hubId()
                        + " without recapturing snapshot: sanitized " + sanitizerResult.changed()
                        + ", restored blocks " + restoreResult.restored()
                        + ", valid NPCs " + npcSummary.valid()
                        + ", spawned NPCs " + npcSummary.spawned()
                        + ", removed ordinary villagers " + (npcSummary.removedVanilla() + removedVillagers)
                        + ". Remaining status " + report.status() + "."
        ), false);
        // Same inverted result as integrity_nearest: 0 means OK.
        return report.status() == HubIntegrityChecker.Status.OK ? 0 : 1;
    }

    /**
     * Reintegrates the nearest hub from its saved layout plan, the same call
     * plaza_rebuild_and_snapshot_nearest makes. Returns the new snapshot's block count.
     */
    private static int rebuildNearest(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        HubLayoutOperations.RebuildResult result = HubLayoutOperations.reintegrateExistingHub(level, hub);
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                "REINTEGRATED hub " + hub.hubId()
                        + " using saved layout plan: changed " + result.build().blocksChanged()
                        + ", cleanup removed " + result.cleanup().removed()
                        + ", cleanup conflicts " + result.cleanup().conflicts()
                        + ", sanitized " + result.sanitizer().changed()
                        + ", valid NPCs " + result.npcSummary().valid()
                        + ", spawned NPCs " + result.npcSummary().spawned()
                        + ", spawned generated drops " + result.spawnedGeneratedDrops()
                        + ", snapshot blocks " + result.snapshot().blockCount() + "."
        ), false);
        return result.snapshot().blockCount();
    }

    /**
     * dry_run maps to (true, false) and force to (false, true). A dry run reports the diff and
     * planned interior and writes nothing; a forced run reports build, cleanup, sanitize and
     * snapshot results.
     */
    private static int recomputeLayoutNearest(CommandSourceStack source, boolean dryRun, boolean force) {
        ServerLevel level = source.getLevel();
        HubInstance hub = nearestHub(source);
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // Whether data is written is decided inside recomputeLayout from the two flags. A failed
        // result stops here with its message.
        HubLayoutOperations.RecomputeResult result = HubLayoutOperations.recomputeLayout(level, hub, dryRun, force);
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        HubLayoutOperations.LayoutDiff diff = result.diff();
        // The branch follows the flag echoed in the result, not the argument, so the printout
        // matches what recomputeLayout actually did.
        if (result.dryRun()) {
            source.sendSuccess(() -> Component.literal(
                    "Layout recompute dry-run for hub " + hub.hubId()
                            + ": old center " + diff.oldCenter().map(Vec3i::toShortString).orElse("missing")
                            + ", new center " + diff.newCenter().toShortString()
                            + ", center changed " + diff.centerChanged()
                            + ", bounds changed " + diff.boundsChanged()
                            + ", old plan hash " + diff.oldPlanHash()
                            + ", new plan hash " + diff.newPlanHash()
                            + ", generated positions " + diff.oldGeneratedCount() + " -> " + diff.newGeneratedCount()
                            + ". No data was written."
            ), false);
            // The planned interior is printed only for dry runs. Its plaza, path and pad counts
            // are figures from the plan, not blocks placed.
            HubInteriorPlan interior = result.plan().interior();
            source.sendSuccess(() -> Component.literal(
                    "Interior dry-run: plaza " + interior.plazaCenter().toShortString()
                            + ", mode " + interior.layoutMode()
                            + ", degraded reason " + (interior.degradedReason().isBlank() ? "none" : interior.degradedReason())
                            + ", plaza floor " + interior.plazaFloor().size()
                            + ", primary path cells " + interior.primaryPaths().size()
                            + ", service pads " + interior.servicePads().size()
                            + ", physical plaza blocks planned " + interior.plazaFloor().size()
                            + ", physical path blocks planned " + interior.primaryPaths().size()
                            + ", physical pad floor blocks planned " + interior.servicePads().stream().mapToInt(servicePad -> servicePad.floor().size()).sum()
                            + "."
            ), false);
            // One line per planned service pad, with a reason appended only when one is set.
            for (ServicePadPlan pad : interior.servicePads()) {
                source.sendSuccess(() -> Component.literal(
                        "- " + pad.role().displayName()
                                + ": " + (pad.degraded() ? "degraded" : "ok")
                                + ", pos " + pad.origin().toShortString()
                                + ", facing " + pad.facing().getName()
                                + ", floor " + pad.floor().size()
                                + ", decorations " + pad.decorations().size()
                                + (pad.degradedReason().isBlank() ? "" : ", reason " + pad.degradedReason())
                ), false);
            }
            // A dry run returns 1 only when the plan hash would change, so 0 means recomputing
            // would produce the same plan.
            return diff.planHashChanged() ? 1 : 0;
        }
        // A forced run prints the new plan hash so it can be compared with the dry-run output.
        source.sendSuccess(() -> Component.literal(
                "Layout recompute forced for hub " + hub.hubId()
                        + ": changed " + result.build().blocksChanged()
                        + ", cleanup removed " + result.cleanup().removed()
                        + ", cleanup conflicts " + result.cleanup().conflicts()
                        + ", sanitized " + result.sanitizer().changed()
                        + ", snapshot blocks " + result.snapshot().blockCount()
                        + ", new plan hash " + result.plan().planHash()
                        + "."
        ), false);
        return result.snapshot().blockCount();
    }

    /**
     * Refused with 0 unless legacy runtime conversion commands are enabled in config. It detects a
     * village-like target near the caller and prints what a conversion would use. Returns the
     * detector's count.
     */
    private static int detectNearestVillage(CommandSourceStack source, int scanRadius) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        ServerLevel level = source.getLevel();
        // The requested radius is clamped to the configured maximum. A request of 1024 with a
        // maximum of 256 scans 256, and the clamped value appears in the messages.
        int clampedScanRadius = clampScanRadius(scanRadius);
        BlockPos origin = BlockPos.containing(source.getPosition());
        VillageDetectionResult result = HubVillageConverter.detect(level, origin, clampedScanRadius);
        if (result == null) {
            source.sendFailure(Component.literal("Legacy runtime detection found no loaded village-like target within " + clampedScanRadius + " blocks."));
            return 0;
        }
        // Distance is shown as the rounded square root of the stored squared distance, so 2500
        // prints as 50.
        source.sendSuccess(() -> Component.literal(
                "Legacy runtime detection found village target raw " + result.center().toShortString()
                        + ", suggested hub center " + result.effectiveHubCenter().toShortString()
                        + " using " + result.detectionType()
                        + " count " + result.count()
                        + " POIs " + result.poiCount()
                        + " (bells " + result.bellCount() + ", beds " + result.bedCount() + ", job sites " + result.jobSiteCount() + ")"
                        + ", villagers " + result.villagerCount()
                        + " distance " + Math.round(Math.sqrt(result.distanceSquared()))
                        + " suggested radius " + result.suggestedHubRadius() + "."
        ), false);
        // result.count is the figure the detection type was based on, as printed after "count".
        return result.count();
    }

    /**
     * Same config gate as detection. It converts, or reuses, a hub at the detected village and
     * reports every step of the converter's result. Returns 1 on success.
     */
    private static int convertNearestVillage(CommandSourceStack source, int hubRadius, int scanRadius) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        ServerLevel level = source.getLevel();
        // Only the scan radius is clamped. hubRadius goes through as given, within the 1..512
        // bound set by the argument.
        int clampedScanRadius = clampScanRadius(scanRadius);
        BlockPos origin = BlockPos.containing(source.getPosition());
        // One converter call does detection, hub creation or reuse, villager removal, NPCs,
        // sanitizing and snapshot, as the result fields show.
        HubVillageConverter.ConversionResult result = HubVillageConverter.convert(level, origin, hubRadius, clampedScanRadius);
        if (!result.success()) {
            source.sendFailure(Component.literal("Legacy runtime conversion failed: " + result.failureMessage()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                "Legacy runtime conversion " + (result.reused() ? "reused existing hub " : "converted village to hub ") + result.hub().hubId()
                        + " at " + result.hub().center().toShortString()
                        + " radius " + result.hub().radius()
                        + " via " + result.detection().detectionType()
                        + " raw " + result.detection().center().toShortString()
                        + " suggested " + result.detection().effectiveHubCenter().toShortString()
                        + ", removed villagers " + result.removedVillagers()
                        + ", valid NPCs " + result.npcSummary().valid()
                        + ", spawned NPCs " + result.npcSummary().spawned()
                        + ", sanitized blocks " + result.sanitizerResult().changed()
                        + " (loot " + result.sanitizerResult().lootContainers()
                        + ", beds " + result.sanitizerResult().beds()
                        + ", job sites " + result.sanitizerResult().jobSites()
                        + ", dangerous " + result.sanitizerResult().dangerousBlocks() + ")"
                        + ", snapshot blocks " + result.snapshotBlocks() + "."
        ), false);
        // A reused hub counts as success, like a fresh conversion.
        return 1;
    }

    /**
     * Reports the old runtime converter's settings and counters. Returns 1 when the manager says
     * it is enabled.
     */
    private static int autoConversionStatus(CommandSourceStack source) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        HubAutoConversionManager.AutoConversionStatus status = HubAutoConversionManager.status();
        source.sendSuccess(() -> Component.literal(
                "Legacy runtime village conversion is " + (status.enabled() ? "enabled" : "disabled")
                        + " (runtimeAutoConversionEnabled " + enabled(BrabeMexConfig.RUNTIME_AUTO_CONVERSION_ENABLED.get())
                        + ", legacyRuntimeConversionCommandsEnabled " + enabled(BrabeMexConfig.LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED.get())
                        + ", deprecated enableAutomaticVillageConversion " + enabled(BrabeMexConfig.ENABLE_AUTOMATIC_VILLAGE_CONVERSION.get())
                        + "), interval " + status.intervalTicks() + " ticks"
                        + ", radius " + status.scanRadius()
                        + ", max conversions/tick " + status.maxConversionsPerTick()
                        + ", require bell " + status.requireBell()
                        + ", require vanilla villagers " + status.requireVanillaVillagers() + "."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "This status is only for the old runtime converter. It does not control /locate structure minecraft:village_* or JSON worldgen placement."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Auto conversion scans " + status.scanPasses()
                        + ", created " + status.totalConversions()
                        + ", reused " + status.totalReused()
                        + ", recent attempt cache " + status.recentAttemptCount()
                        + ", last scan game time " + status.lastScanGameTime()
                        + ". Last result: " + status.lastResult()
        ), false);
        // The result follows the manager's own enabled flag, which can differ from any single
        // config flag printed above.
        return status.enabled() ? 1 : 0;
    }

    /**
     * Runs one conversion pass around the caller. An outcome that is neither converted nor reused
     * is reported as skipped and returns 0.
     */
    private static int autoConversionRunOnce(CommandSourceStack source) {
        if (!legacyRuntimeConversionCommandsEnabled(source)) {
            return 0;
        }
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        HubAutoConversionManager.AutoConversionResult result = HubAutoConversionManager.runOnce(level, origin);
        // Any result that neither created nor reused a hub lands in this branch, whatever the
        // reason.
        if (!result.converted() && !result.reused()) {
            source.sendFailure(Component.literal("Legacy runtime auto-conversion skipped: " + result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Legacy runtime " + result.message()), false);
        return 1;
    }

    /**
     * Gate shared by the legacy commands. It sends the failure itself, so callers just return 0
     * when it gives false.
     */
    private static boolean legacyRuntimeConversionCommandsEnabled(final CommandSourceStack source) {
        if (BrabeMexConfig.LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED.get()) {
            return true;
        }

        source.sendFailure(Component.literal("Legacy runtime conversion command disabled. Set legacyRuntimeConversionCommandsEnabled=true to use this debug-only path."));
        return false;
    }

    /**
     * Deletes the registry entry of the nearest hub in the dimension, at any distance and without
     * confirmation. This handler makes no block or entity changes itself; everything goes through
     * removeHub.
     */
    private static int removeNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final BlockPos sourcePos = BlockPos.containing(source.getPosition());
        final HubData data = HubManager.data(level);
        // Uses findNearest directly rather than nearestHub, with the same result for the same
        // position.
        final HubInstance nearest = data.findNearest(level.dimension(), sourcePos).orElse(null);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }

        // The nearest reference stays valid after removal, so its id, center and radius can still
        // be logged and printed.
        data.removeHub(nearest.hubId());
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Removed hub {} at {} radius {} in {}", nearest.hubId(), nearest.center().toShortString(), nearest.radius(), level.dimension().identifier());
        }
        source.sendSuccess(() -> Component.literal("Removed nearest hub " + nearest.hubId()
                + " at " + nearest.center().toShortString() + " radius " + nearest.radius()), false);
        return 1;
    }

    /**
     * Same behavior as spawn_npcs_nearest; refresh_npcs_nearest also maps to it.
     */
    private static int respawnNpcs(final CommandSourceStack source) {
        return spawnNpcsNearest(source);
    }

    /**
     * Restores the NPC roster of the nearest hub. It returns the number of valid NPCs afterwards.
     */
    private static int spawnNpcsNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        // The hub lookup comes before the config check, so with no hubs the no-hub message is
        // shown even when NPCs are disabled.
        if (!BrabeMexConfig.ENABLE_HUB_NPCS.get()) {
            source.sendFailure(Component.literal("Hub NPCs are disabled by config."));
            return 0;
        }

        final HubNpcManager.NpcSummary summary = HubNpcManager.restoreHub(level, nearest);
        source.sendSuccess(() -> Component.literal("Restored NPC roster for hub " + nearest.hubId()
                + ": valid " + summary.valid() + ", spawned " + summary.spawned() + ", removed ordinary villagers " + summary.removedVanilla() + "."), false);
        // Invalid anchors are listed only when fewer NPCs are valid than the hub has anchors.
        if (summary.valid() < nearest.npcAnchors().size()) {
            source.sendSuccess(() -> Component.literal("Invalid NPC anchors:"), false);
            for (final HubNpcManager.NpcStatus status : HubNpcManager.statuses(level, nearest)) {
                if (!status.valid()) {
                    source.sendSuccess(() -> Component.literal("- " + status.role().displayName() + " at " + status.anchor().toShortString() + ": " + status.reason()), false);
                }
            }
            source.sendSuccess(() -> Component.literal("Use /brabemex npc_info_nearest for the full role roster."), false);
        }
        return summary.valid();
    }

    /**
     * Removes the nearest hub's NPCs and returns how many were removed. This runs regardless of
     * the enable flag.
     */
    private static int clearNpcsNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        final int removed = HubNpcManager.clearHubNpcs(level, nearest);
        source.sendSuccess(() -> Component.literal("Removed " + removed + " hub NPCs from hub " + nearest.hubId() + "."), false);
        return removed;
    }

    /**
     * One line per role status, with its anchor, entity id or "missing", validity and reason.
     * Returns the valid count.
     */
    private static int npcInfoNearest(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("NPCs for hub " + nearest.hubId() + ":"), false);
        for (final HubNpcManager.NpcStatus status : HubNpcManager.statuses(level, nearest)) {
            // For worldgen hubs the anchor is also printed as feet, floor one block below and head
            // one block above, so a blocking block can be found at those exact positions.
            source.sendSuccess(() -> Component.literal("- " + status.role().displayName()
                    + " anchor " + status.anchor().toShortString()
                    + (nearest.source() == HubSource.WORLDGEN
                    ? " marker/feet " + status.anchor().toShortString()
                    + " floor " + status.anchor().below().toShortString()
                    + " head " + status.anchor().above().toShortString()
                    : "")
                    + " entity " + (status.entityId() == null ? "missing" : status.entityId())
                    + " valid " + status.valid()
                    + " reason " + status.reason()), false);
        }
        return HubNpcManager.validNpcCount(level, nearest);
    }

    /**
     * A null role lists every service and returns how many there are. A named role prints that
     * service's help line, or the role's placeholder message and 0 when no service is registered
     * for it.
     */
    private static int serviceHelp(final CommandSourceStack source, final String roleId) {
        // null comes only from the bare service_help literal. The argument path always passes a
        // word.
        if (roleId == null) {
            source.sendSuccess(() -> Component.literal("Hub services:"), false);
            for (final HubService service : HubServiceRegistry.services()) {
                source.sendSuccess(() -> Component.literal("- " + HubServiceRegistry.helpLine(service)), false);
            }
            source.sendSuccess(() -> Component.literal("Use /brabemex services for a quick overview, or right-click Hub NPCs to use services."), false);
            return HubServiceRegistry.services().size();
        }

        // parseRole has already reported an unknown name, so null just returns 0.
        final HubNpcRole role = parseRole(source, roleId);
        if (role == null) {
            return 0;
        }
        final HubService service = HubServiceRegistry.service(role);
        // A known role can still lack a service. That case is reported as a success with the
        // placeholder text but returns 0.
        if (service == null) {
            source.sendSuccess(() -> Component.literal(role.placeholderMessage()), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal(HubServiceRegistry.helpLine(service)), false);
        return 1;
    }

    /**
     * Runs a role's service for the caller against the nearest hub at any distance. The hub is
     * checked first, then the role, then the player, so a console source with a valid role reaches
     * the player check and errors there.
     */
    private static int serviceTest(final CommandSourceStack source, final String roleId) throws CommandSyntaxException {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        final HubNpcRole role = parseRole(source, roleId);
        if (role == null) {
            return 0;
        }
        final ServerPlayer player = source.getPlayerOrException();
        // The service's own feedback is sent by useRole. This handler adds no message and returns
        // 1 whatever happened.
        HubServiceRegistry.useRole(level, player, nearest, role, false);
        return 1;
    }

    /**
     * Lists every expedition kit type in enum order with the service's line for each. Returns the
     * number of kit types.
     */
    private static int expeditionList(final CommandSourceStack source) {
        // The cooldown is shown in whole seconds by integer division of the tick value, so 1210
        // ticks shows 60.
        source.sendSuccess(() -> Component.translatable("brabemex.expedition.list_header", BrabeMexConfig.EXPEDITION_KIT_COOLDOWN_TICKS.get() / 20), false);
        for (final ExpeditionKitType type : ExpeditionKitType.values()) {
            source.sendSuccess(() -> ExpeditionKitService.listLine(type), false);
        }
        return ExpeditionKitType.values().length;
    }

    /**
     * The kit name is parsed before a player is required. Unknown names fail with the translated
     * message and 0.
     */
    private static int expeditionBuy(final CommandSourceStack source, final String kitId) throws CommandSyntaxException {
        final ExpeditionKitType kit;
        try {
            // bySerializedName signals an unknown name with IllegalArgumentException; that
            // exception is the only one caught here.
            kit = ExpeditionKitType.bySerializedName(kitId);
        } catch (final IllegalArgumentException exception) {
            source.sendFailure(Component.translatable("brabemex.expedition.unknown_kit", kitId));
            return 0;
        }

        final ServerPlayer player = source.getPlayerOrException();
        final ExpeditionKitService.BuyResult result = ExpeditionKitService.buy(player, source.getLevel(), kit);
        if (result.success()) {
            source.sendSuccess(result::message, false);
            return 1;
        }
        source.sendFailure(result.message());
        return 0;
    }

    /**
     * The task handlers all follow the same pattern: require a player, call one HubTaskManager
     * operation with the source's level, and map its Result through sendTaskResult.
     */
    private static int taskCurrent(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.current(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskOffer(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.offer(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskAccept(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.accept(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskAbandon(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.abandon(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    private static int taskTurnIn(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final HubTaskManager.Result result = HubTaskManager.turnIn(player, source.getLevel());
        return sendTaskResult(source, result);
    }

    /**
     * Maps a task result to 1 or 0. The message goes to success or failure output so the player
     * sees it styled to match.
     */
    private static int sendTaskResult(final CommandSourceStack source, final HubTaskManager.Result result) {
        if (result.success()) {
            source.sendSuccess(result::message, false);
            return 1;
        }
        source.sendFailure(result.message());
        return 0;
    }

    /**
     * Removes ordinary villagers inside the nearest hub, at any distance from the caller. Returns
     * the number removed.
     */
    private static int removeVanillaVillagersNearby(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final HubInstance nearest = nearestHub(source);
        if (nearest == null) {
            source.sendFailure(Component.literal("No hubs registered in " + level.dimension().identifier() + "."));
            return 0;
        }
        final int removed = HubNpcManager.removeVanillaVillagers(level, nearest);
        source.sendSuccess(() -> Component.literal("Removed " + removed + " ordinary villagers inside hub " + nearest.hubId() + "."), false);
        return removed;
    }

    /**
     * Runs the suppression pass around every online player on the server, not just the caller.
     * Returns the number removed; the boolean is passed through to the manager.
     */
    private static int removeVanillaVillagersGlobal(final CommandSourceStack source) {
        final var summary = OrdinaryVillagerSuppressionManager.purgeAroundPlayers(source.getServer(), true);
        source.sendSuccess(() -> Component.literal("Global ordinary villager suppression saw "
                + summary.ordinarySeen() + " ordinary villagers and "
                + summary.hubNpcsSeen() + " hub NPCs around online players, removed "
                + summary.removed() + ", conversions " + summary.conversions() + "."), false);
        return summary.removed();
    }

    /**
     * Purges loaded ordinary villagers within radius of the floored caller position and returns
     * the count removed.
     */
    private static int removeVanillaVillagersAround(final CommandSourceStack source, final int radius) {
        final ServerLevel level = source.getLevel();
        final BlockPos center = BlockPos.containing(source.getPosition());
        final int removed = OrdinaryVillagerSuppressionManager.purgeLoaded(level, center, radius, true);
        source.sendSuccess(() -> Component.literal("Removed " + removed + " ordinary villagers within "
                + radius + " blocks of " + center.toShortString() + " in " + level.dimension().identifier() + "."), false);
        return removed;
    }

    /**
     * Lists the suppression-related config flags and the last scan's figures. Returns 1 when
     * global suppression is enabled.
     */
    private static int villagerSuppressionStatus(final CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Ordinary villager suppression: global "
                + (BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get() ? "enabled" : "disabled")
                + ", hub-local " + (BrabeMexConfig.REMOVE_VANILLA_VILLAGERS_IN_HUBS.get() ? "enabled" : "disabled")
                + ", interval " + BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_INTERVAL_TICKS.get()
                + " ticks, radius " + BrabeMexConfig.ORDINARY_VILLAGER_SUPPRESSION_RADIUS_AROUND_PLAYERS.get()
                + " blocks, zombie cure suppression " + (BrabeMexConfig.SUPPRESS_ZOMBIE_VILLAGER_CURING.get() ? "enabled" : "disabled")
                + ", breeding suppression " + (BrabeMexConfig.SUPPRESS_VILLAGER_BREEDING_GLOBALLY.get() ? "enabled" : "disabled")
                + ", spawn egg suppression " + (BrabeMexConfig.SUPPRESS_VILLAGER_SPAWN_EGGS.get() ? "enabled" : "disabled")
                + ", trading suppression " + (BrabeMexConfig.SUPPRESS_VANILLA_VILLAGER_TRADING.get() ? "enabled" : "disabled")
                + ", conversion before removal " + (BrabeMexConfig.ATTEMPT_HUB_CONVERSION_BEFORE_VILLAGER_REMOVAL.get() ? "enabled" : "disabled")
                + ", hub NPCs " + (BrabeMexConfig.ENABLE_HUB_NPCS.get() ? "enabled" : "disabled") + "."), false);
        // The last summary is whatever the manager recorded from its most recent pass, periodic or
        // command-triggered.
        final var summary = OrdinaryVillagerSuppressionManager.lastSummary();
        source.sendSuccess(() -> Component.literal("Last suppression scan: ordinary seen "
                + summary.ordinarySeen() + ", hub NPCs seen " + summary.hubNpcsSeen()
                + ", removed " + summary.removed() + ", conversions " + summary.conversions()
                + ". " + summary.note()), false);
        // The result reflects only the global flag, not the hub-local one.
        return BrabeMexConfig.SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY.get() ? 1 : 0;
    }

    /**
     * Counts before purging so the message can report how many ordinary villagers, hub NPCs and
     * zombie villagers were present before removal. Returns the removed count.
     */
    private static int villagersPurgeLoaded(final CommandSourceStack source, final int radius) {
        final ServerLevel level = source.getLevel();
        final BlockPos center = BlockPos.containing(source.getPosition());
        // The before-count and the purge use the same center and radius, so the two figures
        // describe the same area.
        final var before = OrdinaryVillagerSuppressionManager.countLoaded(level, center, radius);
        final int removed = OrdinaryVillagerSuppressionManager.purgeLoaded(level, center, radius, true);
        source.sendSuccess(() -> Component.literal("Loaded villager purge within " + radius
                + " blocks: ordinary before " + before.ordinaryVillagers() + ", hub NPCs preserved "
                + before.hubNpcs() + ", zombie villagers observed " + before.zombieVillagers()
                + ", removed " + removed + "."), false);
        return removed;
    }

    /**
     * Read-only count of loaded villagers by kind within radius. The result is the ordinary
     * villager count.
     */
    private static int villagersCountLoaded(final CommandSourceStack source, final int radius) {
        final ServerLevel level = source.getLevel();
        final BlockPos center = BlockPos.containing(source.getPosition());
        final var result = OrdinaryVillagerSuppressionManager.countLoaded(level, center, radius);
        source.sendSuccess(() -> Component.literal("Loaded villagers within " + radius
                + " blocks: ordinary " + result.ordinaryVillagers()
                + ", hub NPCs " + result.hubNpcs()
                + ", zombie villagers " + result.zombieVillagers() + "."), false);
        return result.ordinaryVillagers();
    }

    /**
     * Shared one-line format for sanitize, sanitize-and-snapshot and sanitize report. The label
     * comes first, then the sanitizer's own message, then every counter.
     */
    private static String sanitizerSummary(final String label, final HubSanitizer.Result result) {
        return label + ": " + result.message() + " scanned " + result.scanned()
                + ", changed " + result.changed()
                + ", loot containers " + result.lootContainers()
                + ", beds " + result.beds()
                + ", job sites " + result.jobSites()
                + ", dangerous blocks " + result.dangerousBlocks()
                + ", skipped unloaded " + result.skippedUnloaded() + ".";
    }

    /**
     * Sends the key=value integrity line followed by the source-specific detail line. The command
     * name becomes the prefix of both.
     */
    private static void sendMachineIntegrity(final CommandSourceStack source, final HubIntegrityChecker.Report report, final String command) {
        source.sendSuccess(() -> Component.literal(machineIntegrityLine(command, report)), false);
        sendMachineHubDetails(source, command, report);
    }

    /**
     * Same as the integrity output, plus problem codes and the primary action code appended to the
     * first line.
     */
    private static void sendMachineDiagnosis(final CommandSourceStack source, final HubIntegrityChecker.Report report) {
        source.sendSuccess(() -> Component.literal(machineIntegrityLine("diagnose", report)
                + " problems=" + problemCodes(report)
                + " action=" + primaryDiagnosisCode(report)), false);
        sendMachineHubDetails(source, "diagnose", report);
    }

    /**
     * Space-separated key=value pairs prefixed by the command name. The hub id is cut to 8
     * characters and the center is written as x,y,z with no spaces, keeping each value a single
     * token.
     */
    private static String machineIntegrityLine(final String command, final HubIntegrityChecker.Report report) {
        return command
                + " status=" + report.status()
                + " source=" + report.source().getSerializedName()
                + " hub=" + shortHubId(report.hubId())
                + " center=" + posKey(report.center())
                + " radius=" + report.radius()
                + " snapshot=" + report.hasSnapshot()
                + " snapshot_blocks=" + report.snapshotBlockCount()
                + " mismatches=" + report.snapshotMismatches()
                + " skipped_unloaded=" + report.snapshotSkippedUnloaded()
                + " skipped_oob=" + report.snapshotSkippedOutOfBounds()
                + " npcs=" + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + " missing=" + compactList(report.npc().missingRoles())
                + " unsafe=" + unsafeBlockCount(report.sanitizer())
                + " protection=" + report.protectionActive();
    }

    /**
     * Worldgen hubs get a _worldgen line with anchor figures out of a fixed total of 7. All other
     * hubs get a _layout line with plan and service figures.
     */
    private static void sendMachineHubDetails(final CommandSourceStack source, final String command, final HubIntegrityChecker.Report report) {
        // The return inside this branch keeps the two detail lines mutually exclusive.
        if (report.source() == HubSource.WORLDGEN) {
            source.sendSuccess(() -> Component.literal(command + "_worldgen"
                    + " registered=" + report.markerRegistrationComplete()
                    + " anchors=" + report.anchorsFound() + "/7"
                    + " valid_anchors=" + report.worldgenAnchorsValid() + "/7"
                    + " blocked_feet=" + report.worldgenFeetBlocked()
                    + " blocked_head=" + report.worldgenHeadBlocked()
                    + " blocked_collision=" + report.worldgenCollisionBlocked()
                    + " markers=" + report.worldgenMarkersRemaining()
                    + " snapshot_markers=" + report.snapshotMarkerBlocks()
                    + " pending_snapshots=" + report.pendingWorldgenSnapshots()
                    + " detector=" + report.runtimeDetectorUsed()
                    + " converter=" + report.runtimeConverterUsed()), false);
            return;
        }

        // Services appear as registered over required roles, so a shortfall shows as a pair such
        // as 6/7.
        source.sendSuccess(() -> Component.literal(command + "_layout"
                + " plan=" + report.layoutPlanPresent()
                + " generated=" + report.generatedBlockCount()
                + " conflicts=" + report.conflictCount()
                + " legacy_anchors=" + report.legacyDefaultAnchorsUsed()
                + " services=" + report.services().registeredServices() + "/" + report.services().requiredRoles()), false);
    }

    /**
     * Collects every matching problem code and joins them with "|", or gives "none". A worldgen
     * hub with 5 of 7 NPCs and 2 markers left, with protection active, yields
     * missing_npc|markers_remaining.
     */
    private static String problemCodes(final HubIntegrityChecker.Report report) {
        final ArrayList<String> problems = new ArrayList<>();
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            problems.add("missing_npc");
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            problems.add("unsafe_blocks");
        }
        if (report.snapshotMismatches() > 0) {
            problems.add("snapshot_mismatch");
        }
        if (!report.protectionActive()) {
            problems.add("protection_inactive");
        }
        // Marker, blocked anchor and snapshot marker checks apply to worldgen hubs only.
        if (report.source() == HubSource.WORLDGEN) {
            if (report.worldgenMarkersRemaining() > 0) {
                problems.add("markers_remaining");
            }
            if (report.worldgenFeetBlocked() + report.worldgenHeadBlocked() + report.worldgenCollisionBlocked() > 0) {
                problems.add("blocked_worldgen_anchor");
            }
            if (report.snapshotMarkerBlocks() > 0) {
                problems.add("snapshot_markers");
            }
        }
        // "|" keeps the list a single token inside the key=value line.
        return problems.isEmpty() ? "none" : String.join("|", problems);
    }

    /**
     * Picks one action code by fixed priority, and the first match wins. OK gives none. Then come
     * worldgen registration, blocked anchors and leftover markers; then missing snapshot, NPC
     * shortfall, unsafe blocks, mismatches and inactive protection. A non-OK hub matching none of
     * these gives integrity_full.
     */
    private static String primaryDiagnosisCode(final HubIntegrityChecker.Report report) {
        if (report.status() == HubIntegrityChecker.Status.OK) {
            return "none";
        }
        // Incomplete registration outranks every other problem for worldgen hubs, since the other
        // checks read from the registered data.
        if (report.source() == HubSource.WORLDGEN && !report.markerRegistrationComplete()) {
            return "worldgen_scan";
        }
        if (report.source() == HubSource.WORLDGEN && (report.worldgenFeetBlocked() > 0 || report.worldgenHeadBlocked() > 0 || report.worldgenCollisionBlocked() > 0)) {
            return "worldgen_anchor_fix";
        }
        if (report.source() == HubSource.WORLDGEN && report.worldgenMarkersRemaining() > 0) {
            return "worldgen_register";
        }
        if (!report.hasSnapshot()) {
            return "snapshot_capture";
        }
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            return "npc_fix";
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            return "sanitize_report";
        }
        if (report.snapshotMismatches() > 0) {
            // Mismatches on worldgen hubs point to a recapture; other hubs point to verification
            // first.
            return report.source() == HubSource.WORLDGEN ? "snapshot_recapture" : "snapshot_verify";
        }
        if (!report.protectionActive()) {
            return "protection_check";
        }
        // Fallback when the status is not OK but none of the checked conditions explains it.
        return "integrity_full";
    }

    /**
     * Serialized names of roles whose anchors failed validation, joined with "|", or "none".
     */
    private static String invalidWorldgenRoles(final WorldgenHubRegistrar.ScanReport scan) {
        final ArrayList<String> invalid = new ArrayList<>();
        for (final WorldgenHubRegistrar.AnchorValidationResult result : scan.anchors()) {
            if (!result.valid()) {
                invalid.add(result.role().serializedName());
            }
        }
        return invalid.isEmpty() ? "none" : String.join("|", invalid);
    }

    /**
     * Turns the registrar's message into a short code by prefix and substring tests in order. The
     * first match wins. These strings must track the registrar's wording, or the codes fall back
     * to skipped.
     */
    private static String registrationReason(final String message) {
        if (message.startsWith("Registered worldgen hub")) {
            return "registered";
        }
        if (message.startsWith("Worldgen hub") && message.contains("already registered")) {
            return "already_registered";
        }
        if (message.startsWith("Incomplete worldgen marker set")) {
            return "incomplete_markers";
        }
        if (message.startsWith("Ambiguous worldgen marker set")) {
            return "duplicate_markers";
        }
        if (message.contains("failed validation")) {
            return "invalid_anchors";
        }
        if (message.contains("Existing hub")) {
            return "near_existing_hub";
        }
        // Any message not matched above, including an empty one, reports as skipped.
        return "skipped";
    }

    /**
     * Comma-joined coordinates without spaces, unlike toShortString, so the position stays one
     * token in key=value output.
     */
    private static String posKey(final BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * Gamemaster-level permission check used by every requires call in the tree.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Suggestion strings taken from every HubNpcRole's serialized name, in enum order. It runs on
     * each suggestion request.
     */
    private static String[] roleNames() {
        HubNpcRole[] roles = HubNpcRole.values();
        String[] result = new String[roles.length];
        for (int i = 0; i < roles.length; i++) {
            result[i] = roles[i].serializedName();
        }
        return result;
    }

    // Role names are matched in lower case; unknown names report a failure and yield null.
    private static HubNpcRole parseRole(CommandSourceStack source, String rawRole) {
        // Lower-casing uses Locale.ROOT, so an upper-case role name parses the same on any server
        // locale.
        try {
            return HubNpcRole.bySerializedName(rawRole.toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal("Unknown hub NPC role: " + rawRole));
            return null;
        }
    }

    private static int clampScanRadius(int requestedRadius) {
        // Scan radius never exceeds the configured limit.
        return Math.min(requestedRadius, BrabeMexConfig.MAX_VILLAGE_SCAN_RADIUS.get());
    }

    /**
     * Nearest registered hub in the source's dimension through HubData.findNearest, with no
     * distance limit; null when the dimension has none. Each handler calls it fresh, so results
     * follow the current registry.
     */
    private static HubInstance nearestHub(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockPos.containing(source.getPosition());
        return HubManager.data(level).findNearest(level.dimension(), origin).orElse(null);
    }

    /**
     * Counts snapshot entries whose absolute position falls outside the current bounds; 0 with no
     * snapshot. It reads stored data only, so positions in unloaded chunks are counted too.
     */
    private static int snapshotOutOfCurrentBounds(HubInstance hub) {
        if (hub.snapshot().isEmpty()) {
            return 0;
        }
        HubBounds bounds = hub.bounds();
        int count = 0;
        for (HubSnapshotEntry entry : hub.snapshot().get().entries()) {
            // The absolute position is the hub center plus the entry's stored relative offset.
            // Moving the center therefore shifts every entry.
            BlockPos absolute = HubSnapshot.toAbsolute(hub.center(), entry.relativePos());
            if (!bounds.contains(absolute)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Horizontal distance test on X and Z only; Y is ignored. It is inclusive, so a point exactly
     * at radius counts as inside.
     */
    private static boolean withinHorizontalRadius(BlockPos first, BlockPos second, int radius) {
        // Differences are taken in long. Coordinates near 30 million in opposite directions differ
        // by 60 million, whose square exceeds the int range.
        long dx = (long) first.getX() - second.getX();
        long dz = (long) first.getZ() - second.getZ();
        long distanceSquared = dx * dx + dz * dz;
        // The radius is squared in long as well, so both sides of the comparison use the same
        // width.
        long radiusSquared = (long) radius * radius;
        return distanceSquared <= radiusSquared;
    }

    private static String compactState(BlockState state) {
        String text = state.toString();
        int namespace = text.indexOf("minecraft:");
        // Drop anything before the block id and cap the length for chat output.
        if (namespace >= 0) {
            text = text.substring(namespace);
        }
        // Text longer than 80 characters becomes its first 77 plus "...", exactly 80 in total.
        if (text.length() > 80) {
            return text.substring(0, 77) + "...";
        }
        return text;
    }

    /**
     * Null and empty lists both print "none", keeping the key=value token non-empty.
     */
    private static String compactList(List<String> values) {
        return values == null || values.isEmpty() ? "none" : String.join(",", values);
    }

    private static String shortHubId(UUID id) {
        return shortHubId(id.toString());
    }

    /**
     * First eight characters, or the whole string if shorter. For a UUID string that is the first
     * hyphen-free group.
     */
    private static String shortHubId(String id) {
        return id.substring(0, Math.min(8, id.length()));
    }

    private static int seconds(int ticks) {
        return ticks / 20;
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    /**
     * Turns a flag into the words used across status and balance output.
     */
    private static String enabled(boolean value) {
        return value ? "enabled" : "disabled";
    }

    private static void sendConciseDiagnosis(CommandSourceStack source, HubIntegrityChecker.Report report) {
        source.sendSuccess(() -> Component.literal(
                report.status() + " "
                        + report.source().getSerializedName() + " hub " + shortHubId(report.hubId())
                        + " center " + report.center().toShortString()
                        + " r" + report.radius()
                        + ", NPCs " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                        + ", missing " + compactList(report.npc().missingRoles())
                        + ", snapshot " + (report.hasSnapshot() ? report.snapshotBlockCount() + " blocks" : "missing")
                        + ", mismatches " + report.snapshotMismatches()
                        + ", unsafe " + unsafeBlockCount(report.sanitizer())
                        + "."), false);
        if (report.source() == HubSource.WORLDGEN) {
            source.sendSuccess(() -> Component.literal(
                    "Worldgen: registered " + yesNo(report.markerRegistrationComplete())
                            + ", anchors " + report.anchorsFound() + "/7"
                            + ", valid " + report.worldgenAnchorsValid() + "/7"
                            + ", feet/head/collision blocked " + report.worldgenFeetBlocked()
                            + "/" + report.worldgenHeadBlocked()
                            + "/" + report.worldgenCollisionBlocked()
                            + ", exact NPC anchors " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                            + ", markers left " + report.worldgenMarkersRemaining()
                            + ", detector " + yesNo(report.runtimeDetectorUsed())
                            + ", converter " + yesNo(report.runtimeConverterUsed())
                            + ", protection " + yesNo(report.protectionActive())
                            + "."), false);
        } else {
            source.sendSuccess(() -> Component.literal(
                    "Runtime/legacy: layout plan " + yesNo(report.layoutPlanPresent())
                            + ", generated blocks " + report.generatedBlockCount()
                            + ", conflicts " + report.conflictCount()
                            + ", legacy anchors " + report.legacyDefaultAnchorsUsed()
                            + ", protection " + yesNo(report.protectionActive()) + "."), false);
        }
        if (report.status() == HubIntegrityChecker.Status.OK) {
            source.sendSuccess(
                    () -> Component.literal("Action: none. Full dump: /brabemex integrity_nearest"), false);
            return;
        }
        source.sendSuccess(() -> Component.literal("Problems: " + conciseProblems(report)), false);
        String action = primaryDiagnosisAction(report);
        source.sendSuccess(() -> Component.literal("Action: " + action), false);
        source.sendSuccess(() -> Component.literal("Full dump: /brabemex integrity_nearest"), false);
    }

    private static String primaryDiagnosisAction(HubIntegrityChecker.Report report) {
        // Worldgen checks come first: marker registration, blocked anchors, then leftover markers.
        if (report.source() == HubSource.WORLDGEN && !report.markerRegistrationComplete()) {
            return "stand inside the structure and run /brabemex worldgen scan_nearest 128.";
        }
        if (report.source() == HubSource.WORLDGEN
                && (report.worldgenFeetBlocked() > 0 || report.worldgenHeadBlocked() > 0
                        || report.worldgenCollisionBlocked() > 0)) {
            return "run /brabemex npc_info_nearest; the listed feet/floor/head blocks identify the bad template anchor.";
        }
        if (report.source() == HubSource.WORLDGEN && report.worldgenMarkersRemaining() > 0) {
            return "run /brabemex worldgen register_nearest 128; if already registered, snapshot after marker cleanup.";
        }
        if (!report.hasSnapshot()) {
            return "run /brabemex snapshot_nearest after registration finishes.";
        }
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            if (report.source() == HubSource.WORLDGEN) {
                return "run /brabemex npc_info_nearest; if an anchor is inside a template prop, run /brabemex worldgen repair_anchors_nearest.";
            }
            return "run /brabemex npc_info_nearest to see the blocked role, then /brabemex spawn_npcs_nearest after fixing it.";
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            return "run /brabemex sanitize_report_nearest.";
        }
        if (report.snapshotMismatches() > 0) {
            if (report.source() == HubSource.WORLDGEN) {
                if (report.snapshotMismatches() <= 5) {
                    return "run /brabemex snapshot_diff_nearest 5.";
                }
                return "run /brabemex snapshot_nearest once, then /brabemex diagnose_nearest.";
            }
            return "run /brabemex verify_nearest; then restore_nearest or snapshot_nearest.";
        }
        if (!report.protectionActive()) {
            return "check protection config and bounds with /brabemex bounds_nearest.";
        }
        return "run /brabemex integrity_nearest for the detailed cause.";
    }

    private static String conciseProblems(HubIntegrityChecker.Report report) {
        List<String> problems = new ArrayList<>();
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            problems.add("missing NPC " + compactList(report.npc().missingRoles()));
        }
        int unsafe = unsafeBlockCount(report.sanitizer());
        if (unsafe > 0) {
            problems.add("unsafe blocks " + unsafe);
        }
        if (report.snapshotMismatches() > 0) {
            problems.add("snapshot mismatches " + report.snapshotMismatches());
        }
        if (!report.protectionActive()) {
            problems.add("protection inactive");
        }
        if (report.source() == HubSource.WORLDGEN) {
            if (report.worldgenMarkersRemaining() > 0) {
                problems.add("markers remaining " + report.worldgenMarkersRemaining());
            }
            int blockedAnchors = report.worldgenFeetBlocked() + report.worldgenHeadBlocked()
                    + report.worldgenCollisionBlocked();
            if (blockedAnchors > 0) {
                problems.add("blocked worldgen anchors " + blockedAnchors);
            }
            if (report.snapshotMarkerBlocks() > 0) {
                problems.add("snapshot marker blocks " + report.snapshotMarkerBlocks());
            }
        }
        return problems.isEmpty() ? "none classified; use full dump." : String.join(", ", problems);
    }

    private static void sendIntegrityNextSteps(CommandSourceStack source, HubIntegrityChecker.Report report) {
        if (report.status() == HubIntegrityChecker.Status.OK) {
            source.sendSuccess(() -> Component.literal("Next step: hub is OK. "
                    + "For worldgen visual checks, use /locate structure minecraft:village_plains or "
                    + "another village_* id on a new chunk, then /brabemex integrity_nearest."), false);
            return;
        }
        // Recommended steps explain user-controlled repairs while keeping technical details in the report above.
        source.sendSuccess(() -> Component.literal("Suggested next steps:"), false);
        if (report.source() == HubSource.WORLDGEN && !report.markerRegistrationComplete()) {
            source.sendSuccess(() -> Component.literal("- Worldgen markers were not fully registered. Stand inside the structure and run /brabemex worldgen scan_nearest 128."), false);
        }
        if (!report.hasSnapshot()) {
            source.sendSuccess(() -> Component.literal("- Snapshot is missing. Run /brabemex snapshot_nearest after the hub has finished registering."), false);
        } else if (report.snapshotMismatches() > 0) {
            if (report.source() == HubSource.WORLDGEN) {
                source.sendSuccess(() -> Component.literal("- Snapshot mismatches on a worldgen hub usually mean marker cleanup or NPC spawn changed blocks after capture. Wait a few seconds, then run /brabemex verify_nearest; if stable, run /brabemex snapshot_nearest."), false);
            } else {
                source.sendSuccess(() -> Component.literal("- Snapshot mismatches detected. Use /brabemex verify_nearest to inspect, then /brabemex restore_nearest or /brabemex snapshot_nearest depending on whether the current world is intended."), false);
            }
        }
        if (report.npc().validHubNpcs() < report.npc().requiredRoles()) {
            source.sendSuccess(() -> Component.literal("- NPC count is incomplete. Run /brabemex npc_info_nearest to see the exact role and anchor block reason; then use /brabemex spawn_npcs_nearest after fixing the anchor."), false);
        }
        if (report.npc().ungroundedAnchors() > 0 || report.npc().blockedHeadroomAnchors() > 0
                || report.npc().highAnchors() > 0 || report.npc().distantAnchors() > 0) {
            source.sendSuccess(() -> Component.literal("- NPC anchor geometry is invalid. For worldgen hubs, fix the template marker positions; for legacy hubs, use recompute_layout dry_run before force."), false);
        }
        if (unsafeBlockCount(report.sanitizer()) > 0) {
            source.sendSuccess(() -> Component.literal("- Sanitizer sees unsafe vanilla blocks. Use /brabemex sanitize_report_nearest first; only run sanitize_nearest if those blocks are not intentional template content."), false);
        }
        if (report.services().registeredServices() < report.services().requiredRoles()) {
            source.sendSuccess(() -> Component.literal("- Service registry is incomplete. This is code/config level, not layout; check service registration before debugging structures."), false);
        }
        if (!report.protectionActive()) {
            source.sendSuccess(() -> Component.literal("- Protection is inactive. Check enableHubProtection and bounds validity with /brabemex bounds_nearest."), false);
        }
    }

    private static String shortIntegrityLine(HubIntegrityChecker.Report report) {
        return report.status()
                + " hub " + report.hubId()
                + " center " + report.center().toShortString()
                + " r" + report.radius()
                + " y" + report.minY() + ".." + report.maxY()
                + ": snapshot " + (report.hasSnapshot() ? report.snapshotBlockCount() : 0)
                + ", mismatches " + report.snapshotMismatches()
                + ", out-of-bounds snapshot " + report.snapshotSkippedOutOfBounds()
                + ", NPCs " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + ", unsafe blocks " + unsafeBlockCount(report.sanitizer())
                + ", ordinary villagers " + report.npc().ordinaryVillagers()
                + ".";
    }

    private static void sendIntegrityReport(CommandSourceStack source, HubIntegrityChecker.Report report) {
        source.sendSuccess(() -> Component.literal(shortIntegrityLine(report)), false);
        source.sendSuccess(() -> Component.literal("Registry: dimension " + report.dimension()
                + ", center " + report.center().toShortString() + ", horizontal radius " + report.radius()
                + ", Y " + report.minY() + ".." + report.maxY()
                + " (below " + report.belowCenterBlocks() + ", above " + report.aboveCenterBlocks() + ")"
                + ", created game time " + report.createdGameTime()
                + ", bounds valid " + report.boundsValid() + "."), false);
        source.sendSuccess(() -> Component.literal("Source: " + report.source().getSerializedName()
                + ", marker registration complete " + yesNo(report.markerRegistrationComplete())
                + ", anchors found " + report.anchorsFound() + "/7"
                + ", NPC exact anchors " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + ", runtime detector used " + yesNo(report.runtimeDetectorUsed())
                + ", runtime converter used " + yesNo(report.runtimeConverterUsed())
                + ", snapshot captured " + yesNo(report.snapshotCaptured())
                + ", protection active " + yesNo(report.protectionActive()) + "."), false);
        if (report.source() == HubSource.WORLDGEN) {
            source.sendSuccess(() -> Component.literal(
                    "Worldgen anchor contract: markers remaining " + report.worldgenMarkersRemaining()
                            + ", anchors valid " + report.worldgenAnchorsValid() + "/7"
                            + ", feet blocked " + report.worldgenFeetBlocked()
                            + ", head blocked " + report.worldgenHeadBlocked()
                            + ", collision blocked " + report.worldgenCollisionBlocked()
                            + ", snapshot marker blocks " + report.snapshotMarkerBlocks()
                            + ", pending snapshots " + report.pendingWorldgenSnapshots()
                            + ", legacy fallback anchors used " + report.legacyDefaultAnchorsUsed() + "."), false);
        }
        source.sendSuccess(() -> Component.literal("Snapshot: "
                + (report.hasSnapshot() ? report.snapshotBlockCount() + " blocks" : "missing")
                + ", mismatches " + report.snapshotMismatches()
                + ", skipped unloaded " + report.snapshotSkippedUnloaded()
                + ", skipped outside current bounds " + report.snapshotSkippedOutOfBounds()
                + ", snapshot plan hash " + report.snapshotPlanHash()
                + ", snapshot buildRunId " + report.snapshotBuildRunId()
                + ", estimated volume " + report.estimatedSnapshotVolume()
                + ", radius within maxSnapshotRadius " + report.radiusWithinSnapshotCap()
                + ", volume within maxSnapshotBlocks " + report.volumeWithinSnapshotCap() + "."), false);
        if (report.source() == HubSource.WORLDGEN && report.snapshotMismatches() > 0) {
            source.sendSuccess(() -> Component.literal("Worldgen snapshot note: a newly registered hub may recapture its snapshot after marker cleanup/block-state updates."), false);
        }
        source.sendSuccess(() -> Component.literal("Layout plan: present " + yesNo(report.layoutPlanPresent())
                + ", locked " + yesNo(report.layoutLocked())
                + ", stable center " + report.stableCenter().toShortString()
                + ", plan hash " + report.planHash()
                + ", generated blocks " + report.generatedBlockCount()
                + ", conflicts " + report.conflictCount()
                + ", current buildRunId " + report.currentBuildRunId()
                + ", generated outside bounds " + report.generatedBlocksOutsideBounds()
                + ", unloaded generated skipped " + report.unloadedGeneratedBlocksSkipped()
                + ", dropped generated items nearby " + report.droppedGeneratedItemsNearby()
                + ", unsupported fragile generated blocks " + report.unsupportedFragileGeneratedBlocks()
                + ", physical plaza blocks applied " + report.physicalPlazaBlocks()
                + ", physical path blocks applied " + report.physicalPathBlocks()
                + ", physical pad floor blocks applied " + report.physicalPadFloorBlocks()
                + ", generated job-site props " + report.generatedJobSiteProps()
                + ", legacy default anchors used " + report.legacyDefaultAnchorsUsed()
                + ", would detector choose different center: diagnostic only via recompute_layout dry_run."), false);
        source.sendSuccess(() -> Component.literal("Interior layout: plaza center "
                + report.interior().plazaCenter().toShortString()
                + ", mode " + report.interior().layoutMode()
                + ", degraded reason " + (report.interior().degradedReason().isBlank()
                        ? "none" : report.interior().degradedReason())
                + ", path connectivity " + (report.interior().allPadsConnected()
                        ? "all connected"
                        : "missing " + report.interior().missingPathConnectivity())
                + ", decoration outside pad " + report.interior().decorationOutsidePad()
                + ", service pad overlap " + report.interior().servicePadOverlap()
                + ", building/farm collision " + report.interior().buildingFarmCollision() + "."), false);
        for (HubIntegrityChecker.PadReport pad : report.interior().pads()) {
            source.sendSuccess(() -> Component.literal("- " + pad.role().displayName()
                    + ": " + pad.status()
                    + ", pos " + pad.pos().toShortString()
                    + ", facing " + pad.facing()
                    + ", path " + (pad.pathConnected() ? "connected" : "missing")
                    + (pad.reason().isBlank() ? "" : ", reason " + pad.reason())), false);
        }
        source.sendSuccess(() -> Component.literal("NPCs: valid " + report.npc().validHubNpcs() + "/" + report.npc().requiredRoles()
                + ", missing roles " + (report.npc().missingRoles().isEmpty() ? "none" : String.join(",", report.npc().missingRoles()))
                + ", duplicate role NPCs " + report.npc().duplicateRoleNpcs()
                + ", ordinary villagers " + report.npc().ordinaryVillagers()
                + ", ungrounded anchors " + report.npc().ungroundedAnchors()
                + ", blocked headroom anchors " + report.npc().blockedHeadroomAnchors()
                + ", high anchors " + report.npc().highAnchors()
                + ", distant anchors " + report.npc().distantAnchors() + "."), false);
        source.sendSuccess(() -> Component.literal("Sanitization report: loot " + report.sanitizer().lootContainers()
                + ", beds " + report.sanitizer().beds()
                + ", job sites " + report.sanitizer().jobSites()
                + ", dangerous " + report.sanitizer().dangerousBlocks()
                + ", unsupported decorations " + report.unsupportedDecorations()
                + ", skipped unloaded " + report.sanitizer().skippedUnloaded() + "."), false);
        source.sendSuccess(() -> Component.literal("Config assumptions: protection " + enabled(report.protection().hubProtectionEnabled())
                + ", self-heal " + enabled(report.protection().selfHealEnabled())
                + ", NPC restore " + enabled(report.protection().npcRestoreEnabled())
                + ", villager suppression " + enabled(report.protection().ordinaryVillagerSuppressionEnabled())
                + ", hostile exclusion " + enabled(report.protection().hostileMobExclusionEnabled()) + "."), false);
        source.sendSuccess(() -> Component.literal("Services: registered " + report.services().registeredServices()
                + "/" + report.services().requiredRoles()
                + ", missing roles " + (report.services().missingRoles().isEmpty()
                        ? "none" : String.join(",", report.services().missingRoles()))
                + "."), false);
        sendIntegrityNextSteps(source, report);
    }

    /**
     * Sum of the four sanitizer categories. It is the "unsafe" figure in integrity lines, problem
     * codes, the diagnosis priority and the integrity_all totals.
     */
    private static int unsafeBlockCount(HubSanitizer.Result result) {
        return result.lootContainers() + result.beds() + result.jobSites() + result.dangerousBlocks();
    }
}
