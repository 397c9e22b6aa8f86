/*
 * Picks enemies in front of a server player for combat actions. scoredTargets collects living
 * entities in a box stretched along the view, filters them through isValidTarget and a view cone,
 * then ranks them best first. softTarget takes the top entry, and coneTargets walks the ranking
 * under a total cap and a separate player cap. The hub checks read the combat-in-hubs config.
 */
package com.brabemex.combat;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubManager;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.stable.StableMountManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class CombatTargeting {
    private CombatTargeting() {
    }

    /**
     * Returns null when no candidate passes the range, cone, sight and validity checks, so callers
     * must handle that case.
     */
    static LivingEntity softTarget(ServerPlayer player, double range, double coneDegrees) {
        return scoredTargets(player, range, coneDegrees)
                .stream()
                .findFirst()
                .map(TargetScore::target)
                .orElse(null);
    }

    static List<LivingEntity> coneTargets(ServerPlayer player, double range, double coneDegrees, int maxTargets, int pvpTargetCap) {
        List<LivingEntity> targets = new ArrayList<>();
        int pvpTargets = 0;
        // Candidates are not cut beforehand, so players skipped past the PvP cap leave room for
        // farther targets.
        for (TargetScore score : scoredTargets(player, range, coneDegrees)) {
            LivingEntity target = score.target();
            if (target instanceof Player) {
                // A negative cap counts as zero, so every player is skipped while other entities
                // still fill the list.
                if (pvpTargets >= Math.max(0, pvpTargetCap)) {
                    continue;
                }
                pvpTargets++;
            }
            targets.add(target);
            // A maxTargets below one is treated as one, so the loop stops after the first accepted
            // target.
            if (targets.size() >= Math.max(1, maxTargets)) {
                break;
            }
        }
        return targets;
    }

    static boolean validDirectTarget(ServerPlayer player, Entity entity, double range) {
        return entity instanceof LivingEntity target && isValidTarget(player, target, range);
    }

    /**
     * Checks only the player's own position; target positions are handled in isValidTarget.
     */
    static boolean actionsBlockedByHub(ServerPlayer player) {
        return !BrabeMexConfig.COMBAT_ACTIONS_IN_HUBS_ENABLED.get()
                && player.level() instanceof ServerLevel level
                && HubManager.isProtected(level, player.blockPosition());
    }

    private static List<TargetScore> scoredTargets(ServerPlayer player, double range, double coneDegrees) {
        if (!(player.level() instanceof ServerLevel)) {
            return List.of();
        }
        // The range is floored at half a block, so zero or negative input still scans a small area
        // and the ratio below never divides by zero.
        double safeRange = Math.max(0.5, range);
        Vec3 eye = player.getEyePosition();
        Vec3 view = normalized(player.getViewVector(1.0F));
        // The box is stretched by the range along the view, then grown on every side by 45% of the
        // range plus one block, so targets off the view line still reach the cone test.
        AABB box = player.getBoundingBox()
                .expandTowards(view.scale(safeRange))
                .inflate(safeRange * 0.45D + 1.0D);
        // The cone is clamped to 1–180 degrees and halved. For 90 degrees the limit is cos 45° ≈
        // 0.707, and for 180 only targets behind the eye plane are dropped.
        double minDot = Math.cos(Math.toRadians(Math.max(1.0D, Math.min(180.0D, coneDegrees)) * 0.5D));
        List<TargetScore> scored = new ArrayList<>();
        for (Entity entity : player.level().getEntities(player, box, entity -> entity instanceof LivingEntity)) {
            if (!(entity instanceof LivingEntity target) || !isValidTarget(player, target, safeRange)) {
                continue;
            }
            Vec3 center = target.getBoundingBox().getCenter();
            Vec3 toTarget = center.subtract(eye);
            double distance = toTarget.length();
            // Measured from the eye to the box center, with the target's width added so wide
            // bodies near the edge still count.
            if (distance > safeRange + target.getBbWidth()) {
                continue;
            }
            Vec3 direction = normalized(toTarget);
            double dot = view.dot(direction);
            if (dot < minDot) {
                continue;
            }
            double distanceScore = 1.0D - Math.min(1.0D, distance / safeRange);
            // Alignment weighs twice as much as closeness. A dot of 1.0 at distance 2 with range 4
            // scores 2 + 0.5 = 2.5.
            double score = dot * 2.0D + distanceScore;
            scored.add(new TargetScore(target, score));
        }
        scored.sort(Comparator.comparingDouble(TargetScore::score).reversed());
        return scored;
    }

    private static boolean isValidTarget(ServerPlayer player, LivingEntity target, double range) {
        if (target == player || !target.isAlive() || target.isDeadOrDying() || !target.isPickable() || !target.isAttackable()) {
            return false;
        }
        if (HubNpcManager.isHubNpc(target) || StableMountManager.isPersonalHorse(target)) {
            return false;
        }
        if (player.distanceToSqr(target) > Math.pow(range + Math.max(1.0D, target.getBbWidth()), 2)) {
            return false;
        }
        if (target instanceof Player defender) {
            if (!BrabeMexConfig.COMBAT_PVP_ENABLED.get()
                    || defender.isSpectator()
                    || defender.isCreative()
                    || !player.canHarmPlayer(defender)) {
                return false;
            }
        }
        // When hub combat is off, the hit is refused if either the attacker or the target stands
        // in a protected area.
        if (!BrabeMexConfig.COMBAT_ACTIONS_IN_HUBS_ENABLED.get()
                && player.level() instanceof ServerLevel level
                && (HubManager.isProtected(level, player.blockPosition()) || HubManager.isProtected(level, target.blockPosition()))) {
            return false;
        }
        return player.hasLineOfSight(target);
    }

    private static Vec3 normalized(Vec3 vector) {
        // Near-zero vectors become zero instead of being normalized. A target centered at the eye
        // then gets a dot of 0 and fails every cone, because the clamped limit stays just above
        // zero.
        return vector.lengthSqr() < 1.0E-6D ? Vec3.ZERO : vector.normalize();
    }

    private record TargetScore(LivingEntity target, double score) {
    }
}
