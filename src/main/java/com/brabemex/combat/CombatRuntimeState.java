/*
 * Holds one combatant's combo counter, tick deadlines and last target id. resetCombo clears only
 * combo progress and the queued attack, and leaves locks and cooldowns as they are.
 */
package com.brabemex.combat;

final class CombatRuntimeState {
    int comboStep;
    long lastComboTick;
    long actionLockedUntil;
    long dashCooldownUntil;
    long rushCooldownUntil;
    long cleaveCooldownUntil;
    long damageReductionUntil;
    long combatUntil;
    long queuedBasicAttackUntil;
    int lastTargetId = -1;

    void resetCombo() {
        comboStep = 0;
        lastComboTick = 0L;
        queuedBasicAttackUntil = 0L;
    }
}
