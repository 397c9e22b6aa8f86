/*
 * Categories for generated blocks, each carrying a lowercase string that serves as its serialized
 * form.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum GeneratedKind implements StringRepresentable {
    WALL("wall"),
    WALL_CAP("wall_cap"),
    GATE("gate"),
    PATH("path"),
    LIGHT("light"),
    MARKER("marker"),
    ENDER_CHEST("ender_chest"),
    NPC_DECORATION("npc_decoration"),
    LEGACY_PLAZA_LEFTOVER("legacy_plaza_leftover"),
    FRAGILE_ATTACHED("fragile_attached"),
    FRAGILE_HANGING("fragile_hanging"),
    FRAGILE_STANDING("fragile_standing"),
    SUPPORT("support"),
    FOUNDATION("foundation"),
    FLOOR("floor"),
    SERVICE_PROP("service_prop"),
    DECORATION_SOLID("decoration_solid"),
    NPC_PAD("npc_pad");

    /**
     * The codec reads and writes constants by their serialized name. Renaming one of those strings
     * would therefore stop saved data that uses the old name from decoding.
     */
    public static final Codec<GeneratedKind> CODEC = StringRepresentable.fromEnum(GeneratedKind::values);

    private final String serializedName;

    GeneratedKind(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
