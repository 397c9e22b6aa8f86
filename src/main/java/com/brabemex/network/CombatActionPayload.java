/*
 * Carries a client's combat request to the server: one action plus strafe and forward input
 * values. On the wire the action ordinal is a VarInt, followed by strafe and then forward as
 * floats.
 */
package com.brabemex.network;

import com.brabemex.combat.CombatAction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CombatActionPayload(CombatAction action, float strafeInput, float forwardInput)
        implements
            CustomPacketPayload {
    public static final Type<CombatActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("brabemex", "combat_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatActionPayload> STREAM_CODEC = StreamCodec
            .of(CombatActionPayload::encode, CombatActionPayload::decode);

    public CombatActionPayload(CombatAction action) {
        // Used for actions that need no movement direction, so both inputs are sent as zero.
        this(action, 0.0F, 0.0F);
    }

    @Override
    public Type<CombatActionPayload> type() {
        return TYPE;
    }

    private static CombatActionPayload decode(RegistryFriendlyByteBuf buffer) {
        int ordinal = buffer.readVarInt();
        CombatAction[] values = CombatAction.values();
        // An ordinal outside the enum, such as -1 or values.length, becomes BASIC_ATTACK rather
        // than throwing. Because ordinals are sent, both sides need CombatAction declared in the
        // same order.
        CombatAction action = ordinal >= 0 && ordinal < values.length ? values[ordinal] : CombatAction.BASIC_ATTACK;
        // Arguments are evaluated left to right, so strafe is read before forward, matching the
        // order encode writes them.
        return new CombatActionPayload(action, buffer.readFloat(), buffer.readFloat());
    }

    private static void encode(RegistryFriendlyByteBuf buffer, CombatActionPayload payload) {
        buffer.writeVarInt(payload.action().ordinal());
        buffer.writeFloat(payload.strafeInput());
        buffer.writeFloat(payload.forwardInput());
    }
}
