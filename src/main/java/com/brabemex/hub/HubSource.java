/*
 * Defines three source tags saved by their lowercase serialized names through
 * StringRepresentable.fromEnum, so saved data depends on those strings and not on the constant
 * names.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum HubSource implements StringRepresentable {
    WORLDGEN("worldgen"),
    RUNTIME_CONVERSION("runtime_conversion"),
    LEGACY("legacy");

    public static final Codec<HubSource> CODEC = StringRepresentable.fromEnum(HubSource::values);

    private final String serializedName;

    HubSource(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
