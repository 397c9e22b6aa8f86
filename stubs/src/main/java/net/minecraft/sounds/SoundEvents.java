// Stand-in for the host's SoundEvents: only the members brabemex uses.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent ANVIL_USE = create("anvil_use");
    public static final SoundEvent BREEZE_WHIRL = create("breeze_whirl");
    public static final SoundEvent DYE_USE = create("dye_use");
    public static final SoundEvent ENDER_PEARL_THROW = create("ender_pearl_throw");
    public static final Holder<SoundEvent> HORSE_SADDLE = Holder.direct(create("horse_saddle"));
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = create("player_attack_knockback");
    public static final SoundEvent PLAYER_ATTACK_STRONG = create("player_attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = create("player_attack_sweep");
    public static final Holder<SoundEvent> SADDLE_UNEQUIP = Holder.direct(create("saddle_unequip"));
    public static final SoundEvent TRIDENT_HIT = create("trident_hit");

    private SoundEvents() {
    }

    private static SoundEvent create(String name) {
        // These sounds are not registered, unlike the game's, and the two holders are direct
        // rather than registry references.
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
