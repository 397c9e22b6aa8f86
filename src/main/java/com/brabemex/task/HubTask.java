/*
 * Holds one hub task: its kind, target, required count, emerald reward, a bonus-supplies flag and
 * an optional target position. CODEC converts it to and from serialized data, and objectiveText
 * turns it into a one-line goal.
 */
package com.brabemex.task;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public record HubTask(
    String taskId,
    HubTaskType type,
    String targetId,
    String targetLabel,
    int requiredCount,
    int rewardEmeralds,
    boolean bonusSupplies,
    Optional<BlockPos> targetPos
) {
    /**
     * A missing "bonusSupplies" decodes as true and a missing "targetPos" as empty; every other
     * field must be present.
     */
    public static final Codec<HubTask> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.fieldOf("taskId").forGetter(HubTask::taskId),
        HubTaskType.CODEC.fieldOf("type").forGetter(HubTask::type),
        Codec.STRING.fieldOf("targetId").forGetter(HubTask::targetId),
        Codec.STRING.fieldOf("targetLabel").forGetter(HubTask::targetLabel),
        Codec.INT.fieldOf("requiredCount").forGetter(HubTask::requiredCount),
        Codec.INT.fieldOf("rewardEmeralds").forGetter(HubTask::rewardEmeralds),
        Codec.BOOL.optionalFieldOf("bonusSupplies", true).forGetter(HubTask::bonusSupplies),
        BlockPos.CODEC.optionalFieldOf("targetPos").forGetter(HubTask::targetPos)
    ).apply(instance, HubTask::new));

    public HubTask {
        // Treat a null position as absent and keep only immutable copies
        targetPos = targetPos == null ? Optional.empty() : targetPos.map(BlockPos::immutable);
    }

    public String objectiveText() {
        // This switch has no default, so a new HubTaskType constant needs its own case here. For
        // example, HUNT with count 5 and label "Zombies" gives "Hunt 5 Zombies".
        return switch (type) {
            case DELIVERY -> "Deliver " + requiredCount + " " + targetLabel;
            case HUNT -> "Hunt " + requiredCount + " " + targetLabel;
            // AMBUSH leaves out requiredCount and names only the label.
            case AMBUSH -> "Clear a " + targetLabel;
        };
    }
}
