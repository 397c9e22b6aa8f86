/*
 * Client-side handlers for three payloads. Hub and combat state go to the handlers of their HUD
 * classes, and the merchant exchange list replaces the registry's synced contents.
 */
package com.brabemex.client;

import com.brabemex.merchant.MerchantExchangeRegistry;
import com.brabemex.network.CombatStatePayload;
import com.brabemex.network.MerchantExchangeSyncPayload;
import com.brabemex.network.NearestHubPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientNetworkPayloadHandlers {
    private ClientNetworkPayloadHandlers() {
    }

    public static void handleNearestHub(NearestHubPayload payload, IPayloadContext context) {
        NearestHubHud.handlePayload(payload, context);
    }

    public static void handleCombatState(CombatStatePayload payload, IPayloadContext context) {
        CombatHud.handlePayload(payload, context);
    }

    public static void handleMerchantExchangeSync(MerchantExchangeSyncPayload payload, IPayloadContext context) {
        // Only the exchange list is used, and the context is ignored.
        MerchantExchangeRegistry.replaceSynced(payload.exchanges());
    }
}
