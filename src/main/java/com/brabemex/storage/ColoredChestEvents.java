/*
 * Server-side NeoForge event handlers that let players dye plain chests. A main-hand right-click
 * on a chest with a dye cancels the normal interaction and stores the color on that chest and, for
 * a double chest, on its other half; it then plays a sound and uses one dye, but only if something
 * changed. When a chest is placed and joins a double chest, the new half copies the color of the
 * existing half. Both handlers do nothing while COLORED_CHESTS_ENABLED is off, and the right-click
 * path refuses chests under hub protection.
 */
package com.brabemex.storage;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.protection.HubProtectionEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class ColoredChestEvents {
    private ColoredChestEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only main-hand clicks by a server player in a server level are handled; anything else is
        // left to normal handling.
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        // DyeColor.getColor returns null for any item that is not a dye, and the method then
        // returns so the chest opens normally.
        DyeColor color = DyeColor.getColor(stack);
        if (color == null || !BrabeMexConfig.COLORED_CHESTS_ENABLED.get()) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // Only Blocks.CHEST qualifies; trapped chests are a separate block and are never dyed
        // here.
        if (!state.is(Blocks.CHEST)) {
            return;
        }
        // A double chest counts as protected if either half is; cancelling with FAIL also keeps
        // the chest from opening.
        if (isProtected(level, pos, state)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            HubProtectionEvents.notifyProtected(player);
            return;
        }

        // Cancelling with SUCCESS stops the chest from opening even when nothing changes, for
        // example when the same color is applied again.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        boolean changed = applyColor(level, pos, color);
        if (state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            // The |= always evaluates the second call, so when only the other half lacked this
            // color, changed still ends up true.
            changed |= applyColor(level, ChestBlock.getConnectedBlockPos(pos, state), color);
        }
        if (changed) {
            level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
            // Players with instabuild, such as those in creative mode, keep the dye.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
    }

    @SubscribeEvent
    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (!BrabeMexConfig.COLORED_CHESTS_ENABLED.get() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // Only placements that formed a double chest matter; a new single chest stays uncolored.
        if (!state.is(Blocks.CHEST) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return;
        }
        BlockPos connected = ChestBlock.getConnectedBlockPos(pos, state);
        BlockEntity blockEntity = level.getBlockEntity(connected);
        if (blockEntity instanceof ChestBlockEntity connectedChest) {
            // If the existing half has no color, nothing is written and the new half stays plain.
            ColoredChestColor.colorOf(connectedChest).ifPresent(color -> applyColor(level, pos, color));
        }
    }

    private static boolean applyColor(ServerLevel level, BlockPos pos, DyeColor color) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Returns false when no chest block entity exists at pos, so a missing entity counts as
        // "no change".
        return blockEntity instanceof ChestBlockEntity chest && ColoredChestColor.setColor(chest, color);
    }

    private static boolean isProtected(ServerLevel level, BlockPos pos, BlockState state) {
        if (HubProtectionEvents.isProtected(level, pos)) {
            return true;
        }
        return state.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                && HubProtectionEvents.isProtected(level, ChestBlock.getConnectedBlockPos(pos, state));
    }
}
