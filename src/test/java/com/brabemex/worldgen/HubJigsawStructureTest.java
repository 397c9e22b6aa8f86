/*
 * Checks that the structure type registered under brabemex:hub_jigsaw carries the very
 * HubJigsawStructure.CODEC instance, compared by identity. The player call beforehand is made only
 * for its side effects.
 */
package com.brabemex.worldgen;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.brabemex.TestHost;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class HubJigsawStructureTest {
    @Test
    void hubJigsawStructureTypeIsRegisteredWithItsCodec() {
        TestHost.player();
        assertSame(HubJigsawStructure.CODEC,
                BuiltInRegistries.STRUCTURE_TYPE.getOptional(Identifier.parse("brabemex:hub_jigsaw")).orElseThrow().codec());
    }
}
