/*
 * Defines a wanderer mob that hunts hostile mobs, retaliates when hurt, never despawns by distance
 * and never picks up loot. Attributes come from createAttributes and behavior from the goals set
 * in registerGoals. On death it may drop its own held or worn gear at odds set in config, plus one
 * random supply stack.
 */
package com.brabemex.encounter;

import com.brabemex.config.BrabeMexConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class WandererEntity extends PathfinderMob {
    public WandererEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so melee at 2 outranks wandering and looking around. The true flag
        // keeps it chasing a target even when the target is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.85D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Searches with a random interval of 10, needs line of sight but not a reachable path, and
        // accepts any Enemy except another wanderer, so wanderers don't target each other.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                Mob.class,
                10,
                true,
                false,
                (target, level) -> target instanceof Enemy && !(target instanceof WandererEntity)));
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The mainhand uses the full chance and each armor piece half of it, rounded down. For
        // example, 25 gives 25% for the weapon and 12% per armor piece.
        int chance = BrabeMexConfig.DYNAMIC_ENCOUNTER_WANDERER_DROP_GEAR_CHANCE_PERCENT.get();
        maybeDrop(level, getItemBySlot(EquipmentSlot.MAINHAND), chance);
        maybeDrop(level, getItemBySlot(EquipmentSlot.HEAD), chance / 2);
        maybeDrop(level, getItemBySlot(EquipmentSlot.CHEST), chance / 2);
        maybeDrop(level, getItemBySlot(EquipmentSlot.LEGS), chance / 2);
        maybeDrop(level, getItemBySlot(EquipmentSlot.FEET), chance / 2);

        // Always adds exactly one supply stack with equal odds: 1-2 bread, 2-6 torches or 2-6
        // arrows.
        int roll = getRandom().nextInt(3);
        if (roll == 0) {
            spawnAtLocation(level, new ItemStack(Items.BREAD, 1 + getRandom().nextInt(2)));
        } else if (roll == 1) {
            spawnAtLocation(level, new ItemStack(Items.TORCH, 2 + getRandom().nextInt(5)));
        } else {
            spawnAtLocation(level, new ItemStack(Items.ARROW, 2 + getRandom().nextInt(5)));
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Chosen from the lowest UUID bit, so it stays the same for a given entity and splits roughly
     * half and half.
     */
    public boolean usesAlexSkin() {
        return (getUUID().getLeastSignificantBits() & 1L) == 0L;
    }

    private void maybeDrop(ServerLevel level, ItemStack stack, int chancePercent) {
        // nextInt(100) yields 0-99, so a chance of 100 or more always drops and 0 or less never
        // does. The stack is copied so the equipped item itself is not handed out.
        if (!stack.isEmpty() && chancePercent > 0 && getRandom().nextInt(100) < chancePercent) {
            spawnAtLocation(level, stack.copy());
        }
    }
}
