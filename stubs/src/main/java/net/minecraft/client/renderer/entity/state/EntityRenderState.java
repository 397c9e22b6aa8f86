// Stand-in for the host's EntityRenderState: what an entity is drawn from, as data.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public Component nameTag;
}
