/*
 * Lists the gear forge tabs, each with a display label and a button id. `byButtonId` resolves a
 * clicked id to its tab or returns empty, and `visibleTabs` gives the display order.
 */
package com.brabemex.menu;

import java.util.Arrays;
import java.util.Optional;

public enum GearForgeTab {
	GEAR("Gear", 100),
	/**
	 * Button ids do not follow declaration order: SCHOLAR uses 107 while the tabs after it use 101
	 * to 105.
	 */
	SCHOLAR("Scholar", 107),
	MATERIALS("Materials", 101),
	RECOVERY("Recovery", 102),
	EXPLORATION("Explore", 103),
	TASKS("Tasks", 104),
	STABLE("Stable", 105);

	private final String displayName;
	private final int buttonId;

	GearForgeTab(String displayName, int buttonId) {
		this.displayName = displayName;
		this.buttonId = buttonId;
	}

	public String displayName() {
		return displayName;
	}

	public int buttonId() {
		return buttonId;
	}

	/**
	 * Returns a copy, so callers cannot reorder or change the shared array.
	 */
	public static GearForgeTab[] visibleTabs() {
		return VISIBLE_TABS.clone();
	}

	private static final GearForgeTab[] VISIBLE_TABS = {
			GEAR, SCHOLAR, MATERIALS, RECOVERY, EXPLORATION, TASKS, STABLE
	};

	public static Optional<GearForgeTab> byButtonId(int id) {
		return Arrays.stream(values()).filter(tab -> tab.buttonId == id).findFirst();
	}
}
