/*
 * Takes over ender chest opening on the server. A main-hand right-click on an ender chest is
 * cancelled, and a six-row chest menu opens instead, backed by ExpandedEnderChestContainer, which
 * joins the player's vanilla ender chest with the extra slots from ExtraEnderChestData. Vanilla
 * behavior is kept: a redstone-conductor block above keeps the chest shut, the clicked chest is
 * set as the active chest, the open statistic is awarded and nearby piglins are angered. Sneaking
 * with an item still uses the item.
 */
package com.brabemex.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class ExpandedEnderChestEvents {
    private static final Component TITLE = Component.translatable("container.enderchest");

    private ExpandedEnderChestEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.ENDER_CHEST)) {
            return;
        }
        // Sneaking with an item in either hand uses the item, as in vanilla.
        if (player.isSecondaryUseActive()
                && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty())) {
            return;
        }

        // Cancelled before the block-above check, so a blocked chest still consumes the click and
        // the vanilla 27-slot menu does not open.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // As in vanilla, a redstone-conductor block directly above keeps the chest closed.
        if (level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above())) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof EnderChestBlockEntity enderChest)) {
            return;
        }

        PlayerEnderChestContainer vanillaEnderChest = player.getEnderChestInventory();
        // Links the vanilla container to this block entity; the expanded container passes
        // stillValid, startOpen and stopOpen to the vanilla container, so those calls refer to
        // this chest.
        vanillaEnderChest.setActiveChest(enderChest);
        ExtraEnderChestData extraData = ExtraEnderChestData.get(level.getServer());
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> ChestMenu.sixRows(
                        containerId,
                        inventory,
                        new ExpandedEnderChestContainer(player.getUUID(), vanillaEnderChest, extraData)),
                TITLE));
        player.awardStat(Stats.OPEN_ENDERCHEST);
        PiglinAi.angerNearbyPiglins(level, player, true);
    }
}
