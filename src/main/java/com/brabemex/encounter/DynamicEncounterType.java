/*
 * Enumerates the encounter kinds and maps each one to the lowercase name stored in saved data.
 */
package com.brabemex.encounter;

import com.mojang.serialization.Codec;

import java.util.Arrays;

public enum DynamicEncounterType {
    PILLAGER_AMBUSH("pillager_ambush"),
    WANDERER("wanderer");

    public static final Codec<DynamicEncounterType> CODEC = Codec.STRING.xmap(
            DynamicEncounterType::bySerializedName,
            DynamicEncounterType::serializedName);

    private final String serializedName;

    DynamicEncounterType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Matches ignoring case. Null or unknown names fall back to PILLAGER_AMBUSH instead of
     * failing, so the codec never rejects a type string.
     */
    public static DynamicEncounterType bySerializedName(String serializedName) {
        return Arrays.stream(values())
                .filter(type -> type.serializedName.equalsIgnoreCase(serializedName))
                .findFirst()
                .orElse(PILLAGER_AMBUSH);
    }
}
