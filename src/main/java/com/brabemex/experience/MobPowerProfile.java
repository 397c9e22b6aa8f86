/*
 * One mob's assigned power: the level, the base power computed at assignment, the resulting health
 * and damage multipliers, and the game time of assignment. CODEC serializes it with named fields
 * for saved attachment data. STREAM_CODEC writes the same five fields in declaration order for
 * network transfer.
 */
package com.brabemex.experience;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Multipliers are stored as computed at assignment, but MobPowerManager re-clamps them to current
 * config caps whenever they are applied.
 */
public record MobPowerProfile(
        int powerLevel,
        int basePower,
        double healthMultiplier,
        double damageMultiplier,
        long assignedGameTime
) {
    public static final Codec<MobPowerProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("power_level").forGetter(MobPowerProfile::powerLevel),
            Codec.INT.fieldOf("base_power").forGetter(MobPowerProfile::basePower),
            Codec.DOUBLE.fieldOf("health_multiplier").forGetter(MobPowerProfile::healthMultiplier),
            Codec.DOUBLE.fieldOf("damage_multiplier").forGetter(MobPowerProfile::damageMultiplier),
            Codec.LONG.fieldOf("assigned_game_time").forGetter(MobPowerProfile::assignedGameTime)
    ).apply(instance, MobPowerProfile::new));

    /**
     * Field order here must match the constructor's parameter order, since composite passes the
     * decoded values to MobPowerProfile::new positionally.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobPowerProfile> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            MobPowerProfile::powerLevel,
            ByteBufCodecs.VAR_INT,
            MobPowerProfile::basePower,
            ByteBufCodecs.DOUBLE,
            MobPowerProfile::healthMultiplier,
            ByteBufCodecs.DOUBLE,
            MobPowerProfile::damageMultiplier,
            ByteBufCodecs.VAR_LONG,
            MobPowerProfile::assignedGameTime,
            MobPowerProfile::new
    );
}
