/*
 * Runs the blacksmith hub NPC. It repairs the held item, the worn armor or all equipped stacks in
 * exchange for materials, and hands upgrades, rerolls and value transfers to EquipmentProgression,
 * recording player stats as it goes. Each repair path takes the same steps in the same order:
 * check the config flags, build a RepairEstimate, check that the player has every material, take
 * the payment, then restore durability. Estimates add up fractional material units per material
 * across all items and round up only once per material. Upgrade results can broadcast a
 * server-wide announcement once a level passes the configured threshold.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentOperationResult;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.equipment.RpgEquipmentStatsData;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.equipment.UpgradeRiskPreview;
import com.brabemex.npc.HubNpcRole;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BlacksmithService implements HubService {
    /**
     * Percentage of an item's max damage that one repair material restores, so a fully broken
     * vanilla item costs about four units. For example, a max damage of 250 gives 250*25/100 = 62
     * points per unit.
     */
    private static final int DURABILITY_PER_MATERIAL_PERCENT = 25;

    @Override
    public HubNpcRole role() {
        return HubNpcRole.BLACKSMITH;
    }

    @Override
    public HubServiceResult use(HubServiceContext context) {
        ItemStack held = context.player().getMainHandItem();
        return held.isEmpty() ? repairArmor(context.player()) : repairHeld(context.player());
    }

    /**
     * Repairs only the main-hand stack and charges a single material. Checks run in order: global
     * switch, empty hand, progression-supported item, damageable, damaged, known material, enough
     * material in inventory.
     */
    public static HubServiceResult repairHeld(ServerPlayer player) {
        if (!BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable(
                    "brabemex.service.disabled",
                    HubNpcRole.BLACKSMITH.displayName()
            ));
        }

        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.blacksmith.no_repair_needed"));
        }
        // Progression items are sent to their own durability repair before the vanilla damage
        // checks. Their durability lives in EquipmentData, not in the vanilla damage value.
        if (EquipmentProgression.isSupported(held)) {
            return repairDurabilityHeld(player);
        }
        if (!held.isDamageableItem()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.blacksmith.not_repairable"));
        }
        if (!held.isDamaged()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.blacksmith.no_repair_needed"));
        }

        // For example, 100 damage on a 250-max item gives 100/62 ≈ 1.61 units, which rounds up to
        // 2 materials.
        RepairCost cost = repairCost(held);
        if (cost == null) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.blacksmith.no_material"));
        }
        // The inventory is counted before anything is taken, so a failed check leaves the
        // inventory untouched.
        if (HubServiceUtil.countItem(player, cost.material()) < cost.count()) {
            return HubServiceResult.fail(Component.translatable(
                    "brabemex.service.blacksmith.missing_material",
                    cost.count(),
                    materialName(cost.material())
            ));
        }

        HubServiceUtil.takeItem(player, cost.material(), cost.count());
        // Durability is restored only after the materials have been removed.
        repairFully(held);
        return HubServiceResult.success(Component.translatable(
                "brabemex.service.blacksmith.success_hand",
                cost.count(),
                materialName(cost.material())
        ));
    }

    /**
     * Repairs all four armor slots in one payment, gated by both the global and the armor-specific
     * config flags.
     */
    public static HubServiceResult repairArmor(ServerPlayer player) {
        if (!BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable(
                    "brabemex.service.disabled",
                    HubNpcRole.BLACKSMITH.displayName()
            ));
        }
        if (!BrabeMexConfig.BLACKSMITH_REPAIR_ARMOR_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.blacksmith.armor_disabled"));
        }

        // Empty slots are kept in the list; estimate skips them.
        List<ItemStack> targets = armorTargets(player);
        RepairEstimate estimate = estimate(
                targets,
                Component.translatable("brabemex.service.blacksmith.no_armor_repair_needed")
        );
        if (!estimate.canRepair()) {
            return HubServiceResult.fail(estimate.message());
        }
        // Every material in the combined cost is checked before any is taken, so a shortfall in
        // one material never causes a partial charge.
        Component paymentFailure = validatePayment(player, estimate.cost());
        if (paymentFailure != null) {
            return HubServiceResult.fail(paymentFailure);
        }
        takePayment(player, estimate.cost());
        // Runs on every target, including undamaged ones. For a stack already at full durability
        // it only writes the maximum value again.
        targets.forEach(BlacksmithService::repairFully);
        return HubServiceResult.success(Component.translatable(
                "brabemex.service.blacksmith.success_armor",
                estimate.itemCount(),
                formatCost(estimate.cost())
        ));
    }

    /**
     * Same flow as repairArmor, but covers the main hand, the offhand and armor, and is gated by
     * the repair-all flag instead.
     */
    public static HubServiceResult repairAll(ServerPlayer player) {
        if (!BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable(
                    "brabemex.service.disabled",
                    HubNpcRole.BLACKSMITH.displayName()
            ));
        }
        if (!BrabeMexConfig.BLACKSMITH_REPAIR_ALL_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.blacksmith.all_disabled"));
        }

        List<ItemStack> targets = allEquipmentTargets(player);
        RepairEstimate estimate = estimate(
                targets,
                Component.translatable("brabemex.service.blacksmith.no_equipment_repair_needed")
        );
        if (!estimate.canRepair()) {
            return HubServiceResult.fail(estimate.message());
        }
        Component paymentFailure = validatePayment(player, estimate.cost());
        if (paymentFailure != null) {
            return HubServiceResult.fail(paymentFailure);
        }
        takePayment(player, estimate.cost());
        targets.forEach(BlacksmithService::repairFully);
        return HubServiceResult.success(Component.translatable(
                "brabemex.service.blacksmith.success_all",
                estimate.itemCount(),
                formatCost(estimate.cost())
        ));
    }

    /**
     * Read-only summary of the held, armor and all-equipment estimates. Nothing is charged or
     * changed.
     */
    public static HubServiceResult inspectCosts(ServerPlayer player) {
        return HubServiceResult.info(Component.translatable(
                "brabemex.service.blacksmith.inspect",
                estimateLine(BlacksmithRepairAction.HELD, player),
                estimateLine(BlacksmithRepairAction.ARMOR, player),
                estimateLine(BlacksmithRepairAction.ALL, player)
        ));
    }

    @Override
    public HubServiceResult help(HubServiceContext context) {
        return HubServiceResult.info(Component.translatable(
                "brabemex.service.blacksmith.help",
                DURABILITY_PER_MATERIAL_PERCENT
        ));
    }

    @Override
    public int cooldownTicks() {
        return cooldownTicksStatic();
    }

    /**
     * Static access to the configured cooldown so callers without an instance can read it; the
     * instance override simply forwards here.
     */
    public static int cooldownTicksStatic() {
        return BrabeMexConfig.BLACKSMITH_COOLDOWN_TICKS.get();
    }

    public static boolean isEnabled() {
        return BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get();
    }

    /**
     * Maps each action to the config flags it depends on. Reroll also needs the scholar service
     * flag. The switch expression has no default, so a new enum constant must be added here or
     * compilation fails.
     */
    public static boolean isActionEnabled(BlacksmithRepairAction action) {
        return switch (action) {
            case HELD, INSPECT -> BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get();
            case DURABILITY_REPAIR, UPGRADE_RISKY, UPGRADE_PROTECTED, VALUE_TRANSFER ->
                    BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get();
            case REROLL_ATTRIBUTES -> BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                    && BrabeMexConfig.SCHOLAR_SERVICE_ENABLED.get();
            case ARMOR -> BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get()
                    && BrabeMexConfig.BLACKSMITH_REPAIR_ARMOR_ENABLED.get();
            case ALL -> BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get()
                    && BrabeMexConfig.BLACKSMITH_REPAIR_ALL_ENABLED.get();
        };
    }

    /**
     * Returns plain text: either the estimate's failure message or a line such as "3 item(s): 2 X,
     * 1 Y".
     */
    public static String estimateLine(BlacksmithRepairAction action, ServerPlayer player) {
        RepairEstimate estimate = estimateFor(action, player);
        if (!estimate.canRepair()) {
            return estimate.message().getString();
        }
        return estimate.itemCount() + " item(s): " + formatCost(estimate.cost());
    }

    /**
     * Dispatches an action to its handler. INSPECT only reports costs and changes nothing.
     */
    public static HubServiceResult useAction(ServerPlayer player, BlacksmithRepairAction action) {
        return switch (action) {
            case HELD -> repairHeld(player);
            case ARMOR -> repairArmor(player);
            case ALL -> repairAll(player);
            case DURABILITY_REPAIR -> repairDurabilityHeld(player);
            case UPGRADE_RISKY -> upgradeHeld(player, EquipmentUpgradeMode.RISKY);
            case UPGRADE_PROTECTED -> upgradeHeld(player, EquipmentUpgradeMode.PROTECTED);
            case VALUE_TRANSFER -> transferHeldToOffhand(player);
            case REROLL_ATTRIBUTES -> rerollHeld(player);
            case INSPECT -> inspectCosts(player);
        };
    }

    /**
     * Builds help text that depends on the action. Upgrade help adds the held item's progression
     * summary lore, and repair actions add a live cost estimate for the player.
     */
    public static HubServiceResult help(BlacksmithRepairAction action, ServerPlayer player) {
        if (action == BlacksmithRepairAction.UPGRADE_RISKY || action == BlacksmithRepairAction.UPGRADE_PROTECTED) {
            return HubServiceResult.info(Component.literal(action.displayName() + ": " + action.description() + "\n"
                    + String.join("\n", EquipmentProgression.summaryLore(player.getMainHandItem(), player).stream()
                    .map(Component::getString).toList())));
        }
        if (action == BlacksmithRepairAction.VALUE_TRANSFER) {
            return HubServiceResult.info(Component.translatable("brabemex.equipment.transfer_help"));
        }
        if (action == BlacksmithRepairAction.DURABILITY_REPAIR || action == BlacksmithRepairAction.REROLL_ATTRIBUTES) {
            return HubServiceResult.info(Component.literal(action.displayName() + ": " + action.description() + "\n"
                    + "Hold supported equipment in your main hand."));
        }
        return HubServiceResult.info(Component.literal(action.displayName() + ": " + action.description() + "\n"
                + "Estimated cost: " + estimateLine(action, player) + "\n"
                + "Vanilla gear uses vanilla repair materials; RPG gear uses Repair Core."));
    }

    /**
     * The equipment data is read before the repair so the stats record can tell whether the item
     * was fully broken (durability at or below zero). If no data exists, it counts as not broken.
     */
    public static HubServiceResult repairDurabilityHeld(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (!EquipmentProgression.isSupported(held)) {
            return HubServiceResult.fail(Component.translatable("brabemex.equipment.unsupported"));
        }
        EquipmentData before = EquipmentProgression.get(held);
        EquipmentOperationResult result = EquipmentProgression.repair(player, held);
        // Stats are recorded only when the repair succeeds.
        if (result.success()) {
            RpgEquipmentStatsData.get(player).recordRepair(before != null && before.durability() <= 0);
        }
        return result.success() ? HubServiceResult.success(result.message()) : HubServiceResult.fail(result.message());
    }

    public static HubServiceResult upgradeHeld(ServerPlayer player, EquipmentUpgradeMode mode) {
        return upgradeStack(player, player.getMainHandItem(), mode);
    }

    /**
     * Read-only cost preview for held-item progression actions. It returns null when the item is
     * unsupported, has no stored data, or the action would not proceed. It uses get rather than
     * getOrCreate, so it never attaches data to the stack.
     */
    public static HubServiceUtil.ItemPayment previewHeldActionPayment(ServerPlayer player, BlacksmithRepairAction action) {
        ItemStack held = player.getMainHandItem();
        if (!EquipmentProgression.isSupported(held)) {
            return null;
        }
        EquipmentData data = EquipmentProgression.get(held);
        if (data == null) {
            return null;
        }
        return switch (action) {
            // A repair cost is shown only when durability is below its maximum.
            case DURABILITY_REPAIR -> data.durability() < data.maxDurability()
                    ? RpgGearBalance.repairCost(held, data)
                    : null;
            // Both upgrade modes share canPreviewUpgrade, so a broken or capped item shows no
            // cost.
            case UPGRADE_RISKY -> canPreviewUpgrade(data)
                    ? EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.RISKY)
                    : null;
            case UPGRADE_PROTECTED -> canPreviewUpgrade(data)
                    ? EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.PROTECTED)
                    : null;
            default -> null;
        };
    }

    /**
     * Repair-style actions preview their merged estimate cost, with INSPECT previewing the same as
     * ALL. Every other action falls through to the held-item preview.
     */
    public static HubServiceUtil.ItemPayment previewActionPayment(ServerPlayer player, BlacksmithRepairAction action) {
        if (action == BlacksmithRepairAction.HELD
                || action == BlacksmithRepairAction.ARMOR
                || action == BlacksmithRepairAction.ALL
                || action == BlacksmithRepairAction.INSPECT) {
            RepairEstimate estimate = estimateFor(action, player);
            return estimate.canRepair() ? new HubServiceUtil.ItemPayment(estimate.cost()) : null;
        }
        return previewHeldActionPayment(player, action);
    }

    /**
     * Convenience overload that upgrades without a catalyst.
     */
    public static HubServiceResult upgradeStack(ServerPlayer player, ItemStack stack, EquipmentUpgradeMode mode) {
        return upgradeStack(player, stack, mode, UpgradeRiskPreview.Catalyst.NONE);
    }

    public static HubServiceResult upgradeStack(
            ServerPlayer player,
            ItemStack stack,
            EquipmentUpgradeMode mode,
            UpgradeRiskPreview.Catalyst catalyst
    ) {
        if (!EquipmentProgression.isSupported(stack)) {
            return HubServiceResult.fail(Component.translatable("brabemex.equipment.unsupported"));
        }
        // getOrCreate can attach fresh progression data to the stack. The level before the attempt
        // is kept because the upgrade changes it.
        EquipmentData before = EquipmentProgression.getOrCreate(stack, player);
        if (before == null) {
            return HubServiceResult.fail(Component.translatable("brabemex.equipment.unsupported"));
        }
        // The name is read before upgrading because a failed attempt can destroy the item.
        String itemName = EquipmentProgression.baseName(stack);
        EquipmentOperationResult result = EquipmentProgression.upgrade(player, stack, mode, catalyst);
        // Every attempt is recorded, whether it succeeds, fails or destroys the item.
        RpgEquipmentStatsData.get(player).recordUpgrade(mode, before.upgradeLevel(), result);
        if (result.success()) {
            announceUpgrade(player, stack, before.upgradeLevel(), result.newLevel());
            return HubServiceResult.success(result.message());
        }
        // A destroyed item is reported through a success result carrying the operation's message,
        // not through fail.
        if (result.itemDestroyed()) {
            // The attempted level is always the previous level plus one.
            announceDestruction(player, itemName, before.upgradeLevel(), before.upgradeLevel() + 1);
            return HubServiceResult.success(result.message());
        }
        return HubServiceResult.fail(result.message());
    }

    /**
     * An upgrade can be previewed only for an item with durability left that is still below its
     * upgrade cap.
     */
    private static boolean canPreviewUpgrade(EquipmentData data) {
        return data.durability() > 0 && data.upgradeLevel() < data.maxUpgradeCap();
    }

    /**
     * Rerolls attributes on the main-hand item and records a scholar reroll in stats only on
     * success.
     */
    public static HubServiceResult rerollHeld(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (!EquipmentProgression.isSupported(held)) {
            return HubServiceResult.fail(Component.translatable("brabemex.equipment.unsupported"));
        }
        EquipmentOperationResult result = EquipmentProgression.rerollAttributes(player, held);
        if (result.success()) {
            RpgEquipmentStatsData.get(player).recordScholarReroll();
        }
        return result.success() ? HubServiceResult.success(result.message()) : HubServiceResult.fail(result.message());
    }

    /**
     * Moves progression value from the main-hand stack to the offhand stack. All validation
     * happens inside transferValue.
     */
    public static HubServiceResult transferHeldToOffhand(ServerPlayer player) {
        EquipmentOperationResult result = EquipmentProgression.transferValue(
                player,
                player.getMainHandItem(),
                player.getOffhandItem()
        );
        if (result.success()) {
            RpgEquipmentStatsData.get(player).recordTransfer();
        }
        return result.success() ? HubServiceResult.success(result.message()) : HubServiceResult.fail(result.message());
    }

    /**
     * INSPECT reuses the all-equipment targets. Progression actions have no merged estimate and
     * return an unavailable result pointing to the menu.
     */
    private static RepairEstimate estimateFor(BlacksmithRepairAction action, ServerPlayer player) {
        return switch (action) {
            case HELD -> estimate(
                    heldTargets(player),
                    Component.translatable("brabemex.service.blacksmith.no_repair_needed")
            );
            case ARMOR -> estimate(
                    armorTargets(player),
                    Component.translatable("brabemex.service.blacksmith.no_armor_repair_needed")
            );
            case ALL -> estimate(
                    allEquipmentTargets(player),
                    Component.translatable("brabemex.service.blacksmith.no_equipment_repair_needed")
            );
            case INSPECT -> estimate(
                    allEquipmentTargets(player),
                    Component.translatable("brabemex.service.blacksmith.no_equipment_repair_needed")
            );
            case DURABILITY_REPAIR, UPGRADE_RISKY, UPGRADE_PROTECTED, VALUE_TRANSFER, REROLL_ATTRIBUTES ->
                    RepairEstimate.unavailable(Component.literal("Use the menu button details."));
        };
    }

    /**
     * Broadcasts only when the new level reaches the configured threshold and the player is on a
     * server level. The false argument sends the message to chat rather than the overlay. Each
     * broadcast also adds to a server-wide stat.
     */
    private static void announceUpgrade(ServerPlayer player, ItemStack stack, int previousLevel, int level) {
        int threshold = RpgGearBalance.announceUpgradeLevel();
        if (level < threshold || !(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                EquipmentProgression.styledUpgradeAnnouncement(
                        player.getName().getString(),
                        EquipmentProgression.baseName(stack),
                        previousLevel,
                        level
                ),
                false
        );
        RpgEquipmentStatsData.get(serverLevel.getServer()).recordHighTierAnnouncement();
    }

    /**
     * Same gating as announceUpgrade, but the threshold is compared with the level that was
     * attempted, not the previous one.
     */
    private static void announceDestruction(ServerPlayer player, String itemName, int previousLevel, int attemptedLevel) {
        if (attemptedLevel < RpgGearBalance.announceDestructionLevel() || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        level.getServer().getPlayerList().broadcastSystemMessage(
                EquipmentProgression.styledDestructionAnnouncement(
                        player.getName().getString(),
                        itemName,
                        previousLevel,
                        attemptedLevel
                ),
                false
        );
        RpgEquipmentStatsData.get(level.getServer()).recordHighTierAnnouncement();
    }

    /**
     * Collects material units per material as doubles across all targets. Progression items add
     * the integer counts from RpgGearBalance, while vanilla items add fractional units. A single
     * repairable item with no material makes the whole estimate unavailable.
     */
    private static RepairEstimate estimate(List<ItemStack> targets, Component emptyMessage) {
        LinkedHashMap<Item, Double> materialUnits = new LinkedHashMap<>();
        int repairable = 0;
        for (ItemStack target : targets) {
            if (target.isEmpty()) {
                continue;
            }
            EquipmentData data = EquipmentProgression.get(target);
            if (data != null) {
                if (data.durability() < data.maxDurability()) {
                    HubServiceUtil.ItemPayment cost = RpgGearBalance.repairCost(target, data);
                    if (cost == null) {
                        return RepairEstimate.unavailable(Component.translatable("brabemex.service.blacksmith.no_material"));
                    }
                    // Integer counts are merged into the same map as fractional vanilla units, so
                    // items sharing a material are totalled together.
                    cost.items().forEach((item, count) -> materialUnits.merge(item, (double) count, Double::sum));
                    repairable++;
                }
                // Items with progression data never reach the vanilla damage check below, even
                // when they are at full durability.
                continue;
            }
            if (!target.isDamageableItem() || !target.isDamaged()) {
                continue;
            }
            Item material = repairMaterial(target);
            if (material == null) {
                return RepairEstimate.unavailable(Component.translatable("brabemex.service.blacksmith.no_material"));
            }
            materialUnits.merge(material, materialUnitsNeeded(target), Double::sum);
            repairable++;
        }
        // All targets were empty, undamaged or already at full durability.
        if (repairable == 0) {
            return RepairEstimate.unavailable(emptyMessage);
        }

        // Rounding happens once per material after summing. Two items each needing 0.4 units cost
        // 1 in total, not 2. The insertion order of LinkedHashMap keeps materials in the order
        // they were first met.
        LinkedHashMap<Item, Integer> totalCost = new LinkedHashMap<>();
        materialUnits.forEach((material, units) ->
                totalCost.put(material, Math.max(1, (int) Math.ceil(units))));
        return new RepairEstimate(true, repairable, totalCost, Component.empty());
    }

    /**
     * Single-item vanilla cost for repairHeld, rounded up and never below 1.
     */
    private static RepairCost repairCost(ItemStack stack) {
        Item material = repairMaterial(stack);
        if (material == null) {
            return null;
        }
        return new RepairCost(material, Math.max(1, (int) Math.ceil(materialUnitsNeeded(stack))));
    }

    /**
     * The max(1, …) guard stops integer division from producing 0 for small items, which would
     * divide by zero. With a max damage of 3, 3*25/100 = 0 becomes 1, so each damage point costs a
     * whole unit.
     */
    private static double materialUnitsNeeded(ItemStack stack) {
        int repairPerMaterial = Math.max(1, stack.getMaxDamage() * DURABILITY_PER_MATERIAL_PERCENT / 100);
        return (double) stack.getDamageValue() / repairPerMaterial;
    }

    private static List<EquipmentSlot> armorSlots() {
        return List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    }

    /**
     * An empty hand gives an empty list, so estimate returns its empty message.
     */
    private static List<ItemStack> heldTargets(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        return held.isEmpty() ? List.of() : List.of(held);
    }

    private static List<ItemStack> armorTargets(ServerPlayer player) {
        ArrayList<ItemStack> targets = new ArrayList<>();
        for (EquipmentSlot slot : armorSlots()) {
            targets.add(player.getItemBySlot(slot));
        }
        return targets;
    }

    /**
     * Main hand, offhand, then the four armor slots, in that order, which sets the order materials
     * appear in the cost.
     */
    private static List<ItemStack> allEquipmentTargets(ServerPlayer player) {
        ArrayList<ItemStack> targets = new ArrayList<>();
        targets.add(player.getMainHandItem());
        targets.add(player.getOffhandItem());
        targets.addAll(armorTargets(player));
        return targets;
    }

    private static Item repairMaterial(ItemStack stack) {
        return RpgGearBalance.repairMaterial(stack);
    }

    /**
     * Progression items have their stored durability set to its maximum. The early return keeps
     * their vanilla damage value untouched; other stacks have their vanilla damage reset to zero.
     */
    private static void repairFully(ItemStack stack) {
        EquipmentData data = EquipmentProgression.get(stack);
        if (data != null) {
            EquipmentProgression.set(stack, data.withDurability(data.maxDurability()));
            return;
        }
        stack.setDamageValue(0);
    }

    /**
     * Builds a one-item stack only to read its display name.
     */
    private static String materialName(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    /**
     * Joins entries as "count name" separated by commas, for example "2 X, 1 Y".
     */
    private static String formatCost(Map<Item, Integer> cost) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Item, Integer> entry : cost.entrySet()) {
            if (!builder.isEmpty()) {
                builder.append(", ");
            }
            builder.append(entry.getValue()).append(" ").append(materialName(entry.getKey()));
        }
        return builder.toString();
    }

    /**
     * Returns a message for the first material the player lacks, or null when every entry is
     * covered. Each material is counted on its own.
     */
    private static Component validatePayment(ServerPlayer player, Map<Item, Integer> cost) {
        for (Map.Entry<Item, Integer> entry : cost.entrySet()) {
            if (HubServiceUtil.countItem(player, entry.getKey()) < entry.getValue()) {
                return Component.translatable(
                        "brabemex.service.blacksmith.missing_material",
                        entry.getValue(),
                        materialName(entry.getKey())
                );
            }
        }
        return null;
    }

    /**
     * Wraps the merged cost map in an ItemPayment for the shared payment helper.
     */
    private static void takePayment(ServerPlayer player, Map<Item, Integer> cost) {
        HubServiceUtil.takePayment(player, new HubServiceUtil.ItemPayment(cost));
    }

    /**
     * Cost in a single material, used only by the held-item vanilla repair.
     */
    private record RepairCost(Item material, int count) {
    }

    /**
     * When canRepair is true, itemCount and cost are set and message is empty. When false, message
     * explains why and cost is empty.
     */
    private record RepairEstimate(boolean canRepair, int itemCount, Map<Item, Integer> cost, Component message) {
        /**
         * Failure result with zero items and an empty cost map.
         */
        static RepairEstimate unavailable(Component message) {
            return new RepairEstimate(false, 0, Map.of(), message);
        }
    }
}
