/*
 * Shared close condition that both stable menus call from stillValid.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.service.HubServiceUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

final class StableMenuAccess {
	private StableMenuAccess() {
	}

	/**
	 * Requires a server player in the menu's level and in the hub's dimension; when config demands
	 * a hub, nearbyHub must also return one within the range buffer.
	 */
	static boolean isStableMenuValid(Player player, ServerLevel level, HubInstance hub) {
		return player instanceof ServerPlayer serverPlayer
				&& serverPlayer.level() == level
				&& hub.dimension().equals(level.dimension())
				&& (!BrabeMexConfig.STABLE_MENU_REQUIRES_HUB.get()
				|| HubServiceUtil.nearbyHub(serverPlayer, level, BrabeMexConfig.HORSE_SUMMON_HUB_RANGE_BUFFER.get()) != null);
	}
}
