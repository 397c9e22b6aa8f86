/*
 * Describes one item stack in exchange data: an item id and a count.
 */
package com.brabemex.merchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record MerchantExchangeStackData(Identifier item, int count) {
	/**
	 * count defaults to 1 when absent, and any value outside 1 to 64 fails decoding.
	 */
	public static final Codec<MerchantExchangeStackData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Identifier.CODEC.fieldOf("item").forGetter(MerchantExchangeStackData::item),
			Codec.intRange(1, 64)
					.optionalFieldOf("count", 1)
					.forGetter(MerchantExchangeStackData::count)
	).apply(instance, MerchantExchangeStackData::new));
}
