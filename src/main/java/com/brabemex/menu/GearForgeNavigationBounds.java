/*
 * Holds the list sizes that `navigate` clamps selection indexes against.
 */
package com.brabemex.menu;

public record GearForgeNavigationBounds(
		int materialExchangeCount,
		int scholarOptionCount,
		int exploreOptionCount,
		int stableShopEntryCount
) {
}
