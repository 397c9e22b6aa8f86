/*
 * Lists the gear forge actions, each with a fixed button id from 0 to 4. `byButtonId` maps a
 * clicked id back to its action, or returns empty when no action matches.
 */
package com.brabemex.menu;

import java.util.Arrays;
import java.util.Optional;

public enum GearForgeAction {
	REPAIR(0),
	REPAIR_ALL(1),
	RISKY_UPGRADE(2),
	PROTECTED_UPGRADE(3),
	TRANSFER(4);

	private final int buttonId;

	GearForgeAction(int buttonId) {
		this.buttonId = buttonId;
	}

	public int buttonId() {
		return buttonId;
	}

	public static Optional<GearForgeAction> byButtonId(int id) {
		return Arrays.stream(values()).filter(action -> action.buttonId == id).findFirst();
	}
}
