/*
 * Implements the merchant NPC service. The HubService entry points only return help text when the
 * service is enabled. The static exchange method carries out a trade by delegating to
 * MerchantExchangeRegistry. The string helpers format an exchange's name, category, output, cost
 * and ratio for display. Every entry point that acts or informs checks the
 * MERCHANT_EXCHANGE_ENABLED config toggle first, and the cooldown also comes from config.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.merchant.MerchantExchangeRegistry;
import com.brabemex.npc.HubNpcRole;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class MerchantService implements HubService {
    @Override
    public HubNpcRole role() {
        return HubNpcRole.MERCHANT;
    }

    @Override
    public HubServiceResult use(HubServiceContext context) {
        if (!isEnabled()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.disabled", role().displayName()));
        }
        return HubServiceResult.info(Component.translatable("brabemex.service.merchant.help", maxOperationsPerUse()));
    }

    /**
     * Path for an actual trade: only the enabled toggle is checked here, and the trade itself and
     * its result come from MerchantExchangeRegistry.exchange.
     */
    public static HubServiceResult exchange(HubServiceContext context, MerchantExchange exchange, int operations) {
        if (!isEnabled()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.disabled", HubNpcRole.MERCHANT.displayName()));
        }
        return MerchantExchangeRegistry.exchange(context.player(), exchange, operations);
    }

    public static HubServiceResult help(MerchantExchange exchange) {
        return HubServiceResult.info(Component.translatable(
                "brabemex.service.merchant.exchange_help",
                displayName(exchange),
                receiveLine(exchange),
                costLine(exchange)
        ));
    }

    public static String displayName(MerchantExchange exchange) {
        return exchange.displayName();
    }

    /**
     * Returns the exchange's category string as the description.
     */
    public static String description(MerchantExchange exchange) {
        return exchange.category();
    }

    public static String receiveLine(MerchantExchange exchange) {
        // Uses the output stack's own count, e.g. a stack of 4 bread gives "Receive: 4 Bread.".
        return "Receive: " + stackName(exchange.outputStack()) + ".";
    }

    public static String costLine(MerchantExchange exchange) {
        return "Cost: " + stackName(exchange.inputStack()) + ".";
    }

    /**
     * Uses outputCount and inputCount rather than the stack counts, e.g. "2 Diamond = 64
     * Emerald.".
     */
    public static String ratioLine(MerchantExchange exchange) {
        return exchange.outputCount() + " " + exchange.outputStack().getHoverName().getString() + " = "
                + exchange.inputCount() + " " + exchange.inputStack().getHoverName().getString() + ".";
    }

    public static boolean isEnabled() {
        return BrabeMexConfig.MERCHANT_EXCHANGE_ENABLED.get();
    }

    @Override
    public HubServiceResult help(HubServiceContext context) {
        return HubServiceResult.info(Component.translatable("brabemex.service.merchant.help", maxOperationsPerUse()));
    }

    @Override
    public int cooldownTicks() {
        return cooldownTicksStatic();
    }

    /**
     * Static form so callers without a service instance can read the same configured cooldown.
     */
    public static int cooldownTicksStatic() {
        return BrabeMexConfig.MERCHANT_EXCHANGE_COOLDOWN_TICKS.get();
    }

    private static String stackName(ItemStack stack) {
        return stack.getCount() + " " + stack.getHoverName().getString();
    }

    /**
     * Gives 1 when bulk exchange is off, otherwise the configured bulk maximum, e.g. 16 when that
     * option is set to 16.
     */
    private static int maxOperationsPerUse() {
        return BrabeMexConfig.MERCHANT_ALLOW_BULK_EXCHANGE.get()
                ? BrabeMexConfig.MERCHANT_BULK_EXCHANGE_MAX_OPERATIONS.get()
                : 1;
    }
}
