/*
 * Immutable snapshot of one upgrade attempt's odds and cost text, used for display. of() derives
 * success from the level plus the catalyst bonus, and derives downgrade and destruction from
 * RpgGearBalance thresholds scaled by the catalyst's risk multiplier. The short constructor sets
 * the target to one level above the current one and fills in the super-success chances. The
 * compact constructor then normalises every path: it clamps percentages, replaces nulls with
 * defaults and zeroes destruction for protected modes. withCostContext later attaches cost strings
 * while keeping the odds.
 */
package com.brabemex.equipment;

public record UpgradeRiskPreview(int currentLevel, int targetLevel, EquipmentUpgradeMode mode, double successChancePercent, double superPlusTwoChancePercent, double superPlusThreeChancePercent, double downgradeChancePercent, double destructionChancePercent, String cost, String owned, String missing, Catalyst catalyst) {
    /**
     * Cost, owned and missing start blank; withCostContext fills them in later.
     */
    public UpgradeRiskPreview(int currentLevel, EquipmentUpgradeMode mode, double successChancePercent, double downgradeChancePercent, double destructionChancePercent, Catalyst catalyst) {
        this(currentLevel, currentLevel + 1, mode, successChancePercent, RpgGearBalance.superSuccessPlusTwoChance(currentLevel), RpgGearBalance.superSuccessPlusThreeChance(currentLevel), downgradeChancePercent, destructionChancePercent, "", "", "", catalyst);
    }

    /**
     * Runs for every construction path, including withCostContext, so each instance satisfies
     * these rules.
     */
    public UpgradeRiskPreview {
        currentLevel = Math.max(0, currentLevel);
        // Example: current 5 with target 3 becomes target 5; a negative current level becomes 0
        // first.
        targetLevel = Math.max(currentLevel, targetLevel);
        mode = mode == null ? EquipmentUpgradeMode.RISKY : mode;
        successChancePercent = clampPercent(successChancePercent);
        superPlusTwoChancePercent = clampPercent(superPlusTwoChancePercent);
        superPlusThreeChancePercent = clampPercent(superPlusThreeChancePercent);
        downgradeChancePercent = clampPercent(downgradeChancePercent);
        // Uses the already-defaulted mode, so a null mode is treated as RISKY when deciding
        // whether destruction applies.
        destructionChancePercent = mode.preventsDestruction() ? 0.0D : clampPercent(destructionChancePercent);
        cost = cost == null ? "" : cost;
        owned = owned == null ? "" : owned;
        missing = missing == null ? "" : missing;
        catalyst = catalyst == null ? Catalyst.NONE : catalyst;
    }

    public static UpgradeRiskPreview of(int currentLevel, EquipmentUpgradeMode mode) {
        return of(currentLevel, mode, Catalyst.NONE);
    }

    public static UpgradeRiskPreview of(int currentLevel, EquipmentUpgradeMode mode, Catalyst catalyst) {
        EquipmentUpgradeMode safeMode = mode == null ? EquipmentUpgradeMode.RISKY : mode;
        Catalyst safeCatalyst = catalyst == null ? Catalyst.NONE : catalyst;
        // The sum may exceed 100 before clamping. Example: a base of 98 with the greater scroll's
        // +6 gives 104, which is stored as 100.
        double success = RpgGearBalance.successChance(currentLevel) + safeCatalyst.successBonusPercentagePoints();
        // Below the start level the chance is 0 regardless of catalyst. Example: a balance value
        // of 20 with the normal scroll's 0.75 becomes 15.
        double downgrade = currentLevel >= RpgGearBalance.downgradeStartLevel() ? RpgGearBalance.downgradeChancePercent() * safeCatalyst.failureRiskMultiplier() : 0.0D;
        // Destruction needs both a mode that allows it and a level at or above the threshold; the
        // compact constructor enforces the mode rule again.
        double destruction = !safeMode.preventsDestruction() && currentLevel >= RpgGearBalance.destructionStartLevel() ? RpgGearBalance.destructionChancePercent() * safeCatalyst.failureRiskMultiplier() : 0.0D;
        return new UpgradeRiskPreview(currentLevel, safeMode, success, downgrade, destruction, safeCatalyst);
    }

    public boolean downgradePossible() {
        return this.downgradeChancePercent > 0.0D;
    }

    public boolean destructionPossible() {
        return this.destructionChancePercent > 0.0D;
    }

    public UpgradeRiskPreview withCostContext(String cost, String owned, String missing) {
        return new UpgradeRiskPreview(this.currentLevel, this.targetLevel, this.mode, this.successChancePercent, this.superPlusTwoChancePercent, this.superPlusThreeChancePercent, this.downgradeChancePercent, this.destructionChancePercent, cost, owned, missing, this.catalyst);
    }

    public String catalystEffect() {
        // Example output for NORMAL_SCROLL: "+3pp success, x0.75 failure risk".
        return this.catalyst == Catalyst.NONE ? "none" : "+" + this.catalyst.successBonusPercentagePoints() + "pp success, x" + this.catalyst.failureRiskMultiplier() + " failure risk";
    }

    /**
     * NaN must be caught explicitly because Math.max and Math.min pass it through. Infinities map
     * to 0, not to the 0–100 bounds.
     */
    private static double clampPercent(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(100.0D, value));
    }

    /**
     * The bonus is added to success in percentage points, and the multiplier scales both downgrade
     * and destruction chances.
     */
    public enum Catalyst {
        /**
         * A bonus of 0 and a multiplier of 1.0 leave the base odds unchanged.
         */
        NONE(0, 1.0D, "No catalyst"),
        NORMAL_SCROLL(3, 0.75D, "Arcane Scroll"),
        GREATER_SCROLL(6, 0.5D, "Greater Arcane Scroll");

        private final int successBonusPercentagePoints;
        private final double failureRiskMultiplier;
        private final String displayName;

        Catalyst(int successBonusPercentagePoints, double failureRiskMultiplier, String displayName) {
            this.successBonusPercentagePoints = successBonusPercentagePoints;
            this.failureRiskMultiplier = failureRiskMultiplier;
            this.displayName = displayName;
        }

        public int successBonusPercentagePoints() {
            return this.successBonusPercentagePoints;
        }

        public double failureRiskMultiplier() {
            return this.failureRiskMultiplier;
        }

        public String displayName() {
            return this.displayName;
        }
    }
}
