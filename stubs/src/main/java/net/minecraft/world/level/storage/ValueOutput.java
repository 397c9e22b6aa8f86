// Stand-in for the host's ValueOutput: only the members brabemex uses, backed by a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueOutput {
    void discard(String key);

    static ValueOutput of(CompoundTag tag) {
        return tag::remove;
    }
}
