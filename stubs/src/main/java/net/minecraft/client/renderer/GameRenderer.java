// Stand-in for the host's GameRenderer: only the members brabemex uses.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    /**
     * Fixed here, where the real renderer takes the field of view from the options and the far
     * plane from the render distance.
     */
    private static final double FOV_DEGREES = 70.0;
    private static final double NEAR = 0.05;
    private static final double FAR = 1024.0;

    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // Perspective projection from the camera entity's eyes to normalised device coordinates (z above 1: behind).
    public Vec3 projectPointToScreen(Vec3 point) {
        Entity camera = minecraft.getCameraEntity();
        Vec3 relative = point.subtract(camera.getEyePosition(0.0F));
        double yaw = Math.toRadians(camera.getYRot());
        double pitch = Math.toRadians(camera.getXRot());
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        Vec3 up = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        double depth = relative.dot(forward);
        double tan = Math.tan(Math.toRadians(FOV_DEGREES) / 2.0);
        double aspect = (double) minecraft.guiWidth / minecraft.guiHeight;
        return new Vec3(
                relative.dot(right) / (depth * tan * aspect),
                relative.dot(up) / (depth * tan),
                (FAR + NEAR) / (FAR - NEAR) - 2.0 * FAR * NEAR / ((FAR - NEAR) * depth));
    }
}
