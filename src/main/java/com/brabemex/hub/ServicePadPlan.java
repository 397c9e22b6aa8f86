/*
 * Describes one NPC service pad: role, origin, facing, clearance footprint, floor positions,
 * decorations, NPC and interaction anchors, and a degraded flag with reason. The codec requires
 * role, origin, facing, footprint and both anchors; floor, decorations, degraded and
 * degradedReason may be absent and default to empty lists, false and empty text. The constructor
 * normalises both decoded and directly built values the same way.
 */
package com.brabemex.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.npc.HubNpcRole;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record ServicePadPlan(
        HubNpcRole role,
        BlockPos origin,
        Direction facing,
        ClearanceBox footprint,
        List<BlockPos> floor,
        List<DecorationPlan> decorations,
        BlockPos npcAnchor,
        BlockPos interactionAnchor,
        boolean degraded,
        String degradedReason
) {
    public static final Codec<ServicePadPlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            HubNpcRole.CODEC.fieldOf("role").forGetter(ServicePadPlan::role),
            BlockPos.CODEC.fieldOf("origin").forGetter(ServicePadPlan::origin),
            Codec.STRING.xmap(ServicePadPlan::directionByName, Direction::getName).fieldOf("facing").forGetter(ServicePadPlan::facing),
            ClearanceBox.CODEC.fieldOf("footprint").forGetter(ServicePadPlan::footprint),
            BlockPos.CODEC.listOf().optionalFieldOf("floor", List.of()).forGetter(ServicePadPlan::floor),
            DecorationPlan.CODEC.listOf().optionalFieldOf("decorations", List.of()).forGetter(ServicePadPlan::decorations),
            BlockPos.CODEC.fieldOf("npcAnchor").forGetter(ServicePadPlan::npcAnchor),
            BlockPos.CODEC.fieldOf("interactionAnchor").forGetter(ServicePadPlan::interactionAnchor),
            Codec.BOOL.optionalFieldOf("degraded", false).forGetter(ServicePadPlan::degraded),
            Codec.STRING.optionalFieldOf("degradedReason", "").forGetter(ServicePadPlan::degradedReason)
    ).apply(instance, ServicePadPlan::new));

    public ServicePadPlan {
        origin = origin.immutable();
        // Floor positions are made immutable and deduplicated keeping first-occurrence order, so a
        // list with the same position twice stores it once; the result is unmodifiable.
        floor = floor == null ? List.of() : floor.stream().map(BlockPos::immutable).distinct().toList();
        // Copied so later edits to the caller's list do not reach the plan.
        decorations = decorations == null ? List.of() : List.copyOf(decorations);
        // Both anchors are required: a null anchor throws here.
        npcAnchor = npcAnchor.immutable();
        interactionAnchor = interactionAnchor.immutable();
        facing = facing == null ? Direction.NORTH : facing;
        degradedReason = degradedReason == null ? "" : degradedReason;
    }

    private static Direction directionByName(String name) {
        Direction direction = Direction.byName(name);
        return direction == null ? Direction.NORTH : direction;
    }
}
