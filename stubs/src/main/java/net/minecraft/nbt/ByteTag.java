// Stand-in for the host's ByteTag: one NBT value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
