/*
 * Carries a client's sorter request for the container identified by containerId, together with a
 * sort mode and direction. On the wire it is four VarInts: the container id, then the ordinals of
 * the action, mode and direction. An invalid ordinal falls back to a default instead of failing
 * the packet.
 */
package com.brabemex.network;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.sorter.SortDirection;
import com.brabemex.sorter.SortMode;
import com.brabemex.sorter.SorterAction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SorterActionPayload(int containerId, SorterAction action, SortMode sortMode,
        SortDirection sortDirection)
        implements
            CustomPacketPayload {
    public static final Type<SorterActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("brabemex", "sorter_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SorterActionPayload> STREAM_CODEC = StreamCodec
            .of(SorterActionPayload::encode, SorterActionPayload::decode);

    public SorterActionPayload(int containerId, SorterAction action) {
        // The short constructor takes the mode from config and always sorts ascending.
        this(containerId, action, defaultSortMode(), SortDirection.ASCENDING);
    }

    private static SortMode defaultSortMode() {
        try {
            // If reading the config throws IllegalStateException, CATEGORY is returned so building
            // or decoding the payload still succeeds.
            return SortMode.fromConfig(BrabeMexConfig.SORTER_SORT_MODE.get());
        } catch (IllegalStateException ignored) {
            return SortMode.CATEGORY;
        }
    }

    @Override
    public Type<SorterActionPayload> type() {
        return TYPE;
    }

    private static SorterActionPayload decode(RegistryFriendlyByteBuf buffer) {
        int containerId = buffer.readVarInt();
        int actionOrdinal = buffer.readVarInt();
        SorterAction[] actions = SorterAction.values();
        // An action ordinal outside SorterAction, such as -1, becomes SORT.
        SorterAction action = actionOrdinal >= 0 && actionOrdinal < actions.length ? actions[actionOrdinal]
                : SorterAction.SORT;
        int modeOrdinal = buffer.readVarInt();
        SortMode[] modes = SortMode.values();
        SortMode sortMode = modeOrdinal >= 0 && modeOrdinal < modes.length ? modes[modeOrdinal]
                : defaultSortMode();
        int directionOrdinal = buffer.readVarInt();
        SortDirection[] directions = SortDirection.values();
        SortDirection sortDirection = directionOrdinal >= 0 && directionOrdinal < directions.length
                ? directions[directionOrdinal]
                : SortDirection.ASCENDING;
        return new SorterActionPayload(containerId, action, sortMode, sortDirection);
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SorterActionPayload payload) {
        buffer.writeVarInt(payload.containerId());
        // Sending ordinals ties the wire format to enum declaration order. Reordering
        // SorterAction, SortMode or SortDirection changes what previously sent values mean.
        buffer.writeVarInt(payload.action().ordinal());
        buffer.writeVarInt(payload.sortMode().ordinal());
        buffer.writeVarInt(payload.sortDirection().ordinal());
    }
}
