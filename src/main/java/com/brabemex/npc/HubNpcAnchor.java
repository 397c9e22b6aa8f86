/*
 * Records where one hub NPC stands relative to a hub centre and, once spawned, which entity fills
 * that spot. The codec stores the role, the offset and an optional UUID string, and withEntityId
 * returns a new record rather than changing this one.
 */
package com.brabemex.npc;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

public record HubNpcAnchor(HubNpcRole role, BlockPos relativePos, Optional<UUID> entityId) {
	public static final Codec<HubNpcAnchor> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		HubNpcRole.CODEC.fieldOf("role").forGetter(HubNpcAnchor::role),
		BlockPos.CODEC.fieldOf("relativePos").forGetter(HubNpcAnchor::relativePos),
		UUIDUtil.STRING_CODEC.optionalFieldOf("entityId").forGetter(HubNpcAnchor::entityId)
	).apply(instance, HubNpcAnchor::new));

	public HubNpcAnchor {
		// Taking the immutable form stops a caller's MutableBlockPos from changing the stored
		// offset later, and a null id becomes empty so the getter is never null.
		relativePos = relativePos.immutable();
		entityId = entityId == null ? Optional.empty() : entityId;
	}

	public HubNpcAnchor withEntityId(UUID uuid) {
		return new HubNpcAnchor(this.role, this.relativePos, Optional.of(uuid));
	}

	public BlockPos absolutePos(BlockPos hubCenter) {
		return hubCenter.offset(this.relativePos);
	}
}
