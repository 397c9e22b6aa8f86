// Stand-in for the host's SimpleParticleType: a particle type without options.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record SimpleParticleType(Identifier id) implements ParticleOptions {
}
