// Stand-in for the host's Horse: only the members brabemex uses.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;

public class Horse extends AgeableMob {
    private Variant variant = Variant.WHITE;
    private Markings markings = Markings.NONE;
    private boolean tamed;
    private LivingEntity owner;

    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    // Private as in the host; brabemex calls it by reflection.
    private void setVariantAndMarkings(Variant variant, Markings markings) {
        this.variant = variant;
        this.markings = markings;
    }

    // A right-click mounts the horse.
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The real horse does more on a right-click, such as feeding, saddling and taming by
        // riding; here any click without sneaking simply mounts.
        return !player.isSecondaryUseActive() && player.startRiding(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    // Takes the group's variant, or a random one, with no markings.
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // The real horse also picks random markings here; this stub always gives none.
        Variant chosen = groupData instanceof HorseGroupData horseData ? horseData.variant : Variant.byId(getRandom().nextInt(Variant.values().length));
        setVariantAndMarkings(chosen, Markings.NONE);
        return super.finalizeSpawn(level, difficulty, reason, groupData == null ? new HorseGroupData(chosen) : groupData);
    }

    public static class HorseGroupData implements SpawnGroupData {
        public final Variant variant;

        public HorseGroupData(Variant variant) {
            this.variant = variant;
        }
    }
}
