// Stand-in for the host's ValueInput: only the members brabemex uses, backed by a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    CompoundTag tag();

    static ValueInput of(CompoundTag tag) {
        return () -> tag;
    }
}
