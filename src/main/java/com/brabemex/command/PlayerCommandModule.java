/*
 * Builds the chat replies for the player help, services and prices commands, sending each line as
 * a translation key with arguments that are read from the live config and gear balance values at
 * call time. Every line goes through sendKey, and tick cooldowns are turned into whole seconds by
 * seconds before they are shown. The int each command returns is its command result: 1 for help
 * and prices, and the number of hub NPC roles for services.
 */
package com.brabemex.command;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.npc.HubNpcRole;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

final class PlayerCommandModule {
	private PlayerCommandModule() {
	}

	/**
	 * Sends the fixed help lines in order, then one more line only if the source has gamemaster
	 * permission, so ordinary players never see the admin entry.
	 */
	static int help(CommandSourceStack source) {
		sendKey(source, "brabemex.command.help.header");
		sendKey(source, "brabemex.command.help.services");
		sendKey(source, "brabemex.command.help.menu");
		sendKey(source, "brabemex.command.help.merchant");
		sendKey(source, "brabemex.command.help.equipment");
		sendKey(source, "brabemex.command.help.prices");
		sendKey(source, "brabemex.command.help.service_help");
		sendKey(source, "brabemex.command.help.expedition");
		sendKey(source, "brabemex.command.help.task");
		sendKey(source, "brabemex.command.help.horse");
		sendKey(source, "brabemex.command.help.structure_boss");
		sendKey(source, "brabemex.command.help.task_ambush");
		sendKey(source, "brabemex.command.help.cartographer");
		sendKey(source, "brabemex.command.help.kit_shortcuts");
		if (PlayerCommandModule.isAdmin(source)) {
			sendKey(source, "brabemex.command.help.admin");
		}
		return 1;
	}

	/**
	 * The result is the count of HubNpcRole constants and does not depend on the eleven lines sent
	 * here.
	 */
	static int services(CommandSourceStack source) {
		sendKey(source, "brabemex.command.services.header");
		sendKey(source, "brabemex.command.services.merchant");
		sendKey(source, "brabemex.command.services.blacksmith");
		sendKey(source, "brabemex.command.services.healer");
		sendKey(source, "brabemex.command.services.scholar");
		sendKey(source, "brabemex.command.services.cartographer");
		sendKey(source, "brabemex.command.services.taskmaster");
		sendKey(source, "brabemex.command.services.stablemaster");
		sendKey(source, "brabemex.command.services.tasks");
		sendKey(source, "brabemex.command.services.interaction");
		sendKey(source, "brabemex.command.services.commands");
		sendKey(source, "brabemex.command.services.menu");
		return HubNpcRole.values().length;
	}

