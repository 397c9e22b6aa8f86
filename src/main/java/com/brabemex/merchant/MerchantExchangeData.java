/*
 * Holds a merchant exchange as read from serialized data, with snake_case keys and items given as
 * identifiers that are not yet resolved. The constructor validates display name and category,
 * normalises the label and gear forge group, and keeps both as Optionals. toExchange later
 * resolves the identifiers through a caller-supplied ItemResolver and builds a MerchantExchange,
 * whose id is supplied at that point rather than stored here.
 */
package com.brabemex.merchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public record MerchantExchangeData(String displayName,
                                   String category,
                                   Optional<String> categoryLabel,
                                   MerchantExchangeStackData input,
                                   MerchantExchangeStackData output,
                                   Optional<Identifier> icon,
                                   Optional<String> gearForgeGroup,
                                   boolean enabled,
                                   int sortOrder) {
    /**
     * display_name, category, input and output are required. enabled defaults to true, sort_order
     * defaults to 0, and intRange rejects negative sort orders. Missing optional keys decode as
     * empty.
     */
    public static final Codec<MerchantExchangeData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("display_name").forGetter(MerchantExchangeData::displayName),
            Codec.STRING.fieldOf("category").forGetter(MerchantExchangeData::category),
            Codec.STRING.optionalFieldOf("category_label").forGetter(MerchantExchangeData::categoryLabel),
            MerchantExchangeStackData.CODEC.fieldOf("input").forGetter(MerchantExchangeData::input),
            MerchantExchangeStackData.CODEC.fieldOf("output").forGetter(MerchantExchangeData::output),
            Identifier.CODEC.optionalFieldOf("icon").forGetter(MerchantExchangeData::icon),
            Codec.STRING.optionalFieldOf("gear_forge_group").forGetter(MerchantExchangeData::gearForgeGroup),
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(MerchantExchangeData::enabled),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("sort_order", 0).forGetter(MerchantExchangeData::sortOrder)
    ).apply(instance, MerchantExchangeData::new));

    public MerchantExchangeData(final String displayName,
                                final String category,
                                Optional<String> categoryLabel,
                                final MerchantExchangeStackData input,
                                final MerchantExchangeStackData output,
                                final Optional<Identifier> icon,
                                Optional<String> gearForgeGroup,
                                final boolean enabled,
                                final int sortOrder) {
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("displayName must not be blank");
        }
        if (category == null || category.isBlank()) {
            throw new IllegalArgumentException("category must not be blank");
        }
        // A missing label becomes the category, and a present label is trimmed and must not end up
        // blank. So "  " throws here, whereas MerchantExchange would fall back to the category.
        categoryLabel = categoryLabel == null || categoryLabel.isEmpty() ? Optional.of(category) : categoryLabel.map(String::trim);
        if (categoryLabel.orElse("").isBlank()) {
            throw new IllegalArgumentException("categoryLabel must not be blank");
        }
        // A null Optional becomes empty, and a present value is trimmed. Only the exact values
        // low, mid, high and repair are accepted, the same rule MerchantExchange applies.
        gearForgeGroup = gearForgeGroup == null ? Optional.empty() : gearForgeGroup.map(String::trim);
        gearForgeGroup.ifPresent(group -> {
            if (!group.equals("low") && !group.equals("mid") && !group.equals("high") && !group.equals("repair")) {
                throw new IllegalArgumentException("gearForgeGroup must be low, mid, high, or repair");
            }
        });
        this.displayName = displayName;
        this.category = category;
        this.categoryLabel = categoryLabel;
        this.input = input;
        this.output = output;
        this.icon = icon;
        this.gearForgeGroup = gearForgeGroup;
        this.enabled = enabled;
        this.sortOrder = sortOrder;
    }

    /**
     * The icon defaults to the output item's id. All three ids are resolved before checking, so
     * one error result names all of them. Count values go to the MerchantExchange constructor,
     * which throws rather than returning an error result when a count is below 1.
     */
    public DataResult<MerchantExchange> toExchange(final Identifier id, final ItemResolver resolver) {
        Optional<Item> inputItem = resolver.resolve(input.item());
        Optional<Item> outputItem = resolver.resolve(output.item());
        Identifier iconId = icon.orElse(output.item());
        Optional<Item> iconItem = resolver.resolve(iconId);
        if (inputItem.isEmpty() || outputItem.isEmpty() || iconItem.isEmpty()) {
            return DataResult.error(() -> "Unknown item in merchant exchange " + id
                    + ": input=" + input.item()
                    + ", output=" + output.item()
                    + ", icon=" + iconId);
        }
        return DataResult.success(new MerchantExchange(
                id.toString(),
                displayName,
                category,
                inputItem.get(),
                input.count(),
                outputItem.get(),
                output.count(),
                iconItem.get(),
                enabled,
                sortOrder,
                categoryLabel.orElse(category),
                gearForgeGroup
        ));
    }

    /**
     * Maps an item id to an item, returning empty when the id is unknown, so callers choose how
     * ids are looked up.
     */
    @FunctionalInterface
    public interface ItemResolver {
        Optional<Item> resolve(Identifier itemId);
    }
}
