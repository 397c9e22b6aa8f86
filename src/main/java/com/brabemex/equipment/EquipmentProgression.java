package com.brabemex.equipment;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.service.HubServiceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.component.ItemLore;

/**
 * Static façade over the equipment rules. The state of one item lives on its stack, in CUSTOM_DATA
 * under the "brabemex:equipment" compound; every operation reads it, applies the rules of
 * RpgGearBalance and UpgradeRiskPreview, takes the payment and writes it back.
 * Attribute values count as percentage points: PHYSICAL_DAMAGE 4 adds 4% damage, CRITICAL_CHANCE
 * 3 is a 3% crit chance, DEFENSE 5 removes 5% of incoming damage.
 */
public final class EquipmentProgression {
    private static final String ROOT = "brabemex:equipment";
    private static final String TYPE = "type";
    private static final String LEVEL = "upgrade_level";
    private static final String CAP = "max_upgrade_cap";
    private static final String DURABILITY = "durability";
    private static final String MAX_DURABILITY = "max_durability";
    private static final String BASE_STAT = "base_stat";
    private static final String ATTRIBUTES = "attributes";
    private static final String LOCKED = "locked";
    /**
     * Rerolls fill an item up to this many attributes, as Scholar research does.
     */
    private static final int ATTRIBUTE_COUNT = 3;
    private static final double BARE_HAND_DAMAGE = 1.0D;

    private EquipmentProgression() {
    }

    public static boolean isEnabled() {
        return BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get();
    }

    /**
     * Falls back to the config default when reading throws IllegalStateException, as it does on
     * the client before the server config is loaded.
     */
    public static boolean visualRarityEnabled() {
        try {
            return BrabeMexConfig.EQUIPMENT_VISUAL_RARITY_ENABLED.get();
        } catch (IllegalStateException ignored) {
            return BrabeMexConfig.EQUIPMENT_VISUAL_RARITY_ENABLED.getDefault();
        }
    }

    public static boolean isSupported(ItemStack stack) {
        return typeOf(stack) != null;
    }

    /**
     * Decided by the id path, as the sorter does: swords and the ranged or heavy weapons are
     * weapons, the four armor pieces armor, the digging tools, fishing rod and shears tools.
     */
    public static EquipmentType typeOf(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        String id = itemId(stack);
        if (id.endsWith("_sword") || id.equals("bow") || id.equals("crossbow") || id.equals("trident") || id.equals("mace")) {
            return EquipmentType.WEAPON;
        }
        if (id.endsWith("_helmet") || id.endsWith("_chestplate") || id.endsWith("_leggings") || id.endsWith("_boots")) {
            return EquipmentType.ARMOR;
        }
        if (id.endsWith("_pickaxe") || id.endsWith("_axe") || id.endsWith("_shovel") || id.endsWith("_hoe")
                || id.equals("fishing_rod") || id.equals("shears")) {
            return EquipmentType.TOOL;
        }
        return null;
    }

