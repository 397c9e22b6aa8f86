/*
 * Builds arcane scroll stacks and consumes them when used. create stores a type and a quality as
 * names in a nested compound inside the stack's custom data, then sets a coloured name, three lore
 * lines and, for the greater quality, a glint. When a player uses a scroll on the server, read
 * recovers the two names from that compound, the type's apply grants its effects, and one scroll
 * is consumed. read looks only at the custom data, never at the name or lore, so the stored names
 * alone decide the effect.
 */
package com.brabemex.arcane;

import com.brabemex.registry.ModItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;

public final class ArcaneScrollItem extends Item {
    /**
     * Key of the nested compound in custom data; create writes under it and read looks only under
     * it, so both must use the same key.
     */
    private static final String ROOT = "brabemex:arcane_scroll";
    private static final String TYPE = "type";
    private static final String QUALITY = "quality";

    public ArcaneScrollItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(ArcaneScrollType type, ArcaneScrollQuality quality) {
        ItemStack stack = new ItemStack(ModItems.ARCANE_SCROLL.get());
        CompoundTag scroll = new CompoundTag();
        scroll.putString(TYPE, type.serializedName());
        scroll.putString(QUALITY, quality.serializedName());

        CompoundTag root = new CompoundTag();
        root.put(ROOT, scroll);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));

        // The translation takes quality first and type second as arguments; greater scrolls are
        // named in light purple and normal ones in aqua.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(
                "item.brabemex.arcane_scroll.named",
                qualityName(quality),
                type.displayName()
        ).withStyle(quality == ArcaneScrollQuality.GREATER ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                type.lore().withStyle(ChatFormatting.GRAY),
                Component.translatable("item.brabemex.arcane_scroll.lore.quality", qualityName(quality))
                        .withStyle(ChatFormatting.DARK_PURPLE),
                Component.translatable("item.brabemex.arcane_scroll.lore.use")
                        .withStyle(ChatFormatting.DARK_GRAY)
        )));
        if (quality == ArcaneScrollQuality.GREATER) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return stack;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without touching the stack; reading the data, applying
        // effects and shrinking the stack all happen on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.FAIL;
        }

        Optional<ScrollData> maybeScroll = read(stack);
        if (maybeScroll.isEmpty()) {
            serverPlayer.sendSystemMessage(Component.translatable("brabemex.arcane_scroll.invalid"), true);
            return InteractionResult.FAIL;
        }

        ScrollData scroll = maybeScroll.get();
        scroll.type().apply(serverPlayer, scroll.quality());
        // Players with instant build keep the scroll. The message below uses the record already
        // read, so it still works after the stack shrinks to zero.
        if (!serverPlayer.getAbilities().instabuild) {
            stack.shrink(1);
        }
        serverPlayer.sendSystemMessage(Component.translatable(
                "brabemex.arcane_scroll.used",
                qualityName(scroll.quality()),
                scroll.type().displayName()
        ), true);
        return InteractionResult.SUCCESS;
    }

    public static Optional<ScrollData> read(ItemStack stack) {
        if (!stack.is(ModItems.ARCANE_SCROLL.get())) {
            return Optional.empty();
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || data.isEmpty()) {
            return Optional.empty();
        }
        // A missing compound or missing strings read as empty strings, which the blank check below
        // turns into an empty result rather than a default scroll.
        CompoundTag scroll = data.copyTag().getCompoundOrEmpty(ROOT);
        String typeName = scroll.getStringOr(TYPE, "");
        String qualityName = scroll.getStringOr(QUALITY, "");
        if (typeName.isBlank() || qualityName.isBlank()) {
            return Optional.empty();
        }
        // Names that are not blank but match no constant do not fail here: byName maps them to
        // GUARDING and NORMAL.
        return Optional.of(new ScrollData(
                ArcaneScrollType.byName(typeName),
                ArcaneScrollQuality.byName(qualityName)
        ));
    }

    private static Component qualityName(ArcaneScrollQuality quality) {
        return Component.translatable("item.brabemex.arcane_scroll.quality." + quality.serializedName());
    }

    public record ScrollData(ArcaneScrollType type, ArcaneScrollQuality quality) {
    }
}
