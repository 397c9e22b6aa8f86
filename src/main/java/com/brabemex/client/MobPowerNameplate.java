/*
 * Draws a HUD layer above the crosshair that labels whatever player or mob the camera is looking
 * at. Each frame render checks the config flags and skips when the GUI is hidden or any screen is
 * open. It then ray-casts from the camera up to the configured distance, stopping at the first
 * solid block, and projects a point above the target's head to GUI coordinates. In AUTO mode with
 * a listed external health-bar mod loaded, only a compact power badge is drawn. Otherwise a panel
 * with the target's name, its power level and a colored health bar is drawn. Power comes from a
 * synced attachment or the experience level for players, and from MobPowerManager profiles for
 * mobs.
 */
package com.brabemex.client;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.experience.MobPowerManager;
import com.brabemex.experience.MobPowerProfile;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.registry.ModAttachments;
import com.brabemex.stable.StableMountManager;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class MobPowerNameplate {
    private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath(
            "brabemex",
            "mob_power_nameplate"
    );
    private static final int PANEL_WIDTH = 128;
    private static final int PANEL_HEIGHT = 28;
    private static final int BAR_WIDTH = 114;
    private static final int BAR_HEIGHT = 5;
    /**
     * Colors are packed as ARGB, with the top byte setting opacity.
     */
    private static final int PANEL = 0xD9110F0C;
    private static final int PANEL_INNER = 0xCC1D1812;
    private static final int PANEL_BORDER = 0xCC604C26;
    private static final int GOLD = 0xFFE4BE63;
    private static final int TEXT = 0xFFEDE7D5;
    private static final int TEXT_DIM = 0xFFB9AE96;
    private static final int BAR_BACK = 0xEE251D18;
    private static final int BAR_EDGE = 0xFF0B0908;
    private static final int HP_GREEN = 0xFF35C46A;
    private static final int HP_GREEN_DARK = 0xFF1E7F43;
    private static final int HP_YELLOW = 0xFFE7C14C;
    private static final int HP_YELLOW_DARK = 0xFFB17722;
    private static final int HP_RED = 0xFFE04B3E;
    private static final int HP_RED_DARK = 0xFF8F2520;

    private MobPowerNameplate() {
    }

    public static void registerLayer(RegisterGuiLayersEvent event) {
        // Registering above the vanilla crosshair layer has render called as part of each GUI
        // frame.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, LAYER_ID, MobPowerNameplate::render);
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Both the power system and its health bar must be enabled.
        if (!BrabeMexConfig.MOB_POWER_SYSTEM_ENABLED.get()
                || !BrabeMexConfig.MOB_POWER_HEALTH_BAR_ENABLED.get()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui || minecraft.screen != null) {
            return;
        }

        CompatMode mode = compatMode();
        if (mode == CompatMode.OFF) {
            return;
        }

        // The distance is at least one block.
        double distance = Math.max(1, BrabeMexConfig.MOB_POWER_HEALTH_BAR_RENDER_DISTANCE.get());
        TargetData target = findTarget(minecraft, deltaTracker.getGameTimeDeltaPartialTick(false), distance);
        if (target == null) {
            return;
        }

        // The anchor is the interpolated position, raised 0.55 blocks above the top of the
        // bounding box.
        Vec3 worldAnchor = target.entity().getPosition(deltaTracker.getGameTimeDeltaPartialTick(false))
                .add(0.0, target.entity().getBbHeight() + 0.55, 0.0);
        Vec3 projected = minecraft.gameRenderer.projectPointToScreen(worldAnchor);
        // Projected x and y run from -1 to 1 across the screen. Anchors up to 15% past an edge are
        // still drawn, because the panels are clamped onto the screen afterwards, and a z above 1
        // is skipped.
        if (projected.z > 1.0 || Math.abs(projected.x) > 1.15 || Math.abs(projected.y) > 1.15) {
            return;
        }

        // Maps -1..1 onto pixels, with y flipped. On a 480-wide GUI, x=0.5 gives
        // (1.5)*0.5*480=360.
        int centerX = (int) Math.round((projected.x + 1.0) * 0.5 * graphics.guiWidth());
        int anchorY = (int) Math.round((1.0 - projected.y) * 0.5 * graphics.guiHeight());
        // FORCE_ON always draws the full bar. AUTO only switches to the badge when an external mod
        // is loaded, and then draws nothing for targets without a power level.
        boolean compatibleMode = mode == CompatMode.AUTO && externalHealthBarLoaded();
        if (compatibleMode) {
            if (target.powerLevel() != null) {
                drawCompactBadge(graphics, minecraft.font, target.powerLevel(), centerX, anchorY - 15);
            }
            return;
        }

        drawFullBar(graphics, minecraft.font, target.entity(), target.powerLevel(), centerX, anchorY - PANEL_HEIGHT);
    }

    /**
     * Clipping the ray at the first solid block keeps entities behind walls from being picked. The
     * search box is the camera's bounding box stretched along the ray and grown by 1 block, and
     * candidates must pass canTarget.
     */
    private static TargetData findTarget(Minecraft minecraft, float partialTick, double distance) {
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null) {
            return null;
        }

        Vec3 start = camera.getEyePosition(partialTick);
        Vec3 view = camera.getViewVector(partialTick);
        Vec3 end = start.add(view.scale(distance));
        HitResult blockHit = minecraft.level.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                camera
        ));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }

        AABB area = camera.getBoundingBox()
                .expandTowards(end.subtract(start))
                .inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                minecraft.level,
                camera,
                start,
                end,
                area,
                MobPowerNameplate::canTarget,
                0.25f
        );

        if (entityHit == null || !(entityHit.getEntity() instanceof LivingEntity living)) {
            return null;
        }

        return new TargetData(living, powerLevel(living));
    }

    /**
     * Only living, pickable players and Mob instances qualify, and hub NPCs and personal horses
     * are excluded.
     */
    private static boolean canTarget(Entity entity) {
        return entity instanceof LivingEntity living
                && living.isAlive()
                && entity.isPickable()
                && !HubNpcManager.isHubNpc(entity)
                && !StableMountManager.isPersonalHorse(entity)
                && (entity instanceof Player || entity instanceof Mob);
    }

    /**
     * Players use the synced attachment when it is present, or else their experience level, never
     * below 0. For mobs, null is returned when the mob is ineligible or has no profile, and the
     * panel then shows no power text.
     */
    private static Integer powerLevel(LivingEntity entity) {
        if (entity instanceof Player player) {
            Integer synced = player.getExistingDataOrNull(ModAttachments.PLAYER_POWER_LEVEL.get());
            return Math.max(0, synced == null ? player.experienceLevel : synced);
        }

        if (!MobPowerManager.isPowerEligibleMob(entity)) {
            return null;
        }

        Optional<MobPowerProfile> profile = MobPowerManager.profileOf(entity);
        return profile.map(MobPowerProfile::powerLevel).orElse(null);
    }

    /**
     * The panel is clamped to a 4-pixel margin inside the GUI. Example: health 7 of max 20 gives
     * ratio 0.35, text "7/20 HP", fill round(114*0.35)=40 pixels, and yellow colors.
     */
    private static void drawFullBar(GuiGraphicsExtractor graphics, Font font, LivingEntity target, Integer powerLevel, int centerX, int requestedTop) {
        int x = clamp(centerX - PANEL_WIDTH / 2, 4, Math.max(4, graphics.guiWidth() - PANEL_WIDTH - 4));
        int y = clamp(requestedTop, 4, Math.max(4, graphics.guiHeight() - PANEL_HEIGHT - 4));
        double maxHealth = Math.max(1.0, target.getMaxHealth());
        double health = Math.max(0.0, target.getHealth());
        double ratio = Math.max(0.0, Math.min(1.0, health / maxHealth));
        String healthText = Math.round(health) + "/" + Math.round(maxHealth) + " HP";
        String powerText = powerLevel == null ? null : "P" + powerLevel;

        drawPanel(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT);

        // The name gets the panel width minus 12 pixels of padding, less the power text's width
        // and 6 more pixels when a power level is shown.
        int nameWidth = powerText == null ? PANEL_WIDTH - 12 : PANEL_WIDTH - font.width(powerText) - 18;
        graphics.text(font, trimToWidth(font, shortName(target.getDisplayName().getString()), nameWidth), x + 6, y + 4, TEXT, true);
        if (powerText != null) {
            graphics.text(font, powerText, x + PANEL_WIDTH - font.width(powerText) - 6, y + 4, GOLD, true);
        }

        graphics.text(font, healthText, x + 7, y + 14, TEXT_DIM, true);
        int barX = x + 7;
        int barY = y + 22;
        // A living target always shows at least 1 pixel. For example, 0.2 of 200 health gives
        // round(0.114)=0, which is raised to 1.
        int fill = Math.max(health > 0.0 ? 1 : 0, Math.min(BAR_WIDTH, (int) Math.round(BAR_WIDTH * ratio)));
        graphics.fill(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, BAR_EDGE);
        graphics.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, BAR_BACK);
        if (fill > 0) {
            int top = healthTopColor(ratio);
            int bottom = healthBottomColor(ratio);
            graphics.fillGradient(barX, barY, barX + fill, barY + BAR_HEIGHT, top, bottom);
            // Adds a translucent 1-pixel highlight along the top of the filled part.
            graphics.fill(barX, barY, barX + fill, barY + 1, 0x55FFFFFF);
        }
    }

    /**
     * The badge is at least 24 pixels wide and otherwise has 5 pixels of padding on each side of
     * its text.
     */
    private static void drawCompactBadge(GuiGraphicsExtractor graphics, Font font, int powerLevel, int centerX, int requestedTop) {
        String text = "P" + powerLevel;
        int width = Math.max(24, font.width(text) + 10);
        int height = 14;
        int x = clamp(centerX - width / 2, 4, Math.max(4, graphics.guiWidth() - width - 4));
        int y = clamp(requestedTop, 4, Math.max(4, graphics.guiHeight() - height - 4));
        graphics.fill(x, y, x + width, y + height, PANEL);
        graphics.outline(x, y, width, height, PANEL_BORDER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x554F3D22);
        graphics.text(font, text, x + (width - font.width(text)) / 2, y + 3, GOLD, true);
    }

    private static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, PANEL);
        graphics.outline(x, y, width, height, PANEL_BORDER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 3, 0x554F3D22);
        graphics.fill(x + 1, y + 3, x + width - 1, y + height - 1, PANEL_INNER);
        graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0xAA090806);
    }

    /**
     * A ratio of exactly 0.5 is yellow and exactly 0.25 is red, since both checks are strict.
     */
    private static int healthTopColor(double ratio) {
        if (ratio > 0.5) {
            return HP_GREEN;
        }
        return ratio > 0.25 ? HP_YELLOW : HP_RED;
    }

    private static int healthBottomColor(double ratio) {
        if (ratio > 0.5) {
            return HP_GREEN_DARK;
        }
        return ratio > 0.25 ? HP_YELLOW_DARK : HP_RED_DARK;
    }

    /**
     * A null or blank name shows as "Mob", and other names have surrounding whitespace removed.
     */
    private static String shortName(String name) {
        if (name == null || name.isBlank()) {
            return "Mob";
        }
        return name.strip();
    }

    /**
     * Removes characters from the end until the text plus "..." fits. At least one character is
     * always kept, even if the result still overflows.
     */
    private static String trimToWidth(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        int end = Math.max(1, text.length() - 1);
        while (end > 1 && font.width(text.substring(0, end) + suffix) > maxWidth) {
            end--;
        }
        return text.substring(0, end) + suffix;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Matching is trimmed and case-insensitive, so " force_on " selects FORCE_ON. A null or
     * unknown value means AUTO.
     */
    private static CompatMode compatMode() {
        String configured = BrabeMexConfig.MOB_POWER_HEALTH_BAR_COMPAT_MODE.get();
        if (configured == null) {
            return CompatMode.AUTO;
        }

        try {
            return CompatMode.valueOf(configured.strip().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return CompatMode.AUTO;
        }
    }

    /**
     * Reads a comma-separated list of mod ids, skips empty entries and returns true at the first
     * id that is loaded.
     */
    private static boolean externalHealthBarLoaded() {
        String configured = BrabeMexConfig.MOB_POWER_HEALTH_BAR_COMPAT_MOD_IDS.get();
        if (configured == null || configured.isBlank()) {
            return false;
        }

        for (String token : configured.split(",")) {
            String modId = token.strip();
            if (!modId.isEmpty() && ModList.get().isLoaded(modId)) {
                return true;
            }
        }
        return false;
    }

    private enum CompatMode {
        AUTO,
        FORCE_ON,
        OFF
    }

    /**
     * A null powerLevel means the target has no power label.
     */
    private record TargetData(LivingEntity entity, Integer powerLevel) {
    }
}
