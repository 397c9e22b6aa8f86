// Stand-in for the host's DataComponents: only the members brabemex uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

public class DataComponents {
    // Text is saved as its plain string.
    private static final Codec<Component> TEXT = Codec.STRING.xmap(Component::literal, Component::getString);

    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data", CustomData.CODEC);
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size", Codec.INT);
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage", Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage", Codec.INT);
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name", TEXT);
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model", Identifier.CODEC);
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore", TEXT.listOf().xmap(ItemLore::new, ItemLore::lines));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments", ItemEnchantments.CODEC);
    /**
     * Every type from here on with a null codec is left out when a stack is saved, though
     * Minecraft saves each of them with the stack; custom_model_data, lock and container_loot also
     * hold CustomData here, where Minecraft gives each its own value type.
     */
    public static final DataComponentType<CustomData> CUSTOM_MODEL_DATA = new DataComponentType<>("custom_model_data", null);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>("enchantment_glint_override", Codec.BOOL);
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("food", null);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = new DataComponentType<>("stored_enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>("equippable", null);
    public static final DataComponentType<CustomData> ENTITY_DATA = new DataComponentType<>("entity_data", null);
    public static final DataComponentType<CustomData> BUCKET_ENTITY_DATA = new DataComponentType<>("bucket_entity_data", null);
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = new DataComponentType<>("block_entity_data", null);
    public static final DataComponentType<CustomData> LOCK = new DataComponentType<>("lock", null);
    public static final DataComponentType<CustomData> CONTAINER_LOOT = new DataComponentType<>("container_loot", null);
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("container", null);
    public static final DataComponentType<CustomData> BEES = new DataComponentType<>("bees", null);
}
