/*
 * Replaces the vanilla enchanting table interaction with the arcane scribing menu when that
 * feature is enabled in the server config. On a server-side main-hand right click on an enchanting
 * table, it cancels the normal interaction and opens ArcaneScribingMenu for the player.
 */
package com.brabemex.arcane;

import com.brabemex.config.BrabeMexConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class ArcaneScribingEvents {
    private static final Component TITLE = Component.translatable("container.brabemex.arcane_scribing");

    private ArcaneScribingEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // When the feature is off, the event passes through untouched and the vanilla enchanting
        // screen opens.
        if (!BrabeMexConfig.ARCANE_SCRIBING_ENABLED.get()) {
            return;
        }
        // Right-click block events fire once per hand and on both sides; keeping only the
        // server-side main hand opens a single menu.
        if (event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.ENCHANTING_TABLE)) {
            return;
        }

        // Cancelling with SUCCESS stops the vanilla enchanting table behaviour and any use of the
        // held item.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // ContainerLevelAccess ties the menu to this level and position.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new ArcaneScribingMenu(containerId, inventory, ContainerLevelAccess.create(level, pos)),
                TITLE
        ));
    }
}
