// Stand-in for the host's IGlobalLootModifier: only the members brabemex uses.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface IGlobalLootModifier {
    // A modifier in JSON: {"type": "<serializer id>", ...the fields of that serializer's codec}.
    Codec<IGlobalLootModifier> DIRECT_CODEC = LootModifierManager.dispatch("type",
            NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS::getValue,
            modifier -> NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getKey(modifier.codec()),
            IGlobalLootModifier::codec);

    /**
     * Only the two condition types that CONDITION_CODEC knows will parse here; NeoForge reads any
     * registered loot condition.
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootModifierManager.CONDITION_CODEC.listOf()
            .xmap(list -> list.toArray(LootItemCondition[]::new), List::of);

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
