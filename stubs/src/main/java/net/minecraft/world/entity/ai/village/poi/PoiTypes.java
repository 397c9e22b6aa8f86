// Stand-in for the host's PoiTypes: only the members brabemex uses.
package net.minecraft.world.entity.ai.village.poi;

public class PoiTypes {
}
