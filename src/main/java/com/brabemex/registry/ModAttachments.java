/*
 * Declares the data attachment types the mod puts on game objects, all held by one deferred
 * register that register must bind to the mod event bus before any holder's get() is used. The
 * three Optional attachments default to empty and are written to save data only while a value is
 * present; the integer power level defaults to 0. Only types given a sync codec can be sent to
 * clients.
 */
package com.brabemex.registry;

import com.brabemex.experience.MobPowerProfile;
import com.brabemex.structureboss.StructureBossProfile;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.DyeColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "brabemex");

    /**
     * Stores the color as an optional "color" field; the isPresent predicate skips writing the
     * attachment when the Optional is empty.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Optional<DyeColor>>> COLORED_CHEST_COLOR =
            ATTACHMENTS.register(
                    "colored_chest_color",
                    () -> AttachmentType.<Optional<DyeColor>>builder(Optional::empty)
                            .serialize(DyeColor.CODEC.optionalFieldOf("color"), Optional::isPresent)
                            .sync(ByteBufCodecs.optional(DyeColor.STREAM_CODEC))
                            .build()
            );

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Optional<MobPowerProfile>>> MOB_POWER_PROFILE =
            ATTACHMENTS.register(
                    "mob_power_profile",
                    () -> AttachmentType.<Optional<MobPowerProfile>>builder(Optional::empty)
                            .serialize(MobPowerProfile.CODEC.optionalFieldOf("profile"), Optional::isPresent)
                            .sync(ByteBufCodecs.optional(MobPowerProfile.STREAM_CODEC))
                            .build()
            );

    /**
     * Unlike the mob profile, this type has no sync codec, so the profile is saved but the
     * attachment system cannot send it to clients.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Optional<StructureBossProfile>>> STRUCTURE_BOSS_PROFILE =
            ATTACHMENTS.register(
                    "structure_boss_profile",
                    () -> AttachmentType.<Optional<StructureBossProfile>>builder(Optional::empty)
                            .serialize(StructureBossProfile.CODEC.optionalFieldOf("profile"), Optional::isPresent)
                            .build()
            );

    /**
     * With no serialize step the value is not written to save data, so it starts at 0 whenever its
     * holder is loaded; the VAR_INT codec lets it be synced.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> PLAYER_POWER_LEVEL =
            ATTACHMENTS.register(
                    "player_power_level",
                    () -> AttachmentType.<Integer>builder(() -> 0)
                            .sync(ByteBufCodecs.VAR_INT)
                            .build()
            );

    private ModAttachments() {
    }

    public static void register(IEventBus eventBus) {
        ATTACHMENTS.register(eventBus);
    }
}
