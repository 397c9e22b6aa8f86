// Stand-in for the host's IntTag: one NBT value.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
