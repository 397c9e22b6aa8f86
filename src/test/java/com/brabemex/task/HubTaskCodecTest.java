/*
 * Decodes hub task and stable profile JSON with their codecs through JsonOps and checks that a bad
 * field is rejected with an error naming it.
 */
package com.brabemex.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.stable.StableProfile;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

class HubTaskCodecTest {
    /**
     * Returns the codec's error message for the JSON; orElseThrow fails the test when parsing
     * succeeds instead.
     */
    private static String error(Codec<?> codec, String json) {
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).error().orElseThrow().message();
    }

    @Test
    void badSavedJsonIsRejectedNamingTheField() {
        // A shared prefix without requiredCount or the closing brace; each case appends its own
        // ending.
        String task = "{\"taskId\":\"t\",\"type\":\"delivery\",\"targetId\":\"minecraft:bone\",\"targetLabel\":\"Bones\",\"rewardEmeralds\":5,";
        assertTrue(error(HubTask.CODEC, task + "\"requiredCount\":\"many\"}").contains("requiredCount"));
        // Dropping taskId must report the missing field by name.
        assertTrue(error(HubTask.CODEC, task.replace("\"taskId\":\"t\",", "") + "\"requiredCount\":4}").contains("taskId"));
        HubTask decoded = HubTask.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(task + "\"requiredCount\":4}")).getOrThrow();
        assertEquals(HubTaskType.DELIVERY, decoded.type());
        // bonusSupplies is absent from the JSON yet decodes as true.
        assertTrue(decoded.bonusSupplies());

        assertTrue(error(StableProfile.CODEC, "{\"horseVariant\":2}").contains("playerId"));
        // A text value in a numeric field is rejected, and the error names lastSummonGameTime.
        assertTrue(error(StableProfile.CODEC, "{\"playerId\":\"00000000-0000-0000-0000-000000000001\",\"lastSummonGameTime\":\"soon\"}").contains("lastSummonGameTime"));
    }
}
