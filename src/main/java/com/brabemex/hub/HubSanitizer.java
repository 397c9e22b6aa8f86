/*
 * Finds and neutralizes risky blocks inside a hub: loot containers, beds, villager job sites and a
 * fixed set of dangerous blocks. sanitize and report share one scan, and only sanitize changes the
 * world. Each position is classified by actionFor, and the first enabled category that matches
 * wins. apply then either clears the container or swaps the block for a replacement chosen by the
 * category's configured mode. Blocks the hub itself generated are always left alone, and the
 * counts come back in a Result.
 */
package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class HubSanitizer {
    private static final int SET_BLOCK_FLAGS = Block.UPDATE_ALL;

    private HubSanitizer() {
    }

    public static Result sanitize(ServerLevel level, HubInstance hub) {
        return run(level, hub, false);
    }

    public static Result report(ServerLevel level, HubInstance hub) {
        return run(level, hub, true);
    }

    /**
     * All counters are zero, and only the message is set.
     */
    public static Result empty(String message) {
        return new Result(0, 0, 0, 0, 0, 0, 0, message);
    }

    private static Result run(ServerLevel level, HubInstance hub, boolean reportOnly) {
        Result result = scan(level, hub, reportOnly);
        // Logging happens only for real sanitizing runs. Report mode stays silent.
        if (!reportOnly && BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.info(
                    "Sanitized hub {} in {}: loot {}, beds {}, job sites {}, dangerous {}, skipped unloaded {}, scanned {}",
                    hub.hubId(),
                    level.dimension().identifier(),
                    result.lootContainers(),
                    result.beds(),
                    result.jobSites(),
                    result.dangerousBlocks(),
                    result.skippedUnloaded(),
                    result.scanned()
            );
        }
        return result;
    }

    /**
     * Walks the hub's bounding box. When the configured per-run cap is greater than 0, it limits
     * visited positions. Positions outside the hub's own shape are counted as skippedUnloaded
     * together with unloaded ones. scanned includes generated blocks even though they are never
     * classified. In report mode the categories are still counted, but changed stays 0.
     */
    private static Result scan(ServerLevel level, HubInstance hub, boolean reportOnly) {
        int scanned = 0;
        int changed = 0;
        int loot = 0;
        int beds = 0;
        int jobSites = 0;
        int dangerous = 0;
        int skippedUnloaded = 0;
        int visited = 0;
        int maxBlocks = BrabeMexConfig.HUB_SANITIZER_MAX_BLOCKS_PER_RUN.get();
        HubBounds bounds = hub.bounds();
        for (BlockPos pos : BlockPos.betweenClosed(bounds.min(), bounds.max())) {
            if (maxBlocks > 0 && visited >= maxBlocks) {
                break;
            }
            visited++;
            // betweenClosed reuses one mutable position for the whole loop, so a copy is needed
            // before it is stored in records or passed on.
            BlockPos immutable = pos.immutable();
            if (!hub.contains(level.dimension(), immutable) || !level.isLoaded(immutable)) {
                skippedUnloaded++;
                continue;
            }

            scanned++;
            if (hub.generatedBlockAt(immutable).isPresent()) {
                continue;
            }
            BlockState state = level.getBlockState(immutable);
            SanitizationAction action = actionFor(state);
            if (action.category() == Category.NONE) {
                continue;
            }

            switch (action.category()) {
                case LOOT_CONTAINER -> loot++;
                case BED -> beds++;
                case JOB_SITE -> jobSites++;
                case DANGEROUS -> dangerous++;
                default -> {
                }
            }
            if (!reportOnly && apply(level, immutable, state, action)) {
                changed++;
            }
        }
        String message = reportOnly ? "Sanitizer report complete." : "Hub sanitized.";
        return new Result(scanned, changed, loot, beds, jobSites, dangerous, skippedUnloaded, message);
    }

    /**
     * The order of checks decides overlaps. A barrel matches both the loot and job-site lists, so
     * it is handled as loot whenever loot sanitizing is on. An empty mode for NONE is never used,
     * because scan skips NONE first.
     */
    private static SanitizationAction actionFor(BlockState state) {
        if (BrabeMexConfig.SANITIZE_LOOT_CONTAINERS_IN_HUB.get() && isLootContainer(state)) {
            return new SanitizationAction(Category.LOOT_CONTAINER, BrabeMexConfig.LOOT_CONTAINER_REPLACEMENT_MODE.get());
        }
        if (BrabeMexConfig.SANITIZE_BEDS_IN_HUB.get() && isBed(state)) {
            return new SanitizationAction(Category.BED, BrabeMexConfig.BED_REPLACEMENT_MODE.get());
        }
        if (BrabeMexConfig.SANITIZE_JOB_SITES_IN_HUB.get() && isJobSite(state)) {
            return new SanitizationAction(Category.JOB_SITE, BrabeMexConfig.JOB_SITE_REPLACEMENT_MODE.get());
        }
        if (BrabeMexConfig.SANITIZE_DANGEROUS_BLOCKS_IN_HUB.get() && isDangerous(state)) {
            return new SanitizationAction(Category.DANGEROUS, BrabeMexConfig.DANGEROUS_BLOCK_REPLACEMENT_MODE.get());
        }
        return new SanitizationAction(Category.NONE, "");
    }

    /**
     * CLEAR_INVENTORY_ONLY applies only to loot containers. The same mode on another category
     * falls through to replacementState, which turns it into air. A block that already equals its
     * replacement is left unchanged and not counted.
     */
    private static boolean apply(ServerLevel level, BlockPos pos, BlockState currentState, SanitizationAction action) {
        String mode = action.mode();
        if (action.category() == Category.LOOT_CONTAINER && "CLEAR_INVENTORY_ONLY".equalsIgnoreCase(mode)) {
            return clearInventory(level, pos);
        }

        BlockState replacement = replacementState(action.category(), mode);
        if (currentState.equals(replacement)) {
            return false;
        }
        // The result of clearInventory is ignored here, so the change is counted whether or not a
        // container was found.
        clearInventory(level, pos);
        level.setBlock(pos, replacement, SET_BLOCK_FLAGS);
        return true;
    }

    /**
     * Returns true for any block entity that is a Container, even an empty one, and marks it
     * changed so the cleared contents get saved.
     */
    static boolean clearInventory(ServerLevel level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof Container container) {
            container.clearContent();
            blockEntity.setChanged();
            return true;
        }
        return false;
    }

    /**
     * Mode names are matched without regard to case. The two decorative modes give oak planks for
     * beds and job sites and stone bricks for the rest. Any other mode, including unknown strings,
     * removes the block by placing air.
     */
    private static BlockState replacementState(Category category, String mode) {
        if ("REPLACE_WITH_STONE_BRICKS".equalsIgnoreCase(mode)
                || "REPLACE_WITH_DECORATIVE_BLOCK".equalsIgnoreCase(mode)) {
            if (category == Category.BED || category == Category.JOB_SITE) {
                return Blocks.OAK_PLANKS.defaultBlockState();
            }
            return Blocks.STONE_BRICKS.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    private static boolean isLootContainer(BlockState state) {
        return state.is(Blocks.CHEST)
                || state.is(Blocks.TRAPPED_CHEST)
                || state.is(Blocks.BARREL);
    }

    private static boolean isBed(BlockState state) {
        return state.is(BlockTags.BEDS);
    }

    private static boolean isJobSite(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.COMPOSTER
                || block == Blocks.BARREL
                || block == Blocks.SMOKER
                || block == Blocks.BLAST_FURNACE
                || block == Blocks.CARTOGRAPHY_TABLE
                || block == Blocks.BREWING_STAND
                || block == Blocks.FLETCHING_TABLE
                || block == Blocks.GRINDSTONE
                || block == Blocks.LECTERN
                || block == Blocks.LOOM
                || block == Blocks.STONECUTTER
                || block == Blocks.SMITHING_TABLE
                || block == Blocks.CAULDRON
                || block == Blocks.WATER_CAULDRON
                || block == Blocks.LAVA_CAULDRON
                || block == Blocks.POWDER_SNOW_CAULDRON;
    }

    private static boolean isDangerous(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.TNT
                || block == Blocks.RESPAWN_ANCHOR
                || block == Blocks.FIRE
                || block == Blocks.SOUL_FIRE
                || block == Blocks.LAVA
                || block == Blocks.DISPENSER
                || block == Blocks.DROPPER
                || block == Blocks.HOPPER
                || block == Blocks.PISTON
                || block == Blocks.STICKY_PISTON
                || block == Blocks.PISTON_HEAD
                || block == Blocks.MOVING_PISTON
                || block == Blocks.CAMPFIRE
                || block == Blocks.SOUL_CAMPFIRE
                || block == Blocks.MAGMA_BLOCK
                || block == Blocks.WITHER_ROSE;
    }

    private record SanitizationAction(Category category, String mode) {
    }

    private enum Category {
        NONE,
        LOOT_CONTAINER,
        BED,
        JOB_SITE,
        DANGEROUS
    }

    public record Result(
            int scanned,
            int changed,
            int lootContainers,
            int beds,
            int jobSites,
            int dangerousBlocks,
            int skippedUnloaded,
            String message
    ) {
    }
}
