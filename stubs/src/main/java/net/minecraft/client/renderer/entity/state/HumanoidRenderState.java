// Stand-in for the host's HumanoidRenderState: a humanoid's held items and worn equipment.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public ItemStack mainHandItem = ItemStack.EMPTY;
    public ItemStack offhandItem = ItemStack.EMPTY;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;
}
