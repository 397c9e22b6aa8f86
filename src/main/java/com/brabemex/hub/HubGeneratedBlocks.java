/*
 * Places hub blocks while recording each one in the hub's generated-block ledger, and later
 * removes them without leaving items behind. placeGenerated writes the block and adds a
 * GeneratedBlockRecord. cleanupKnownGeneratedBlocks walks the ledger in passes, fragile blocks
 * first and foundations last, removes blocks that still match, and saves back only the records it
 * could not settle. Because removals update neighbours, callers can call snapshotItemEntities
 * before a cleanup and removeNewGeneratedDrops after it to discard only item entities that
 * appeared in between. The remaining counters compare the ledger with the world for checks and
 * reports.
 */
package com.brabemex.hub;

import com.brabemex.BrabeMex;
import com.brabemex.config.BrabeMexConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class HubGeneratedBlocks {
    /**
     * UPDATE_ALL notifies neighbours and clients, so placing or removing a block can make attached
     * blocks next to it break.
     */
    private static final int SET_BLOCK_FLAGS = Block.UPDATE_ALL;

    private HubGeneratedBlocks() {
    }

    public static int placeGenerated(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, GeneratedKind kind, boolean mayOverwrite) {
        // Derives the support position from the state and marks the record for early removal when
        // either its kind or its block is fragile, and always suppresses drops.
        return placeGenerated(level, hub, pos, state, kind, mayOverwrite, inferSupportPos(pos, state), isFragileKind(kind) || isFragileState(state), true);
    }

    public static int placeGenerated(ServerLevel level, HubInstance hub, BlockPos pos, BlockState state, GeneratedKind kind,
                                      boolean mayOverwrite, Optional<BlockPos> supportPos, boolean removeBeforeSupport,
                                      boolean suppressDropsAlways) {
        // Returns 0 and records nothing when the position is unloaded or outside this hub.
        if (!level.isLoaded(pos) || !hub.contains(level.dimension(), pos)) {
            return 0;
        }

        BlockPos immutable = pos.immutable();
        BlockState current = level.getBlockState(immutable);
        // Without mayOverwrite, only air, replaceable blocks or the identical state may be taken
        // over; a solid foreign block stops the call with nothing recorded.
        if (!mayOverwrite && !current.equals(state) && !current.isAir() && !current.canBeReplaced()) {
            return 0;
        }

        int changed = 0;
        // When the world already holds this exact state, nothing is written but the record is
        // still added, so a return of 0 can also mean "recorded, unchanged".
        if (!current.equals(state)) {
            level.setBlock(immutable, state, SET_BLOCK_FLAGS);
            changed++;
        }

        // Without a current run, a new run is started, which also clears the hub's ledger and
        // snapshot before this record is added.
        UUID buildRunId = hub.currentBuildRunId().orElseGet(() -> {
            UUID id = UUID.randomUUID();
            HubManager.data(level).beginBuildRun(hub.hubId(), id);
            return id;
        });
        HubManager.data(level).addGeneratedBlock(hub.hubId(), new GeneratedBlockRecord(
                immutable,
                state,
                kind,
                buildRunId,
                mayOverwrite,
                supportPos,
                removeBeforeSupport,
                suppressDropsAlways
        ));
        return changed;
    }

    public static CleanupResult cleanupKnownGeneratedBlocks(ServerLevel level, HubInstance hub) {
        int removed = 0;
        int skippedUnloaded = 0;
        int conflicts = 0;
        ArrayList<GeneratedBlockRecord> remaining = new ArrayList<>();

        // Records stay in ledger order within each pass because sorted keeps equal elements in
        // their original order.
        for (GeneratedBlockRecord record : removalOrder(hub.generatedBlocks())) {
            BlockPos pos = record.pos();
            // Unloaded positions cannot be inspected, so their records are kept for a later
            // cleanup.
            if (!level.isLoaded(pos)) {
                skippedUnloaded++;
                remaining.add(record);
                continue;
            }

            BlockState current = level.getBlockState(pos);
            if (matchesGeneratedRecord(current, record)) {
                removed += removeGeneratedNoDrop(level, hub, record, "ledger cleanup");
                continue;
            }

            // Air means the block is already gone, so the record is dropped from the ledger
            // without being counted.
            if (current.isAir()) {
                continue;
            }

            // A different non-air block is left alone and its record is kept, so cleanup never
            // deletes a block it did not place.
            conflicts++;
            remaining.add(record);
            if (BrabeMexConfig.DEBUG_LOGGING.get()) {
                BrabeMex.LOGGER.warn("Generated block conflict for hub {} at {}: expected {}, found {}",
                        hub.hubId(), pos.toShortString(), record.expectedState(), current);
            }
        }

        // The ledger is rewritten with only the unloaded and conflicting records; remainingRecords
        // equals skippedUnloaded plus conflicts.
        HubManager.data(level).setGeneratedBlocks(hub.hubId(), remaining);
        return new CleanupResult(removed, skippedUnloaded, conflicts, remaining.size());
    }

    public static int removeGeneratedNoDrop(ServerLevel level, HubInstance hub, GeneratedBlockRecord record, String reason) {
        if (!level.isLoaded(record.pos())) {
            return 0;
        }

        BlockState current = level.getBlockState(record.pos());
        // Removes nothing unless the block still matches the record, by exact state or by block
        // type.
        if (current.isAir() || !matchesGeneratedRecord(current, record)) {
            return 0;
        }

        // The block entity is removed before the block becomes air, so nothing it holds is left
        // behind when the block is replaced.
        level.removeBlockEntity(record.pos());
        // Setting air directly, rather than breaking the block, produces no drop for this block
        // itself; neighbours that lose their support can still drop items.
        level.setBlock(record.pos(), Blocks.AIR.defaultBlockState(), SET_BLOCK_FLAGS);
        if (BrabeMexConfig.DEBUG_LOGGING.get()) {
            BrabeMex.LOGGER.debug("Removed generated block without drops for hub {} at {} kind {} reason {}",
                    hub.hubId(), record.pos().toShortString(), record.kind(), reason);
        }
        return 1;
    }

    public static DropSnapshot snapshotItemEntities(ServerLevel level, HubInstance hub) {
        // The box reaches 4 blocks beyond the hub bounds so that items popping out at the edge are
        // covered.
        AABB box = hub.bounds().asAabb().inflate(4.0D);
        Set<UUID> existing = new HashSet<>();
        // Only item UUIDs are kept; items that exist now are treated as pre-existing by the later
        // remove and count calls.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {
            existing.add(item.getUUID());
        }
        return new DropSnapshot(box, existing);
    }

    public static int removeNewGeneratedDrops(ServerLevel level, DropSnapshot snapshot) {
        int removed = 0;
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, snapshot.box())) {
            // Discards only items that are both new since the snapshot and of a generated type;
            // any other item type is left untouched.
            if (snapshot.existingItemIds().contains(itemEntity.getUUID()) || !isGeneratedDropItem(itemEntity.getItem().getItem())) {
                continue;
            }
            itemEntity.discard();
            removed++;
        }
        return removed;
    }

    public static int countNewGeneratedDrops(ServerLevel level, DropSnapshot snapshot) {
        int count = 0;
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, snapshot.box())) {
            // Uses the same test as removeNewGeneratedDrops, so it reports how many items that
            // call would discard.
            if (!snapshot.existingItemIds().contains(itemEntity.getUUID()) && isGeneratedDropItem(itemEntity.getItem().getItem())) {
                count++;
            }
        }
        return count;
    }

    public static int generatedDropCount(ServerLevel level, HubInstance hub) {
        int count = 0;
        // Unlike the snapshot-based counts, this counts every matching item near the hub,
        // including ones that were there before.
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, hub.bounds().asAabb().inflate(4.0D))) {
            if (isGeneratedDropItem(itemEntity.getItem().getItem())) {
                count++;
            }
        }
        return count;
    }

    public static int unsupportedFragileGeneratedBlocks(ServerLevel level, HubInstance hub) {
        int count = 0;
        for (GeneratedBlockRecord record : hub.generatedBlocks()) {
            // Only the fragile kinds are checked; a record that counts as fragile only by its
            // block state is skipped here.
            if (!level.isLoaded(record.pos()) || !isFragileKind(record.kind())) {
                continue;
            }
            BlockState state = level.getBlockState(record.pos());
            // Counts blocks still present that can no longer survive in place, such as a torch
            // whose support is gone.
            if (!state.isAir() && !state.canSurvive(level, record.pos())) {
                count++;
            }
        }
        return count;
    }

    public static int conflictCount(ServerLevel level, HubInstance hub) {
        int conflicts = 0;
        for (GeneratedBlockRecord record : hub.generatedBlocks()) {
            if (!level.isLoaded(record.pos())) {
                continue;
            }
            BlockState current = level.getBlockState(record.pos());
            // Uses exact state equality, so a block of the right type whose state has changed
            // counts here even though cleanup would still remove it.
            if (!current.isAir() && !current.equals(record.expectedState())) {
                conflicts++;
            }
        }
        return conflicts;
    }

    public static int generatedBlocksOutsideBounds(HubInstance hub) {
        int outside = 0;
        for (GeneratedBlockRecord record : hub.generatedBlocks()) {
            // Checks bounds only, with no dimension test, against the hub's current bounds, so
            // shrinking the radius can leave records outside.
            if (!hub.bounds().contains(record.pos())) {
                outside++;
            }
        }
        return outside;
    }

    public static int unloadedGeneratedBlocks(ServerLevel level, HubInstance hub) {
        int unloaded = 0;
        for (GeneratedBlockRecord record : hub.generatedBlocks()) {
            if (!level.isLoaded(record.pos())) {
                unloaded++;
            }
        }
        return unloaded;
    }

    public static List<GeneratedBlockRecord> currentGeneratedBlocks(HubInstance hub) {
        return List.copyOf(hub.generatedBlocks());
    }

    private static List<GeneratedBlockRecord> removalOrder(List<GeneratedBlockRecord> records) {
        return records.stream()
                .sorted(Comparator.comparingInt(HubGeneratedBlocks::removalPass))
                .toList();
    }

    /**
     * Lower passes are removed first: 1 for fragile blocks, 2 for props and decoration, 3 for
     * anything else, and 4 for foundation, floor, path and NPC pads, so supports are removed only
     * after what rests on them.
     */
    private static int removalPass(GeneratedBlockRecord record) {
        if (record.removeBeforeSupport() || isFragileKind(record.kind()) || isFragileState(record.expectedState())) {
            return 1;
        }
        if (record.kind() == GeneratedKind.SERVICE_PROP
                || record.kind() == GeneratedKind.DECORATION_SOLID
                || record.kind() == GeneratedKind.NPC_DECORATION) {
            return 2;
        }
        if (record.kind() == GeneratedKind.FOUNDATION
                || record.kind() == GeneratedKind.FLOOR
                || record.kind() == GeneratedKind.PATH
                || record.kind() == GeneratedKind.NPC_PAD) {
            return 4;
        }
        return 3;
    }

    private static boolean matchesGeneratedRecord(BlockState current, GeneratedBlockRecord record) {
        // Also matches by block type, so a placed block whose state later changed, for example one
        // that was rotated, still counts as generated.
        return current.equals(record.expectedState()) || current.is(record.expectedState().getBlock());
    }

    /**
     * Only blocks resting on the block below, or hanging lanterns on the block above, get a
     * support position; everything else records none.
     */
    private static Optional<BlockPos> inferSupportPos(BlockPos pos, BlockState state) {
        // Hanging is checked first because lanterns also appear in the standing list below; the
        // short-circuit reads the HANGING property only for lanterns.
        if ((state.is(Blocks.LANTERN) || state.is(Blocks.SOUL_LANTERN)) && state.getValue(LanternBlock.HANGING)) {
            return Optional.of(pos.above());
        }
        if (state.is(BlockTags.WOOL_CARPETS)
                || state.is(Blocks.TORCH)
                || state.is(Blocks.SOUL_TORCH)
                || state.is(Blocks.LANTERN)
                || state.is(Blocks.SOUL_LANTERN)) {
            return Optional.of(pos.below());
        }
        // A bell always records the block below as its support, whatever way it is attached.
        if (state.is(Blocks.BELL)) {
            return Optional.of(pos.below());
        }
        return Optional.empty();
    }

    private static boolean isFragileKind(GeneratedKind kind) {
        return kind == GeneratedKind.FRAGILE_ATTACHED
                || kind == GeneratedKind.FRAGILE_HANGING
                || kind == GeneratedKind.FRAGILE_STANDING
                || kind == GeneratedKind.LIGHT;
    }

    private static boolean isFragileState(BlockState state) {
        return state.is(Blocks.BELL)
                || state.is(Blocks.LANTERN)
                || state.is(Blocks.SOUL_LANTERN)
                || state.is(Blocks.TORCH)
                || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.SOUL_TORCH)
                || state.is(Blocks.SOUL_WALL_TORCH)
                || state.is(BlockTags.WOOL_CARPETS)
                || state.is(Blocks.FLOWER_POT)
                || state.is(BlockTags.BUTTONS)
                || state.is(BlockTags.PRESSURE_PLATES);
    }

    /**
     * Item types that hub generation can yield as drops; removal and counting only ever touch
     * items of these types.
     */
    public static boolean isGeneratedDropItem(Item item) {
        return item == Items.BELL
                || item == Items.LANTERN
                || item == Items.SOUL_LANTERN
                || item == Items.TORCH
                || item == Items.SOUL_TORCH
                || item == Items.CAMPFIRE
                || item == Items.OAK_FENCE
                || item == Items.SPRUCE_FENCE
                || item == Items.ACACIA_FENCE
                || item == Items.COBBLESTONE_WALL
                || item == Items.MOSSY_COBBLESTONE_WALL
                || item == Items.STONE_BRICK_WALL
                || item == Items.SANDSTONE_WALL
                || item == Items.OAK_SLAB
                || item == Items.SPRUCE_SLAB
                || item == Items.ACACIA_SLAB
                || item == Blocks.CUT_SANDSTONE_SLAB.asItem()
                || item == Items.STONE_SLAB
                || item == Items.WHITE_CARPET
                || item == Items.YELLOW_CARPET
                || item == Items.BLUE_CARPET
                || item == Items.LIGHT_BLUE_CARPET
                || item == Items.PINK_CARPET
                || item == Items.RED_CARPET
                || item == Items.BROWN_CARPET
                || item == Items.WHITE_WOOL
                || item == Items.YELLOW_WOOL
                || item == Items.ORANGE_WOOL
                || item == Items.BLUE_WOOL
                || item == Items.LIGHT_BLUE_WOOL
                || item == Items.LECTERN
                || item == Items.BOOKSHELF
                || item == Items.CHISELED_BOOKSHELF
                || item == Items.ANVIL
                || item == Items.GRINDSTONE
                || item == Items.SMITHING_TABLE
                || item == Items.HAY_BLOCK;
    }

    /**
     * Holds the scanned box and the UUIDs of items already present when the snapshot was taken.
     */
    public record DropSnapshot(AABB box, Set<UUID> existingItemIds) {
    }

    /**
     * removed counts blocks turned to air; skippedUnloaded and conflicts count kept records;
     * remainingRecords is the size of the rewritten ledger.
     */
    public record CleanupResult(int removed, int skippedUnloaded, int conflicts, int remainingRecords) {
    }
}
