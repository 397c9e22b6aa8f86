// Stand-in for the host's Item: only the members brabemex uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Map<DataComponentType<?>, Object> components;
    private final ResourceKey<Item> id;
    private final Predicate<ItemStack> repairable;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        // Minecraft requires the id to be set before an item is built; this stub allows null and
        // then names the item "item.unregistered".
        this.id = properties.id;
        this.repairable = properties.repairable;
    }

    @Override
    public Item asItem() {
        return this;
    }

    Map<DataComponentType<?>, Object> components() {
        return components;
    }

    boolean isValidRepairItem(ItemStack material) {
        return repairable.test(material);
    }

    public int getDefaultMaxStackSize() {
        return (Integer) components.getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Always PASS in this stub, while Minecraft's default also acts on items whose components
        // make them consumable or equippable.
        return InteractionResult.PASS;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        return id == null ? "item.unregistered" : "item." + id.identifier().getNamespace() + "." + id.identifier().getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return id == null ? "unregistered item" : id.identifier().toString();
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private ResourceKey<Item> id;
        private Predicate<ItemStack> repairable = stack -> false;

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties repairable(Item material) {
            this.repairable = stack -> stack.is(material);
            return this;
        }

        public Properties repairable(TagKey<Item> materials) {
            this.repairable = stack -> stack.is(materials);
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