    /**
     * Reads the stored record without creating one. A missing or unreadable type gives null.
     * Attributes stored as 0 count as absent.
     */
    public static EquipmentData get(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null || custom.isEmpty()) {
            return null;
        }
        CompoundTag tag = custom.copyTag().getCompoundOrEmpty(ROOT);
        EquipmentType type = EquipmentType.byName(tag.getStringOr(TYPE, ""));
        if (type == null) {
            return null;
        }
        CompoundTag attributeTag = tag.getCompoundOrEmpty(ATTRIBUTES);
        CompoundTag lockTag = tag.getCompoundOrEmpty(LOCKED);
        LinkedHashMap<EquipmentAttribute, Integer> attributes = new LinkedHashMap<>();
        Set<EquipmentAttribute> locked = new HashSet<>();
        for (EquipmentAttribute attribute : EquipmentAttribute.values()) {
            int value = attributeTag.getIntOr(attribute.id(), 0);
            if (value != 0) {
                attributes.put(attribute, value);
                if (lockTag.getBooleanOr(attribute.id(), false)) {
                    locked.add(attribute);
                }
            }
        }
        int maxDurability = Math.max(1, tag.getIntOr(MAX_DURABILITY, 1));
        return new EquipmentData(
                type,
                Math.max(0, tag.getIntOr(LEVEL, 0)),
                Math.max(1, tag.getIntOr(CAP, 1)),
                0,
                Math.max(0, Math.min(maxDurability, tag.getIntOr(DURABILITY, maxDurability))),
                maxDurability,
                tag.getDoubleOr(BASE_STAT, 1.0D),
                attributes,
                locked
        );
    }

    /**
     * A new record starts at +0 with the family cap plus 0..variance extra levels, no attributes,
     * and the RPG max durability; wear the item already had carries over in proportion, and the
     * vanilla damage is cleared because RPG durability replaces it.
     */
    public static EquipmentData getOrCreate(ItemStack stack, ServerPlayer player) {
        EquipmentType type = typeOf(stack);
        if (type == null) {
            return null;
        }
        EquipmentData existing = get(stack);
        if (existing != null) {
            return existing;
        }
        int cap = Math.min(RpgGearBalance.globalMaxCap(),
                RpgGearBalance.capForFamily(stack) + player.getRandom().nextInt(RpgGearBalance.capVariance() + 1));
        int maxDurability = RpgGearBalance.maxDurability(stack);
        int durability = maxDurability;
        if (stack.isDamageableItem() && stack.isDamaged()) {
            durability = maxDurability - (int) Math.round(maxDurability * stack.getDamageValue() / (double) Math.max(1, stack.getMaxDamage()));
            stack.setDamageValue(0);
        }
        EquipmentData data = new EquipmentData(type, 0, Math.max(1, cap), 0, Math.max(0, durability), maxDurability,
                baseStat(type, itemId(stack)), Map.of(), Set.of());
        set(stack, data);
        return data;
    }

    /**
     * Other CUSTOM_DATA entries on the stack are kept. The visual components follow the new
     * state at once.
     */
    public static void set(ItemStack stack, EquipmentData data) {
        if (stack.isEmpty()) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.putString(TYPE, data.type().name());
        tag.putInt(LEVEL, data.upgradeLevel());
        tag.putInt(CAP, data.maxUpgradeCap());
        tag.putInt(DURABILITY, data.durability());
        tag.putInt(MAX_DURABILITY, data.maxDurability());
        tag.putDouble(BASE_STAT, data.baseStat());
        CompoundTag attributes = new CompoundTag();
        CompoundTag locked = new CompoundTag();
        data.attributes().forEach((attribute, value) -> attributes.putInt(attribute.id(), value));
        data.lockedAttributes().forEach(attribute -> locked.putBoolean(attribute.id(), true));
        tag.put(ATTRIBUTES, attributes);
        tag.put(LOCKED, locked);

        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag root = custom == null ? new CompoundTag() : custom.copyTag();
        root.put(ROOT, tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        normalizeVisualComponents(stack);
    }

    public static boolean hasEquipmentMetadata(ItemStack stack) {
        return get(stack) != null;
    }

    public static EquipmentVisualTier visualTier(EquipmentData data) {
        return EquipmentVisualTier.fromUpgradeLevel(data.upgradeLevel());
    }

    /**
     * False means vanilla durability rules apply: progression off, an empty, stacked or
     * unsupported item. Otherwise the item has a record afterwards.
     */
    public static boolean ensureDurabilityMode(ServerPlayer player, ItemStack stack) {
        if (!isEnabled() || stack.isEmpty() || stack.getCount() != 1 || getOrCreate(stack, player) == null) {
            return false;
        }
        normalizeExistingVanillaDurability(stack);
        return true;
    }

    public static boolean isBroken(ItemStack stack) {
        EquipmentData data = get(stack);
        return data != null && data.durability() <= 0;
    }

    /**
     * Stops at 0 and never removes the item. Creative players wear nothing down.
     */
    public static void reduceDurability(ItemStack stack, ServerPlayer player, int amount) {
        EquipmentData data = get(stack);
        if (!isEnabled() || data == null || amount <= 0 || data.durability() <= 0 || player.isCreative()) {
            return;
        }
        set(stack, data.withDurability(data.durability() - amount));
    }

    /**
     * The host still wears items down by its own rules; on an item with a record that damage is
     * cleared, because RPG durability is charged separately.
     */
    public static void normalizeExistingVanillaDurability(ItemStack stack) {
        if (isEnabled() && stack.isDamageableItem() && stack.isDamaged() && get(stack) != null) {
            stack.setDamageValue(0);
        }
    }

    /**
     * The item the host just broke comes back undamaged but at 0 RPG durability, so it must be
     * repaired before use. Items without a record are not recovered (EMPTY).
     */
    public static ItemStack brokenVanillaRecoveryCopy(ItemStack original) {
        EquipmentData data = get(original);
        if (!isEnabled() || data == null) {
            return ItemStack.EMPTY;
        }
        ItemStack restored = original.copyWithCount(1);
        if (restored.isEmpty()) {
            return ItemStack.EMPTY;
        }
        restored.setDamageValue(0);
        set(restored, data.withDurability(0));
        return restored;
    }

    /**
     * True when enchantments were removed. Does nothing while progression is off, while vanilla
     * enchantments are allowed, or for unsupported items.
     */
    public static boolean stripVanillaEnchantments(ItemStack stack) {
        if (!isEnabled() || BrabeMexConfig.EQUIPMENT_ALLOW_VANILLA_ENCHANTMENTS.get() || !isSupported(stack) || !hasVanillaEnchantments(stack)) {
            return false;
        }
        stack.remove(DataComponents.ENCHANTMENTS);
        return true;
    }

    public static boolean hasVanillaEnchantments(ItemStack stack) {
        ItemEnchantments enchantments = stack.get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public static boolean hasStoredVanillaEnchantments(ItemStack stack) {
        ItemEnchantments enchantments = stack.get(DataComponents.STORED_ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    /**
     * Writes the short styled lore (tier, level, durability, attributes) and the high-tier glint.
     * Items without a record are left alone.
     */
    public static void normalizeVisualComponents(ItemStack stack) {
        EquipmentData data = get(stack);
        if (data == null) {
            return;
        }
        EquipmentVisualTier tier = visualTier(data);
        boolean visual = visualRarityEnabled();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal((visual ? tier.displayName() + " " : "") + data.type().displayName()
                + " +" + data.upgradeLevel() + " / +" + data.maxUpgradeCap()).withStyle(visual ? tier.formatting() : ChatFormatting.GRAY));
        lines.add(Component.literal("Durability: " + data.durability() + " / " + data.maxDurability())
                .withStyle(data.durability() <= 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
        data.attributes().forEach((attribute, value) -> lines.add(Component.literal(attributeLine(data, attribute)).withStyle(ChatFormatting.BLUE)));
        stack.set(DataComponents.LORE, new ItemLore(lines));
        if (visual && tier.glint()) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        } else {
            stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        }
    }

    /**
     * Called every 4 ticks for worn armor with frame 0..3: Legendary armor glows steadily, Prestige
     * armor pulses, dark on the last frame of each cycle.
     */
    public static void refreshEquippedArmorVisual(ItemStack stack, int frame) {
        EquipmentData data = get(stack);
        if (data == null || data.type() != EquipmentType.ARMOR || !visualRarityEnabled() || !visualTier(data).glint()) {
            return;
        }
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, !visualTier(data).prestige() || frame != 3);
    }

    /**
     * Weapons only: upgrade levels, physical damage and the PvP or PvE bonus. A broken weapon hits
     * about as hard as a bare hand.
     */
    public static double attackMultiplier(ItemStack stack, boolean pvp) {
        EquipmentData data = managed(stack, EquipmentType.WEAPON);
        if (data == null) {
            return 1.0D;
        }
        if (data.durability() <= 0) {
            return BARE_HAND_DAMAGE / Math.max(BARE_HAND_DAMAGE, data.baseStat());
        }
        double percent = data.upgradeLevel() * RpgGearBalance.damagePerUpgradePercent()
                + data.attribute(EquipmentAttribute.PHYSICAL_DAMAGE)
                + data.attribute(pvp ? EquipmentAttribute.PVP_DAMAGE : EquipmentAttribute.PVE_DAMAGE);
        return Math.max(0.0D, 1.0D + percent / 100.0D);
    }

    public static double criticalChance(ItemStack stack) {
        EquipmentData data = working(stack, EquipmentType.WEAPON);
        return data == null ? 0.0D : Math.max(0, data.attribute(EquipmentAttribute.CRITICAL_CHANCE));
    }

    public static double criticalResistance(List<ItemStack> armor) {
        double total = 0.0D;
        for (ItemStack stack : armor) {
            EquipmentData data = working(stack, EquipmentType.ARMOR);
            total += data == null ? 0 : Math.max(0, data.attribute(EquipmentAttribute.CRITICAL_RESISTANCE));
        }
        return total;
    }

    public static double armorPenetration(ItemStack stack) {
        EquipmentData data = working(stack, EquipmentType.WEAPON);
        return data == null ? 0.0D : Math.max(0, data.attribute(EquipmentAttribute.ARMOR_PENETRATION));
    }

    /**
     * Sums each working armor piece's upgrade defense, DEFENSE and the PvP or monster reduction,
     * lowers the sum by the attacker's armor penetration percent and holds it to 0..100%. Example:
     * two +10 pieces at 0.5% per level with DEFENSE 4 each give 18%, so 0.82.
     */
    public static double defenseMultiplier(List<ItemStack> armor, boolean pvp, double armorPenetration) {
        double percent = 0.0D;
        for (ItemStack stack : armor) {
            EquipmentData data = working(stack, EquipmentType.ARMOR);
            if (data != null) {
                percent += data.upgradeLevel() * RpgGearBalance.defensePerUpgradePercent()
                        + data.attribute(EquipmentAttribute.DEFENSE)
                        + data.attribute(pvp ? EquipmentAttribute.PVP_DAMAGE_REDUCTION : EquipmentAttribute.MONSTER_DAMAGE_REDUCTION);
            }
        }
        percent *= 1.0D - Math.max(0.0D, Math.min(100.0D, armorPenetration)) / 100.0D;
        return 1.0D - Math.max(0.0D, Math.min(100.0D, percent)) / 100.0D;
    }

    /**
     * The weapon's own damage before upgrades; the damage hooks add the upgrade scaling later.
     * Anything else, or a broken weapon, counts as a bare hand.
     */
    public static double weaponBaseDamage(ItemStack stack, ServerPlayer player) {
        EquipmentData data = isEnabled() ? getOrCreate(stack, player) : null;
        if (data == null || data.type() != EquipmentType.WEAPON || data.durability() <= 0) {
            return BARE_HAND_DAMAGE;
        }
        return data.baseStat();
    }

    /**
     * For example "[Rare] Iron Sword +7" in the tier colour; items without a record show their
     * plain name.
     */
    public static Component hoverPreview(ItemStack stack) {
        EquipmentData data = get(stack);
        if (data == null) {
            return stack.getHoverName();
        }
        EquipmentVisualTier tier = visualTier(data);
        if (!visualRarityEnabled()) {
            return Component.literal(baseName(stack) + " +" + data.upgradeLevel());
        }
        String badge = tier == EquipmentVisualTier.COMMON ? "" : "[" + tier.badge() + "] ";
        return Component.literal(badge + baseName(stack) + " +" + data.upgradeLevel()).withStyle(tier.formatting());
    }

    public static String baseName(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    public static Component styledUpgradeAnnouncement(String playerName, String itemName, int previousLevel, int level) {
        return Component.translatable("brabemex.equipment.announce_upgrade", playerName, itemName, previousLevel, level)
                .withStyle(EquipmentVisualTier.fromUpgradeLevel(level).formatting());
    }

    public static Component styledDestructionAnnouncement(String playerName, String itemName, int previousLevel, int attemptedLevel) {
        return Component.translatable("brabemex.equipment.announce_destruction", playerName, itemName, previousLevel, attemptedLevel)
                .withStyle(ChatFormatting.RED);
    }

    /**
     * Creates the record when the held item has none yet, so inspecting shows real values.
     */
    public static List<Component> summaryLore(ItemStack stack, ServerPlayer player) {
        List<Component> lines = new ArrayList<>();
        EquipmentData data = getOrCreate(stack, player);
        if (data == null) {
            lines.add(Component.translatable("brabemex.equipment.unsupported"));
            return lines;
        }
        EquipmentVisualTier tier = visualTier(data);
        lines.add(Component.literal("Item: " + baseName(stack) + " (" + data.type().displayName() + ")"));
        lines.add(Component.literal("Upgrade: +" + data.upgradeLevel() + " / +" + data.maxUpgradeCap() + ", tier " + tier.displayName()
                + " (" + tier.upgradeBand() + ")").withStyle(tier.formatting()));
        lines.add(Component.literal("Durability: " + data.durability() + " / " + data.maxDurability()
                + (data.durability() <= 0 ? " (broken: repair at the Blacksmith)" : "")));
        lines.add(Component.literal("Item power: " + data.itemPower() + ", base stat " + String.format(Locale.ROOT, "%.1f", data.baseStat())));
        lines.add(Component.literal("Attributes: " + (data.attributes().isEmpty() ? "none (reroll at the Scholar)" : data.attributes().size() + " of " + ATTRIBUTE_COUNT)));
        data.attributes().forEach((attribute, value) -> lines.add(Component.literal("- " + attributeLine(data, attribute))));
        if (data.upgradeLevel() >= data.maxUpgradeCap()) {
            lines.add(Component.literal("At its upgrade cap."));
            return lines;
        }
        UpgradeRiskPreview preview = riskPreview(data.upgradeLevel(), EquipmentUpgradeMode.RISKY);
        lines.add(Component.literal("Next upgrade: +" + data.upgradeLevel() + " -> +" + (data.upgradeLevel() + 1)
                + ", success " + percent(preview.successChancePercent())
                + ", downgrade " + percent(preview.downgradeChancePercent())
                + ", risky destruction " + percent(preview.destructionChancePercent())));
        lines.add(Component.literal("Risky cost: " + formatCost(upgradeCost(data, EquipmentUpgradeMode.RISKY))));
        lines.add(Component.literal("Protected cost: " + formatCost(upgradeCost(data, EquipmentUpgradeMode.PROTECTED))));
        return lines;
    }

    public static List<Component> upgradeModeLore(ItemStack stack, ServerPlayer player, EquipmentUpgradeMode mode) {
        return upgradeModeLore(stack, player, mode, UpgradeRiskPreview.Catalyst.NONE);
    }

    /**
     * Chances, catalyst effect and cost of the next attempt, with what the player owns and lacks.
     */
    public static List<Component> upgradeModeLore(ItemStack stack, ServerPlayer player, EquipmentUpgradeMode mode, UpgradeRiskPreview.Catalyst catalyst) {
        List<Component> lines = new ArrayList<>();
        EquipmentData data = getOrCreate(stack, player);
        if (data == null) {
            lines.add(Component.translatable("brabemex.equipment.unsupported"));
            return lines;
        }
        if (data.upgradeLevel() >= data.maxUpgradeCap()) {
            lines.add(Component.translatable("brabemex.equipment.at_cap", data.upgradeLevel(), data.maxUpgradeCap()));
            return lines;
        }
        if (data.durability() <= 0) {
            lines.add(Component.translatable("brabemex.equipment.depleted_repair_first"));
            return lines;
        }
        HubServiceUtil.ItemPayment cost = upgradeCost(data, mode);
        List<String> owned = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        boolean free = HubServiceUtil.hasFreeServicePayment(player);
        cost.items().forEach((item, required) -> {
            int have = RpgGearBalance.availableForPayment(player, item);
            owned.add((free ? "free" : String.valueOf(have)) + " " + itemName(item));
            if (!free && have < required) {
                missing.add((required - have) + " " + itemName(item));
            }
        });
        UpgradeRiskPreview preview = riskPreview(data.upgradeLevel(), mode, catalyst)
                .withCostContext(formatCost(cost), String.join(", ", owned), String.join(", ", missing));
        lines.add(Component.literal(mode.displayName() + ": +" + preview.currentLevel() + " -> +" + preview.targetLevel()));
        lines.add(Component.literal("Success: " + percent(preview.successChancePercent())
                + " (super success +2 " + percent(RpgGearBalance.superSuccessPlusTwoChance(data.upgradeLevel(), data.maxUpgradeCap()))
                + ", +3 " + percent(RpgGearBalance.superSuccessPlusThreeChance(data.upgradeLevel(), data.maxUpgradeCap())) + ")"));
        lines.add(Component.literal("On failure: downgrade " + (preview.downgradePossible() ? percent(preview.downgradeChancePercent()) : "none")
                + ", destruction " + (preview.destructionPossible() ? percent(preview.destructionChancePercent()) : "none")));
        lines.add(Component.literal("Catalyst: " + preview.catalyst().displayName() + " (" + preview.catalystEffect() + ")"));
        lines.add(Component.literal("Cost: " + preview.cost()));
        lines.add(Component.literal("Owned: " + preview.owned()));
        lines.add(preview.missing().isEmpty()
                ? Component.literal("Materials: ready.").withStyle(ChatFormatting.GREEN)
                : Component.literal("Missing: " + preview.missing()).withStyle(ChatFormatting.RED));
        return lines;
    }

    /**
     * Main hand is the old item, offhand the new one.
     */
    public static List<Component> transferPreviewLore(ServerPlayer player) {
        List<Component> lines = new ArrayList<>();
        EquipmentData from = get(player.getMainHandItem());
        ItemStack target = player.getOffhandItem();
        lines.add(Component.literal("Moves " + RpgGearBalance.transferMinPercent() + "%-" + RpgGearBalance.transferMaxPercent()
                + "% of the main-hand upgrade level into the same-type offhand item; the main-hand item is destroyed."));
        lines.add(Component.literal("Attributes, custom name and history are not kept. The result never exceeds the new item's cap."));
        if (from == null || from.upgradeLevel() <= 0) {
            lines.add(Component.translatable("brabemex.equipment.transfer_no_value"));
            return lines;
        }
        EquipmentType targetType = typeOf(target);
        if (target.getCount() != 1 || targetType == null) {
            lines.add(Component.translatable("brabemex.equipment.transfer_invalid"));
            return lines;
        }
        if (targetType != from.type()) {
            lines.add(Component.translatable("brabemex.equipment.transfer_type_mismatch"));
            return lines;
        }
        EquipmentData to = getOrCreate(target, player);
        int min = transferredLevel(from, to, RpgGearBalance.transferMinPercent());
        int max = transferredLevel(from, to, RpgGearBalance.transferMaxPercent());
        lines.add(Component.literal("Old: " + baseName(player.getMainHandItem()) + " +" + from.upgradeLevel()
                + ". New: " + baseName(target) + " +" + to.upgradeLevel() + " / +" + to.maxUpgradeCap() + "."));
        lines.add(Component.literal("Result: +" + min + " to +" + max + "."));
        return lines;
    }

    /**
     * Lore of Scholar lock button index (0-based).
     */
    public static List<Component> attributeLockLore(ItemStack stack, ServerPlayer player, int index) {
        List<Component> lines = new ArrayList<>();
        EquipmentData data = getOrCreate(stack, player);
        if (data == null) {
            lines.add(Component.translatable("brabemex.equipment.unsupported"));
            return lines;
        }
        List<EquipmentAttribute> attributes = new ArrayList<>(data.attributes().keySet());
        if (index < 0 || index >= attributes.size()) {
            lines.add(Component.literal("Slot " + (index + 1) + ": empty. Reroll to fill it."));
            return lines;
        }
        EquipmentAttribute attribute = attributes.get(index);
        boolean locked = data.lockedAttributes().contains(attribute);
        lines.add(Component.literal("Slot " + (index + 1) + ": " + attribute.displayName() + " +" + data.attribute(attribute)));
        lines.add(Component.literal(locked ? "Locked: kept on reroll. Click to unlock." : "Unlocked: replaced on reroll. Click to lock."));
        lines.add(Component.literal("Reroll cost now: " + formatCost(RpgGearBalance.attributeRerollCost(data))));
        return lines;
    }

    /**
     * Each line begins "PASS:" or "FAIL:". An empty item or one without a record gets one FAIL
     * line.
     */
    public static List<Component> validationLore(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        if (stack.isEmpty()) {
            lines.add(Component.literal("FAIL: no item held."));
            return lines;
        }
        EquipmentType type = typeOf(stack);
        check(lines, type != null, "item is supported equipment");
        check(lines, stack.getCount() == 1, "stack count is 1");
        EquipmentData data = get(stack);
        if (data == null) {
            lines.add(Component.literal("FAIL: no RPG equipment metadata."));
            return lines;
        }
        check(lines, data.type() == type, "stored type " + data.type().displayName() + " matches the item");
        check(lines, data.maxUpgradeCap() >= 1 && data.maxUpgradeCap() <= RpgGearBalance.globalMaxCap(),
                "cap +" + data.maxUpgradeCap() + " within +1..+" + RpgGearBalance.globalMaxCap());
        check(lines, data.upgradeLevel() <= data.maxUpgradeCap(), "level +" + data.upgradeLevel() + " <= cap +" + data.maxUpgradeCap());
        check(lines, data.durability() >= 0 && data.durability() <= data.maxDurability(),
                "durability " + data.durability() + " within 0.." + data.maxDurability());
        check(lines, data.attributes().size() <= ATTRIBUTE_COUNT, data.attributes().size() + " attributes, at most " + ATTRIBUTE_COUNT);
        for (Map.Entry<EquipmentAttribute, Integer> entry : data.attributes().entrySet()) {
            EquipmentAttribute attribute = entry.getKey();
            check(lines, attribute.type() == data.type() && entry.getValue() >= attribute.minValue() && entry.getValue() <= attribute.maxValue(),
                    attribute.displayName() + " " + entry.getValue() + " fits " + data.type().displayName() + " range " + attribute.minValue() + ".." + attribute.maxValue());
        }
        check(lines, BrabeMexConfig.EQUIPMENT_ALLOW_VANILLA_ENCHANTMENTS.get() || !hasVanillaEnchantments(stack), "no vanilla enchantments");
        return lines;
    }

    public static UpgradeRiskPreview riskPreview(int currentLevel, EquipmentUpgradeMode mode) {
        return UpgradeRiskPreview.of(currentLevel, mode);
    }

    public static UpgradeRiskPreview riskPreview(int currentLevel, EquipmentUpgradeMode mode, UpgradeRiskPreview.Catalyst catalyst) {
        return UpgradeRiskPreview.of(currentLevel, mode, catalyst);
    }

    public static HubServiceUtil.ItemPayment upgradeCost(EquipmentData data, EquipmentUpgradeMode mode) {
        return RpgGearBalance.upgradeCost(data, mode);
    }

    public static String formatCost(HubServiceUtil.ItemPayment payment) {
        return RpgGearBalance.formatCost(payment);
    }

    /**
     * True when a failed risky attempt on this item could destroy it.
     */
    public static boolean requiresRiskConfirmation(ItemStack stack) {
        EquipmentData data = get(stack);
        return data != null && data.upgradeLevel() < data.maxUpgradeCap()
                && riskPreview(data.upgradeLevel(), EquipmentUpgradeMode.RISKY).destructionPossible();
    }

    /**
     * Materials are spent on every attempt. Success adds one level, or two or three on a super
     * success within the cap; max durability grows with the level and durability by as much.
     * A failure may destroy the item (risky mode, from the destruction level) or else drop it one
     * level (from the downgrade level). Destruction reports newLevel 0.
     */
    public static EquipmentOperationResult upgrade(ServerPlayer player, ItemStack stack, EquipmentUpgradeMode mode, UpgradeRiskPreview.Catalyst catalyst) {
        EquipmentOperationResult refused = refuse(stack);
        if (refused != null) {
            return refused;
        }
        EquipmentData data = getOrCreate(stack, player);
        int level = data.upgradeLevel();
        if (level >= data.maxUpgradeCap()) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.at_cap", level, data.maxUpgradeCap()));
        }
        if (data.durability() <= 0) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.depleted_repair_first"));
        }
        HubServiceUtil.ItemPayment cost = upgradeCost(data, mode);
        if (!RpgGearBalance.takePayment(player, cost)) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.missing_materials", formatCost(cost)));
        }

        String name = baseName(stack);
        RandomSource random = player.getRandom();
        UpgradeRiskPreview preview = riskPreview(level, mode, catalyst);
        if (random.nextDouble() * 100.0D < preview.successChancePercent()) {
            int gained = RpgGearBalance.superSuccessLevels(level, data.maxUpgradeCap(), random);
            int newLevel = level + gained;
            set(stack, atLevel(data, newLevel));
            return new EquipmentOperationResult(true, false, newLevel, gained > 1
                    ? Component.translatable("brabemex.equipment.upgrade_super_success", name, gained, newLevel)
                    : Component.translatable("brabemex.equipment.upgrade_success", name, newLevel));
        }
        if (random.nextDouble() * 100.0D < preview.destructionChancePercent()) {
            stack.shrink(1);
            return new EquipmentOperationResult(false, true, 0, Component.translatable("brabemex.equipment.upgrade_destroyed", name, level));
        }
        if (random.nextDouble() * 100.0D < preview.downgradeChancePercent()) {
            set(stack, atLevel(data, level - 1));
            return new EquipmentOperationResult(false, false, level - 1, Component.translatable("brabemex.equipment.upgrade_downgraded", name, level, level - 1));
        }
        return new EquipmentOperationResult(false, false, level, Component.translatable("brabemex.equipment.upgrade_failed", name, level));
    }

    /**
     * Restores full durability for Repair Core (exact items, no fallback), priced by
     * RpgGearBalance.repairCost.
     */
    public static EquipmentOperationResult repair(ServerPlayer player, ItemStack stack) {
        EquipmentOperationResult refused = refuse(stack);
        if (refused != null) {
            return refused;
        }
        EquipmentData data = getOrCreate(stack, player);
        if (data.durability() >= data.maxDurability()) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.repair_not_needed"));
        }
        HubServiceUtil.ItemPayment cost = RpgGearBalance.repairCost(stack, data);
        if (!HubServiceUtil.hasFreeServicePayment(player) && !RpgGearBalance.takeExactPayment(player, cost)) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.missing_materials", formatCost(cost)));
        }
        stack.setDamageValue(0);
        set(stack, data.withDurability(data.maxDurability()));
        return new EquipmentOperationResult(true, false, data.upgradeLevel(),
                Component.translatable("brabemex.equipment.repair_success", baseName(stack), data.maxDurability(), formatCost(cost)));
    }

    /**
     * Keeps locked attributes and fills the item up to three with distinct picks from its pool,
     * each uniform over the attribute's min..max. Each lock raises the cost.
     */
    public static EquipmentOperationResult rerollAttributes(ServerPlayer player, ItemStack stack) {
        EquipmentOperationResult refused = refuse(stack);
        if (refused != null) {
            return refused;
        }
        EquipmentData data = getOrCreate(stack, player);
        if (data.durability() <= 0) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.depleted_repair_first"));
        }
        if (data.attributes().size() >= ATTRIBUTE_COUNT && data.lockedAttributes().containsAll(data.attributes().keySet())) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.service.scholar.all_locked"));
        }
        HubServiceUtil.ItemPayment cost = RpgGearBalance.attributeRerollCost(data);
        if (!RpgGearBalance.takePayment(player, cost)) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.missing_materials", formatCost(cost)));
        }
        LinkedHashMap<EquipmentAttribute, Integer> values = new LinkedHashMap<>();
        data.attributes().forEach((attribute, value) -> {
            if (data.lockedAttributes().contains(attribute)) {
                values.put(attribute, value);
            }
        });
        List<EquipmentAttribute> pool = new ArrayList<>(EquipmentAttribute.pool(stack));
        pool.removeIf(values::containsKey);
        RandomSource random = player.getRandom();
        while (values.size() < ATTRIBUTE_COUNT && !pool.isEmpty()) {
            EquipmentAttribute attribute = pool.remove(random.nextInt(pool.size()));
            values.put(attribute, attribute.minValue() + random.nextInt(attribute.maxValue() - attribute.minValue() + 1));
        }
        EquipmentData updated = data.withAttributesAndLocks(values, data.lockedAttributes());
        set(stack, updated);
        List<String> shown = new ArrayList<>();
        updated.attributes().keySet().forEach(attribute -> shown.add(attributeLine(updated, attribute)));
        return new EquipmentOperationResult(true, false, data.upgradeLevel(),
                Component.translatable("brabemex.equipment.reroll_success", baseName(stack), String.join(", ", shown)));
    }

    /**
     * Index counts the attributes in their stored order, from 0. Toggling is free.
     */
    public static EquipmentOperationResult toggleAttributeLock(ServerPlayer player, ItemStack stack, int index) {
        EquipmentOperationResult refused = refuse(stack);
        if (refused != null) {
            return refused;
        }
        EquipmentData data = getOrCreate(stack, player);
        List<EquipmentAttribute> attributes = new ArrayList<>(data.attributes().keySet());
        if (index < 0 || index >= attributes.size()) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.lock_empty_slot", index + 1));
        }
        EquipmentAttribute attribute = attributes.get(index);
        Set<EquipmentAttribute> locks = new HashSet<>(data.lockedAttributes());
        boolean locking = locks.add(attribute);
        if (!locking) {
            locks.remove(attribute);
        }
        set(stack, data.withAttributesAndLocks(data.attributes(), locks));
        return new EquipmentOperationResult(true, false, data.upgradeLevel(), Component.translatable(
                locking ? "brabemex.equipment.attribute_locked" : "brabemex.equipment.attribute_unlocked",
                attribute.displayName(), index + 1));
    }

    /**
     * Destroys the old item and raises the new one to the rolled share of the old level, capped
     * by its own cap; a roll below the new item's level leaves that level. Nothing else carries
     * over and no materials are charged.
     */
    public static EquipmentOperationResult transferValue(ServerPlayer player, ItemStack from, ItemStack to) {
        if (!isEnabled()) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.disabled"));
        }
        EquipmentData source = get(from);
        if (source == null || source.upgradeLevel() <= 0) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.transfer_no_value"));
        }
        EquipmentType targetType = typeOf(to);
        if (targetType == null || to.getCount() != 1 || from.getCount() != 1) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.transfer_invalid"));
        }
        if (targetType != source.type()) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.transfer_type_mismatch"));
        }
        EquipmentData target = getOrCreate(to, player);
        int roll = RpgGearBalance.transferRoll(player.getRandom());
        int newLevel = Math.max(target.upgradeLevel(), transferredLevel(source, target, roll));
        String oldName = baseName(from);
        set(to, atLevel(target, newLevel));
        from.shrink(1);
        return new EquipmentOperationResult(true, false, newLevel, Component.translatable(
                "brabemex.equipment.transfer_success", roll, oldName, source.upgradeLevel(), baseName(to), newLevel));
    }

    /**
     * Common refusals of the operations on one held item, or null when it may proceed.
     */
    private static EquipmentOperationResult refuse(ItemStack stack) {
        if (!isEnabled()) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.disabled"));
        }
        if (!isSupported(stack)) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.unsupported"));
        }
        if (stack.getCount() != 1) {
            return EquipmentOperationResult.fail(Component.translatable("brabemex.equipment.stack_invalid"));
        }
        return null;
    }

    /**
     * Record of the given type when progression is on, or null.
     */
    private static EquipmentData managed(ItemStack stack, EquipmentType type) {
        EquipmentData data = isEnabled() ? get(stack) : null;
        return data != null && data.type() == type ? data : null;
    }

    /**
     * As managed, but broken items count as absent.
     */
    private static EquipmentData working(ItemStack stack, EquipmentType type) {
        EquipmentData data = managed(stack, type);
        return data != null && data.durability() > 0 ? data : null;
    }

    /**
     * Moves to a new level with max durability scaled as RpgGearBalance says; gained max
     * durability is added to current durability too.
     */
    private static EquipmentData atLevel(EquipmentData data, int level) {
        int max = RpgGearBalance.maxDurabilityForLevelChange(data, level);
        int durability = data.durability() + Math.max(0, max - data.maxDurability());
        return data.withUpgradeLevel(level).withMaxDurability(max).withDurability(durability);
    }

    /**
     * Example: +7 at 50% rounds 3.5 up to +4, then is held to 0..cap.
     */
    private static int transferredLevel(EquipmentData from, EquipmentData to, int percent) {
        return Math.min(to.maxUpgradeCap(), Math.max(0, Math.round(from.upgradeLevel() * percent / 100.0F)));
    }

    /**
     * The vanilla primary stat of the item's family and piece, read from the id as capForFamily
     * does: attack damage for weapons (swords by material, the trident 9, the other weapons 6),
     * armor points for each armor piece, mining speed for tools (shears and fishing rods as wood).
     */
    private static double baseStat(EquipmentType type, String id) {
        return switch (type) {
            case WEAPON -> id.equals("trident") ? 9 : !id.endsWith("_sword") ? 6 : id.contains("netherite") ? 8
                    : id.contains("diamond") ? 7 : id.contains("iron") ? 6 : id.contains("stone") || id.contains("copper") ? 5 : 4;
            case ARMOR -> {
                int[] points = id.contains("netherite") || id.contains("diamond") ? new int[] {3, 8, 6, 3}
                        : id.contains("iron") ? new int[] {2, 6, 5, 2}
                        : id.contains("chainmail") || id.contains("turtle") ? new int[] {2, 5, 4, 1}
                        : id.contains("gold") ? new int[] {2, 5, 3, 1}
                        : id.contains("copper") ? new int[] {2, 4, 3, 1}
                        : new int[] {1, 3, 2, 1};
                yield points[id.endsWith("_helmet") ? 0 : id.endsWith("_chestplate") ? 1 : id.endsWith("_leggings") ? 2 : 3];
            }
            case TOOL -> id.contains("netherite") ? 9 : id.contains("diamond") ? 8 : id.contains("iron") ? 6
                    : id.contains("copper") ? 5 : id.contains("stone") ? 4 : id.contains("gold") ? 12 : 2;
        };
    }

    private static String attributeLine(EquipmentData data, EquipmentAttribute attribute) {
        return attribute.displayName() + " +" + data.attribute(attribute) + (data.lockedAttributes().contains(attribute) ? " (locked)" : "");
    }

    private static void check(List<Component> lines, boolean pass, String text) {
        lines.add(Component.literal((pass ? "PASS: " : "FAIL: ") + text));
    }

    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    private static String itemName(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    private static String percent(double value) {
        return String.format(Locale.ROOT, "%.1f%%", value);
    }
}
