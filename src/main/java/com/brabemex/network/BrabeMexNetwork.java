/*
 * Registers six custom payloads and routes each one to its handler. Three go from client to server
 * (horse summon, sorter action, combat action) and are passed straight to the server-side
 * managers. Three go from server to client (nearest hub, combat state, merchant exchanges) and are
 * forwarded by reflection to a client handler class. Server handlers act only when the context
 * player is a ServerPlayer, and client handlers do nothing outside the client distribution.
 */
package com.brabemex.network;

import com.brabemex.combat.CombatManager;
import com.brabemex.sorter.SortButtonHandler;
import com.brabemex.stable.StableMountManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class BrabeMexNetwork {
    private static final String CLIENT_PAYLOAD_HANDLERS = "com.brabemex.client.ClientNetworkPayloadHandlers";

    private BrabeMexNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string goes with the channel registration, so a client and a server that
        // register different values are treated as incompatible.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(SummonPersonalHorsePayload.TYPE, SummonPersonalHorsePayload.STREAM_CODEC,
                BrabeMexNetwork::handleSummonHorse);
        registrar.playToServer(SorterActionPayload.TYPE, SorterActionPayload.STREAM_CODEC,
                BrabeMexNetwork::handleSorterAction);
        registrar.playToServer(CombatActionPayload.TYPE, CombatActionPayload.STREAM_CODEC,
                BrabeMexNetwork::handleCombatAction);
        registrar.playToClient(NearestHubPayload.TYPE, NearestHubPayload.STREAM_CODEC,
                BrabeMexNetwork::handleNearestHub);
        registrar.playToClient(CombatStatePayload.TYPE, CombatStatePayload.STREAM_CODEC,
                BrabeMexNetwork::handleCombatState);
        registrar.playToClient(MerchantExchangeSyncPayload.TYPE, MerchantExchangeSyncPayload.STREAM_CODEC,
                BrabeMexNetwork::handleMerchantExchangeSync);
    }

    private static void handleSummonHorse(SummonPersonalHorsePayload payload, IPayloadContext context) {
        // If the sender is not a ServerPlayer, the request is dropped silently and nothing is sent
        // back.
        if (context.player() instanceof ServerPlayer player) {
            StableMountManager.Result result = StableMountManager.summonPersonalHorse(player);
            // Passing true shows the result as an overlay (action bar) message, not as a chat
            // line.
            player.sendSystemMessage(result.message(), true);
        }
    }

    private static void handleNearestHub(NearestHubPayload payload, IPayloadContext context) {
        dispatchClientPayload("handleNearestHub", NearestHubPayload.class, payload, context);
    }

    private static void handleSorterAction(SorterActionPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // Each value is forwarded exactly as decoded. Decoding has already replaced
            // out-of-range ordinals with defaults, so the handler always gets real enum constants.
            SortButtonHandler.handle(player, payload.containerId(), payload.action(), payload.sortMode(),
                    payload.sortDirection());
        }
    }

    private static void handleCombatAction(CombatActionPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // The two movement floats arrive as the client wrote them.
            CombatManager.handleAction(player, payload.action(), payload.strafeInput(), payload.forwardInput());
        }
    }

    private static void handleCombatState(CombatStatePayload payload, IPayloadContext context) {
        dispatchClientPayload("handleCombatState", CombatStatePayload.class, payload, context);
    }

    private static void handleMerchantExchangeSync(MerchantExchangeSyncPayload payload, IPayloadContext context) {
        dispatchClientPayload("handleMerchantExchangeSync", MerchantExchangeSyncPayload.class, payload, context);
    }

    // Client handlers are looked up by reflection so the dedicated server never loads client-only classes.
    private static <T> void dispatchClientPayload(String methodName, Class<T> payloadType, T payload,
            IPayloadContext context) {
        // On a dedicated server this returns quietly, so these client-bound payloads are simply
        // ignored there.
        if (FMLEnvironment.getDist() != Dist.CLIENT) {
            return;
        }
        try {
            // The class is only resolved by name here, after the distribution check has passed.
            Class<?> handlers = Class.forName(CLIENT_PAYLOAD_HANDLERS);
            // The target has to be a public method that takes exactly (payloadType,
            // IPayloadContext), and it must be static because it is invoked with a null receiver.
            // If a client handler is renamed, the string passed in by its caller must change to
            // match.
            Method method = handlers.getMethod(methodName, payloadType, IPayloadContext.class);
            method.invoke(null, payload, context);
        } catch (ReflectiveOperationException exception) {
            // An InvocationTargetException is unwrapped, so an exception thrown inside the client
            // handler becomes the direct cause. Lookup failures such as a missing class or method
            // are kept as they are.
            Throwable cause = exception instanceof InvocationTargetException invocationException
                    && invocationException.getCause() != null
                            ? invocationException.getCause()
                            : exception;
            throw new IllegalStateException("Failed to dispatch client network payload " + methodName, cause);
        }
    }
}
