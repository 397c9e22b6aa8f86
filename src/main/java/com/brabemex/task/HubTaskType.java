/*
 * Defines the three kinds of hub task, each with a lowercase name for saving and a capitalized
 * label for display. The codec writes a type as its name string and reads it back through a lookup
 * that ignores case.
 */
package com.brabemex.task;

import com.mojang.serialization.Codec;

import java.util.Arrays;

public enum HubTaskType
{
    DELIVERY("delivery"),
    HUNT("hunt"),
    AMBUSH("ambush");

    public static final Codec<HubTaskType> CODEC = Codec.STRING.xmap(HubTaskType::bySerializedName, HubTaskType::serializedName);

    private final String serializedName;

    HubTaskType(String serializedName)
    {
        this.serializedName = serializedName;
    }

    public String serializedName()
    {
        return this.serializedName;
    }

    public String displayName()
    {
        return switch (this)
        {
            case DELIVERY -> "Delivery";
            case HUNT -> "Hunt";
            case AMBUSH -> "Ambush";
        };
    }

    /**
     * Matching ignores case, so "HUNT" and "hunt" both give HUNT. A name that matches no constant
     * throws IllegalArgumentException instead of returning null.
     */
    public static HubTaskType bySerializedName(String serializedName)
    {
        return Arrays.stream(values())
                .filter(type -> type.serializedName.equalsIgnoreCase(serializedName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown hub task type: " + serializedName));
    }
}