	/**
	 * Each value is fetched when the command runs, so config changes show up on the next call
	 * without caching.
	 */
	static int prices(CommandSourceStack source) {
		sendKey(source, "brabemex.command.prices.header");
		// Cooldowns pass through seconds, so a 30 tick cooldown is shown as 1 second.
		sendKey(source, "brabemex.command.prices.merchant",
				PlayerCommandModule.seconds(BrabeMexConfig.MERCHANT_EXCHANGE_COOLDOWN_TICKS.get()),
				BrabeMexConfig.MERCHANT_BULK_EXCHANGE_MAX_OPERATIONS.get());
		sendKey(source, "brabemex.command.prices.healer");
		sendKey(source, "brabemex.command.prices.blacksmith",
				PlayerCommandModule.seconds(BrabeMexConfig.BLACKSMITH_COOLDOWN_TICKS.get()));
		sendKey(source, "brabemex.command.prices.equipment",
				PlayerCommandModule.enabled(BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()),
				RpgGearBalance.globalMaxCap(),
				PlayerCommandModule.enabled(BrabeMexConfig.EQUIPMENT_VISUAL_RARITY_ENABLED.get()),
				RpgGearBalance.destructionStartLevel(),
				RpgGearBalance.transferMinPercent(), RpgGearBalance.transferMaxPercent(),
				RpgGearBalance.attributeRerollEmeralds(), RpgGearBalance.attributeRerollDust());
		sendKey(source, "brabemex.command.prices.materials",
				RpgGearBalance.dungeonMaterialLootChancePercent(),
				RpgGearBalance.rareEnemyMaterialDropChancePercent(),
				RpgGearBalance.eventEnemyMaterialDropChancePercent(),
				RpgGearBalance.adventureMaterialDropMin(),
				RpgGearBalance.adventureMaterialDropMax(),
				PlayerCommandModule.enabled(RpgGearBalance.mobPowerDropScalingEnabled()),
				RpgGearBalance.mobPowerDropMaxMultiplier(),
				RpgGearBalance.mobPowerMaterialGuaranteedThreshold(),
				RpgGearBalance.mobPowerMaterialRollsPerPower(),
				RpgGearBalance.mobPowerMaterialMaxRolls(),
				PlayerCommandModule.enabled(RpgGearBalance.mobPowerRepairSustainDropsEnabled()),
				RpgGearBalance.mobPowerRepairCoreThreshold(),
				RpgGearBalance.mobPowerRepairVoucherThreshold(),
				PlayerCommandModule.enabled(BrabeMexConfig.STRUCTURE_BOSS_REWARDS_ENABLED.get()));
		// When lapis is not required the lapis cost is shown as 0, whatever the configured lapis
		// cost is.
		sendKey(source, "brabemex.command.prices.scholar",
				BrabeMexConfig.SCHOLAR_RESEARCH_COST_EMERALDS.get(),
				BrabeMexConfig.SCHOLAR_REQUIRES_LAPIS.get()
						? BrabeMexConfig.SCHOLAR_LAPIS_COST.get() : 0);
		// The radius shown is the smaller of the configured and maximum radius, e.g. 200 and 128
		// shows 128.
		sendKey(source, "brabemex.command.prices.cartographer",
				BrabeMexConfig.CARTOGRAPHER_SCOUT_COST_EMERALDS.get(),
				BrabeMexConfig.CARTOGRAPHER_FALLBACK_REPORT_COST_EMERALDS.get(),
				Math.min(BrabeMexConfig.CARTOGRAPHER_SEARCH_RADIUS.get(),
						BrabeMexConfig.CARTOGRAPHER_MAX_SEARCH_RADIUS.get()),
				PlayerCommandModule.seconds(BrabeMexConfig.CARTOGRAPHER_COOLDOWN_TICKS.get()));
		sendKey(source, "brabemex.command.prices.expedition",
				BrabeMexConfig.MINING_KIT_COST_EMERALDS.get(),
				BrabeMexConfig.COMBAT_KIT_COST_EMERALDS.get(),
				BrabeMexConfig.EXPLORATION_KIT_COST_EMERALDS.get(),
				BrabeMexConfig.NETHER_KIT_COST_EMERALDS.get(),
				PlayerCommandModule.seconds(BrabeMexConfig.EXPEDITION_KIT_COOLDOWN_TICKS.get()));
		sendKey(source, "brabemex.command.prices.stable",
				PlayerCommandModule.seconds(BrabeMexConfig.HORSE_SUMMON_COOLDOWN_TICKS.get()),
				BrabeMexConfig.TRAVEL_SADDLE_COST_EMERALDS.get(),
				BrabeMexConfig.SWIFT_SADDLE_COST_EMERALDS.get(),
				BrabeMexConfig.ROYAL_SADDLE_COST_EMERALDS.get());
		return 1;
	}

	/**
	 * Admin means holding the gamemaster command permission.
	 */
	private static boolean isAdmin(CommandSourceStack source) {
		return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	/**
	 * Sends untranslated text as is; false keeps the message from being broadcast to other
	 * operators.
	 */
	static void send(CommandSourceStack source, String text) {
		source.sendSuccess(() -> Component.literal(text), false);
	}

	/**
	 * The component is built from the key and args inside the supplier, and the client's language
	 * file fills the args into the translated line.
	 */
	static void sendKey(CommandSourceStack source, String key, Object... args) {
		source.sendSuccess(() -> Component.translatable(key, args), false);
	}

	/**
	 * Returns fixed English words that are not translated, even inside translated lines.
	 */
	static String enabled(boolean enabled) {
		return enabled ? "enabled" : "disabled";
	}

	/**
	 * Assumes 20 ticks per second and truncates toward zero, so 59 ticks gives 2 and 19 ticks
	 * gives 0.
	 */
	static int seconds(int ticks) {
		return ticks / 20;
	}
}
