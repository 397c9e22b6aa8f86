/*
 * Tells the client where the nearest hub's center is, or that there is none. On the wire a boolean
 * flag comes first, and the block position follows only when the flag is true.
 */
package com.brabemex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record NearestHubPayload(boolean present, BlockPos center) implements CustomPacketPayload {
    public static final Type<NearestHubPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brabemex", "nearest_hub"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NearestHubPayload> STREAM_CODEC = StreamCodec.of(NearestHubPayload::encode, NearestHubPayload::decode);

    public static NearestHubPayload none() {
        // When there is no hub, center is set to BlockPos.ZERO so it is never null. Readers should
        // check present() before using center.
        return new NearestHubPayload(false, BlockPos.ZERO);
    }

    public static NearestHubPayload of(BlockPos center) {
        // immutable() stops a mutable BlockPos held by the caller from changing the payload after
        // it is built.
        return new NearestHubPayload(true, center.immutable());
    }

    @Override
    public Type<NearestHubPayload> type() {
        return TYPE;
    }

    private static NearestHubPayload decode(RegistryFriendlyByteBuf buffer) {
        boolean present = buffer.readBoolean();
        // When the flag is false nothing more is read, mirroring encode, so an absent hub costs
        // one byte.
        return new NearestHubPayload(present, present ? buffer.readBlockPos() : BlockPos.ZERO);
    }

    private static void encode(RegistryFriendlyByteBuf buffer, NearestHubPayload payload) {
        buffer.writeBoolean(payload.present());
        if (payload.present()) {
            buffer.writeBlockPos(payload.center());
        }
    }
}
