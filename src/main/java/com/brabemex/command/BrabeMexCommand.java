package com.brabemex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.service.ExpeditionKitService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only the command tree for this mod. Each branch delegates to a handler method, and
 * admin-only branches are gated by isAdmin.
 */
public final class BrabeMexCommand {
    /**
     * Every path below begins with this literal. Changing it renames every subcommand at once.
     */
    public static final String ROOT_COMMAND = "soulforge";

    /**
     * Not instantiable; all members are static.
     */
    private BrabeMexCommand() {
    }

    /**
     * This is a static subscriber, so the class itself, not an instance, has to be registered on
     * the event bus that fires RegisterCommandsEvent. Without that registration none of these
     * commands exist.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands go into the dispatcher supplied by this event. The tree is rebuilt each time
        // the event fires, so all registration has to happen here.
        register(event.getDispatcher());
    }

    /**
     * Builds the whole command tree in one register call rooted at ROOT_COMMAND. The order of the
     * then calls does not affect matching, because each literal is looked up by name.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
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

}
