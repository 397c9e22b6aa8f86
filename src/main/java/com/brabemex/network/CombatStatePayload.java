/*
 * Sends the server's view of a player's combat timing to the client as seven integers. Each
 * integer is written as a VarInt in the order the components are declared. The client hands the
 * payload to its combat-state handler.
 */
package com.brabemex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CombatStatePayload(int comboStep, int actionLockRemaining, int dashCooldownRemaining,
        int rushCooldownRemaining, int cleaveCooldownRemaining, int combatRemainingTicks, int targetId)
        implements
            CustomPacketPayload {
    public static final Type<CombatStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("brabemex", "combat_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatStatePayload> STREAM_CODEC = StreamCodec
            .of(CombatStatePayload::encode, CombatStatePayload::decode);

    @Override
    public Type<CombatStatePayload> type() {
        return TYPE;
    }

    private static CombatStatePayload decode(RegistryFriendlyByteBuf buffer) {
        // The fields carry no tags, so the reads must follow encode's order exactly. Left-to-right
        // evaluation of the arguments maps each read to the component in declaration order.
        // Adding, removing or reordering a component means changing both methods together.
        return new CombatStatePayload(buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt());
    }

    /**
     * A VarInt takes one byte for 0 to 127 but five bytes for any negative value. Small
     * non-negative tick counts therefore stay compact.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, CombatStatePayload payload) {
        buffer.writeVarInt(payload.comboStep());
        buffer.writeVarInt(payload.actionLockRemaining());
        buffer.writeVarInt(payload.dashCooldownRemaining());
        buffer.writeVarInt(payload.rushCooldownRemaining());
        buffer.writeVarInt(payload.cleaveCooldownRemaining());
        buffer.writeVarInt(payload.combatRemainingTicks());
        buffer.writeVarInt(payload.targetId());
    }
}
