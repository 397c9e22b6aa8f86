/*
 * Global loot modifier that first cleans vanilla enchantments out of generated loot when the
 * config asks for it, then rolls one adventure material reward for its configured source and
 * appends it. Each non-empty reward is also counted in the server's equipment stats data.
 */
package com.brabemex.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.RpgAdventureMaterialRewards;
import com.brabemex.equipment.RpgEquipmentStatsData;
import com.brabemex.registry.ModLootModifiers;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class RpgMaterialLootModifier extends LootModifier {
    /**
     * Reads the base conditions and priority plus a string source field; on writing, the source is
     * serialized back as source.id().
     */
    public static final MapCodec<RpgMaterialLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
            .and(Codec.STRING.fieldOf("source").forGetter(modifier -> modifier.source.id()))
            .apply(instance, RpgMaterialLootModifier::new));
    private final RpgAdventureMaterialRewards.Source source;

    public RpgMaterialLootModifier(LootItemCondition[] conditions, int priority, String source) {
        super(conditions, priority);
        this.source = RpgAdventureMaterialRewards.Source.byId(source);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Sanitizing runs before the reward is rolled, so the appended reward is never stripped or
        // removed by it.
        AdventureLootEnchantSanitizer.sanitize(generatedLoot, enchantmentCleanupEnabled());
        ItemStack reward = RpgAdventureMaterialRewards.rollLootReward(source, context.getRandom());
        // An empty reward means nothing was rolled, so neither the loot nor the stats counter
        // changes.
        if (!reward.isEmpty()) {
            generatedLoot.add(reward);
            RpgEquipmentStatsData.get(context.getLevel().getServer()).recordAdventureMaterialLoot();
        }
        return generatedLoot;
    }

    /**
     * Cleanup runs only when equipment progression is on and vanilla enchantments are not allowed;
     * both values are read from config on each call.
     */
    private static boolean enchantmentCleanupEnabled() {
        return BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                && !BrabeMexConfig.EQUIPMENT_ALLOW_VANILLA_ENCHANTMENTS.get();
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.RPG_MATERIAL_LOOT.get();
    }
}
