package com.brabemex.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentType;
import com.brabemex.equipment.EquipmentUpgradeMode;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.equipment.RpgUpgradeMaterial;
import com.brabemex.equipment.UpgradeRiskPreview;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Handlers for the brabemex equipment subcommands. Each returns 1 on success and 0 on
 * failure as the command result. All messages are sent with broadcast-to-ops off.
 */
public final class BrabeMexCommand {

    /**
     * Delegates to PlayerCommandModule.
     */
    private static int help(CommandSourceStack source) {
        return PlayerCommandModule.help(source);
    }


    /**
     * Delegates to PlayerCommandModule.
     */
    private static int services(CommandSourceStack source) {
        return PlayerCommandModule.services(source);
    }


    /**
     * Fixed guide text. Only the global cap is read live from RpgGearBalance.
     */
    private static int equipmentGuide(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("RPG equipment guide:"), false);
        source.sendSuccess(() -> Component.literal("- Hold supported gear and use /brabemex equipment inspect. Admins can initialize test items with /brabemex equipment init."), false);
        source.sendSuccess(() -> Component.literal("- Get materials from dungeon/structure loot, powered hostile enemies, structure bosses, raid/event enemies, Taskmaster rewards, gathered resources, Merchant backstop exchanges, and Cartographer scouting hints."), false);
        source.sendSuccess(() -> Component.literal("- Blacksmith repairs durability, upgrades gear, and transfers value from main-hand old item to offhand new same-type item."), false);
        source.sendSuccess(() -> Component.literal("- Risky is cheaper but failed high-tier attempts can destroy the item. Protected costs more and prevents destruction, not failure."), false);
        source.sendSuccess(() -> Component.literal("- Upgrade caps are item-family based and cannot exceed +" + RpgGearBalance.globalMaxCap() + "."), false);
        source.sendSuccess(() -> Component.literal("- Durability at 0 makes gear ineffective or unusable; it never deletes the item. Repair at the Blacksmith."), false);
        source.sendSuccess(() -> Component.literal("- Scholar rerolls numeric attributes. Lock exact slots to preserve good values; each lock raises reroll cost."), false);
        source.sendSuccess(() -> Component.literal("- Value transfer preserves only part of old upgrade value. Attributes, custom name, and history are not preserved."), false);
        source.sendSuccess(() -> Component.literal("- Some attributes are metadata-only for now: movement speed, attack speed, tool use speed, and bonus yield."), false);
        source.sendSuccess(() -> Component.literal("- Visual rarity is upgrade-derived: badge names, styled lore, slot aura/frame, Gear Forge accents, high-tier glow, and Prestige at +21. No gems, sockets, equipment XP, or gear usage gates."), false);
        source.sendSuccess(() -> Component.literal("- Material sources: /brabemex equipment materials."), false);
        return 1;
    }


    /**
     * Lore for the main-hand item, taken from summaryLore.
     */
    private static int equipmentInspect(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<Component> lines = EquipmentProgression.summaryLore(player.getMainHandItem(), player);
        source.sendSuccess(() -> Component.literal("Held equipment:"), false);
        for (Component line : lines) {
            // The enhanced-for variable is effectively final on each iteration, so each supplier
            // captures its own line.
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }


    /**
     * Config and balance values are read on every call, so the summary reflects current settings.
     */
    private static int equipmentBalance(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("RPG equipment balance summary:"), false);
        source.sendSuccess(() -> Component.literal("- Enabled: " + enabled(BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) + ", global cap +" + RpgGearBalance.globalMaxCap() + ", cap variance +" + RpgGearBalance.capVariance()), false);
        source.sendSuccess(() -> Component.literal("- Family caps: low +" + BrabeMexConfig.EQUIPMENT_CAP_LOW_TIER.get() + ", stone/chain +" + BrabeMexConfig.EQUIPMENT_CAP_STONE_CHAIN.get() + ", iron +" + BrabeMexConfig.EQUIPMENT_CAP_IRON.get() + ", diamond +" + BrabeMexConfig.EQUIPMENT_CAP_DIAMOND.get() + ", netherite +" + BrabeMexConfig.EQUIPMENT_CAP_NETHERITE.get()), false);
        // The rarity tier thresholds in this line are literal text and are not read from config.
        source.sendSuccess(() -> Component.literal("- Visual rarity: " + enabled(BrabeMexConfig.EQUIPMENT_VISUAL_RARITY_ENABLED.get()) + ", tiers +0 Common, +1 Refined, +6 Rare, +11 Epic, +16 Legendary glow/frame, +21 Prestige halo."), false);
        // The level ranges of each band are literal text. Only the percentages and per-level
        // decays come from config.
        source.sendSuccess(() -> Component.literal("- Success bands: +0..5 " + BrabeMexConfig.EQUIPMENT_UPGRADE_EARLY_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_EARLY_DECAY_PERCENT.get() + "/level, +6..10 " + BrabeMexConfig.EQUIPMENT_UPGRADE_NORMAL_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_NORMAL_DECAY_PERCENT.get() + "/level, +11..15 " + BrabeMexConfig.EQUIPMENT_UPGRADE_SERIOUS_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_SERIOUS_DECAY_PERCENT.get() + "/level"), false);
        source.sendSuccess(() -> Component.literal("- High bands: +16..20 " + BrabeMexConfig.EQUIPMENT_UPGRADE_HIGH_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_HIGH_DECAY_PERCENT.get() + "/level, +21..24 " + BrabeMexConfig.EQUIPMENT_UPGRADE_PRESTIGE_SUCCESS_PERCENT.get() + "% -" + BrabeMexConfig.EQUIPMENT_UPGRADE_PRESTIGE_DECAY_PERCENT.get() + "/level"), false);
        source.sendSuccess(() -> Component.literal("- Super success: only after a normal success, +2 starts at " + BrabeMexConfig.EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_TWO_PERCENT.get() + "% and +3 starts at " + BrabeMexConfig.EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_THREE_PERCENT.get() + "%, both tier-scaled down and cap-limited"), false);
        source.sendSuccess(() -> Component.literal("- Failure: downgrade starts at +" + RpgGearBalance.downgradeStartLevel() + " with " + RpgGearBalance.downgradeChancePercent() + "%; risky destruction starts at +" + RpgGearBalance.destructionStartLevel() + " with " + RpgGearBalance.destructionChancePercent() + "%"), false);
        source.sendSuccess(() -> Component.literal("- Costs: risky x" + RpgGearBalance.modeCostMultiplier(EquipmentUpgradeMode.RISKY) + ", protected x" + RpgGearBalance.modeCostMultiplier(EquipmentUpgradeMode.PROTECTED) + ", RPG repair " + RpgGearBalance.repairMaterialsPerFullDurability() + " Repair Core/full durability plus upgrade surcharge"), false);
        source.sendSuccess(() -> Component.literal("- Scholar: reroll " + RpgGearBalance.attributeRerollEmeralds() + " emeralds and " + RpgGearBalance.attributeRerollDust() + " dust base; lock multiplier +" + BrabeMexConfig.EQUIPMENT_ATTRIBUTE_LOCK_COST_MULTIPLIER.get() + " per lock"), false);
        source.sendSuccess(() -> Component.literal("- Transfer: " + RpgGearBalance.transferMinPercent() + "%-" + RpgGearBalance.transferMaxPercent() + "%, capped by new item max. Task material rewards: " + enabled(BrabeMexConfig.TASK_REWARD_UPGRADE_MATERIALS.get()) + ", " + RpgGearBalance.taskRewardChancePercent() + "% for " + RpgGearBalance.taskRewardMin() + "-" + RpgGearBalance.taskRewardMax()), false);
        source.sendSuccess(() -> Component.literal("- Adventure materials: loot " + enabled(BrabeMexConfig.EQUIPMENT_ADVENTURE_MATERIAL_LOOT_ENABLED.get()) + " at " + RpgGearBalance.dungeonMaterialLootChancePercent() + "%, hostile enemies " + enabled(BrabeMexConfig.EQUIPMENT_RARE_ENEMY_MATERIAL_DROPS_ENABLED.get()) + " at " + RpgGearBalance.rareEnemyMaterialDropChancePercent() + "%, event enemies " + RpgGearBalance.eventEnemyMaterialDropChancePercent() + "%, amount " + RpgGearBalance.adventureMaterialDropMin() + "-" + RpgGearBalance.adventureMaterialDropMax() + ", power drop scaling " + enabled(RpgGearBalance.mobPowerDropScalingEnabled()) + " max x" + RpgGearBalance.mobPowerDropMaxMultiplier() + " strength " + RpgGearBalance.mobPowerDropScalingStrength() + ", guaranteed rolls P" + RpgGearBalance.mobPowerMaterialGuaranteedThreshold() + " /" + RpgGearBalance.mobPowerMaterialRollsPerPower() + " power cap " + RpgGearBalance.mobPowerMaterialMaxRolls() + ", repair sustain " + enabled(RpgGearBalance.mobPowerRepairSustainDropsEnabled()) + " core P" + RpgGearBalance.mobPowerRepairCoreThreshold() + " voucher P" + RpgGearBalance.mobPowerRepairVoucherThreshold()), false);
        return 1;
    }


    private static int equipmentChance(CommandSourceStack source, int currentLevel, String modeName) throws CommandSyntaxException {
        EquipmentUpgradeMode mode;
        // Mode names match case-insensitively. Anything else fails with 0 before the player is
        // looked up, so a non-player source with a bad mode gets this message rather than an
        // exception.
        if ("risky".equalsIgnoreCase(modeName)) {
            mode = EquipmentUpgradeMode.RISKY;
        } else if ("protected".equalsIgnoreCase(modeName)) {
            mode = EquipmentUpgradeMode.PROTECTED;
        } else {
            source.sendFailure(Component.literal("Mode must be risky or protected."));
            return 0;
        }

        // getPlayerOrException throws CommandSyntaxException when the source is not a player.
        ServerPlayer player = source.getPlayerOrException();
        EquipmentData held = EquipmentProgression.get(player.getMainHandItem());
        // The previewed cap is forced to at least one above the given level, so the +N to +N+1
        // step is always in range. Without held metadata, a default weapon with the global cap,
        // 100/100 durability and no attributes or locks stands in for cost and super-success
        // figures.
        EquipmentData data = held == null
            ? new EquipmentData(EquipmentType.WEAPON, currentLevel, Math.max(currentLevel + 1, RpgGearBalance.globalMaxCap()), 0, 100, 100, 1.0D, java.util.Map.of(), java.util.Set.of())
            : new EquipmentData(held.type(), currentLevel, Math.max(currentLevel + 1, held.maxUpgradeCap()), 0, held.durability(), held.maxDurability(), held.baseStat(), held.attributes(), held.lockedAttributes());
        source.sendSuccess(() -> Component.literal("RPG upgrade chance preview: +" + currentLevel + " -> +" + (currentLevel + 1) + " (" + mode.displayName() + ")"), false);
        // riskPreview takes only the level and mode. The held item changes only the super-success
        // and cost lines below, not success, downgrade or destruction.
        UpgradeRiskPreview preview = EquipmentProgression.riskPreview(currentLevel, mode);
        source.sendSuccess(() -> Component.literal("- Success chance: " + percent(preview.successChancePercent())), false);
        source.sendSuccess(() -> Component.literal("- Super success on success: +2 " + RpgGearBalance.superSuccessPlusTwoChance(currentLevel, data.maxUpgradeCap()) + "%, +3 " + RpgGearBalance.superSuccessPlusThreeChance(currentLevel, data.maxUpgradeCap()) + "%"), false);
        source.sendSuccess(() -> Component.literal("- Cost tier/materials: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, mode))), false);
        source.sendSuccess(() -> Component.literal("- Downgrade risk: " + riskPercent(preview.downgradeChancePercent(), "none at this level")), false);
        source.sendSuccess(() -> Component.literal("- Destruction risk: " + riskPercent(preview.destructionChancePercent(), "none")), false);
        // These are catalyst variants of the same level and mode, shown alongside the plain
        // preview above.
        UpgradeRiskPreview normal = EquipmentProgression.riskPreview(currentLevel, mode, UpgradeRiskPreview.Catalyst.NORMAL_SCROLL);
        UpgradeRiskPreview greater = EquipmentProgression.riskPreview(currentLevel, mode, UpgradeRiskPreview.Catalyst.GREATER_SCROLL);
        source.sendSuccess(() -> Component.literal("- Normal scroll catalyst: success " + percent(normal.successChancePercent()) + ", downgrade " + percent(normal.downgradeChancePercent()) + ", destruction " + percent(normal.destructionChancePercent())), false);
        source.sendSuccess(() -> Component.literal("- Greater scroll catalyst: success " + percent(greater.successChancePercent()) + ", downgrade " + percent(greater.downgradeChancePercent()) + ", destruction " + percent(greater.destructionChancePercent())), false);
        source.sendSuccess(() -> Component.literal("Preview only: no materials consumed and no announcements fired."), false);
        return 1;
    }


    /**
     * Shows the transfer lore from main hand (old item) to offhand (new item), then the numeric
     * range when possible.
     */
    private static int equipmentTransferPreview(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<Component> lines = EquipmentProgression.transferPreviewLore(player);
        source.sendSuccess(() -> Component.literal("RPG transfer preview:"), false);
        for (Component line : lines) {
            source.sendSuccess(() -> line, false);
        }
        EquipmentData oldData = EquipmentProgression.get(player.getMainHandItem());
        EquipmentData newData = EquipmentProgression.get(player.getOffhandItem());
        // The range is shown only when both hands hold items with metadata of the same type.
        // Otherwise only the lore lines above are sent.
        if (oldData != null && newData != null && oldData.type() == newData.type()) {
            int minRoll = RpgGearBalance.transferMinPercent();
            int maxRoll = RpgGearBalance.transferMaxPercent();
            // Float division, then Math.round, rounds halves up. For example, old level 7 at a 50%
            // roll gives 3.5, which becomes +4. The result is then clamped to 0 and to the new
            // item's cap.
            int minLevel = Math.min(newData.maxUpgradeCap(), Math.max(0, Math.round(oldData.upgradeLevel() * minRoll / 100.0F)));
            int maxLevel = Math.min(newData.maxUpgradeCap(), Math.max(0, Math.round(oldData.upgradeLevel() * maxRoll / 100.0F)));
            source.sendSuccess(() -> Component.literal("Cap-limited result range: +" + minLevel + " to +" + maxLevel + " / +" + newData.maxUpgradeCap()), false);
        }
        return 1;
    }


    /**
     * Admin helper that attaches metadata to the held item.
     */
    private static int equipmentInit(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        EquipmentData data = EquipmentProgression.getOrCreate(held, player);
        // A null result means the held item is not supported equipment, and nothing is written.
        if (data == null) {
            source.sendFailure(Component.translatable("brabemex.equipment.unsupported"));
            return 0;
        }
        // The data is written back onto the held stack before success is reported.
        EquipmentProgression.set(held, data);
        source.sendSuccess(() -> Component.literal("Initialized held RPG equipment metadata."), false);
        return 1;
    }


    /**
     * Sends the validation lore lines, then adds suggestions and a transfer check.
     */
    private static int equipmentValidate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        List<Component> lines = EquipmentProgression.validationLore(held);
        source.sendSuccess(() -> Component.literal("Held RPG equipment validation:"), false);
        boolean valid = true;
        for (Component line : lines) {
            String text = line.getString();
            // Validity is read back from the text of each lore line. Any line that validationLore
            // starts with "FAIL:" makes the command return 0.
            if (text.startsWith("FAIL:")) {
                valid = false;
            }
            source.sendSuccess(() -> line, false);
        }
        EquipmentData oldData = EquipmentProgression.get(player.getMainHandItem());
        EquipmentData newData = EquipmentProgression.get(player.getOffhandItem());
        // The init/inspect hint is given only for a non-empty stack that has no metadata yet.
        if (!held.isEmpty() && !EquipmentProgression.hasEquipmentMetadata(held)) {
            source.sendSuccess(() -> Component.literal("Suggestion: use /brabemex equipment init on supported held gear, or /brabemex equipment inspect for a readable preview."), false);
        }
        // Service operations accept only single items, so stacked gear gets a split hint.
        if (held.getCount() > 1) {
            source.sendSuccess(() -> Component.literal("Suggestion: split stacked equipment; RPG service operations only accept stack count 1."), false);
        }
        if (oldData != null && newData != null) {
            int maxRoll = RpgGearBalance.transferMaxPercent();
            // This uses the same rounding and clamping as the transfer preview, but only for the
            // maximum roll.
            int simulated = Math.min(newData.maxUpgradeCap(), Math.max(0, Math.round(oldData.upgradeLevel() * maxRoll / 100.0F)));
            source.sendSuccess(() -> Component.literal((simulated <= newData.maxUpgradeCap() ? "PASS: " : "FAIL: ") + "transfer simulated max result <= new item cap (" + simulated + " <= " + newData.maxUpgradeCap() + ")"), false);
            valid &= simulated <= newData.maxUpgradeCap();
        } else if (!player.getOffhandItem().isEmpty()) {
            source.sendSuccess(() -> Component.literal("Transfer check: hold RPG metadata equipment in both hands to validate same-type compatibility and cap-limited result."), false);
        }
        source.sendSuccess(() -> Component.literal("Risky destruction threshold: +" + RpgGearBalance.destructionStartLevel() + " at " + RpgGearBalance.destructionChancePercent() + "% on failed risky upgrades only."), false);
        // A return of 0 reports the validation as failed through the command result, even though
        // every line was sent as a success message.
        return valid ? 1 : 0;
    }


    /**
     * Unlike the chance preview, this uses the held item's real level and cap and fails with 0
     * when the item has no metadata.
     */
    private static int equipmentSimulate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        EquipmentData data = EquipmentProgression.get(player.getMainHandItem());
        if (data == null) {
            source.sendFailure(Component.translatable("brabemex.equipment.unsupported"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Held RPG item: +" + data.upgradeLevel() + " / +" + data.maxUpgradeCap() + ", durability " + data.durability() + "/" + data.maxDurability()), false);
        // Upgrade previews and costs are skipped once the level has reached the cap.
        if (data.upgradeLevel() < data.maxUpgradeCap()) {
            UpgradeRiskPreview risky = EquipmentProgression.riskPreview(data.upgradeLevel(), EquipmentUpgradeMode.RISKY);
            UpgradeRiskPreview protectedPreview = EquipmentProgression.riskPreview(data.upgradeLevel(), EquipmentUpgradeMode.PROTECTED);
            source.sendSuccess(() -> Component.literal("Risky preview: success " + percent(risky.successChancePercent()) + ", downgrade " + percent(risky.downgradeChancePercent()) + ", destruction " + percent(risky.destructionChancePercent())), false);
            source.sendSuccess(() -> Component.literal("Protected preview: success " + percent(protectedPreview.successChancePercent()) + ", downgrade " + percent(protectedPreview.downgradeChancePercent()) + ", destruction " + percent(protectedPreview.destructionChancePercent())), false);
            source.sendSuccess(() -> Component.literal("Super success on success: +2 " + RpgGearBalance.superSuccessPlusTwoChance(data.upgradeLevel(), data.maxUpgradeCap()) + "%, +3 " + RpgGearBalance.superSuccessPlusThreeChance(data.upgradeLevel(), data.maxUpgradeCap()) + "%"), false);
            source.sendSuccess(() -> Component.literal("Risky cost: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.RISKY))), false);
            source.sendSuccess(() -> Component.literal("Protected cost: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.PROTECTED))), false);
        } else {
            source.sendSuccess(() -> Component.literal("Item is already at cap."), false);
        }
        source.sendSuccess(() -> Component.literal("Transfer roll range: " + RpgGearBalance.transferMinPercent() + "%-" + RpgGearBalance.transferMaxPercent() + "%, capped by the target item."), false);
        return 1;
    }


    /**
     * Lists every material, then the next-tier costs for the held item when it has metadata and is
     * below its cap.
     */
    private static int equipmentMaterials(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        EquipmentData data = EquipmentProgression.get(player.getMainHandItem());
        source.sendSuccess(() -> Component.literal("RPG material sources and uses:"), false);
        source.sendSuccess(() -> Component.literal("Adventure loot, powered hostile enemies, and structure bosses are primary discovery sources. Merchant RPG exchanges are deterministic backstops; Taskmaster rewards are supplemental. No boss-only or PvP-only material is mandatory."), false);
        for (RpgUpgradeMaterial material : RpgUpgradeMaterial.values()) {
            // A fresh ItemStack is built only to read the item's display name.
            source.sendSuccess(() -> Component.literal("- " + material.displayName() + ": " + new ItemStack(material.item()).getHoverName().getString() + " [" + material.tier() + "] Use: " + material.useSummary() + ". Sources: " + material.sourceSummary() + (material.usesFallback() ? " (vanilla fallback active)" : "")), false);
        }
        // The costs are shown only when another upgrade is possible. A null or capped item falls
        // to the hint below.
        if (data != null && data.upgradeLevel() < data.maxUpgradeCap()) {
            source.sendSuccess(() -> Component.literal("Held item next-tier costs:"), false);
            source.sendSuccess(() -> Component.literal("- Risky: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.RISKY))), false);
            source.sendSuccess(() -> Component.literal("- Protected: " + EquipmentProgression.formatCost(EquipmentProgression.upgradeCost(data, EquipmentUpgradeMode.PROTECTED))), false);
        } else {
            source.sendSuccess(() -> Component.literal("Hold supported uncapped RPG equipment to preview exact next-tier Blacksmith costs."), false);
        }
        return 1;
    }

}
