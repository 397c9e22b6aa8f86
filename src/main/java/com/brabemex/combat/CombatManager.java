/*
 * Runs a server-side combat layer for players holding a sword or trident, turning requested
 * actions and intercepted vanilla melee hits into combo strikes, a dash, a rush strike and a cone
 * cleave, each gated by lockouts and cooldowns counted in game ticks. Per-player timers live in a
 * UUID-keyed map of CombatRuntimeState, created on a player's first action or first hit from a
 * living attacker. Actions read and write that state, deal damage through damageTarget and then
 * send a snapshot to the client as a CombatStatePayload. The player tick resets stale combos,
 * fires buffered basic attacks and re-syncs every five ticks, while incoming damage refreshes the
 * combat window and applies the post-dash reduction.
 */
package com.brabemex.combat;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentAttribute;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentType;
import com.brabemex.hub.HubManager;
import com.brabemex.network.CombatStatePayload;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.stable.StableMountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CombatManager {
    /**
     * Entries are created lazily by state(); the tick and damage handlers skip players who have
     * none.
     */
    private static final Map<UUID, CombatRuntimeState> STATES = new HashMap<>();
    /**
     * Period, in player ticks, of the HUD-target refresh and sync; actions also sync right after
     * they run.
     */
    private static final int STATE_SYNC_INTERVAL_TICKS = 5;

    private CombatManager() {
    }

    /**
     * Overload with no movement input; a DASH sent through it has a zero direction and returns
     * without moving or starting its cooldown.
     */
    public static void handleAction(ServerPlayer player, CombatAction action) {
        handleAction(player, action, 0.0F, 0.0F);
    }

    public static void handleAction(ServerPlayer player, CombatAction action, float strafeInput, float forwardInput) {
        // Spectators and creative players are ignored entirely, so no state is created for them
        // here.
        if (action == null
                || !BrabeMexConfig.COMBAT_REWORK_ENABLED.get()
                || player.isSpectator()
                || player.isCreative()) {
            return;
        }

        CombatRuntimeState state = state(player);
        // The switch has no default; each handler returns early on its own gates, and the sync
        // below runs either way so the client sees current timers even when the action did
        // nothing.
        switch (action) {
            case BASIC_ATTACK -> handleBasic(player, state, null);
            case DASH -> handleDash(player, state, strafeInput, forwardInput);
            case RUSH_STRIKE -> handleRushStrike(player, state);
            case CRESCENT_CLEAVE -> handleCrescentCleave(player, state);
        }
        syncState(player, state);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Only survival-style players holding an action weapon, with equipment progression on, are
        // intercepted; anything else falls through to vanilla melee.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !BrabeMexConfig.COMBAT_REWORK_ENABLED.get()
                || player.isSpectator()
                || player.isCreative()
                || !isActionWeapon(player.getMainHandItem())
                || !BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        // Hub NPCs are checked before the cancel, so the vanilla attack on them is left untouched.
        if (HubNpcManager.isHubNpc(event.getTarget())) {
            return;
        }

        // Cancelling replaces the vanilla swing with handleBasic, which uses the clicked entity as
        // a direct target.
        event.setCanceled(true);
        // A personal horse is still cancelled but takes no hit, so attacking one does nothing.
        if (StableMountManager.isPersonalHorse(event.getTarget())) {
            return;
        }
        CombatRuntimeState state = state(player);
        handleBasic(player, state, event.getTarget());
        syncState(player, state);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A player without state has never acted or been hit by a living source, so there is
        // nothing to expire or sync.
        CombatRuntimeState state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }

        long now = player.level().getGameTime();
        // Same threshold nextComboStep uses: with 30 reset ticks and a last hit at tick 100, the
        // combo drops to 0 at tick 131.
        if (state.comboStep > 0
                && now - state.lastComboTick > BrabeMexConfig.COMBAT_COMBO_RESET_TICKS.get()) {
            state.resetCombo();
        }
        // Runs every tick so a buffered press fires on the first tick the lockout has ended.
        handleQueuedBasic(player, state, now);

        // tickCount belongs to the player, so sync moments differ between players; the HUD target
        // is refreshed only on these ticks.
        if (player.tickCount % STATE_SYNC_INTERVAL_TICKS == 0) {
            state.lastTargetId = currentHudTargetId(player);
            syncState(player, state);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel)) {
            return;
        }

        long now = player.level().getGameTime();
        Entity source = event.getSource().getEntity();
        CombatRuntimeState state = STATES.get(player.getUUID());
        // A hit from a qualifying living attacker creates state if needed and keeps the dash
        // combat window open; other damage leaves the window alone.
        if (isLivingCombatSource(player, source)) {
            state = state(player);
            refreshCombatWindow(state, now);
        }
        // The reduction window is inclusive: with damageReductionUntil at 200, a hit at tick 200
        // is reduced and one at 201 is not.
        if (state == null || player.level().getGameTime() > state.damageReductionUntil) {
            return;
        }

        // Damage taken shortly after a dash is reduced.
        double multiplier = Math.max(
                0.0D,
                Math.min(1.0D, BrabeMexConfig.COMBAT_DASH_DAMAGE_TAKEN_MULTIPLIER.get())
        );
        // The config multiplier is clamped to 0..1 so it can only reduce damage; e.g. 0.6 turns an
        // 8-point hit into 4.8.
        event.setAmount(Math.max(0.0F, (float) (event.getAmount() * multiplier)));
    }

    private static void handleBasic(ServerPlayer player, CombatRuntimeState state, Entity directTarget) {
        // Losing the weapon (wrong item, progression off, broken) also drops the combo, so the
        // next valid hit starts at step 1.
        if (!canUseWeaponAction(player, true)) {
            state.resetCombo();
            return;
        }
        long now = player.level().getGameTime();
        // During a lockout a press is only buffered; it never advances the combo by itself.
        if (now < state.actionLockedUntil) {
            queueBasicAttack(state, now);
            return;
        }
        // A hub block returns without touching the combo or the stored target.
        if (CombatTargeting.actionsBlockedByHub(player)) {
            return;
        }

        double range = BrabeMexConfig.COMBAT_BASIC_RANGE.get();
        // The step is worked out before a target is found but stored only after a landed hit, so a
        // whiff leaves comboStep and lastComboTick unchanged.
        int step = nextComboStep(state, now);
        double cone = basicConeForStep(step);
        LivingEntity target = null;
        // A clicked entity must be living and pass validDirectTarget within basic range; a
        // rejected click does not fall back to the soft target.
        if (directTarget != null) {
            if (!(directTarget instanceof LivingEntity direct)
                    || !CombatTargeting.validDirectTarget(player, direct, range)) {
                state.lastTargetId = -1;
                return;
            }
            target = direct;
        }
        // Basics without a clicked entity use aim assist inside the step's widened cone.
        if (target == null) {
            target = CombatTargeting.softTarget(player, range, cone);
        }
        if (target == null) {
            state.lastTargetId = -1;
            return;
        }

        // Step 1 and any unexpected value use the step-one multiplier.
        double multiplier = switch (step) {
            case 2 -> BrabeMexConfig.COMBAT_COMBO_STEP_TWO_MULTIPLIER.get();
            case 3 -> BrabeMexConfig.COMBAT_COMBO_STEP_THREE_MULTIPLIER.get();
            default -> BrabeMexConfig.COMBAT_COMBO_STEP_ONE_MULTIPLIER.get();
        };
        // Read before the hit, so lockout scaling uses the stack that struck.
        ItemStack weapon = player.getMainHandItem();
        // A hit the target refuses (hurtServer false) costs nothing: no lockout, no combo advance
        // and no reset of the attack ticker.
        if (!damageTarget(player, target, multiplier)) {
            state.lastTargetId = -1;
            return;
        }

        // E.g. lockout 10, finisher bonus 6 and attack speed 2: step 3 gives ceil(16 × 0.94) = 16
        // ticks.
        int lockout = BrabeMexConfig.COMBAT_BASIC_LOCKOUT_TICKS.get();
        if (step == 3) {
            lockout += BrabeMexConfig.COMBAT_COMBO_FINISHER_LOCKOUT_BONUS_TICKS.get();
        }
        state.comboStep = step;
        state.lastComboTick = now;
        state.actionLockedUntil = now + scaledTicks(player, weapon, lockout);
        // Clears any leftover buffer so a press queued against the old lockout cannot fire an
        // extra hit.
        state.queuedBasicAttackUntil = 0L;
        state.lastTargetId = target.getId();
        refreshCombatWindow(state, now);
        // Restarts the vanilla attack-strength ticker, as a vanilla swing would.
        player.resetAttackStrengthTicker();
        playBasicComboFeedback(player, target, step);
    }

    private static void handleQueuedBasic(ServerPlayer player, CombatRuntimeState state, long now) {
        // Zero marks an empty buffer.
        if (state.queuedBasicAttackUntil <= 0L) {
            return;
        }
        // The buffer stays open bufferTicks past the lockout end; once that passes it is dropped
        // unused.
        if (now > state.queuedBasicAttackUntil) {
            state.queuedBasicAttackUntil = 0L;
            return;
        }
        if (now >= state.actionLockedUntil) {
            // Cleared before the attempt so a buffered press that finds no target is not retried
            // every tick.
            state.queuedBasicAttackUntil = 0L;
            handleBasic(player, state, null);
        }
    }

    // Buffers a basic attack pressed near the end of the lockout so it fires once the lockout ends.
    private static void queueBasicAttack(CombatRuntimeState state, long now) {
        // Negative config values disable buffering just like zero.
        int bufferTicks = Math.max(0, BrabeMexConfig.COMBAT_COMBO_INPUT_BUFFER_TICKS.get());
        if (bufferTicks <= 0) {
            return;
        }

        long remainingLockout = state.actionLockedUntil - now;
        // E.g. lockout until 100 with a buffer of 4: a press at tick 97 (3 left) queues until 104,
        // while a press at 90 (10 left) is ignored.
        if (remainingLockout > 0L && remainingLockout <= bufferTicks) {
            state.queuedBasicAttackUntil = state.actionLockedUntil + bufferTicks;
        }
    }

    /**
     * Later combo steps search a wider cone; a base of 60 degrees gives 60, 72 and 80 for steps 1
     * to 3.
     */
    private static double basicConeForStep(int step) {
        double cone = BrabeMexConfig.COMBAT_BASIC_CONE_DEGREES.get();
        return switch (step) {
            case 2 -> cone + 12.0D;
            case 3 -> cone + 20.0D;
            default -> cone;
        };
    }

    private static void handleDash(ServerPlayer player, CombatRuntimeState state, float strafeInput, float forwardInput) {
        long now = player.level().getGameTime();
        // The dash has its own cooldown and does not check actionLockedUntil, so it can be used
        // during an attack lockout.
        if (now < state.dashCooldownUntil
                || CombatTargeting.actionsBlockedByHub(player)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        Vec3 direction = movementDirection(player, strafeInput, forwardInput);
        // No held movement input means no dash and no cooldown.
        if (direction.lengthSqr() < 1.0E-6D) {
            return;
        }

        // A dash outside combat is refused: the player needs an open combat window or a soft
        // target in front of them.
        if (!isDashCombatEligible(player, state, now)) {
            return;
        }

        ItemStack weapon = player.getMainHandItem();
        // Negative distances become zero, which performSafeMove rejects.
        double distance = Math.max(0.0D, BrabeMexConfig.COMBAT_DASH_DISTANCE_BLOCKS.get());
        // Cooldown and damage reduction start only if the player actually moved.
        if (performSafeMove(player, direction, distance)) {
            state.dashCooldownUntil = now + scaledTicks(
                    player,
                    weapon,
                    BrabeMexConfig.COMBAT_DASH_COOLDOWN_TICKS.get()
            );
            // This is the window onIncomingDamage checks before reducing a hit.
            state.damageReductionUntil = now + Math.max(0, BrabeMexConfig.COMBAT_DASH_DAMAGE_REDUCTION_TICKS.get());
            level.sendParticles(
                    ParticleTypes.CLOUD,
                    player.getX(),
                    player.getY() + 0.1D,
                    player.getZ(),
                    8,
                    0.22D,
                    0.05D,
                    0.22D,
                    0.02D
            );
            level.playSound(null, player.blockPosition(), SoundEvents.ENDER_PEARL_THROW, SoundSource.PLAYERS, 0.35F, 1.45F);
        }
    }

    private static void handleRushStrike(ServerPlayer player, CombatRuntimeState state) {
        if (!canUseWeaponAction(player, true)) {
            return;
        }
        long now = player.level().getGameTime();
        // Rush and cleave respect both their own cooldown and the shared action lockout.
        if (now < state.rushCooldownUntil || now < state.actionLockedUntil || CombatTargeting.actionsBlockedByHub(player)) {
            return;
        }

        LivingEntity target = CombatTargeting.softTarget(
                player,
                BrabeMexConfig.COMBAT_RUSH_STRIKE_RANGE.get(),
                BrabeMexConfig.COMBAT_RUSH_STRIKE_CONE_DEGREES.get()
        );
        if (target == null) {
            state.lastTargetId = -1;
            return;
        }

        Vec3 toTarget = target.position().subtract(player.position());
        // Stops 1.75 blocks short in the horizontal plane; e.g. a target 6 blocks away gives a
        // 4.25 block move, further capped at the rush range, and one within 1.75 gives no move.
        double distance = Math.max(0.0D, toTarget.horizontalDistance() - 1.75D);
        Vec3 rushStart = player.position();
        // The move result is not checked, so the strike is attempted whether or not the player
        // moved; horizontal() drops the vertical part of the path.
        performSafeMove(player, toTarget.horizontal(), Math.min(distance, BrabeMexConfig.COMBAT_RUSH_STRIKE_RANGE.get()));

        ItemStack weapon = player.getMainHandItem();
        // The move comes before the damage, so a refused hit leaves the player moved without
        // starting any cooldown.
        if (!damageTarget(player, target, BrabeMexConfig.COMBAT_RUSH_STRIKE_MULTIPLIER.get())) {
            return;
        }

        state.rushCooldownUntil = now + scaledTicks(
                player,
                weapon,
                BrabeMexConfig.COMBAT_RUSH_STRIKE_COOLDOWN_TICKS.get()
        );
        state.actionLockedUntil = now + scaledTicks(
                player,
                weapon,
                BrabeMexConfig.COMBAT_RUSH_STRIKE_LOCKOUT_TICKS.get()
        );
        // A rush breaks the basic combo chain, as the cleave does.
        state.resetCombo();
        state.lastTargetId = target.getId();
        refreshCombatWindow(state, now);
        player.resetAttackStrengthTicker();
        // rushStart was captured before the move so the spark trail runs from where the rush
        // began.
        playRushFeedback(player, target, rushStart, target.getBoundingBox().getCenter());
    }

    private static void handleCrescentCleave(ServerPlayer player, CombatRuntimeState state) {
        if (!canUseWeaponAction(player, true)) {
            return;
        }
        long now = player.level().getGameTime();
        if (now < state.cleaveCooldownUntil || now < state.actionLockedUntil || CombatTargeting.actionsBlockedByHub(player)) {
            return;
        }

        // coneTargets takes both a target count and a separate PvP cap; the list order decides who
        // gets the primary multiplier.
        List<LivingEntity> targets = CombatTargeting.coneTargets(
                player,
                BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_RANGE.get(),
                BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_CONE_DEGREES.get(),
                BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_MAX_TARGETS.get(),
                BrabeMexConfig.COMBAT_PVP_TARGET_CAP.get()
        );
        if (targets.isEmpty()) {
            state.lastTargetId = -1;
            return;
        }

        ItemStack weapon = player.getMainHandItem();
        // Only the first listed target gets the primary multiplier, even if its hit is refused;
        // every later one gets the extra-target multiplier.
        boolean primary = true;
        int damaged = 0;
        for (LivingEntity target : targets) {
            if (damageTarget(
                    player,
                    target,
                    primary
                            ? BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_PRIMARY_MULTIPLIER.get()
                            : BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_EXTRA_TARGET_MULTIPLIER.get()
            )) {
                damaged++;
            }
            primary = false;
        }
        // Cooldown and lockout are spent only if at least one target took damage.
        if (damaged <= 0) {
            return;
        }

        state.cleaveCooldownUntil = now + scaledTicks(
                player,
                weapon,
                BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_COOLDOWN_TICKS.get()
        );
        state.actionLockedUntil = now + scaledTicks(
                player,
                weapon,
                BrabeMexConfig.COMBAT_CRESCENT_CLEAVE_LOCKOUT_TICKS.get()
        );
        state.resetCombo();
        // The first listed target is stored for the HUD whether or not that one was damaged.
        state.lastTargetId = targets.getFirst().getId();
        refreshCombatWindow(state, now);
        player.resetAttackStrengthTicker();
        playCleaveFeedback(player, targets);
    }

    private static int nextComboStep(CombatRuntimeState state, long now) {
        // Steps run 1, 2, 3 and back to 1; a gap longer than the reset ticks restarts at 1 from
        // any step.
        if (state.comboStep <= 0 || now - state.lastComboTick > BrabeMexConfig.COMBAT_COMBO_RESET_TICKS.get()) {
            return 1;
        }
        return state.comboStep >= 3 ? 1 : state.comboStep + 1;
    }

    private static boolean damageTarget(ServerPlayer player, LivingEntity target, double actionMultiplier) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }

        // Base damage comes from the progression system with a floor of 0.1, so a weapon reporting
        // zero or less still deals a token amount when the multiplier is positive.
        float baseDamage = (float) Math.max(0.1D, EquipmentProgression.weaponBaseDamage(player.getMainHandItem(), player));
        // Clearing invulnerability frames lets hits land across short lockouts, which the vanilla
        // invulnerability window would otherwise ignore or reduce.
        target.invulnerableTime = 0;
        // Returns hurtServer's result; e.g. base 7 with multiplier 1.5 requests 10.5, and a
        // negative multiplier requests 0.
        return target.hurtServer(
                level,
                level.damageSources().playerAttack(player),
                Math.max(0.0F, (float) (baseDamage * Math.max(0.0D, actionMultiplier)))
        );
    }

    private static void playBasicComboFeedback(ServerPlayer player, LivingEntity target, int step) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        double y = target.getY() + target.getBbHeight() * 0.55D;
        switch (step) {
            case 2 -> {
                // Step two offsets the sweep 0.35 blocks toward the player's right; playerRight
                // returns zero when looking straight up or down, leaving it centred.
                Vec3 right = playerRight(player);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX() + right.x * 0.35D, y, target.getZ() + right.z * 0.35D, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                level.sendParticles(ParticleTypes.CRIT, target.getX(), y, target.getZ(), 5, 0.16D, 0.16D, 0.16D, 0.025D);
                level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.58F, 1.18F);
            }
            case 3 -> {
                // Only the finisher adds this extra knockback.
                applyFinisherKnockback(player, target);
                level.sendParticles(ParticleTypes.CRIT, target.getX(), y, target.getZ(), 10, 0.18D, 0.20D, 0.18D, 0.055D);
                level.sendParticles(ParticleTypes.POOF, target.getX(), target.getY() + 0.15D, target.getZ(), 5, 0.16D, 0.06D, 0.16D, 0.015D);
                level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.72F, 0.92F);
            }
            default -> {
                level.sendParticles(ParticleTypes.CRIT, target.getX(), y, target.getZ(), 3, 0.10D, 0.14D, 0.10D, 0.020D);
                level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.46F, 1.22F);
            }
        }
    }

    private static void playRushFeedback(ServerPlayer player, LivingEntity target, Vec3 from, Vec3 to) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        Vec3 delta = to.subtract(from);
        // About three points per block with at least four segments; e.g. a 5 block rush gives 15
        // segments and 16 points, both ends included.
        int steps = Math.max(4, (int) Math.ceil(delta.length() * 3.0D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y + 0.95D, point.z, 1, 0.035D, 0.035D, 0.035D, 0.01D);
        }
        level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 8, 0.10D, 0.14D, 0.10D, 0.040D);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.45F, 1.65F);
        level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.55F, 1.25F);
    }

    private static void playCleaveFeedback(ServerPlayer player, List<LivingEntity> targets) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Horizontal look direction; looking straight up or down leaves no fan direction, so no
        // particles or sounds are played at all.
        Vec3 forward = player.getViewVector(1.0F).horizontal();
        if (forward.lengthSqr() < 1.0E-6D) {
            return;
        }
        forward = forward.normalize();
        // Rotates forward a quarter turn in the horizontal plane, giving the player's right.
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 origin = player.position().add(0.0D, 0.95D, 0.0D);
        // Nine rays from -52 to 52 degrees in 13 degree steps; the five at multiples of 26 (±52,
        // ±26, 0) show sweep particles and the other four show gusts.
        for (int angle = -52; angle <= 52; angle += 13) {
            double radians = Math.toRadians(angle);
            Vec3 direction = forward.scale(Math.cos(radians)).add(right.scale(Math.sin(radians))).normalize();
            // Each ray places particles from 1.2 blocks out in 0.75 block steps, ending at or just
            // short of 4.2.
            for (double radius = 1.2D; radius <= 4.2D; radius += 0.75D) {
                Vec3 point = origin.add(direction.scale(radius));
                level.sendParticles(angle % 26 == 0 ? ParticleTypes.SWEEP_ATTACK : ParticleTypes.GUST, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
        for (LivingEntity target : targets) {
            level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + target.getBbHeight() * 0.45D, target.getZ(), 3, 0.12D, 0.08D, 0.12D, 0.010D);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.80F, 0.72F);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS, 0.35F, 0.90F);
    }

    private static boolean isDashCombatEligible(ServerPlayer player, CombatRuntimeState state, long now) {
        // Either an open combat window or a current soft target counts as being in combat.
        return state.combatUntil > now || currentHudTargetId(player) >= 0;
    }

    private static void refreshCombatWindow(CombatRuntimeState state, long now) {
        // A negative config value gives a window ending now, which isDashCombatEligible already
        // treats as closed.
        state.combatUntil = now + Math.max(0, BrabeMexConfig.COMBAT_DASH_COMBAT_WINDOW_TICKS.get());
    }

    private static boolean isLivingCombatSource(ServerPlayer player, Entity source) {
        // Only living, alive attackers other than the player count; hub NPCs and personal horses
        // never open combat.
        if (!(source instanceof LivingEntity living)
                || source == player
                || !living.isAlive()
                || living.isDeadOrDying()
                || HubNpcManager.isHubNpc(living)
                || StableMountManager.isPersonalHorse(living)) {
            return false;
        }
        // A player attacker counts only outside spectator and creative; any other living entity
        // counts.
        return !(living instanceof Player sourcePlayer)
                || (!sourcePlayer.isSpectator() && !sourcePlayer.isCreative());
    }

    private static void applyFinisherKnockback(ServerPlayer player, LivingEntity target) {
        // Horizontal vector from player to target; when they share a spot the look direction is
        // used, and if both are zero no knockback is applied.
        Vec3 source = target.position().subtract(player.position()).horizontal();
        if (source.lengthSqr() < 1.0E-6D) {
            source = player.getViewVector(1.0F).horizontal();
        }
        if (source.lengthSqr() < 1.0E-6D) {
            return;
        }
        // The vector is negated because knockback pushes opposite its x and z arguments, so the
        // target is driven away from the player at strength 0.25.
        target.knockback(0.25D, -source.x, -source.z);
    }

    private static Vec3 playerRight(ServerPlayer player) {
        Vec3 forward = player.getViewVector(1.0F).horizontal();
        if (forward.lengthSqr() < 1.0E-6D) {
            return Vec3.ZERO;
        }
        forward = forward.normalize();
        // Same quarter-turn rotation as movementDirection: facing +z gives a right of -x.
        return new Vec3(-forward.z, 0.0D, forward.x);
    }

    private static Vec3 movementDirection(ServerPlayer player, float strafeInput, float forwardInput) {
        // Analog input is snapped to -1, 0 or 1 with a 0.25 dead zone.
        double strafe = clampInput(strafeInput);
        double forwardAmount = clampInput(forwardInput);
        if (strafe == 0.0D && forwardAmount == 0.0D) {
            return Vec3.ZERO;
        }

        Vec3 forward = player.getViewVector(1.0F).horizontal();
        if (forward.lengthSqr() < 1.0E-6D) {
            return Vec3.ZERO;
        }
        forward = forward.normalize();
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        // Forward plus strafe has length √2 and is normalized, so diagonal dashes cover the same
        // distance as straight ones.
        Vec3 direction = forward.scale(forwardAmount).add(right.scale(strafe));
        return direction.lengthSqr() < 1.0E-6D ? Vec3.ZERO : direction.normalize();
    }

    private static double clampInput(float input) {
        // Strictly beyond ±0.25; exactly 0.25 counts as no input.
        if (input > 0.25F) {
            return 1.0D;
        }
        if (input < -0.25F) {
            return -1.0D;
        }
        return 0.0D;
    }

    // Tries the longest collision-free horizontal move, shrinking in 0.25 block steps.
    private static boolean performSafeMove(ServerPlayer player, Vec3 direction, double requestedDistance) {
        if (!(player.level() instanceof ServerLevel level) || requestedDistance <= 0.0D) {
            return false;
        }
        if (direction.lengthSqr() < 1.0E-6D) {
            return false;
        }

        direction = direction.normalize();
        double maxDistance = Math.max(0.0D, requestedDistance);
        // E.g. a 3 block request whose path collides beyond 2 blocks tries 3.0, 2.75, 2.5 and
        // 2.25, then lands at 2.0; requests under 0.25 never enter the loop and return false.
        for (double distance = maxDistance; distance >= 0.25D; distance -= 0.25D) {
            if (!pathClear(player, direction, distance)) {
                continue;
            }

            double x = player.getX() + direction.x * distance;
            double z = player.getZ() + direction.z * distance;
            // Unless hub actions are enabled, a landing point inside a protected hub area is
            // rejected and a shorter distance is tried.
            if (BrabeMexConfig.COMBAT_ACTIONS_IN_HUBS_ENABLED.get()
                    || !HubManagerSafe.isProtected(level, x, player.getY(), z)) {
                // Only x and z change; the player keeps their height, so the move never climbs or
                // drops.
                player.teleportTo(x, player.getY(), z);
                // Cuts horizontal velocity to 35% and leaves vertical velocity as it was.
                player.setDeltaMovement(player.getDeltaMovement().multiply(0.35D, 1.0D, 0.35D));
                return true;
            }
        }
        return false;
    }

    private static boolean pathClear(ServerPlayer player, Vec3 direction, double distance) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        AABB box = player.getBoundingBox();
        // Samples the bounding box every 0.25 blocks along the line; the small epsilon keeps the
        // last sample when floating-point steps land a hair above distance.
        for (double step = 0.25D; step <= distance + 1.0E-6D; step += 0.25D) {
            AABB moved = box.move(direction.x * step, 0.0D, direction.z * step);
            // Any collision on the way blocks the whole distance, so the player cannot pass
            // through a thin wall into open space behind it.
            if (!level.noCollision(player, moved)) {
                return false;
            }
        }
        return true;
    }

    private static boolean canUseWeaponAction(ServerPlayer player, boolean notifyBroken) {
        ItemStack weapon = player.getMainHandItem();
        // Progression must be on, the item an action weapon and ensureDurabilityMode must pass
        // before any data is read.
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                || !isActionWeapon(weapon)
                || !EquipmentProgression.ensureDurabilityMode(player, weapon)) {
            return false;
        }

        EquipmentData data = EquipmentProgression.get(weapon);
        // Stacks without progression data, or not typed WEAPON, are refused.
        if (data == null || data.type() != EquipmentType.WEAPON) {
            return false;
        }
        if (data.durability() <= 0) {
            if (notifyBroken) {
                // Sent to the action bar (overlay flag true); every caller in this class passes
                // notifyBroken as true.
                player.sendSystemMessage(Component.translatable("brabemex.equipment.broken_weapon"), true);
            }
            return false;
        }
        return true;
    }

    private static boolean isActionWeapon(ItemStack stack) {
        // Every sword tier plus the trident; any other item keeps vanilla combat.
        return stack.is(Items.WOODEN_SWORD)
                || stack.is(Items.COPPER_SWORD)
                || stack.is(Items.GOLDEN_SWORD)
                || stack.is(Items.STONE_SWORD)
                || stack.is(Items.IRON_SWORD)
                || stack.is(Items.DIAMOND_SWORD)
                || stack.is(Items.NETHERITE_SWORD)
                || stack.is(Items.TRIDENT);
    }

    // Each attack speed point shortens the ticks by 3%, up to 18%.
    private static int scaledTicks(ServerPlayer player, ItemStack weapon, int ticks) {
        // Negative tick configs become 0, and 0 is returned unscaled.
        int safeTicks = Math.max(0, ticks);
        if (!BrabeMexConfig.COMBAT_ATTACK_SPEED_SCALING_ENABLED.get() || safeTicks == 0) {
            return safeTicks;
        }

        EquipmentData data = EquipmentProgression.get(weapon);
        // Missing data or a negative attribute counts as zero attack speed.
        int attackSpeed = data == null ? 0 : Math.max(0, data.attribute(EquipmentAttribute.ATTACK_SPEED));
        double reduction = Math.min(0.18D, attackSpeed * 0.03D);
        // E.g. 20 ticks at speed 4: 12% off gives ceil(17.6) = 18; speed 10 hits the 18% cap,
        // giving ceil(16.4) = 17; a nonzero input never scales below 1.
        return Math.max(1, (int) Math.ceil(safeTicks * (1.0D - reduction)));
    }

    private static int currentHudTargetId(ServerPlayer player) {
        if (!BrabeMexConfig.COMBAT_REWORK_ENABLED.get()
                || player.isSpectator()
                || player.isCreative()) {
            return -1;
        }

        // Uses the longer of the basic and rush ranges with the basic cone, so a target beyond
        // basic reach but within rush reach can still be shown.
        double range = Math.max(
                BrabeMexConfig.COMBAT_BASIC_RANGE.get(),
                BrabeMexConfig.COMBAT_RUSH_STRIKE_RANGE.get()
        );
        LivingEntity target = CombatTargeting.softTarget(
                player,
                range,
                BrabeMexConfig.COMBAT_BASIC_CONE_DEGREES.get()
        );
        // -1 means no target, the same marker the actions store in lastTargetId.
        return target == null ? -1 : target.getId();
    }

    private static void syncState(ServerPlayer player, CombatRuntimeState state) {
        long now = player.level().getGameTime();
        // Timers go out as ticks remaining rather than absolute game times.
        PacketDistributor.sendToPlayer(
                player,
                new CombatStatePayload(
                        state.comboStep,
                        remaining(state.actionLockedUntil, now),
                        remaining(state.dashCooldownUntil, now),
                        remaining(state.rushCooldownUntil, now),
                        remaining(state.cleaveCooldownUntil, now),
                        remaining(state.combatUntil, now),
                        state.lastTargetId
                )
        );
    }

    private static int remaining(long until, long now) {
        // E.g. until 120 at tick 100 gives 20; any past or zero deadline gives 0.
        return (int) Math.max(0L, until - now);
    }

    private static CombatRuntimeState state(ServerPlayer player) {
        // Creates the player's state on first use; every action and living-source hit goes through
        // here, unlike the tick handler's plain lookup.
        return STATES.computeIfAbsent(player.getUUID(), ignored -> new CombatRuntimeState());
    }

    /**
     * Wraps HubManager.isProtected for the double coordinates performSafeMove computes;
     * BlockPos.containing floors each one to the block holding the point.
     */
    private static final class HubManagerSafe {
        static boolean isProtected(ServerLevel level, double x, double y, double z) {
            return HubManager.isProtected(level, BlockPos.containing(x, y, z));
        }
    }
}
