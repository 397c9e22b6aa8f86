/*
 * Provides the healer's free services: restoring health, raising low food to a floor, and removing
 * non-beneficial potion effects. Each action first checks whether there is anything to do. If
 * nothing is needed, it returns a fail result without touching the player. healAndCleanse reuses
 * heal and cleanse, and statusLine repeats the same need checks as plain text for display. The
 * generic NPC entry point always runs the combined action, and the cooldown is zero.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcRole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class HealerService implements HubService {
    /**
     * Food floor: a food level below 5 is raised to exactly 5, and a level of 5 or more is left as
     * it is, so this never fills the bar.
     */
    private static final int MIN_FOOD_LEVEL = 5;

    @Override
    public HubNpcRole role() {
        return HubNpcRole.HEALER;
    }

    @Override
    public HubServiceResult use(HubServiceContext context) {
        return useAction(context.player(), HealerAction.HEAL_AND_CLEANSE);
    }

    public static HubServiceResult useAction(ServerPlayer player, HealerAction action) {
        return switch (action) {
            case HEAL -> heal(player);
            case CLEANSE -> cleanse(player);
            case HEAL_AND_CLEANSE -> healAndCleanse(player);
        };
    }

    /**
     * Health and food are judged separately. For example, a player at full health with food 2 gets
     * food set to 5 and still receives the success message. With full heal off, 8 health points
     * (four hearts) are added instead of restoring max health.
     */
    public static HubServiceResult heal(ServerPlayer player) {
        boolean needsHealing = needsHealing(player);
        boolean needsFood = needsFood(player);
        if (!needsHealing && !needsFood) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.healer.no_healing_needed"));
        }
        if (needsHealing) {
            if (BrabeMexConfig.HEALER_FULL_HEAL.get()) {
                player.setHealth(player.getMaxHealth());
            } else {
                player.heal(8.0F);
            }
        }
        if (needsFood) {
            player.getFoodData().setFoodLevel(MIN_FOOD_LEVEL);
        }
        return HubServiceResult.success(Component.translatable("brabemex.service.healer.success"));
    }

    public static HubServiceResult cleanse(ServerPlayer player) {
        List<Holder<MobEffect>> negativeEffects = negativeEffects(player);
        // When the config flag is off, cleanse fails even if negative effects are present.
        boolean needsCleanse = BrabeMexConfig.HEALER_REMOVES_NEGATIVE_EFFECTS.get() && !negativeEffects.isEmpty();
        if (!needsCleanse) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.healer.no_cleanse_needed"));
        }
        // The effects were copied into a separate list first, so removing them does not change the
        // active effect collection while it is being iterated.
        for (Holder<MobEffect> effect : negativeEffects) {
            player.removeEffect(effect);
        }
        return HubServiceResult.success(Component.translatable("brabemex.service.healer.cleanse_success"));
    }

    /**
     * All needs are computed before anything changes, and the results of heal and cleanse are
     * discarded. Success is reported if any part was needed. For example, a poisoned player at
     * full health with food 10 and cleansing enabled gets only cleanse.
     */
    public static HubServiceResult healAndCleanse(ServerPlayer player) {
        boolean needsHealing = needsHealing(player);
        boolean needsFood = needsFood(player);
        boolean needsCleanse = BrabeMexConfig.HEALER_REMOVES_NEGATIVE_EFFECTS.get() && !negativeEffects(player).isEmpty();
        if (!needsHealing && !needsCleanse && !needsFood) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.healer.no_healing_needed"));
        }
        if (needsHealing || needsFood) {
            heal(player);
        }
        if (needsCleanse) {
            cleanse(player);
        }
        return HubServiceResult.success(Component.translatable("brabemex.service.healer.success"));
    }

    public static boolean needsHealing(ServerPlayer player) {
        return player.getHealth() < player.getMaxHealth();
    }

    public static boolean needsFood(ServerPlayer player) {
        return player.getFoodData().getFoodLevel() < MIN_FOOD_LEVEL;
    }

    public static boolean needsCleanse(ServerPlayer player) {
        return BrabeMexConfig.HEALER_REMOVES_NEGATIVE_EFFECTS.get() && !negativeEffects(player).isEmpty();
    }

    /**
     * Returns fixed English text, not a translation key, using the same checks as the actions
     * themselves.
     */
    public static String statusLine(ServerPlayer player, HealerAction action) {
        boolean needed = switch (action) {
            case HEAL -> needsHealing(player) || needsFood(player);
            case CLEANSE -> needsCleanse(player);
            case HEAL_AND_CLEANSE -> needsHealing(player) || needsFood(player) || needsCleanse(player);
        };
        return needed ? "Needed." : "Not needed.";
    }

    public static Component help(HealerAction action) {
        return Component.literal(action.displayName() + ": " + action.description() + "\nCost: free.");
    }

    @Override
    public HubServiceResult help(HubServiceContext context) {
        return HubServiceResult.info(Component.translatable("brabemex.service.healer.help"));
    }

    @Override
    public int cooldownTicks() {
        return cooldownTicksStatic();
    }

    /**
     * A zero cooldown means HubServiceCooldowns.start stores nothing for the healer.
     */
    public static int cooldownTicksStatic() {
        return 0;
    }

    /**
     * Any effect that is not beneficial is collected, so neutral effects are removed along with
     * harmful ones.
     */
    private static List<Holder<MobEffect>> negativeEffects(ServerPlayer player) {
        List<Holder<MobEffect>> effects = new ArrayList<>();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            if (!effect.getEffect().value().isBeneficial()) {
                effects.add(effect.getEffect());
            }
        }
        return effects;
    }
}
