/*
 * Holds one player's task record: an optional offer waiting for acceptance, an optional active
 * task with its progress count, and three cooldown timestamps. Each transition method returns a
 * new copy with only the relevant fields changed, so the caller must store the result. The codec
 * writes each task only when it is present. It reads a missing progress or cooldown as zero.
 */
package com.brabemex.task;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record PlayerTaskState(
        UUID playerId,
        Optional<HubTask> pendingOffer,
        Optional<HubTask> activeTask,
        int progress,
        long offerCooldownUntil,
        long abandonCooldownUntil,
        long completionCooldownUntil)
{
    public static final Codec<PlayerTaskState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.STRING_CODEC.fieldOf("playerId").forGetter(PlayerTaskState::playerId),
            HubTask.CODEC.optionalFieldOf("pendingOffer").forGetter(PlayerTaskState::pendingOffer),
            HubTask.CODEC.optionalFieldOf("activeTask").forGetter(PlayerTaskState::activeTask),
            Codec.INT.optionalFieldOf("progress", 0).forGetter(PlayerTaskState::progress),
            Codec.LONG.optionalFieldOf("offerCooldownUntil", 0L).forGetter(PlayerTaskState::offerCooldownUntil),
            Codec.LONG.optionalFieldOf("abandonCooldownUntil", 0L).forGetter(PlayerTaskState::abandonCooldownUntil),
            Codec.LONG.optionalFieldOf("completionCooldownUntil", 0L).forGetter(PlayerTaskState::completionCooldownUntil)
    ).apply(instance, PlayerTaskState::new));

    public static PlayerTaskState empty(UUID playerId)
    {
        return new PlayerTaskState(playerId, Optional.empty(), Optional.empty(), 0, 0, 0, 0);
    }

    /**
     * Replaces any pending offer and stores dayTime as given as the offer cooldown value. The
     * active task and progress stay as they are, so an offer can sit beside an active task.
     */
    public PlayerTaskState withPendingOffer(HubTask task, long dayTime)
    {
        return new PlayerTaskState(this.playerId, Optional.of(task), this.activeTask, this.progress, dayTime, this.abandonCooldownUntil, this.completionCooldownUntil);
    }

    /**
     * Moves the pending offer into the active slot and resets progress to 0. If no offer was
     * pending, the active slot becomes empty and any current active task is dropped.
     */
    public PlayerTaskState acceptOffer()
    {
        return new PlayerTaskState(this.playerId, Optional.empty(), this.pendingOffer, 0, this.offerCooldownUntil, this.abandonCooldownUntil, this.completionCooldownUntil);
    }

    /**
     * Clears both task slots, resets progress and stamps only the abandon cooldown. complete below
     * differs only in stamping the completion cooldown instead.
     */
    public PlayerTaskState abandon(long dayTime)
    {
        return new PlayerTaskState(this.playerId, Optional.empty(), Optional.empty(), 0, this.offerCooldownUntil, dayTime, this.completionCooldownUntil);
    }

    public PlayerTaskState complete(long dayTime)
    {
        return new PlayerTaskState(this.playerId, Optional.empty(), Optional.empty(), 0, this.offerCooldownUntil, this.abandonCooldownUntil, dayTime);
    }

    /**
     * Overwrites progress rather than adding to it, so callers pass the new total.
     */
    public PlayerTaskState withProgress(int progress)
    {
        return new PlayerTaskState(this.playerId, this.pendingOffer, this.activeTask, progress, this.offerCooldownUntil, this.abandonCooldownUntil, this.completionCooldownUntil);
    }
}
