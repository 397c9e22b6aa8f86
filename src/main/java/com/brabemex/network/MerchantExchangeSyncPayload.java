/*
 * Sends the full list of merchant exchanges to the client so it matches the server's registry. On
 * the wire there is a VarInt count, followed by each exchange written with
 * MerchantExchange.STREAM_CODEC in list order.
 */
package com.brabemex.network;

import com.google.common.collect.ImmutableList;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.merchant.MerchantExchangeRegistry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MerchantExchangeSyncPayload(List<MerchantExchange> exchanges) implements CustomPacketPayload {
    public static final Type<MerchantExchangeSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brabemex", "merchant_exchanges"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantExchangeSyncPayload> STREAM_CODEC = StreamCodec.of(MerchantExchangeSyncPayload::encode, MerchantExchangeSyncPayload::decode);

    public MerchantExchangeSyncPayload {
        // List.copyOf gives an unmodifiable copy and throws on a null list or a null element.
        // Later changes to the caller's list do not reach the payload.
        exchanges = List.copyOf(exchanges);
    }

    public static MerchantExchangeSyncPayload current() {
        // Takes a snapshot of the registry as it is when this is called. A payload built earlier
        // does not see later registry changes.
        return new MerchantExchangeSyncPayload(MerchantExchangeRegistry.exchanges());
    }

    @Override
    public Type<MerchantExchangeSyncPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, MerchantExchangeSyncPayload payload) {
        buffer.writeVarInt(payload.exchanges().size());
        for (MerchantExchange exchange : payload.exchanges()) {
            MerchantExchange.STREAM_CODEC.encode(buffer, exchange);
        }
    }

    private static MerchantExchangeSyncPayload decode(RegistryFriendlyByteBuf buffer) {
        // The count read here tells decode exactly how many exchanges follow. For example, an
        // empty list is sent as a single zero and decodes to an empty list.
        int count = buffer.readVarInt();
        ImmutableList.Builder<MerchantExchange> builder = ImmutableList.builderWithExpectedSize(count);
        for (int index = 0; index < count; index++) {
            // Each element is decoded in the same order encode wrote it, so the client keeps the
            // server's ordering.
            builder.add(MerchantExchange.STREAM_CODEC.decode(buffer));
        }
        return new MerchantExchangeSyncPayload(builder.build());
    }
}
