/*
 * Describes one merchant trade: a count of an input item exchanged for a count of an output item,
 * with display strings, an icon, an enabled flag and a sort position. The full constructor
 * validates the strings, counts and sort order, falls back to the category when the label is
 * blank, and trims and restricts the optional gear forge group. The two shorter constructors
 * delegate to it with sortOrder 0, the category as label and no group. STREAM_CODEC writes and
 * reads the fields in a fixed order and decodes through the full constructor, so received values
 * pass the same checks.
 */
package com.brabemex.merchant;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record MerchantExchange(String id,
                               String displayName,
                               String category,
                               Item inputItem,
                               int inputCount,
                               Item outputItem,
                               int outputCount,
                               Item iconItem,
                               boolean enabled,
                               int sortOrder,
                               String categoryLabel,
                               Optional<String> gearForgeGroup) {
    /**
     * encode and decode must keep the same field order. categoryLabel is sent right after
     * category, which differs from the record's component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantExchange> STREAM_CODEC = StreamCodec.of(
            MerchantExchange::encode,
            MerchantExchange::decode
    );

    /**
     * Defaults sortOrder to 0 and delegates, so it ends up with the category as label and no gear
     * forge group.
     */
    public MerchantExchange(final String id,
                            final String displayName,
                            final String category,
                            final Item inputItem,
                            final int inputCount,
                            final Item outputItem,
                            final int outputCount,
                            final Item iconItem,
                            final boolean enabled) {
        this(id, displayName, category, inputItem, inputCount, outputItem, outputCount, iconItem, enabled, 0);
    }

    public MerchantExchange(final String id,
                            final String displayName,
                            final String category,
                            final Item inputItem,
                            final int inputCount,
                            final Item outputItem,
                            final int outputCount,
                            final Item iconItem,
                            final boolean enabled,
                            final int sortOrder) {
        // Uses the category as its own label and leaves the gear forge group empty.
        this(id, displayName, category, inputItem, inputCount, outputItem, outputCount, iconItem, enabled, sortOrder, category, Optional.empty());
    }

    /**
     * Throws IllegalArgumentException on any failed check, before any field is assigned.
     */
    public MerchantExchange(final String id,
                            final String displayName,
                            final String category,
                            final Item inputItem,
                            final int inputCount,
                            final Item outputItem,
                            final int outputCount,
                            final Item iconItem,
                            final boolean enabled,
                            final int sortOrder,
                            final String categoryLabel,
                            final Optional<String> gearForgeGroup) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("id must not be blank");
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("displayName must not be blank");
        }
        if (category == null || category.isBlank()) {
            throw new IllegalArgumentException("category must not be blank");
        }
        // A null or blank label falls back to the category; for example, label "  " with category
        // "tools" becomes "tools". A non-blank label is stored as given, untrimmed.
        String resolvedCategoryLabel = categoryLabel == null || categoryLabel.isBlank() ? category : categoryLabel;
        // A null Optional is treated as empty. A present value is trimmed before the
        // case-sensitive check, so " mid " becomes "mid" while "Mid" is rejected.
        Optional<String> resolvedGearForgeGroup = gearForgeGroup == null ? Optional.empty() : gearForgeGroup.map(String::trim);
        resolvedGearForgeGroup.ifPresent(group -> {
            if (!group.equals("low") && !group.equals("mid") && !group.equals("high") && !group.equals("repair")) {
                throw new IllegalArgumentException("gearForgeGroup must be low, mid, high, or repair");
            }
        });
        // Both counts must be at least 1, while sortOrder may be 0.
        if (inputCount < 1) {
            throw new IllegalArgumentException("inputCount must be positive");
        }
        if (outputCount < 1) {
            throw new IllegalArgumentException("outputCount must be positive");
        }
        if (sortOrder < 0) {
            throw new IllegalArgumentException("sortOrder must not be negative");
        }
        this.id = id;
        this.displayName = displayName;
        this.category = category;
        this.inputItem = inputItem;
        this.inputCount = inputCount;
        this.outputItem = outputItem;
        this.outputCount = outputCount;
        this.iconItem = iconItem;
        this.enabled = enabled;
        this.sortOrder = sortOrder;
        this.categoryLabel = resolvedCategoryLabel;
        this.gearForgeGroup = resolvedGearForgeGroup;
    }

    /**
     * Each call builds a new stack, so callers can change it without affecting the record.
     */
    public ItemStack inputStack() {
        return new ItemStack(inputItem, inputCount);
    }

    public ItemStack outputStack() {
        return new ItemStack(outputItem, outputCount);
    }

    /**
     * The icon stack always has a count of 1, whatever the counts of the trade.
     */
    public ItemStack iconStack() {
        return new ItemStack(iconItem);
    }

    /**
     * Strings are written as UTF, items as ids through the ITEM registry codec (which needs the
     * buffer's registry access), counts and sortOrder as VarInts, and the group as a presence flag
     * followed by a string when present.
     */
    private static void encode(final RegistryFriendlyByteBuf buffer, final MerchantExchange exchange) {
        buffer.writeUtf(exchange.id());
        buffer.writeUtf(exchange.displayName());
        buffer.writeUtf(exchange.category());
        buffer.writeUtf(exchange.categoryLabel());
        ByteBufCodecs.registry(Registries.ITEM).encode(buffer, exchange.inputItem());
        buffer.writeVarInt(exchange.inputCount());
        ByteBufCodecs.registry(Registries.ITEM).encode(buffer, exchange.outputItem());
        buffer.writeVarInt(exchange.outputCount());
        ByteBufCodecs.registry(Registries.ITEM).encode(buffer, exchange.iconItem());
        buffer.writeBoolean(exchange.enabled());
        buffer.writeVarInt(exchange.sortOrder());
        buffer.writeOptional(exchange.gearForgeGroup(), (friendlyBuffer, value) -> friendlyBuffer.writeUtf(value));
    }

    /**
     * Reads in encode's order. Invalid values, such as an inputCount of 0, make the constructor
     * throw IllegalArgumentException.
     */
    private static MerchantExchange decode(final RegistryFriendlyByteBuf buffer) {
        String id = buffer.readUtf();
        String displayName = buffer.readUtf();
        String category = buffer.readUtf();
        String categoryLabel = buffer.readUtf();
        Item inputItem = ByteBufCodecs.registry(Registries.ITEM).decode(buffer);
        int inputCount = buffer.readVarInt();
        Item outputItem = ByteBufCodecs.registry(Registries.ITEM).decode(buffer);
        int outputCount = buffer.readVarInt();
        Item iconItem = ByteBufCodecs.registry(Registries.ITEM).decode(buffer);
        boolean enabled = buffer.readBoolean();
        int sortOrder = buffer.readVarInt();
        Optional<String> gearForgeGroup = buffer.readOptional(friendlyBuffer -> friendlyBuffer.readUtf());
        return new MerchantExchange(id, displayName, category, inputItem, inputCount, outputItem, outputCount, iconItem, enabled, sortOrder, categoryLabel, gearForgeGroup);
    }
}
