/*
 * Sells fixed expedition kits. buy runs its checks first: feature switch, optional nearby hub,
 * per-player per-kit cooldown, then emerald balance. Only then does it charge, hand out the kit
 * stacks, apply a one-minute effect and record the next ready time. Cooldowns live in a static map
 * keyed by player UUID and kit type; remainingTicks reads it and start writes it after a purchase.
 * The summary methods restate kit contents and effects as text for listings.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ExpeditionKitService {
    /**
     * Maps each player and kit to the game time when the kit can be bought again. A missing entry
     * reads as 0, meaning ready now.
     */
    private static final Map<CooldownKey, Long> READY_TIMES = new HashMap<>();
    /**
     * 20 ticks per second times 60 gives 1200 ticks; effectSummary's 60s text depends on this
     * value.
     */
    private static final int EFFECT_DURATION_TICKS = 20 * 60;

    private ExpeditionKitService() {
    }

    public static List<String> kitNames() {
        List<String> names = new ArrayList<>();
        for (ExpeditionKitType type : ExpeditionKitType.values()) {
            names.add(type.serializedName());
        }
        return names;
    }

    /**
     * Every check runs before takeEmeralds, so any failure leaves inventory, effects and cooldown
     * unchanged. The hub is looked up even when not required, because the success message shows
     * its location.
     */
    public static BuyResult buy(ServerPlayer player, ServerLevel level, ExpeditionKitType type) {
        if (!BrabeMexConfig.EXPEDITION_KITS_ENABLED.get()) {
            return BuyResult.fail(Component.translatable("brabemex.expedition.disabled"));
        }
        HubInstance hub = nearbyHub(player, level);
        if (BrabeMexConfig.REQUIRE_HUB_FOR_EXPEDITION_KITS.get() && hub == null) {
            return BuyResult.fail(Component.translatable("brabemex.expedition.not_near_hub"));
        }
        long remaining = remainingTicks(player, type, level.getGameTime());
        if (remaining > 0L) {
            return BuyResult.fail(Component.translatable(
                    "brabemex.expedition.cooldown",
                    Math.ceil(remaining / 20.0D)));
        }
        int cost = type.emeraldCost();
        if (HubServiceUtil.countEmeralds(player) < cost) {
            return BuyResult.fail(Component.translatable("brabemex.service.insufficient_emeralds", cost));
        }
        List<ItemStack> items = itemsFor(type);
        if (items.isEmpty()) {
            return BuyResult.fail(Component.translatable("brabemex.expedition.unavailable", type.displayName()));
        }
        HubServiceUtil.takeEmeralds(player, cost);
        boolean allInserted = true;
        for (ItemStack stack : items) {
            // &= always evaluates its right side, so every stack is given or dropped even after
            // one fails to fit. The flag only picks the message wording.
            allInserted &= HubServiceUtil.giveOrDrop(player, stack);
        }
        applyEffect(player, type);
        // The cooldown starts only after payment, items and effect, so it is recorded only for a
        // completed purchase.
        start(player, type, level.getGameTime(), BrabeMexConfig.EXPEDITION_KIT_COOLDOWN_TICKS.get());
        return BuyResult.success(Component.translatable(
                allInserted ? "brabemex.expedition.purchased" : "brabemex.expedition.purchased_dropped",
                type.displayName(),
                cost,
                hub == null ? "no nearby hub" : hub.center().toShortString()));
    }

    public static Component listLine(ExpeditionKitType type) {
        return Component.translatable(
                "brabemex.expedition.list_line",
                type.serializedName(),
                type.displayName(),
                type.emeraldCost());
    }

    public static long remainingCooldownTicks(ServerPlayer player, ExpeditionKitType type, long gameTime) {
        return remainingTicks(player, type, gameTime);
    }

    public static String contentsSummary(ExpeditionKitType type) {
        // These texts restate itemsFor by hand, so changing a kit's items needs a matching change
        // here.
        return switch (type) {
            case MINING -> "Torches, bread, and ladders.";
            case COMBAT -> "Arrows, bread, and cooked beef.";
            case EXPLORATION -> "Compass, notes, and bread.";
            case NETHER -> "Cobblestone, bread, and gold.";
        };
    }

    public static String effectSummary(ExpeditionKitType type) {
        if (!BrabeMexConfig.EXPEDITION_KIT_EFFECTS_ENABLED.get()) {
            return "Effect: disabled by server config.";
        }
        return switch (type) {
            case MINING -> "Effect: Haste, 60s.";
            case COMBAT -> "Effect: Resistance, 60s.";
            case EXPLORATION -> "Effect: Speed, 60s.";
            case NETHER -> "Effect: Fire Resistance, 60s.";
        };
    }

    private static HubInstance nearbyHub(ServerPlayer player, ServerLevel level) {
        return HubServiceUtil.nearbyHub(
                player,
                level,
                BrabeMexConfig.EXPEDITION_HUB_RANGE_BUFFER.get());
    }

    private static List<ItemStack> itemsFor(ExpeditionKitType type) {
        // The switch covers the four kit constants with no default and builds the stack list again
        // on each call.
        return switch (type) {
            case MINING -> List.of(
                    new ItemStack(Items.TORCH, 24),
                    new ItemStack(Items.BREAD, 4),
                    new ItemStack(Items.LADDER, 8));
            case COMBAT -> List.of(
                    new ItemStack(Items.ARROW, 16),
                    new ItemStack(Items.BREAD, 4),
                    new ItemStack(Items.COOKED_BEEF, 1));
            case EXPLORATION -> List.of(
                    new ItemStack(Items.COMPASS, 1),
                    HubServiceUtil.createNamedItem(Items.PAPER, 1, Component.literal("Expedition Notes")),
                    new ItemStack(Items.BREAD, 4));
            case NETHER -> List.of(
                    new ItemStack(Items.COBBLESTONE, 24),
                    new ItemStack(Items.BREAD, 4),
                    new ItemStack(Items.GOLD_INGOT, 1));
        };
    }

    private static void applyEffect(ServerPlayer player, ExpeditionKitType type) {
        // Mirrors effectSummary. When effects are off, the kit gives items only. Each effect uses
        // amplifier 0, which is level I.
        if (!BrabeMexConfig.EXPEDITION_KIT_EFFECTS_ENABLED.get()) {
            return;
        }
        switch (type) {
            case MINING -> player.addEffect(new MobEffectInstance(MobEffects.HASTE, EFFECT_DURATION_TICKS, 0));
            case COMBAT -> player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, EFFECT_DURATION_TICKS, 0));
            case EXPLORATION -> player.addEffect(new MobEffectInstance(MobEffects.SPEED, EFFECT_DURATION_TICKS, 0));
            case NETHER -> player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, EFFECT_DURATION_TICKS, 0));
        }
    }

    private static long remainingTicks(ServerPlayer player, ExpeditionKitType type, long gameTime) {
        long readyTime = READY_TIMES.getOrDefault(new CooldownKey(player.getUUID(), type), 0L);
        // Clamps expired entries to zero. With ready time 5000, time 5200 gives 0, and time 4900
        // gives 100.
        return Math.max(0L, readyTime - gameTime);
    }

    private static void start(ServerPlayer player, ExpeditionKitType type, long gameTime, int cooldownTicks) {
        // A cooldown setting of zero or less writes nothing, so the kit can be bought again at
        // once.
        if (cooldownTicks > 0) {
            READY_TIMES.put(new CooldownKey(player.getUUID(), type), gameTime + cooldownTicks);
        }
    }

    /**
     * Carries a success flag and the message for the caller to show.
     */
    public record BuyResult(boolean success, Component message) {
        public static BuyResult success(Component message) {
            return new BuyResult(true, message);
        }

        public static BuyResult fail(Component message) {
            return new BuyResult(false, message);
        }
    }

    /**
     * Record equality on UUID and kit type gives each player a separate cooldown for each kit.
     */
    private record CooldownKey(UUID playerId, ExpeditionKitType type) {
    }
}
