// Stand-in for the host's LongTag: one NBT value.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
