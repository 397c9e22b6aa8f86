// Stand-in for the host's DoubleTag: one NBT value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
