// Stand-in for the host's ParticleOptions: only the members brabemex uses.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
