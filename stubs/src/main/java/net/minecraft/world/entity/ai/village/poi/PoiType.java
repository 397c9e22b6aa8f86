// Stand-in for the host's PoiType: a kind of point of interest (its entries live in its registry).
package net.minecraft.world.entity.ai.village.poi;

public final class PoiType {
}
