// Stand-in for the host's ParticleTypes: only the members brabemex uses.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/**
 * Each constant is a plain value built from its id and is put in no registry, unlike the game,
 * which registers every particle type in its particle type registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType(Identifier.withDefaultNamespace("cloud"));
    public static final SimpleParticleType CRIT = new SimpleParticleType(Identifier.withDefaultNamespace("crit"));
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(Identifier.withDefaultNamespace("electric_spark"));
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(Identifier.withDefaultNamespace("enchant"));
    public static final SimpleParticleType END_ROD = new SimpleParticleType(Identifier.withDefaultNamespace("end_rod"));
    public static final SimpleParticleType FLAME = new SimpleParticleType(Identifier.withDefaultNamespace("flame"));
    public static final SimpleParticleType GUST = new SimpleParticleType(Identifier.withDefaultNamespace("gust"));
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType(Identifier.withDefaultNamespace("happy_villager"));
    public static final SimpleParticleType POOF = new SimpleParticleType(Identifier.withDefaultNamespace("poof"));
    public static final SimpleParticleType SMOKE = new SimpleParticleType(Identifier.withDefaultNamespace("smoke"));
    public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType(Identifier.withDefaultNamespace("sonic_boom"));
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType(Identifier.withDefaultNamespace("sweep_attack"));

    private ParticleTypes() {
    }
}
