/*
 * Gives hostile and neutral mobs a power level and scales their max health and attack damage to
 * match it. When an eligible mob joins a server level, a stored profile is reapplied. If there is
 * none and the config allows it, a new power is derived from the nearest player's gear power or a
 * fallback, lifted to at least the mob's own base power, randomly varied and clamped. profileFor
 * turns a power into health and damage multipliers relative to base power. setProfile stores the
 * profile in the attachment and then applyScaling swaps in the attribute modifiers. Turning the
 * system off in config strips the modifiers on join but keeps the stored profile.
 */
package com.brabemex.experience;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.registry.ModAttachments;
import com.brabemex.stable.StableMountManager;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class MobPowerManager {
    /**
     * Lowest base power basePower returns, so every mob has a reference value of at least 40 to
     * divide by.
     */
    private static final int DEFAULT_BASE_POWER_FLOOR = 40;
    /**
     * Raised floor for entity types in the common bosses tag.
     */
    private static final int BOSS_POWER_FLOOR = 250;
    /**
     * Fixed modifier ids: removing and re-adding by id keeps at most one power modifier per
     * attribute, so reapplying never stacks.
     */
    private static final Identifier HEALTH_MODIFIER_ID = BrabeMex.id("mob_power_health");
    private static final Identifier DAMAGE_MODIFIER_ID = BrabeMex.id("mob_power_damage");

    private MobPowerManager() {
    }

    /**
     * Runs for every entity joining a level. A mob that already has a profile is rescaled with
     * firstAssignment false, so it keeps its current health fraction instead of being healed to
     * full.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Mob mob)) {
            return;
        }

        if (!isEligibleHostile(mob)) {
            return;
        }

        Optional<MobPowerProfile> existing = profileOf(mob);
        if (!BrabeMexConfig.MOB_POWER_SYSTEM_ENABLED.get()) {
            clearScaling(mob);
            return;
        }

        if (existing.isPresent()) {
            applyScaling(mob, existing.get(), false);
        } else if (BrabeMexConfig.MOB_POWER_ASSIGN_ON_SPAWN.get()) {
            assignFromNearestPlayer(level, mob);
        }
    }

    /**
     * Eligibility for assignment: the power-eligible test plus being alive.
     */
    public static boolean isEligibleHostile(Entity entity) {
        return isPowerEligibleMob(entity) && entity.isAlive();
    }

    /**
     * Narrower than isPowerEligibleMob: it accepts only Enemy mobs, not neutral ones.
     */
    public static boolean isHostileMob(Entity entity) {
        return entity instanceof Enemy
                && entity instanceof Mob
                && !HubNpcManager.isHubNpc(entity)
                && !StableMountManager.isPersonalHorse(entity);
    }

    public static boolean isPowerEligibleMob(Entity entity) {
        // Neutral mobs are scaled as well as enemies; hub NPCs and personal horses never are.
        return entity instanceof Mob
                && (entity instanceof Enemy || entity instanceof NeutralMob)
                && !HubNpcManager.isHubNpc(entity)
                && !StableMountManager.isPersonalHorse(entity);
    }

    /**
     * getExistingDataOrNull yields null when the attachment was never set, and clearPower stores
     * Optional.empty(). Both cases come out here as an empty Optional.
     */
    public static Optional<MobPowerProfile> profileOf(Entity entity) {
        Optional<MobPowerProfile> profile = entity.getExistingDataOrNull(ModAttachments.MOB_POWER_PROFILE.get());
        return profile == null ? Optional.empty() : profile;
    }

    /**
     * Example: base power 40, nearest player power 30, player multiplier 1.5 gives 45. With 10%
     * variance the value falls in [40.5, 49.5), is rounded, floored at 40 again, and then clamped
     * to the configured range. Because clampPower runs last, the config range wins over the
     * base-power floor. A missing player or a player with power 0 uses the fallback power.
     */
    public static Optional<MobPowerProfile> assignFromNearestPlayer(ServerLevel level, Mob mob) {
        if (!isEligibleHostile(mob)) {
            return Optional.empty();
        }

        int basePower = basePower(mob);
        int targetPower = nearestPlayer(level, mob)
                .map(PlayerPowerEvents::playerPower)
                .filter(power -> power > 0)
                .orElse(BrabeMexConfig.MOB_POWER_FALLBACK_POWER.get());

        double playerScaledPower = targetPower * BrabeMexConfig.MOB_POWER_PLAYER_MULTIPLIER.get();
        double variedPower = applyVariance(level, Math.max(basePower, playerScaledPower));
        int finalPower = clampPower((int) Math.round(Math.max(basePower, variedPower)));
        MobPowerProfile profile = profileFor(mob, finalPower, level.getGameTime());
        // Treated as a first assignment, so the mob's health is set to its new full maximum.
        setProfile(mob, profile, true);
        return Optional.of(profile);
    }

    /**
     * Applies an explicit power without the base-power floor or variance. A power below base power
     * gives a ratio below 1, and both multipliers clamp to 1.0. Only a mob without a profile
     * counts as a first assignment and gets full health.
     */
    public static MobPowerProfile setPower(Mob mob, int power, long gameTime) {
        boolean firstAssignment = profileOf(mob).isEmpty();
        MobPowerProfile profile = profileFor(mob, clampPower(power), gameTime);
        setProfile(mob, profile, firstAssignment);
        return profile;
    }

    /**
     * Keeps the stored power level but recomputes base power and multipliers against the current
     * attributes and config, and restamps the game time. Health keeps its fraction.
     */
    public static Optional<MobPowerProfile> rescale(ServerLevel level, Mob mob) {
        Optional<MobPowerProfile> existing = profileOf(mob);
        if (existing.isEmpty()) {
            return assignFromNearestPlayer(level, mob);
        }

        MobPowerProfile profile = profileFor(mob, existing.get().powerLevel(), level.getGameTime());
        setProfile(mob, profile, false);
        return Optional.of(profile);
    }

    /**
     * Stores an empty Optional rather than removing the attachment; profileOf reads both the same
     * way.
     */
    public static void clearPower(Mob mob) {
        mob.setData(ModAttachments.MOB_POWER_PROFILE.get(), Optional.empty());
        clearScaling(mob);
    }

    public static boolean hasHealthModifier(Mob mob) {
        AttributeInstance attribute = mob.getAttribute(Attributes.MAX_HEALTH);
        return attribute != null && attribute.hasModifier(HEALTH_MODIFIER_ID);
    }

    public static boolean hasDamageModifier(Mob mob) {
        AttributeInstance attribute = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        return attribute != null && attribute.hasModifier(DAMAGE_MODIFIER_ID);
    }

    /**
     * Example output: power 120 with base 60 gives ratio 2, and the result is "P120 base 60 health
     * x2.00 damage x1.68".
     */
    public static String shortSummary(Mob mob) {
        Optional<MobPowerProfile> profile = profileOf(mob);
        if (profile.isEmpty()) {
            return "no mob power profile";
        }

        MobPowerProfile data = profile.get();
        return "P" + data.powerLevel()
                + " base " + data.basePower()
                + " health x" + rounded(data.healthMultiplier())
                + " damage x" + rounded(data.damageMultiplier());
    }

    /**
     * The radius is at least 1 block. Squared distances avoid square roots. Dead players and
     * spectators are skipped, and the result is empty when nobody is within range in this level.
     */
    private static Optional<ServerPlayer> nearestPlayer(ServerLevel level, Mob mob) {
        double radius = Math.max(1, BrabeMexConfig.MOB_POWER_NEAREST_PLAYER_RADIUS.get());
        double maxDistanceSqr = radius * radius;
        return level.players().stream()
                .filter(player -> player.isAlive() && !player.isSpectator())
                .filter(player -> player.distanceToSqr(mob) <= maxDistanceSqr)
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(mob)));
    }

    /**
     * Health scales linearly with power/basePower, while damage scales by ratio^0.75 and so grows
     * more slowly. Example: power 160, base 40 gives ratio 4, health x4.00 and damage about x2.83,
     * each capped at its configured maximum. Multipliers never go below 1, so mobs are never
     * weakened.
     */
    private static MobPowerProfile profileFor(Mob mob, int power, long gameTime) {
        int basePower = basePower(mob);
        double ratio = basePower <= 0 ? 1.0D : (double) power / (double) basePower;
        double healthMultiplier = clampDouble(Math.pow(ratio, 1.00D), 1.0D, BrabeMexConfig.MOB_POWER_MAX_HEALTH_MULTIPLIER.get());
        double damageMultiplier = clampDouble(Math.pow(ratio, 0.75D), 1.0D, BrabeMexConfig.MOB_POWER_MAX_DAMAGE_MULTIPLIER.get());
        return new MobPowerProfile(power, basePower, healthMultiplier, damageMultiplier, gameTime);
    }

    /**
     * The attachment is written before scaling, so the stored profile exists even if an attribute
     * is absent and scaling skips it.
     */
    private static void setProfile(Mob mob, MobPowerProfile profile, boolean firstAssignment) {
        mob.setData(ModAttachments.MOB_POWER_PROFILE.get(), Optional.of(profile));
        applyScaling(mob, profile, firstAssignment);
    }

    private static void applyScaling(Mob mob, MobPowerProfile profile, boolean firstAssignment) {
        applyHealthScaling(mob, profile, firstAssignment);
        applyDamageScaling(mob, profile);
    }

    /**
     * The health fraction is captured before the old modifier is removed, because removal changes
     * getMaxHealth. ADD_MULTIPLIED_TOTAL with amount multiplier - 1 multiplies the final max
     * health by the multiplier. Example: 10/20 health with x3 becomes 30/60 when it is not a first
     * assignment.
     */
    private static void applyHealthScaling(Mob mob, MobPowerProfile profile, boolean firstAssignment) {
        AttributeInstance attribute = mob.getAttribute(Attributes.MAX_HEALTH);
        if (attribute == null) {
            return;
        }

        // Floored at 1 so the division below cannot divide by zero.
        double oldMax = Math.max(1.0D, mob.getMaxHealth());
        double oldHealthRatio = mob.getHealth() <= 0.0F ? 0.0D : mob.getHealth() / oldMax;
        attribute.removeModifier(HEALTH_MODIFIER_ID);

        if (BrabeMexConfig.MOB_POWER_HEALTH_SCALING_ENABLED.get()) {
            // Clamped again against the current config, so a profile saved under a higher cap
            // still obeys a lowered one.
            double multiplier = clampDouble(profile.healthMultiplier(), 1.0D, BrabeMexConfig.MOB_POWER_MAX_HEALTH_MULTIPLIER.get());
            // Multipliers at about 1 add no modifier, leaving the attribute untouched.
            if (multiplier > 1.0001D) {
                attribute.addOrReplacePermanentModifier(new AttributeModifier(
                        HEALTH_MODIFIER_ID,
                        multiplier - 1.0D,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                ));
            }
        }

        double newMax = Math.max(1.0D, mob.getMaxHealth());
        if (firstAssignment) {
            mob.setHealth((float) newMax);
        } else if (oldHealthRatio > 0.0D) {
            mob.setHealth(clampHealth(newMax * oldHealthRatio, newMax));
        }
    }

    /**
     * Damage needs no health-style bookkeeping. Mobs without an attack damage attribute are
     * skipped.
     */
    private static void applyDamageScaling(Mob mob, MobPowerProfile profile) {
        AttributeInstance attribute = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attribute == null) {
            return;
        }

        attribute.removeModifier(DAMAGE_MODIFIER_ID);
        if (!BrabeMexConfig.MOB_POWER_DAMAGE_SCALING_ENABLED.get()) {
            return;
        }

        double multiplier = clampDouble(profile.damageMultiplier(), 1.0D, BrabeMexConfig.MOB_POWER_MAX_DAMAGE_MULTIPLIER.get());
        if (multiplier > 1.0001D) {
            attribute.addOrReplacePermanentModifier(new AttributeModifier(
                    DAMAGE_MODIFIER_ID,
                    multiplier - 1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }
    }

    /**
     * Health is adjusted only when this class's modifier is actually present, and the same health
     * fraction as in applyHealthScaling is preserved.
     */
    private static void clearScaling(Mob mob) {
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null && health.hasModifier(HEALTH_MODIFIER_ID)) {
            double oldMax = Math.max(1.0D, mob.getMaxHealth());
            double oldHealthRatio = mob.getHealth() <= 0.0F ? 0.0D : mob.getHealth() / oldMax;
            health.removeModifier(HEALTH_MODIFIER_ID);
            double newMax = Math.max(1.0D, mob.getMaxHealth());
            if (oldHealthRatio > 0.0D) {
                mob.setHealth(clampHealth(newMax * oldHealthRatio, newMax));
            }
        }

        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(DAMAGE_MODIFIER_ID);
        }
    }

    /**
     * Uses base attribute values, so modifiers (including this class's own) never feed back into
     * base power. Example: base 20 health, 3 damage, 2 armor and 0 toughness give 24 + 36 + 16 =
     * 76. A missing attribute counts as 0.
     */
    private static int basePower(Mob mob) {
        double maxHealth = baseAttribute(mob, Attributes.MAX_HEALTH);
        double attackDamage = baseAttribute(mob, Attributes.ATTACK_DAMAGE);
        double armor = baseAttribute(mob, Attributes.ARMOR);
        double armorToughness = baseAttribute(mob, Attributes.ARMOR_TOUGHNESS);

        int basePower = Math.max(DEFAULT_BASE_POWER_FLOOR, (int) Math.round(
                maxHealth * 1.20D
                        + attackDamage * 12.00D
                        + armor * 8.00D
                        + armorToughness * 6.00D
        ));

        if (mob.getType().builtInRegistryHolder().is(Tags.EntityTypes.BOSSES)) {
            basePower = Math.max(basePower, BOSS_POWER_FLOOR);
        }

        return basePower;
    }

    private static double baseAttribute(Mob mob, Holder<Attribute> attribute) {
        AttributeInstance instance = mob.getAttribute(attribute);
        return instance == null ? 0.0D : instance.getBaseValue();
    }

    /**
     * Uniform spread around power. Example: power 100 with 10% variance gives a value in [90,
     * 110). A variance of 0 or below returns power unchanged.
     */
    private static double applyVariance(ServerLevel level, double power) {
        int variancePercent = Math.max(0, BrabeMexConfig.MOB_POWER_VARIANCE_PERCENT.get());
        if (variancePercent == 0) {
            return power;
        }

        double variance = power * variancePercent / 100.0D;
        return power + (level.getRandom().nextDouble() * 2.0D - 1.0D) * variance;
    }

    /**
     * The minimum is at least 1, and a configured maximum below the minimum is raised to it.
     */
    private static int clampPower(int power) {
        int min = Math.max(1, BrabeMexConfig.MOB_POWER_MIN_POWER.get());
        int max = Math.max(min, BrabeMexConfig.MOB_POWER_MAX_POWER.get());
        return Math.max(min, Math.min(max, power));
    }

    /**
     * As in clampPower, an upper bound below min is treated as min.
     */
    private static double clampDouble(double value, double min, double max) {
        double effectiveMax = Math.max(min, max);
        return Math.max(min, Math.min(effectiveMax, value));
    }

    /**
     * Never returns less than 1, so rescaling cannot kill a living mob.
     */
    private static float clampHealth(double value, double maxHealth) {
        return (float) Math.max(1.0D, Math.min(maxHealth, value));
    }

    private static String rounded(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
