// Stand-in for the host's payload registry: registered payload types, and delivery through their codec to their handler in this process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer, String version) {
    }

    private static final Map<Identifier, Registration<?>> REGISTRATIONS = new HashMap<>();
    private static Supplier<? extends Player> clientPlayer;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, String version) {
        if (REGISTRATIONS.putIfAbsent(type.id(), new Registration<>(codec, handler, toServer, version)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    // The client launcher names the local player, who receives the client-bound payloads.
    public static void setClientPlayer(Supplier<? extends Player> player) {
        clientPlayer = player;
    }

    // Server to client: reaches the handler only when the client side runs in this process.
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        // Unlike NeoForge, which sends the payload over the player's connection, this stub encodes
        // and decodes it in this process. The handler then runs at once on the calling thread with
        // the decoded copy. Outside the client dist, the payload is decoded and then dropped.
        CustomPacketPayload received = transmit(payload, false);
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            // If no client player has been set, the handler gets the server's player object for
            // the target, not a client-side player as in NeoForge.
            Player receiver = clientPlayer != null ? clientPlayer.get() : target;
            handle(received, receiver);
        }
    }

    // Client to server: the handler runs with the server's player for the sender.
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        handle(transmit(payload, true), sender);
    }

    private static CustomPacketPayload transmit(CustomPacketPayload payload, boolean toServer) {
        Registration<?> registration = registration(payload);
        if (registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent "
                    + (toServer ? "to the server" : "to a client"));
        }
        return roundTrip(registration, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Registration<T> registration, CustomPacketPayload payload) {
        ByteBuf raw = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(raw);
            registration.codec().encode(buffer, (T) payload);
            T decoded = registration.codec().decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left "
                        + buffer.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            raw.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(CustomPacketPayload payload, Player player) {
        Registration<T> registration = (Registration<T>) registration(payload);
        registration.handler().handle((T) payload, () -> player);
    }

    private static Registration<?> registration(CustomPacketPayload payload) {
        Registration<?> registration = REGISTRATIONS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        return registration;
    }
}
