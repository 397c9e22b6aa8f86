/*
 * Six scroll types, each turning a quality into a set of timed potion effects. The serialized name
 * is what scrolls store, and it also builds the name and lore translation keys. byName reverses
 * that name and falls back to GUARDING, and random picks any type with equal odds. apply is the
 * server-side step that grants the effects; every duration is written in seconds and converted to
 * ticks in one helper.
 */
package com.brabemex.arcane;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public enum ArcaneScrollType {
    GUARDING("guarding"),
    MOMENTUM("momentum"),
    DELVING("delving"),
    CLEANSING("cleansing"),
    BREATHING("breathing"),
    FURY("fury");

    private final String serializedName;

    ArcaneScrollType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public MutableComponent displayName() {
        return Component.translatable("item.brabemex.arcane_scroll.type." + serializedName);
    }

    public MutableComponent lore() {
        return Component.translatable("item.brabemex.arcane_scroll.lore." + serializedName);
    }

    public void apply(ServerPlayer player, ArcaneScrollQuality quality) {
        switch (this) {
            case GUARDING -> {
                add(player, MobEffects.RESISTANCE, quality == ArcaneScrollQuality.GREATER ? 90 : 60,
                        quality == ArcaneScrollQuality.GREATER ? 1 : 0);
                add(player, MobEffects.ABSORPTION, quality == ArcaneScrollQuality.GREATER ? 120 : 60, 0);
            }
            case MOMENTUM -> {
                add(player, MobEffects.SPEED, quality == ArcaneScrollQuality.GREATER ? 120 : 75,
                        quality == ArcaneScrollQuality.GREATER ? 1 : 0);
                add(player, MobEffects.JUMP_BOOST, quality == ArcaneScrollQuality.GREATER ? 120 : 75, 0);
            }
            case DELVING -> {
                add(player, MobEffects.HASTE, quality == ArcaneScrollQuality.GREATER ? 180 : 90,
                        quality == ArcaneScrollQuality.GREATER ? 1 : 0);
                add(player, MobEffects.NIGHT_VISION, quality == ArcaneScrollQuality.GREATER ? 240 : 120, 0);
            }
            case CLEANSING -> {
                // The listed harmful effects are stripped first, and regeneration is added
                // afterwards.
                removeCommonHarmfulEffects(player);
                add(player, MobEffects.REGENERATION, quality == ArcaneScrollQuality.GREATER ? 40 : 20, 0);
            }
            case BREATHING -> {
                add(player, MobEffects.WATER_BREATHING, quality == ArcaneScrollQuality.GREATER ? 240 : 120, 0);
                add(player, MobEffects.DOLPHINS_GRACE, quality == ArcaneScrollQuality.GREATER ? 90 : 45, 0);
            }
            case FURY -> {
                add(player, MobEffects.STRENGTH, quality == ArcaneScrollQuality.GREATER ? 75 : 45,
                        quality == ArcaneScrollQuality.GREATER ? 1 : 0);
                add(player, MobEffects.SPEED, quality == ArcaneScrollQuality.GREATER ? 75 : 45, 0);
            }
        }
    }

    public static ArcaneScrollType byName(String name) {
        for (ArcaneScrollType type : values()) {
            if (type.serializedName.equals(name)) {
                return type;
            }
        }
        // Any unmatched name, including an empty one, gives GUARDING rather than an error.
        return GUARDING;
    }

    public static ArcaneScrollType random(RandomSource random) {
        ArcaneScrollType[] values = values();
        // nextInt(values.length) yields 0..5, so each of the six types has a one in six chance.
        return values[random.nextInt(values.length)];
    }

    private static void add(ServerPlayer player, Holder<MobEffect> effect,
                            int seconds, int amplifier) {
        // Durations arrive in seconds and become ticks at 20 per second, so 60 seconds gives 1200
        // ticks.
        player.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier));
    }

    /**
     * Called only by cleansing, before regeneration is added; the eleven effects below are removed
     * and any effect not listed stays.
     */
    private static void removeCommonHarmfulEffects(ServerPlayer player) {
        player.removeEffect(MobEffects.SLOWNESS);
        player.removeEffect(MobEffects.MINING_FATIGUE);
        player.removeEffect(MobEffects.NAUSEA);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.HUNGER);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.removeEffect(MobEffects.LEVITATION);
        player.removeEffect(MobEffects.UNLUCK);
        player.removeEffect(MobEffects.DARKNESS);
    }
}
