package com.brabemex.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.encounter.DynamicEncounterManager;
import com.brabemex.equipment.RpgEquipmentStatsData;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.experience.MobPowerProfile;
import com.brabemex.hub.HubBounds;
import com.brabemex.hub.HubData;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.merchant.MerchantExchangeRegistry;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.structureboss.StructureBossManager;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Handlers behind the brabemex admin and debug commands. Each handler reports through the
 * command source and returns an int used as the command result.
 */
public final class BrabeMexCommand {

    private static int equipmentStats(CommandSourceStack source, String view) {
        RpgEquipmentStatsData stats = RpgEquipmentStatsData.get(source.getServer());
        // Any view name not listed here falls back to the summary lines.
        List<String> lines = switch (view) {
            case "upgrades" -> stats.upgradeLines();
            case "economy" -> stats.economyLines();
            case "combat" -> stats.combatLines();
            case "report" -> equipmentStatsReport(stats);
            default -> stats.summaryLines();
        };
        // The disabled notice goes out before the counters, so readers know the numbers may be
        // stale. Reading still works while telemetry is off.
        if (!RpgEquipmentStatsData.enabled()) {
            source.sendSuccess(() -> Component.literal("RPG equipment telemetry is disabled; stored counters are still readable and resettable."), false);
        }
        for (String line : lines) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * The full report is a title line followed by the summary, upgrade, economy and combat
     * sections, in that order.
     */
    private static java.util.List<String> equipmentStatsReport(RpgEquipmentStatsData stats) {
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        lines.add("RPG Equipment Telemetry Report");
        lines.addAll(stats.summaryLines());
        lines.addAll(stats.upgradeLines());
        lines.addAll(stats.economyLines());
        lines.addAll(stats.combatLines());
        return lines;
    }

    private static int equipmentStatsReset(CommandSourceStack source) {
        RpgEquipmentStatsData.get(source.getServer()).reset();
        // Only the telemetry counters are reset. The broadcast flag lets other operators see that
        // it happened.
        source.sendSuccess(() -> Component.literal("RPG equipment telemetry reset. Gear, hubs, tasks, materials, and config were not changed."), true);
        return 1;
    }

    private static int structureBossStatus(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos pos = BlockPos.containing(source.getPosition());
        for (String line : StructureBossManager.statusLines(level, pos)) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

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
     * Successes are broadcast to other operators and logged; failures go only to the caller. The
     * command's return value is whatever the manager put in the result, not a fixed 1.
     */
    private static int structureBossCommandResult(CommandSourceStack source, StructureBossManager.CommandResult result) {
        if (result.success()) {
            source.sendSuccess(() -> Component.literal(result.message()), true);
        } else {
            source.sendFailure(Component.literal(result.message()));
        }
        return result.value();
    }

    private static int encounterStatus(CommandSourceStack source) {
        for (String line : DynamicEncounterManager.statusLines(source.getServer())) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    private static int encounterClearNear(CommandSourceStack source, int radius) {
        int cleared = DynamicEncounterManager.clearNear(source.getLevel(), BlockPos.containing(source.getPosition()), radius);
        source.sendSuccess(() -> Component.literal("Cleared " + cleared + " dynamic encounter(s) within " + radius + " blocks."), true);
        // Returns the number cleared, so the result is 0 when nothing was in range.
        return cleared;
    }

    private static int encounterClearOrphans(CommandSourceStack source) {
        int cleared = DynamicEncounterManager.clearOrphans(source.getServer());
        source.sendSuccess(() -> Component.literal("Cleared " + cleared + " orphan dynamic encounter entity/entities."), true);
        return cleared;
    }

    private static int encounterSpawnAmbush(CommandSourceStack source) throws CommandSyntaxException {
        // Throws when the command comes from a non-player source, such as the console, because
        // ambushes are spawned around a player.
        ServerPlayer player = source.getPlayerOrException();
        Component result = DynamicEncounterManager.spawnAmbushCommand(player);
        source.sendSuccess(() -> result, true);
        return 1;
    }

    private static int encounterSpawnWanderer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Component result = DynamicEncounterManager.spawnWandererCommand(player);
        source.sendSuccess(() -> result, true);
        return 1;
    }

    private static int mobPowerInspectTarget(CommandSourceStack source) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Mob power target: " + mobPowerTargetName(mob)
                + ", hp " + oneDecimal(mob.getHealth()) + "/" + oneDecimal(mob.getMaxHealth())
                + ", modifiers health=" + enabled(MobPowerManager.hasHealthModifier(mob))
                + " damage=" + enabled(MobPowerManager.hasDamageModifier(mob)) + "."), false);
        // Without a profile the mob has never been assigned a power level, so the reply points to
        // rescale_target.
        MobPowerManager.profileOf(mob).ifPresentOrElse(profile -> source.sendSuccess(() -> Component.literal("Profile: P" + profile.powerLevel()
                        + ", base " + profile.basePower()
                        + ", health x" + oneDecimal(profile.healthMultiplier())
                        + ", damage x" + oneDecimal(profile.damageMultiplier())
                        + ", assigned tick " + profile.assignedGameTime() + "."), false),
                () -> source.sendSuccess(() -> Component.literal("Profile: none. Use /brabemex mob_power rescale_target to assign from nearby player power."), false));
        return 1;
    }

    private static int mobPowerSetTarget(CommandSourceStack source, int power) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        // The reply and the return value use the level in the returned profile, which is what the
        // manager actually stored.
        MobPowerProfile profile = MobPowerManager.setPower(mob, power, source.getLevel().getGameTime());
        source.sendSuccess(() -> Component.literal("Set " + mobPowerTargetName(mob) + " to P" + profile.powerLevel()
                + " (base " + profile.basePower()
                + ", health x" + oneDecimal(profile.healthMultiplier())
                + ", damage x" + oneDecimal(profile.damageMultiplier()) + ")."), true);
        // The command result is the power level, so a stored result carries the level rather than
        // a success flag.
        return profile.powerLevel();
    }

    private static int mobPowerClearTarget(CommandSourceStack source) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        MobPowerManager.clearPower(mob);
        source.sendSuccess(() -> Component.literal("Cleared mob power profile and Soulforge Realms scaling modifiers from " + mobPowerTargetName(mob) + "."), true);
        return 1;
    }

    private static int mobPowerRescaleTarget(CommandSourceStack source) throws CommandSyntaxException {
        Mob mob = mobPowerTarget(source);
        if (mob == null) {
            return 0;
        }
        // An empty result means the manager declined to scale this mob, even though the targeting
        // checks passed.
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
     * Picks the mob under the player's crosshair by casting a ray from the eyes along the view
     * vector, with the same reach as the mob power health bar. The nearest hit wins. Eligibility
     * is checked only after that choice, so a nearer ineligible mob blocks a farther eligible one.
     * On null a failure message has already been sent, and callers just return 0.
     */
    private static Mob mobPowerTarget(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Clamped to at least one block, so a config value of 0 or less still gives a one-block
        // reach.
        double range = Math.max(1, ((Integer) BrabeMexConfig.MOB_POWER_HEALTH_BAR_RENDER_DISTANCE.get()).intValue());
        Vec3 start = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        Vec3 end = start.add(view.scale(range));
        // The search box is the player's box stretched along the whole ray and padded by one
        // block. Mobs whose enlarged hit box pokes into the ray's path are then still returned as
        // candidates.
        AABB searchBounds = player.getBoundingBox().expandTowards(view.scale(range)).inflate(1.0D);
        Mob best = null;
        // Compared against squared distances from distanceToSqr, so this is range squared. For
        // example, a 32-block reach starts at 1024, and a mob hit exactly at the reach limit is
        // not picked.
        double bestDistance = range * range;
        for (Entity candidate : player.level().getEntities(player, searchBounds, entity -> entity instanceof Mob && entity.isAlive() && entity.isPickable())) {
            // Hit boxes are enlarged by half a block on every side, so small or fast mobs are
            // easier to target.
            AABB hitBox = candidate.getBoundingBox().inflate(0.5D);
            double distance;
            // When the eyes are already inside the enlarged box, the mob counts as distance zero.
            // A mob overlapping the player is then preferred over anything along the ray.
            if (hitBox.contains(start)) {
                distance = 0.0D;
            } else {
                Optional<Vec3> hit = hitBox.clip(start, end);
                if (hit.isEmpty()) {
                    continue;
                }
                distance = start.distanceToSqr(hit.get());
            }
            // The filter already admits only Mob entities; the pattern just binds the typed
            // variable.
            if (distance < bestDistance && candidate instanceof Mob mob) {
                best = mob;
                bestDistance = distance;
            }
        }
        if (best == null) {
            source.sendFailure(Component.literal("No mob under crosshair within " + Math.round(range) + " blocks."));
            return null;
        }
        // Eligibility is judged by MobPowerManager, separately from the mob being alive and
        // pickable.
        if (!MobPowerManager.isEligibleHostile(best)) {
            source.sendFailure(Component.literal("Target " + mobPowerTargetName(best) + " is not eligible for mob power scaling."));
            return null;
        }
        return best;
    }

    private static String mobPowerTargetName(Mob mob) {
        return mob.getType().toShortString() + " " + mob.getUUID();
    }

    private static String oneDecimal(double value) {
        // Locale.ROOT keeps the decimal point as '.' whatever the server locale is. For example,
        // 12.34 becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String percent(double value) {
        return oneDecimal(value) + "%";
    }

    /**
     * Zero or negative values show the given fallback text instead of a percentage. For example,
     * 0.0 gives noneText and 12.34 gives "12.3%".
     */
    private static String riskPercent(double value, String noneText) {
        return value > 0.0D ? percent(value) : noneText;
    }

    private static int serviceMenu(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The player must be within 4 blocks of a hub. This opens the same menu as the merchant
        // command, on the gear tab.
        HubInstance hub = HubServiceUtil.nearbyHub(player, source.getLevel(), 4);
        if (hub == null) {
            source.sendFailure(Component.literal("You must be inside or near a hub to open the service menu."));
            return 0;
        }
        com.brabemex.menu.GearForgeMenu.open(player, source.getLevel(), hub, com.brabemex.menu.GearForgeTab.GEAR);
        return 1;
    }

    private static int merchantMenu(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HubInstance hub = HubServiceUtil.nearbyHub(player, source.getLevel(), 4);
        if (hub == null) {
            source.sendFailure(Component.literal("You must be inside or near a hub to open the Merchant menu."));
            return 0;
        }
        // Same menu as the service command, opened on the materials tab.
        com.brabemex.menu.GearForgeMenu.open(player, source.getLevel(), hub, com.brabemex.menu.GearForgeTab.MATERIALS);
        return 1;
    }

    private static int merchantList(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Merchant one-way fixed-ratio conversions:"), false);
        for (MerchantExchange exchange : MerchantExchangeRegistry.exchanges()) {
            source.sendSuccess(() -> Component.literal("- " + exchange.displayName()
                    + ": " + exchange.inputCount() + " " + exchange.inputStack().getHoverName().getString()
                    + " -> " + exchange.outputCount() + " " + exchange.outputStack().getHoverName().getString()
                    + " [" + exchange.category() + "]"), false);
        }
        source.sendSuccess(() -> Component.literal("No emerald prices, reverse exchanges, reputation, village levels, dynamic pricing, stock, or random trade rolling."), false);
        // Returns the number of listed exchanges, which is 0 when the registry is empty.
        return MerchantExchangeRegistry.exchanges().size();
    }

    private static int horseSummon(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        com.brabemex.stable.StableMountManager.Result result = com.brabemex.stable.StableMountManager.summonPersonalHorse(player);
        if (result.success()) {
            source.sendSuccess(result::message, false);
            return 1;
        }
        source.sendFailure(result.message());
        return 0;
    }

    private static int horseInfo(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        com.brabemex.stable.StableProfile profile = com.brabemex.stable.StableMountManager.profile(player);
        com.brabemex.stable.StableTackType tack = com.brabemex.stable.StableMountManager.equippedTack(profile);
        // Ticks are shown as whole seconds rounded up at 20 ticks per second. For example, 1 tick
        // shows 1s, 21 ticks shows 2s, and 0 or less shows ready.
        long remaining = com.brabemex.stable.StableMountManager.remainingCooldownTicks(profile, source.getLevel().getGameTime());
        source.sendSuccess(() -> Component.literal("Personal horse: variant " + com.brabemex.stable.StableMountManager.variantName(profile.horseVariant())
                + ", tack " + tack.displayName() + " speed " + tack.speed()
                + ", saddle slot " + (profile.saddleSlot().isEmpty() ? "empty" : profile.saddleSlot().getHoverName().getString())
                + ", armor slot " + (profile.armorSlot().isEmpty() ? "empty" : profile.armorSlot().getHoverName().getString())
                + ", cooldown " + (remaining > 0L ? ((long) Math.ceil(remaining / 20.0D)) + "s" : "ready")
                + ", active horse " + profile.activeHorseId().map(java.util.UUID::toString).orElse("none") + "."), false);
        return 1;
    }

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

    private static int horseStable(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The hub search uses the horse summon range buffer from config, not the fixed 4 blocks
        // the service and merchant menus use.
        HubInstance hub = HubServiceUtil.nearbyHub(player, source.getLevel(), (Integer) com.brabemex.config.BrabeMexConfig.HORSE_SUMMON_HUB_RANGE_BUFFER.get());
        // When the config requires a hub, a player away from hubs is refused here. Otherwise the
        // code falls through to the nearest hub lookup.
        if ((Boolean) com.brabemex.config.BrabeMexConfig.STABLE_MENU_REQUIRES_HUB.get() && hub == null) {
            source.sendFailure(Component.literal("You must be inside or near a hub to open the stable menu."));
            return 0;
        }
        if (hub == null) {
            hub = nearestHub(source);
        }
        // Reached when no hub was nearby and the nearest hub lookup also found none. The menu
        // needs a hub to open against.
        if (hub == null) {
            source.sendFailure(Component.literal("No hubs registered in this dimension."));
            return 0;
        }
        com.brabemex.menu.GearForgeMenu.open(player, source.getLevel(), hub, com.brabemex.menu.GearForgeTab.STABLE);
        return 1;
    }

    private static int horseDebugSelf(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        com.brabemex.stable.StableProfile profile = com.brabemex.stable.StableMountManager.profile(player);
        com.brabemex.stable.StableTackType tack = com.brabemex.stable.StableMountManager.equippedTack(profile);
        boolean loadedValid = com.brabemex.stable.StableMountManager.resolveActiveHorse(player, profile).isPresent();
        // The cooldown comes from a second profile lookup, while the other fields use the profile
        // read above.
        long remaining = com.brabemex.stable.StableMountManager.remainingCooldownTicks(com.brabemex.stable.StableMountManager.profile(player), source.getLevel().getGameTime());
        source.sendSuccess(() -> Component.literal("Stable debug for " + player.getName().getString()
                + ": variant " + com.brabemex.stable.StableMountManager.variantName(profile.horseVariant())
                + ", tack " + tack.displayName()
                + ", saddle " + (profile.saddleSlot().isEmpty() ? "empty" : profile.saddleSlot().getHoverName().getString())
                + ", armor " + (profile.armorSlot().isEmpty() ? "empty" : profile.armorSlot().getHoverName().getString())
                + ", active UUID " + profile.activeHorseId().map(java.util.UUID::toString).orElse("none")
                + ", loaded valid " + loadedValid
                + ", cooldown " + (remaining > 0L ? ((long) Math.ceil(remaining / 20.0D)) + "s" : "ready") + "."), false);
        return 1;
    }

    private static int prices(CommandSourceStack source) {
        return PlayerCommandModule.prices(source);
    }

    /**
     * This help is fixed text and is not built from the registered command tree.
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

    private static int configSummary(CommandSourceStack source) {
        return ConfigSummaryCommandModule.send(source);
    }

    private static int diagnosticsScans(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(com.brabemex.diagnostics.PeriodicScanProfiler.statusLine()), false);
        source.sendSuccess(() -> Component.literal(com.brabemex.diagnostics.PeriodicScanProfiler.detailLine()), false);
        // Returns the number of profiler entries, so 0 means nothing has been recorded yet.
        return com.brabemex.diagnostics.PeriodicScanProfiler.entryCount();
    }

    private static int diagnosticsReset(CommandSourceStack source) {
        // Returns how many entries the reset removed.
        int cleared = com.brabemex.diagnostics.PeriodicScanProfiler.reset();
        source.sendSuccess(() -> Component.literal("diagnostics.scans.reset cleared=" + cleared), false);
        return cleared;
    }

    /**
     * Creates a hub centred on the block at the command source. Rejections from HubManager come
     * back as IllegalArgumentException, and their message is shown to the caller as the failure
     * text.
     */
    private static int createHere(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());
        HubInstance hub;
        try {
            hub = HubManager.createHub(level, center, radius);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
        // Logged only with debug logging enabled; the chat reply below is always sent.
        if ((Boolean) BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info("Created hub {} at {} radius {} in {} with {} snapshot blocks", hub.hubId(), center.toShortString(), radius, level.dimension().identifier(), hub.snapshotBlockCount());
        }
        // When hub NPCs are disabled, an all-zero summary is used so the reply reports 0 NPCs
        // spawned.
        HubNpcManager.NpcSummary npcSummary = ((Boolean) BrabeMexConfig.ENABLE_HUB_NPCS.get()).booleanValue()
                ? HubNpcManager.restoreHub(level, hub)
                : new HubNpcManager.NpcSummary(0, 0, 0);
        source.sendSuccess(() -> Component.literal("Created hub " + hub.hubId() + " at " + center.toShortString() + " radius " + radius + " in " + level.dimension().identifier() + " with " + hub.snapshotBlockCount() + " snapshot blocks and " + npcSummary.spawned() + " NPCs spawned"), false);
        return 1;
    }

    private static int list(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HubData data = HubManager.data(level);
        List<HubInstance> hubs = data.hubsIn(level.dimension());
        // An empty dimension reports success text but returns 0, so the result still tells empty
        // apart from populated.
        if (hubs.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No hubs registered in " + level.dimension().identifier() + "."), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Registered hubs in " + level.dimension().identifier() + ": " + hubs.size()), false);
        for (HubInstance hub : hubs) {
            HubBounds bounds = hub.bounds();
            // The Y range comes from the hub's bounds, not from its radius.
            source.sendSuccess(() -> Component.literal("- " + hub.hubId() + " center " + hub.center().toShortString() + " source " + hub.source().getSerializedName() + " radius " + hub.radius() + " Y " + bounds.minY() + ".." + bounds.maxY()), false);
        }
        return hubs.size();
    }

}
