// Stand-in for the host's DamageSource: only the members brabemex uses.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    // As the game's bypasses_invulnerability damage type tag: of the stand-in's sources, only the kill command's.
    public boolean bypassesInvulnerability() {
        return msgId.equals("genericKill");
    }

    public Entity getEntity() {
        return causingEntity;
    }
}
