// Stand-in for the host's Ingredient: only the members brabemex uses.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    // Data form: an item id, "#" and an item tag id, or a list of item ids; written back as a list of ids.
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient value) {
            return DataResult.success(ops.createList(value.items.stream().map(item -> ops.createString(item.getRegisteredName())).toList()));
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<String> single = ops.getStringValue(input);
            if (single.result().isPresent()) {
                String id = single.result().get();
                if (id.startsWith("#")) {
                    // Unlike Minecraft, which rejects an ingredient that names no items and keeps
                    // a tag ingredient bound to its tag, this stub resolves the tag once at parse
                    // time, so a tag with no members gives an empty ingredient, and encoding
                    // writes the resolved item ids rather than "#" and the tag.
                    return Identifier.read(id.substring(1)).map(tagId -> {
                        TagKey<Item> tag = TagKey.create(Registries.ITEM, tagId);
                        List<Holder<Item>> items = new ArrayList<>();
                        for (Item item : BuiltInRegistries.ITEM) {
                            if (BuiltInRegistries.ITEM.isInTag(tag, item)) {
                                items.add(BuiltInRegistries.ITEM.wrapAsHolder(item));
                            }
                        }
                        return new Ingredient(items);
                    });
                }
                return BuiltInRegistries.ITEM.byNameCodec().parse(ops, input)
                        .map(item -> new Ingredient(List.of(BuiltInRegistries.ITEM.wrapAsHolder(item))));
            }
            return BuiltInRegistries.ITEM.byNameCodec().listOf().parse(ops, input)
                    .map(items -> new Ingredient(items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder).toList()));
        }
    };

    private final List<Holder<Item>> items;

    public Ingredient(List<Holder<Item>> items) {
        this.items = List.copyOf(items);
    }

    public Stream<Holder<Item>> items() {
        return items.stream();
    }

    @Override
    public boolean test(ItemStack stack) {
        return items.stream().anyMatch(item -> stack.is(item.value()));
    }
}
