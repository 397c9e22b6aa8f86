// Stand-in for the host's ChestType: only the members brabemex uses.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
