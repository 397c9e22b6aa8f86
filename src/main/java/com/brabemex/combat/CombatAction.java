/*
 * Lists the four combat actions as constants with no data or behavior.
 */
package com.brabemex.combat;

public enum CombatAction {
    BASIC_ATTACK,
    DASH,
    RUSH_STRIKE,
    CRESCENT_CLEAVE
}
