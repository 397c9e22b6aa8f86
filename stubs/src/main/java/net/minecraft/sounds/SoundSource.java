// Stand-in for the host's SoundSource: only the members brabemex uses.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
