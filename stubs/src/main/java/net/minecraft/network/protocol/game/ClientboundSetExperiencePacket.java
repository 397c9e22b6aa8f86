// Stand-in for the host's ClientboundSetExperiencePacket: only the members brabemex uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel) implements Packet {
}
