/*
 * Sends a data-free signal from the client asking the server to summon the player's personal
 * horse.
 */
package com.brabemex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SummonPersonalHorsePayload() implements CustomPacketPayload {
    public static final SummonPersonalHorsePayload INSTANCE = new SummonPersonalHorsePayload();
    public static final Type<SummonPersonalHorsePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("brabemex", "summon_personal_horse"));
    /**
     * The unit codec writes no bytes and always decodes to INSTANCE. INSTANCE must be declared
     * above this field, because static fields initialize top to bottom and it would otherwise
     * still be null here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SummonPersonalHorsePayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<SummonPersonalHorsePayload> type() {
        return TYPE;
    }
}
