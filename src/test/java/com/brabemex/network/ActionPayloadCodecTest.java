/*
 * Checks the stream codecs of CombatActionPayload and SorterActionPayload. Values are encoded into
 * one shared buffer and decoded straight back, then fields are written by hand to feed in ordinals
 * that no enum constant has. Reads follow the order of writes, so each decode must consume exactly
 * what the matching encode, or the hand-written fields, put in the buffer.
 */
package com.brabemex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brabemex.TestHost;
import com.brabemex.combat.CombatAction;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.sorter.SortDirection;
import com.brabemex.sorter.SortMode;
import com.brabemex.sorter.SorterAction;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

// The client-to-server action payloads: a round trip keeps every field, and ordinals past the
// end of an enum decode to the documented fallbacks instead of failing.
class ActionPayloadCodecTest {
    @Test
    void roundTripsKeepFieldsAndUnknownOrdinalsFallBack() {
        TestHost.player();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        CombatActionPayload dash = new CombatActionPayload(CombatAction.DASH, -1.0F, 0.5F);
        CombatActionPayload.STREAM_CODEC.encode(buffer, dash);
        assertEquals(dash, CombatActionPayload.STREAM_CODEC.decode(buffer));
        SorterActionPayload dump = new SorterActionPayload(7, SorterAction.DUMP_TO_PLAYER, SortMode.QUANTITY, SortDirection.DESCENDING);
        SorterActionPayload.STREAM_CODEC.encode(buffer, dump);
        assertEquals(dump, SorterActionPayload.STREAM_CODEC.decode(buffer));

        // Hand-written combat layout: a varint ordinal, then two floats; ordinal 99 decodes as
        // BASIC_ATTACK and both floats are kept.
        buffer.writeVarInt(99);
        buffer.writeFloat(0.25F);
        buffer.writeFloat(1.0F);
        assertEquals(new CombatActionPayload(CombatAction.BASIC_ATTACK, 0.25F, 1.0F), CombatActionPayload.STREAM_CODEC.decode(buffer));
        // Hand-written sorter layout: four varints; 3 is kept, -1 falls back to SORT, 42 to the
        // sort mode read from config, and 5 to ASCENDING.
        buffer.writeVarInt(3);
        buffer.writeVarInt(-1);
        buffer.writeVarInt(42);
        buffer.writeVarInt(5);
        assertEquals(new SorterActionPayload(3, SorterAction.SORT, SortMode.fromConfig(BrabeMexConfig.SORTER_SORT_MODE.get()), SortDirection.ASCENDING),
                SorterActionPayload.STREAM_CODEC.decode(buffer));
    }
}
