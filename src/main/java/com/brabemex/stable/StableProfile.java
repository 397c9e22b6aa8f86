/*
 * Holds one player's stable settings as an immutable record: horse variant, tack name, one saddle
 * item, one armor item, the game time of the last summon and the id of the currently summoned
 * horse. CODEC reads and writes it, and every instance, whether decoded or built in code, passes
 * through the compact constructor, which clamps and normalizes each field. Changes go through the
 * with/clear methods, each of which returns a new profile with one or two fields replaced.
 */
package com.brabemex.stable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.config.BrabeMexConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;

public record StableProfile(
        UUID playerId,
        int horseVariant,
        String tackType,
        ItemStack saddleSlot,
        ItemStack armorSlot,
        long lastSummonGameTime,
        Optional<UUID> activeHorseId) {
    /**
     * Only playerId is required; any other missing field decodes to the same default that
     * StableProfile(UUID) uses, and then passes through the compact constructor like any other
     * value.
     */
    public static final Codec<StableProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.STRING_CODEC.fieldOf("playerId").forGetter(StableProfile::playerId),
            Codec.INT.optionalFieldOf("horseVariant", BrabeMexConfig.DEFAULT_HORSE_VARIANT.get())
                    .forGetter(StableProfile::horseVariant),
            Codec.STRING.optionalFieldOf("tackType", StableTackType.BASIC.serializedName())
                    .forGetter(StableProfile::tackType),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("saddleSlot", ItemStack.EMPTY)
                    .forGetter(StableProfile::saddleSlot),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("armorSlot", ItemStack.EMPTY)
                    .forGetter(StableProfile::armorSlot),
            Codec.LONG.optionalFieldOf("lastSummonGameTime", Long.MIN_VALUE / 4L)
                    .forGetter(StableProfile::lastSummonGameTime),
            UUIDUtil.STRING_CODEC.optionalFieldOf("activeHorseId").forGetter(StableProfile::activeHorseId)
    ).apply(instance, StableProfile::new));

    public StableProfile {
        // Clamps the variant into 0..6, so 9 becomes 6 and -2 becomes 0; withVariant wraps instead
        // of clamping.
        horseVariant = Math.max(0, Math.min(6, horseVariant));
        // Round-trips through byName, so "SWIFT" is stored as "swift", while an unknown name such
        // as "gold" or a null name is stored as "basic".
        tackType = StableTackType.byName(tackType).serializedName();
        // Null becomes EMPTY; otherwise the stored stack is a copy with a count of at most 1, so a
        // stack of 3 saddles is kept as one.
        saddleSlot = saddleSlot == null ? ItemStack.EMPTY : saddleSlot.copyWithCount(Math.min(1, saddleSlot.getCount()));
        armorSlot = armorSlot == null ? ItemStack.EMPTY : armorSlot.copyWithCount(Math.min(1, armorSlot.getCount()));
        // A null Optional, for example from a direct constructor call, is turned into an empty
        // one, so activeHorseId is never null.
        activeHorseId = activeHorseId == null ? Optional.empty() : activeHorseId;
    }

    /**
     * Long.MIN_VALUE / 4 marks a summon time far in the past, and the quarter size leaves
     * headroom: a current time t minus it stays within long range while t is below about three
     * quarters of Long.MAX_VALUE.
     */
    public StableProfile(UUID playerId) {
        this(
                playerId,
                BrabeMexConfig.DEFAULT_HORSE_VARIANT.get(),
                StableTackType.BASIC.serializedName(),
                ItemStack.EMPTY,
                ItemStack.EMPTY,
                Long.MIN_VALUE / 4L,
                Optional.empty());
    }

    public StableTackType tack() {
        // The constructor has already normalized tackType to a real serialized name, so this
        // lookup always finds its exact constant rather than falling back.
        return StableTackType.byName(tackType);
    }

    public StableProfile withVariant(int variant) {
        // floorMod wraps any int into 0..6, so stepping past either end cycles: 7 gives 0 and -1
        // gives 6.
        return new StableProfile(playerId, Math.floorMod(variant, 7), tackType, saddleSlot, armorSlot,
                lastSummonGameTime, activeHorseId);
    }

    public StableProfile withTack(StableTackType tack) {
        // The tack must be non-null, because serializedName() is called on it directly.
        return new StableProfile(playerId, horseVariant, tack.serializedName(), saddleSlot, armorSlot,
                lastSummonGameTime, activeHorseId);
    }

    public StableProfile withSaddleSlot(ItemStack saddleSlot) {
        return new StableProfile(playerId, horseVariant, tackType, saddleSlot, armorSlot,
                lastSummonGameTime, activeHorseId);
    }

    public StableProfile withArmorSlot(ItemStack armorSlot) {
        return new StableProfile(playerId, horseVariant, tackType, saddleSlot, armorSlot,
                lastSummonGameTime, activeHorseId);
    }

    public StableProfile withSummon(long gameTime, UUID activeHorseId) {
        // Sets both the summon time and the active horse; Optional.of throws if activeHorseId is
        // null.
        return new StableProfile(playerId, horseVariant, tackType, saddleSlot, armorSlot,
                gameTime, Optional.of(activeHorseId));
    }

    public StableProfile clearActiveHorse() {
        // Only the horse id is dropped; lastSummonGameTime is kept as it was.
        return new StableProfile(playerId, horseVariant, tackType, saddleSlot, armorSlot,
                lastSummonGameTime, Optional.empty());
    }
}
