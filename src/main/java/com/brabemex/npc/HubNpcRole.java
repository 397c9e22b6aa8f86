/*
 * Fixed set of hub NPC roles, each with a serialized name, a display name used as the villager's
 * custom name, and the vanilla profession given to the villager. Roles are stored and decoded by
 * serialized name.
 */
package com.brabemex.npc;

import com.mojang.serialization.Codec;

import java.util.Arrays;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public enum HubNpcRole {
    MERCHANT("merchant", "Merchant", VillagerProfession.FARMER),
    BLACKSMITH("blacksmith", "Blacksmith", VillagerProfession.WEAPONSMITH),
    HEALER("healer", "Healer", VillagerProfession.CLERIC),
    SCHOLAR("scholar", "Scholar", VillagerProfession.LIBRARIAN),
    CARTOGRAPHER("cartographer", "Cartographer", VillagerProfession.CARTOGRAPHER),
    TASKMASTER("taskmaster", "Taskmaster", VillagerProfession.NITWIT),
    STABLEMASTER("stablemaster", "Stablemaster", VillagerProfession.LEATHERWORKER);

    /**
     * Encodes a role as its serialized name. Decoding goes through bySerializedName, so an unknown
     * string raises its IllegalArgumentException.
     */
    public static final Codec<HubNpcRole> CODEC = Codec.STRING.xmap(HubNpcRole::bySerializedName, HubNpcRole::serializedName);

    private final String serializedName;
    private final String displayName;
    /**
     * Registry key of the profession that the NPC manager writes into the villager's data on each
     * reset.
     */
    private final ResourceKey<VillagerProfession> profession;

    HubNpcRole(String serializedName, String displayName, ResourceKey<VillagerProfession> profession) {
        this.serializedName = serializedName;
        this.displayName = displayName;
        this.profession = profession;
    }

    public String serializedName() {
        return serializedName;
    }

    public String displayName() {
        return displayName;
    }

    public ResourceKey<VillagerProfession> profession() {
        return profession;
    }

    public String placeholderMessage() {
        return displayName + " services are not implemented yet.";
    }

    /**
     * Linear search over all constants with an exact, case-sensitive match; unknown names throw
     * instead of returning null.
     */
    public static HubNpcRole bySerializedName(String serializedName) {
        return Arrays.stream(values())
                .filter(role -> role.serializedName.equals(serializedName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown hub NPC role: " + serializedName));
    }
}
