/*
 * Two upgrade modes, each pairing a label with whether destruction is prevented and a cost factor:
 * risky at 1.0 and protected at 2.0.
 */
package com.brabemex.equipment;

public enum EquipmentUpgradeMode {
    RISKY("Risky Upgrade", false, 1.0),
    PROTECTED("Protected Upgrade", true, 2.0);

    private final String displayName;
    private final boolean preventsDestruction;
    /**
     * A factor of 1.0 leaves a cost unchanged and 2.0 doubles it.
     */
    private final double costMultiplier;

    EquipmentUpgradeMode(String displayName, boolean preventsDestruction, double costMultiplier) {
        this.displayName = displayName;
        this.preventsDestruction = preventsDestruction;
        this.costMultiplier = costMultiplier;
    }

    public String displayName() {
        return displayName;
    }

    public boolean preventsDestruction() {
        return preventsDestruction;
    }

    public double costMultiplier() {
        return costMultiplier;
    }
}
