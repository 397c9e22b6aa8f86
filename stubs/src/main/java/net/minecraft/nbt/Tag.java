// Stand-in for the host's NBT Tag: the common type of the NBT values.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
