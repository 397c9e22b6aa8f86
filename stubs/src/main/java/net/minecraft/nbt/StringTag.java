// Stand-in for the host's StringTag: one NBT value.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
