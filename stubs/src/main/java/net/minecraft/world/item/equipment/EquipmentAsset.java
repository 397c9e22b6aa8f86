// Stand-in for the host's EquipmentAsset: only the members brabemex uses.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
