/*
 * Runs the per-player taskmaster loop: a player is offered a random delivery, hunt or ambush task,
 * accepts it, builds up progress and turns it in for emeralds and extra rewards, or abandons it.
 * Each player's state is a PlayerTaskState keyed by UUID inside one PlayerTaskData held in the
 * overworld's data storage. Every change reads that state, derives a new one through
 * withPendingOffer, acceptOffer, withProgress, abandon or complete, and writes it back with
 * data.set. Delivery progress is counted live from the inventory, while hunt and ambush progress
 * comes from kill events and encounter callbacks. Commands return a Result that pairs a success
 * flag with a translatable message.
 */
package com.brabemex.task;

import com.brabemex.arcane.ArcaneRewardTable;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.encounter.DynamicEncounterManager;
import com.brabemex.equipment.RpgEquipmentStatsData;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.equipment.RpgUpgradeMaterial;
import com.brabemex.service.HubServiceUtil;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class HubTaskManager {
    /**
     * Pool that randomTask draws ordinary tasks from. Each entry gives an id, a target, a label,
     * the required count, and the lowest and highest emerald reward. Those reward bounds are later
     * intersected with the configured bounds. The pool holds 25 entries, and randomTask picks one
     * by index, so reordering the list changes which task a given roll produces.
     */
    private static final List<TaskDefinition> DEFINITIONS = List.of(
            delivery("delivery_rotten_flesh", Items.ROTTEN_FLESH, "Rotten Flesh", 16, 2, 4),
            delivery("delivery_bones", Items.BONE, "Bones", 16, 3, 5),
            delivery("delivery_string", Items.STRING, "String", 16, 3, 5),
            delivery("delivery_wheat", Items.WHEAT, "Wheat", 16, 2, 4),
            delivery("delivery_potatoes", Items.POTATO, "Potatoes", 16, 2, 4),
            delivery("delivery_carrots", Items.CARROT, "Carrots", 16, 2, 4),
            delivery("delivery_coal", Items.COAL, "Coal", 12, 4, 6),
            delivery("delivery_copper", Items.COPPER_INGOT, "Copper Ingots", 8, 4, 6),
            delivery("delivery_leather", Items.LEATHER, "Leather", 8, 4, 7),
            delivery("delivery_gunpowder", Items.GUNPOWDER, "Gunpowder", 8, 5, 8),
            delivery("delivery_spider_eyes", Items.SPIDER_EYE, "Spider Eyes", 8, 5, 8),
            delivery("delivery_iron", Items.IRON_INGOT, "Iron Ingots", 8, 7, 10),
            delivery("delivery_quartz", Items.QUARTZ, "Nether Quartz", 12, 6, 9),
            delivery("delivery_blaze_rods", Items.BLAZE_ROD, "Blaze Rods", 4, 8, 12),
            delivery("delivery_amethyst", Items.AMETHYST_SHARD, "Amethyst Shards", 12, 6, 9),
            delivery("delivery_ender_pearls", Items.ENDER_PEARL, "Ender Pearls", 4, 8, 12),
            hunt("hunt_zombies", EntityType.ZOMBIE, "Zombies", 5, 3, 5),
            hunt("hunt_skeletons", EntityType.SKELETON, "Skeletons", 5, 4, 6),
            hunt("hunt_spiders", EntityType.SPIDER, "Spiders", 4, 4, 6),
            hunt("hunt_creepers", EntityType.CREEPER, "Creepers", 3, 5, 8),
            hunt("hunt_drowned", EntityType.DROWNED, "Drowned", 3, 5, 8),
            hunt("hunt_witches", EntityType.WITCH, "Witches", 2, 7, 11),
            hunt("hunt_pillagers", EntityType.PILLAGER, "Pillagers", 3, 7, 11),
            hunt("hunt_slimes", EntityType.SLIME, "Slimes", 4, 6, 10),
            hunt("hunt_blazes", EntityType.BLAZE, "Blazes", 3, 8, 12)
    );
    private HubTaskManager() {}
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!BrabeMexConfig.TASKS_ENABLED.get()) return;
        // getEntity is the attacker credited with the damage, so a kill by a player's projectile
        // also counts.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof LivingEntity killed)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        PlayerTaskData data = data(level.getServer());
        PlayerTaskState state = data.getOrCreate(player.getUUID());
        Optional<HubTask> active = state.activeTask();
        if (active.isEmpty() || active.get().type() != HubTaskType.HUNT) return;
        HubTask task = active.get();
        // Yields the namespaced key string, the same format hunt() stores as targetId, so the
        // equals check lines up.
        String killedId = BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType()).toString();
        if (!task.targetId().equals(killedId)) return;
        int progress = Math.min(task.requiredCount(), state.progress() + 1);
        data.set(state.withProgress(progress));
        // The true flag shows the progress line in the action bar; the completion notice below
        // uses false so it goes to chat.
        player.sendSystemMessage(Component.translatable("brabemex.task.progress", progress, task.requiredCount(), task.targetLabel()), true);
        if (progress >= task.requiredCount()) {
            player.sendSystemMessage(Component.translatable("brabemex.task.complete_ready"), false);
        }
    }
    /**
     * Fails while a task is active, but an existing pending offer does not block a new offer; the
     * new offer replaces it. The offer cooldown written together with each offer is what stops
     * players from re-rolling immediately.
     */
    public static Result offer(ServerPlayer player, ServerLevel level) {
        if (!BrabeMexConfig.TASKS_ENABLED.get()) return Result.fail(Component.translatable("brabemex.task.disabled"));
        Result hubCheck = requireHub(player, level);
        if (!hubCheck.success()) return hubCheck;
        PlayerTaskData data = data(level.getServer());
        PlayerTaskState state = data.getOrCreate(player.getUUID());
        if (state.activeTask().isPresent()) return Result.fail(Component.translatable("brabemex.task.already_active"));
        long now = level.getGameTime();
        // Remaining ticks are turned into whole seconds by cooldown().
        if (state.offerCooldownUntil() > now) return Result.fail(cooldown("brabemex.task.cooldown", state.offerCooldownUntil() - now));
        HubTask task = randomTask(player, level, now);
        data.set(state.withPendingOffer(task, now + BrabeMexConfig.TASK_OFFER_COOLDOWN_TICKS.get()));
        return Result.ok(Component.translatable("brabemex.task.offered", task.type().displayName(), objectiveText(player, level, task), task.rewardEmeralds()));
    }
    /**
     * Moves the pending offer to active. For an AMBUSH task the encounter must be activated before
     * the state is written. If activation fails, the method returns before data.set, so the offer
     * stays pending and can be accepted later.
     */
    public static Result accept(ServerPlayer player, ServerLevel level) {
        if (!BrabeMexConfig.TASKS_ENABLED.get()) return Result.fail(Component.translatable("brabemex.task.disabled"));
        Result hubCheck = requireHub(player, level);
        if (!hubCheck.success()) return hubCheck;
        PlayerTaskData data = data(level.getServer());
        PlayerTaskState state = data.getOrCreate(player.getUUID());
        if (state.activeTask().isPresent()) return Result.fail(Component.translatable("brabemex.task.already_active"));
        if (state.pendingOffer().isEmpty()) return Result.fail(Component.translatable("brabemex.task.no_pending"));
        HubTask task = state.pendingOffer().get();
        if (task.type() == HubTaskType.AMBUSH && !DynamicEncounterManager.activateTaskAmbush(player, level, task)) {
            return Result.fail(Component.translatable("brabemex.task.ambush_unavailable"));
        }
        data.set(state.acceptOffer());
        return Result.ok(Component.translatable("brabemex.task.accepted", objectiveText(player, level, task)));
    }
    /**
     * Reports the active task, or else the pending offer. The hub check can be skipped by config
     * so players can look up their task while away.
     */
    public static Result current(ServerPlayer player, ServerLevel level) {
        if (!BrabeMexConfig.TASKS_ENABLED.get()) return Result.fail(Component.translatable("brabemex.task.disabled"));
        if (!BrabeMexConfig.ALLOW_TASK_CURRENT_AWAY_FROM_HUB.get()) {
            Result hubCheck = requireHub(player, level);
            if (!hubCheck.success()) return hubCheck;
        }
        PlayerTaskState state = data(level.getServer()).getOrCreate(player.getUUID());
        if (state.activeTask().isPresent()) {
            HubTask task = state.activeTask().get();
            // Progress comes from currentProgress, so for a delivery it reflects the items carried
            // right now, not a stored counter.
            return Result.ok(Component.translatable("brabemex.task.current", task.type().displayName(), objectiveText(player, level, task), currentProgress(player, state, task), task.requiredCount(), task.rewardEmeralds()));
        }
        if (state.pendingOffer().isPresent()) {
            HubTask task = state.pendingOffer().get();
            return Result.ok(Component.translatable("brabemex.task.pending", task.type().displayName(), objectiveText(player, level, task), task.rewardEmeralds()));
        }
        return Result.fail(Component.translatable("brabemex.task.none"));
    }
    /**
     * Clears both the active task and the pending offer in one step, then starts the abandon
     * cooldown. Encounter cancellation is requested for both tasks, whatever their type.
     */
    public static Result abandon(ServerPlayer player, ServerLevel level) {
        if (!BrabeMexConfig.TASKS_ENABLED.get()) return Result.fail(Component.translatable("brabemex.task.disabled"));
        Result hubCheck = requireHub(player, level);
        if (!hubCheck.success()) return hubCheck;
        PlayerTaskData data = data(level.getServer());
        PlayerTaskState state = data.getOrCreate(player.getUUID());
        if (state.activeTask().isEmpty() && state.pendingOffer().isEmpty()) return Result.fail(Component.translatable("brabemex.task.none"));
        long now = level.getGameTime();
        if (state.abandonCooldownUntil() > now) return Result.fail(cooldown("brabemex.task.cooldown", state.abandonCooldownUntil() - now));
        state.activeTask().ifPresent(task -> DynamicEncounterManager.cancelTaskEncounter(level, task));
        state.pendingOffer().ifPresent(task -> DynamicEncounterManager.cancelTaskEncounter(level, task));
        data.set(state.abandon(now + BrabeMexConfig.TASK_ABANDON_COOLDOWN_TICKS.get()));
        return Result.ok(Component.translatable("brabemex.task.abandoned"));
    }
    /**
     * Checks run in this order: a task is active, the completion cooldown has passed, and progress
     * has reached the required count. Delivery items are then removed, and if that fails nothing
     * is paid. Rewards are paid in this order: emeralds, optional bonus supplies, optional upgrade
     * materials and an arcane roll. The task state is saved last, after every reward has been
     * handed out.
     */
    public static Result turnIn(ServerPlayer player, ServerLevel level) {
        if (!BrabeMexConfig.TASKS_ENABLED.get()) return Result.fail(Component.translatable("brabemex.task.disabled"));
        Result hubCheck = requireHub(player, level);
        if (!hubCheck.success()) return hubCheck;
        PlayerTaskData data = data(level.getServer());
        PlayerTaskState state = data.getOrCreate(player.getUUID());
        if (state.activeTask().isEmpty()) return Result.fail(Component.translatable("brabemex.task.no_active"));
        long now = level.getGameTime();
        if (state.completionCooldownUntil() > now) return Result.fail(cooldown("brabemex.task.cooldown", state.completionCooldownUntil() - now));
        HubTask task = state.activeTask().get();
        int progress = currentProgress(player, state, task);
        // For a delivery, progress is min(required, count carried), so falling short here means
        // the inventory holds too few items.
        if (progress < task.requiredCount()) return Result.fail(Component.translatable("brabemex.task.incomplete", progress, task.requiredCount(), task.targetLabel()));
        if (task.type() == HubTaskType.DELIVERY) {
            Item item = item(task.targetId());
            // item() returns null when targetId no longer resolves to a registered item; such a
            // delivery can never be turned in.
            if (item == null || !HubServiceUtil.takeItem(player, item, task.requiredCount())) {
                return Result.fail(Component.translatable("brabemex.task.missing_items", task.requiredCount(), task.targetLabel()));
            }
        }
        HubServiceUtil.giveOrDrop(player, new ItemStack(Items.EMERALD, task.rewardEmeralds()));
        if (task.bonusSupplies() && BrabeMexConfig.TASK_REWARD_BONUS_SUPPLIES.get()) {
            giveBonusSupplies(player, task);
        }
        if (BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                && BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIALS.get()) {
            giveUpgradeMaterials(player, task);
        }
        ArcaneRewardTable.roll(ArcaneRewardTable.RewardSource.TASK, player.getRandom())
                .ifPresent(stack -> HubServiceUtil.giveOrDrop(player, stack));
        DynamicEncounterManager.cancelTaskEncounter(level, task);
        // complete() clears the task and sets the completion cooldown in one write.
        data.set(state.complete(now + BrabeMexConfig.TASK_COMPLETION_COOLDOWN_TICKS.get()));
        return Result.ok(Component.translatable("brabemex.task.turned_in", task.rewardEmeralds()));
    }
    /**
     * Single entry point for one interaction with the taskmaster. With no active task, it shows
     * the pending offer or makes a new one. With an active task that has reached its count, it
     * turns the task in; otherwise it shows status. The pending-offer branch answers directly,
     * without the enabled or hub checks that the delegated methods apply.
     */
    public static Result taskmasterUse(ServerPlayer player, ServerLevel level) {
        PlayerTaskState state = data(level.getServer()).getOrCreate(player.getUUID());
        if (state.activeTask().isEmpty()) {
            if (state.pendingOffer().isPresent()) {
                HubTask task = state.pendingOffer().get();
                return Result.ok(Component.translatable("brabemex.task.pending", task.type().displayName(), objectiveText(player, level, task), task.rewardEmeralds()));
            }
            return offer(player, level);
        }
        HubTask task = state.activeTask().get();
        if (currentProgress(player, state, task) >= task.requiredCount()) return turnIn(player, level);
        return current(player, level);
    }
    public static Component help() {
        return Component.translatable("brabemex.task.help");
    }
    /**
     * Read-only snapshot for display. Each cooldown is reported as remaining ticks, clamped to 0
     * once it has expired.
     */
    public static TaskView view(ServerPlayer player, ServerLevel level) {
        PlayerTaskState state = data(level.getServer()).getOrCreate(player.getUUID());
        long now = level.getGameTime();
        Optional<HubTask> active = state.activeTask();
        int progress = active.map(task -> currentProgress(player, state, task)).orElse(0);
        return new TaskView(
                state.pendingOffer(),
                active,
                progress,
                Math.max(0, state.offerCooldownUntil() - now),
                Math.max(0, state.abandonCooldownUntil() - now),
                Math.max(0, state.completionCooldownUntil() - now),
                state.pendingOffer().map(task -> objectiveText(player, level, task)),
                active.map(task -> objectiveText(player, level, task))
        );
    }
    /**
     * Succeeds with an empty message when hubs are not required, or when a hub lies within range
     * plus the configured buffer.
     */
    private static Result requireHub(ServerPlayer player, ServerLevel level) {
        if (!BrabeMexConfig.REQUIRE_HUB_FOR_TASKS.get()) return Result.ok(Component.empty());
        if (HubServiceUtil.nearbyHub(player, level, BrabeMexConfig.TASK_HUB_RANGE_BUFFER.get()) == null) {
            return Result.fail(Component.translatable("brabemex.task.not_near_hub"));
        }
        return Result.ok(Component.empty());
    }
    /**
     * First rolls the ambush chance. An ambush reward is drawn from the configured bounds narrowed
     * to 7..11. If no ambush offer can be created, the method falls through to the ordinary pool.
     * A configured max below the min is raised to the min.
     */
    private static HubTask randomTask(ServerPlayer player, ServerLevel level, long gameTime) {
        int configuredMin = BrabeMexConfig.TASK_REWARD_EMERALDS_MIN.get();
        int configuredMax = Math.max(configuredMin, BrabeMexConfig.TASK_REWARD_EMERALDS_MAX.get());

        if (player.getRandom().nextInt(100) < BrabeMexConfig.DYNAMIC_ENCOUNTER_TASK_AMBUSH_OFFER_CHANCE_PERCENT.get()) {
            int reward = randomReward(player, configuredMin, configuredMax, 7, 11);
            Optional<HubTask> ambush = DynamicEncounterManager.createTaskAmbushOffer(player, level, reward);
            if (ambush.isPresent()) {
                return ambush.get();
            }
        }

        // The UUID hash, a random int and the game time are added together; the sum can overflow
        // or be negative. floorMod keeps the index in range: a sum of -3 with 25 entries gives
        // index 22.
        int index = Math.floorMod(player.getUUID().hashCode() + player.getRandom().nextInt() + (int)gameTime, DEFINITIONS.size());
        TaskDefinition definition = DEFINITIONS.get(index);
        // The definition's reward range is intersected with the configured one. Passing the same
        // bounds twice makes randomReward draw within that intersection. With config 1..5 and a
        // definition of 8..12, the result is min 8 and max 5, which randomReward collapses to 8.
        int min = Math.max(configuredMin, definition.minReward());
        int max = Math.min(configuredMax, definition.maxReward());
        int reward = randomReward(player, min, max, min, max);
        return definition.create(reward, BrabeMexConfig.TASK_REWARD_BONUS_SUPPLIES.get());
    }

    /**
     * Narrows the configured range by the fallback range and draws uniformly, with both ends
     * included. An empty range collapses to its minimum. For example, config 2..20 with fallback
     * 7..11 gives nextInt(5), so the reward falls in 7..11.
     */
    private static int randomReward(ServerPlayer player, int configuredMin, int configuredMax, int fallbackMin, int fallbackMax) {
        int min = Math.max(configuredMin, fallbackMin);
        int max = Math.min(Math.max(configuredMin, configuredMax), fallbackMax);
        if (max < min) max = min;
        return min + player.getRandom().nextInt(max - min + 1);
    }
    /**
     * Delivery progress is the live inventory count, capped at requiredCount. Hunt and ambush
     * tasks use the stored counter instead.
     */
    private static int currentProgress(ServerPlayer player, PlayerTaskState state, HubTask task) {
        if (task.type() == HubTaskType.DELIVERY) {
            Item item = item(task.targetId());
            return item == null ? 0 : Math.min(task.requiredCount(), HubServiceUtil.countItem(player, item));
        }
        return state.progress();
    }
    /**
     * Called with an encounter id. Progress advances only when the active task is an AMBUSH whose
     * targetId equals that id, using the same clamp and messages as hunt kills.
     */
    public static void recordAmbushProgress(ServerPlayer player, ServerLevel level, String encounterId) {
        if (!BrabeMexConfig.TASKS_ENABLED.get()) return;
        PlayerTaskData data = data(level.getServer());
        PlayerTaskState state = data.getOrCreate(player.getUUID());
        Optional<HubTask> active = state.activeTask();
        if (active.isEmpty() || active.get().type() != HubTaskType.AMBUSH || !active.get().targetId().equals(encounterId)) return;
        HubTask task = active.get();
        int progress = Math.min(task.requiredCount(), state.progress() + 1);
        data.set(state.withProgress(progress));
        player.sendSystemMessage(Component.translatable("brabemex.task.progress", progress, task.requiredCount(), task.targetLabel()), true);
        if (progress >= task.requiredCount()) {
            player.sendSystemMessage(Component.translatable("brabemex.task.complete_ready"), false);
        }
    }

    private static String objectiveText(ServerPlayer player, ServerLevel level, HubTask task) {
        // Ambush objectives get an extra lead computed from the player's current block position,
        // so the text changes as the player moves.
        if (task.type() == HubTaskType.AMBUSH) return task.objectiveText() + " " + DynamicEncounterManager.leadFrom(player.blockPosition(), task);
        return task.objectiveText();
    }
    private static Item item(String targetId) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(targetId)).orElse(null);
    }
    private static Component cooldown(String key, long ticks) {
        // Rounds up to whole seconds: 21 ticks becomes 1.05, then 2.0, which is passed as a
        // double.
        return Component.translatable(key, Math.ceil(ticks / 20.0D));
    }
    /**
     * Storing the data in the overworld means every dimension shares one PlayerTaskData.
     * computeIfAbsent creates it on first use.
     */
    private static PlayerTaskData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(PlayerTaskData.TYPE);
    }
    private static TaskDefinition delivery(String id, Item item, String label, int count, int minReward, int maxReward) {
        // Stores the registry key string, which item() later parses back into an Item.
        return new TaskDefinition(id, HubTaskType.DELIVERY, BuiltInRegistries.ITEM.getKey(item).toString(), label, count, minReward, maxReward);
    }
    private static TaskDefinition hunt(String id, EntityType<?> entityType, String label, int count, int minReward, int maxReward) {
        return new TaskDefinition(id, HubTaskType.HUNT, BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString(), label, count, minReward, maxReward);
    }
    /**
     * Hunt and ambush tasks give 6 arrows. Coal, copper and iron deliveries give 8 torches. Every
     * other delivery gives 2 bread.
     */
    private static void giveBonusSupplies(ServerPlayer player, HubTask task) {
        if (task.type() == HubTaskType.HUNT || task.type() == HubTaskType.AMBUSH) {
            HubServiceUtil.giveOrDrop(player, new ItemStack(Items.ARROW, 6));
        } else if (task.targetId().equals(BuiltInRegistries.ITEM.getKey(Items.COAL).toString())
                || task.targetId().equals(BuiltInRegistries.ITEM.getKey(Items.COPPER_INGOT).toString())
                || task.targetId().equals(BuiltInRegistries.ITEM.getKey(Items.IRON_INGOT).toString())) {
            HubServiceUtil.giveOrDrop(player, new ItemStack(Items.TORCH, 8));
        } else {
            HubServiceUtil.giveOrDrop(player, new ItemStack(Items.BREAD, 2));
        }
    }

    /**
     * Rolls the configured percent chance first; a miss gives nothing. The amount is drawn
     * uniformly from min..max and doubled for Low-tier materials: with 1..3, a roll of 2 on a Low
     * material gives 4. Tasks paying at least 9 emeralds then have a 1-in-6 chance of adding a
     * repair voucher.
     */
    private static void giveUpgradeMaterials(ServerPlayer player, HubTask task) {
        if (player.getRandom().nextInt(100) >= RpgGearBalance.taskRewardChancePercent()) return;
        int min = RpgGearBalance.taskRewardMin();
        int max = RpgGearBalance.taskRewardMax();
        int amount = min + player.getRandom().nextInt(max - min + 1);
        // An amount of zero or less skips the reward, the voucher roll and the stats record.
        if (amount <= 0) return;
        RpgUpgradeMaterial material = taskRewardMaterial(player, task);
        int rewardAmount = material.tier().equals("Low") ? amount * 2 : amount;
        HubServiceUtil.giveOrDrop(player, new ItemStack(material.item(), rewardAmount));
        RpgEquipmentStatsData.get(player).recordTaskmasterMaterialReward();
        if (task.rewardEmeralds() >= 9 && player.getRandom().nextInt(6) == 0) {
            HubServiceUtil.giveOrDrop(player, new ItemStack(RpgUpgradeMaterial.REPAIR_VOUCHER.item(), 1));
        }
    }

    /**
     * Branches are tested in order and the first match wins, using substrings of targetId. A blaze
     * hunt paying 12 therefore takes the nether branch, never the rare branch below.
     */
    private static RpgUpgradeMaterial taskRewardMaterial(ServerPlayer player, HubTask task) {
        String target = task.targetId();
        if (target.contains("blaze") || target.contains("quartz")) {
            return task.rewardEmeralds() >= 9 && player.getRandom().nextInt(3) == 0
                    ? RpgUpgradeMaterial.NETHER_ESSENCE : RpgUpgradeMaterial.NETHER_DUST;
        }
        if (target.contains("ender_pearl")) {
            return player.getRandom().nextBoolean()
                    ? RpgUpgradeMaterial.SUPERIOR_SEAL : RpgUpgradeMaterial.SUPERIOR_ESSENCE;
        }
        // Pillager and witch targets always draw from the rare set, whatever their reward.
        if (task.rewardEmeralds() >= 10 || target.contains("pillager") || target.contains("witch")) {
            RpgUpgradeMaterial[] rare = {
                    RpgUpgradeMaterial.HIGH_CORE, RpgUpgradeMaterial.MID_CRYSTAL,
                    RpgUpgradeMaterial.SUPERIOR_ESSENCE, RpgUpgradeMaterial.PROTECTION_STONE
            };
            return rare[player.getRandom().nextInt(rare.length)];
        }
        if (task.rewardEmeralds() >= 7) {
            RpgUpgradeMaterial[] mid = {
                    RpgUpgradeMaterial.MID_METAL, RpgUpgradeMaterial.MID_CRYSTAL,
                    RpgUpgradeMaterial.MID_CORE, RpgUpgradeMaterial.SUPERIOR_ESSENCE
            };
            return mid[player.getRandom().nextInt(mid.length)];
        }
        RpgUpgradeMaterial[] low = {
                RpgUpgradeMaterial.LOW_FRAGMENT, RpgUpgradeMaterial.LOW_DUST,
                RpgUpgradeMaterial.COMMON_ESSENCE
        };
        return low[player.getRandom().nextInt(low.length)];
    }
    private record TaskDefinition(String id, HubTaskType type, String targetId, String label, int count, int minReward, int maxReward) {
        /**
         * Fills in the rolled reward and the bonus flag; the final Optional is left empty for
         * ordinary tasks.
         */
        HubTask create(int rewardEmeralds, boolean bonusSupplies) {
            return new HubTask(id, type, targetId, label, count, rewardEmeralds, bonusSupplies, Optional.empty());
        }
    }
    /**
     * success tells callers whether to treat message as an error; requireHub returns an empty
     * message on success.
     */
    public record Result(boolean success, Component message) {
        public static Result ok(Component message) { return new Result(true, message); }
        public static Result fail(Component message) { return new Result(false, message); }
    }
    public record TaskView(
            Optional<HubTask> pendingOffer,
            Optional<HubTask> activeTask,
            int progress,
            long offerCooldownTicks,
            long abandonCooldownTicks,
            long completionCooldownTicks,
            Optional<String> pendingObjective,
            Optional<String> activeObjective
    ) {
        /**
         * Mirrors only turnIn's progress test; it does not consider cooldowns, the hub range or
         * whether the items can actually be taken.
         */
        public boolean readyToTurnIn() {
            return activeTask.isPresent() && progress >= activeTask.get().requiredCount();
        }
    }
}
