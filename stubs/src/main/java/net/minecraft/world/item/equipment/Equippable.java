// Stand-in for the host's Equippable: only the members brabemex uses.
package net.minecraft.world.item.equipment;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(
        EquipmentSlot slot,
        Holder<SoundEvent> equipSound,
        Optional<ResourceKey<EquipmentAsset>> assetId,
        Optional<Identifier> cameraOverlay,
        Optional<List<EntityType<?>>> allowedEntities,
        boolean dispensable,
        boolean swappable,
        boolean damageOnHurt,
        boolean equipOnInteract,
        boolean canBeSheared,
        Holder<SoundEvent> shearingSound) {

    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        /**
         * Stays null unless set, whereas the game's builder starts with the generic armor-equip
         * sound.
         */
        private Holder<SoundEvent> equipSound;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private boolean equipOnInteract;
        private boolean canBeSheared;
        /**
         * Also null until set here, where the game's builder defaults to the shears snip sound.
         */
        private Holder<SoundEvent> shearingSound;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setEquipSound(Holder<SoundEvent> equipSound) {
            this.equipSound = equipSound;
            return this;
        }

        public Builder setAsset(ResourceKey<EquipmentAsset> assetId) {
            this.assetId = Optional.of(assetId);
            return this;
        }

        public Builder setEquipOnInteract(boolean equipOnInteract) {
            this.equipOnInteract = equipOnInteract;
            return this;
        }

        public Builder setCanBeSheared(boolean canBeSheared) {
            this.canBeSheared = canBeSheared;
            return this;
        }

        public Builder setShearingSound(Holder<SoundEvent> shearingSound) {
            this.shearingSound = shearingSound;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, equipSound, assetId, Optional.empty(), Optional.empty(),
                    true, true, true, equipOnInteract, canBeSheared, shearingSound);
        }
    }
}
