// Stand-in for the host's Ingredient: only the members brabemex uses.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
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
