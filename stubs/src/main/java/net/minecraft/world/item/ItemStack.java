// Stand-in for the host's ItemStack: only the members brabemex uses.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

/**
 * Keeps an item, a count and a patch of component changes over the item's defaults. Reads check
 * the patch before the item's own components, and set drops a patch entry that equals the default.
 * The two codecs write an id, a count and a components map, and read them back into a new stack.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());
    public static final Codec<ItemStack> CODEC = codec(false);
    // Also writes and reads the empty stack, as an empty map.
    public static final Codec<ItemStack> OPTIONAL_CODEC = codec(true);

    private final Item item;
    private int count;
    // Changes against the item's default components; an empty Optional marks a removed default.
    private final Map<DataComponentType<?>, Optional<Object>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Optional<Object>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch));
    }

    public ItemStack split(int amount) {
        ItemStack taken = copyWithCount(Math.min(amount, getCount()));
        shrink(taken.getCount());
        return taken;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        Optional<Object> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return item == null ? null : (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        T previous = get(type);
        Object base = item == null ? null : item.components().get(type);
        if (Objects.equals(base, value)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return previous;
    }

    public <T> T remove(DataComponentType<T> type) {
        return set(type, null);
    }

    public Map<DataComponentType<?>, Optional<Object>> getComponentsPatch() {
        return Collections.unmodifiableMap(patch);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    public int getMaxStackSize() {
        // A stack with no max stack size component, including one with no item, counts 64 here;
        // Minecraft's fallback in this method is 1.
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean isDamageableItem() {
        // Unlike Minecraft, this does not check the unbreakable component, so an unbreakable stack
        // that has both damage components still counts as damageable here.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public boolean isEnchanted() {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public boolean isValidRepairItem(ItemStack material) {
        return !isEmpty() && item.isValidRepairItem(material);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!isSameItem(first, second)) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || first.patch.equals(second.patch);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    // Form: {"id": item id, "count": n, "components": {component id: value}}; components without a codec are not kept.
    private static Codec<ItemStack> codec(boolean allowEmpty) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
                Map<String, T> out = new LinkedHashMap<>();
                if (stack.isEmpty()) {
                    return allowEmpty ? DataResult.success(ops.createMap(out)) : DataResult.error(() -> "Empty item stack");
                }
                out.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
                out.put("count", ops.createNumeric(stack.count));
                Map<String, T> components = new LinkedHashMap<>();
                for (Map.Entry<DataComponentType<?>, Optional<Object>> entry : stack.patch.entrySet()) {
                    // Removed defaults, held as empty Optionals, are left out here, so after a
                    // round trip the item's default comes back; Minecraft writes them under the
                    // component id with a leading "!".
                    if (entry.getKey().codec() != null && entry.getValue().isPresent()) {
                        DataResult<T> encoded = encodeComponent(ops, entry.getKey(), entry.getValue().get());
                        if (encoded.isError()) {
                            return encoded;
                        }
                        components.put(entry.getKey().toString(), encoded.getOrThrow());
                    }
                }
                if (!components.isEmpty()) {
                    out.put("components", ops.createMap(components));
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    if (allowEmpty && !map.containsKey("id")) {
                        return DataResult.success(EMPTY);
                    }
                    DataResult<Item> item = map.containsKey("id")
                            ? BuiltInRegistries.ITEM.byNameCodec().parse(ops, map.get("id"))
                            : DataResult.error(() -> "Missing item id");
                    return item.flatMap(value -> {
                        // Any int is taken here, and a count of 0 or less gives an empty stack;
                        // Minecraft's codec accepts only counts from 1 to 99.
                        DataResult<Integer> count = map.containsKey("count") ? Codec.INT.parse(ops, map.get("count")) : DataResult.success(1);
                        return count.flatMap(amount -> {
                            ItemStack stack = new ItemStack(value, amount);
                            return map.containsKey("components") ? ops.getMap(map.get("components")).flatMap(components -> {
                                for (Map.Entry<String, T> entry : components.entrySet()) {
                                    DataComponentType<?> type = DataComponentType.byName(entry.getKey());
                                    if (type == null || type.codec() == null) {
                                        return DataResult.error(() -> "Unknown item component: " + entry.getKey());
                                    }
                                    DataResult<?> decoded = decodeComponent(ops, stack, type, entry.getValue());
                                    if (decoded.isError()) {
                                        return decoded.map(ignored -> stack);
                                    }
                                }
                                return DataResult.success(stack);
                            }) : DataResult.success(stack);
                        });
                    });
                });
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T, C> DataResult<T> encodeComponent(DynamicOps<T> ops, DataComponentType<C> type, Object value) {
        return type.codec().encodeStart(ops, (C) value).mapError(message -> type + ": " + message);
    }

    private static <T, C> DataResult<C> decodeComponent(DynamicOps<T> ops, ItemStack stack, DataComponentType<C> type, T input) {
        return type.codec().parse(ops, input).mapError(message -> type + ": " + message).map(value -> {
            stack.set(type, value);
            return value;
        });
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
