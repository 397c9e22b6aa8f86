// Stand-in for the host's ItemEnchantments: only the members brabemex uses.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    // Data form: {enchantment id: level}.
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(Enchantments.HOLDER_CODEC, Codec.intRange(1, 255))
            .xmap(ItemEnchantments::new, enchantments -> enchantments.levels);

    private final Map<Holder<Enchantment>, Integer> levels;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = new LinkedHashMap<>(levels);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(levels.keySet());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && levels.equals(enchantments.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return levels.toString();
    }

    // Used by GetEnchantmentLevelEvent: a changeable copy that handlers edit before it is read back.
    public static final class Mutable {
        /**
         * Unlike Minecraft's Mutable, this one offers only removeIf: it has no level setters and
         * no toImmutable to turn the edited map back into an ItemEnchantments.
         */
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments enchantments) {
            this.levels = new LinkedHashMap<>(enchantments.levels);
        }

        public boolean removeIf(java.util.function.Predicate<Holder<Enchantment>> filter) {
            return levels.keySet().removeIf(filter);
        }
    }
}
