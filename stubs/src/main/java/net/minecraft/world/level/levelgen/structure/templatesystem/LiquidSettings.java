// Stand-in for the host's LiquidSettings: only the members brabemex uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    ;
}
