// Stand-in for the host's LivingEntityRenderState: only the members brabemex uses.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float health;
    public float maxHealth;
}
