// Stand-in for the host's LivingEntity: only the members brabemex uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity implements ContainerUser {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private float lastHurt;
    private float yBodyRot;
    private float yHeadRot;
    protected Player lastHurtByPlayer;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) {
            supplier = createLivingAttributes().build();
        }
        for (AttributeInstance instance : supplier.createInstances()) {
            attributes.put(instance.getAttribute(), instance);
        }
        this.health = getMaxHealth();
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE);
    }

    @Override
    public void tick() {
        super.tick();
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            if (!effect.tick()) {
                activeEffects.remove(effect.getEffect());
            }
        }
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    @Override
    protected float getScale() {
        AttributeInstance scale = attributes.get(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    // Posts the incoming and damage events, takes the damage off the health and dies at zero. Within the first
    // ten ticks after a hit only damage above the last hit's counts, and only the difference is taken.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable() && !source.bypassesInvulnerability() || isDeadOrDying() || isRemoved()) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        amount = incoming.getAmount();
        boolean recentlyHurt = invulnerableTime > 10;
        if (incoming.isCanceled() || amount <= 0.0F || recentlyHurt && amount <= lastHurt) {
            return false;
        }
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, recentlyHurt ? amount - lastHurt : amount));
        float damage = Math.max(0.0F, pre.getNewDamage());
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player;
        }
        lastHurt = amount;
        if (!recentlyHurt) {
            invulnerableTime = 20;
        }
        // Damage comes off health as given, with no armor, toughness or absorption reduction and
        // no knockback from the attacker, unlike the game.
        setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source));
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    // The kill command: unbounded generic-kill damage, through the damage events like any other hurt.
    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (dead || isRemoved()) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        if (!(this instanceof Player)) {
            // Removal is immediate here, while the game keeps a dead mob for a twenty-tick death
            // animation first.
            remove(RemovalReason.KILLED);
        }
    }

    // Back to life at full health, as a respawned player starts.
    protected void revive() {
        dead = false;
        setHealth(getMaxHealth());
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        capturedDrops = drops;
        // No loot table is rolled here, unlike the game; only the custom and equipment drops are
        // captured.
        dropCustomDeathLoot(level, source, lastHurtByPlayer != null);
        dropEquipment(level);
        capturedDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            for (ItemEntity drop : drops) {
                level.addFreshEntity(drop);
            }
        }
        // The last player to hit is never forgotten in this stub, so experience drops however long
        // ago the hit was, while the game remembers that hit only for a while. All of it falls as
        // one orb, where the game splits it over several.
        int experience = lastHurtByPlayer == null ? 0 : getBaseExperienceReward(level);
        LivingExperienceDropEvent experienceEvent = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, experience));
        if (!experienceEvent.isCanceled() && experienceEvent.getDroppedExperience() > 0) {
            level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), experienceEvent.getDroppedExperience()));
        }
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        double length = Math.sqrt(x * x + z * z);
        // A zero direction gives no push here; the game picks a tiny random direction instead.
        if (length == 0.0) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        // The lift is added even in the air, while the game keeps the vertical speed unless the
        // entity is on the ground.
        setDeltaMovement(new Vec3(motion.x / 2.0 - x / length * strength, Math.min(0.4, motion.y / 2.0 + strength), motion.z / 2.0 - z / length * strength));
    }

    // True when no solid block lies on the straight line between the two eye positions.
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        double distance = Math.sqrt(from.distanceToSqr(to));
        if (distance > 128.0) {
            return false;
        }
        int steps = (int) Math.ceil(distance * 4.0);
        for (int step = 1; step < steps; step++) {
            double t = (double) step / steps;
            BlockPos pos = BlockPos.containing(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            // Any non-air block blocks sight here, water or grass included; the game's trace stops
            // only at block collision shapes and ignores fluids.
            if (!level().getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    // Posts Applicable (a DO_NOT_APPLY result refuses), keeps the stronger or longer instance, then posts Added.
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this));
        // With a default result the game still checks whether the entity can be affected, but this
        // stub applies the effect.
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) {
            return false;
        }
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing != null && !existing.update(effect)) {
            return false;
        }
        if (existing == null) {
            activeEffects.put(effect.getEffect(), new MobEffectInstance(effect));
        }
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this));
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No Remove event is posted here, unlike NeoForge, whose listeners can cancel the removal.
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
}
