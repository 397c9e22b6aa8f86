/*
 * Runs the scholar NPC's equipment services on the player's main-hand item: research, which rolls
 * up to three attributes from a category pool; imprinting, which applies one attribute mapped from
 * an enchanted book in the off hand; attribute rerolls; and attribute locks. research validates
 * config, cost and the held item, then builds new EquipmentData without touching the stack. Only
 * after that does it take emeralds, lapis and the book and write the data back, so any failure
 * leaves the inventory unchanged. Research and imprinting both carry locked attributes over
 * unchanged. attributePool drives both of them and also feeds the preview helpers.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.equipment.EquipmentAttribute;
import com.brabemex.equipment.EquipmentData;
import com.brabemex.equipment.EquipmentOperationResult;
import com.brabemex.equipment.EquipmentProgression;
import com.brabemex.equipment.EquipmentType;
import com.brabemex.equipment.RpgEquipmentStatsData;
import com.brabemex.equipment.RpgGearBalance;
import com.brabemex.npc.HubNpcRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ScholarService implements HubService {
    /**
     * Target attribute count per item: research fills up to this many, imprinting adds without
     * replacing only below it, and allAttributesLocked needs at least this many.
     */
    private static final int SCHOLAR_ATTRIBUTE_COUNT = 3;

    @Override
    public HubNpcRole role() {
        return HubNpcRole.SCHOLAR;
    }

    @Override
    public HubServiceResult use(HubServiceContext context) {
        // A plain interaction researches the RANDOM category.
        return research(context, ScholarResearchCategory.RANDOM);
    }

    public static HubServiceResult research(HubServiceContext context, ScholarResearchCategory category) {
        if (!BrabeMexConfig.SCHOLAR_SERVICE_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.disabled", HubNpcRole.SCHOLAR.displayName()));
        }
        if (!EquipmentProgression.isEnabled()) {
            return HubServiceResult.fail(Component.translatable("brabemex.equipment.disabled"));
        }

        // Costs are read once so the affordability check and the later charge use the same
        // amounts.
        int emeraldCost = BrabeMexConfig.SCHOLAR_RESEARCH_COST_EMERALDS.get();
        int lapisCost = BrabeMexConfig.SCHOLAR_LAPIS_COST.get();
        if (HubServiceUtil.countEmeralds(context.player()) < emeraldCost) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.insufficient_emeralds", emeraldCost));
        }
        // Lapis is checked only when the config requires it; otherwise lapisCost is ignored here
        // and nothing is taken later.
        if (BrabeMexConfig.SCHOLAR_REQUIRES_LAPIS.get() && HubServiceUtil.countItem(context.player(), Items.LAPIS_LAZULI) < lapisCost) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.scholar.missing_lapis", lapisCost));
        }

        ItemStack stack = context.player().getMainHandItem();
        EquipmentData current = EquipmentProgression.getOrCreate(stack, context.player());
        // A null result from getOrCreate marks the held item as unsupported equipment.
        if (current == null) {
            return HubServiceResult.fail(Component.translatable("brabemex.equipment.unsupported"));
        }
        // Items at zero or negative durability must be repaired before they can be researched.
        if (current.durability() <= 0) {
            return HubServiceResult.fail(Component.translatable("brabemex.equipment.depleted_repair_first"));
        }
        ItemStack imprintBook = context.player().getOffhandItem();
        boolean imprinted = isImprintBook(imprintBook);
        // This guard applies only to research. With three or more attributes all locked, an
        // imprint falls through to imprintAttributes, which returns null and produces the imprint
        // mismatch message.
        if (!imprinted && allAttributesLocked(current)) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.scholar.all_locked"));
        }

        // An off-hand book that maps to at least one attribute switches the call to imprinting. A
        // null result covers both no valid candidate and no change.
        EquipmentData updated = isImprintBook(imprintBook)
                ? imprintAttributes(context, stack, current, imprintBook, category)
                : researchAttributes(context, stack, current, category);
        if (updated == null) {
            return HubServiceResult.fail(
                    isImprintBook(imprintBook)
                            ? Component.translatable("brabemex.service.scholar.imprint_mismatch", category.displayName())
                            : Component.translatable("brabemex.service.scholar.category_mismatch", category.displayName())
            );
        }

        // Payment happens only after a new EquipmentData was produced, so every failure above
        // costs the player nothing.
        HubServiceUtil.takeEmeralds(context.player(), emeraldCost);
        if (BrabeMexConfig.SCHOLAR_REQUIRES_LAPIS.get()) {
            HubServiceUtil.takeItem(context.player(), Items.LAPIS_LAZULI, lapisCost);
        }
        // One book is consumed per successful imprint unless the player qualifies for free service
        // payment.
        if (imprinted && !HubServiceUtil.hasFreeServicePayment(context.player())) {
            imprintBook.shrink(1);
        }
        EquipmentProgression.set(stack, updated);
        return HubServiceResult.success(imprinted
                ? Component.translatable("brabemex.service.scholar.imprint_success", stack.getHoverName(), category.displayName())
                : Component.translatable("brabemex.service.scholar.attributes_success", stack.getHoverName(), category.displayName()));
    }

    public static HubServiceResult rerollHeldAttributes(HubServiceContext context) {
        if (!BrabeMexConfig.SCHOLAR_SERVICE_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.disabled", HubNpcRole.SCHOLAR.displayName()));
        }
        EquipmentOperationResult result = EquipmentProgression.rerollAttributes(context.player(), context.player().getMainHandItem());
        if (result.success()) {
            // The reroll statistic is recorded only when EquipmentProgression reports success.
            RpgEquipmentStatsData.get(context.player()).recordScholarReroll();
        }
        return result.success() ? HubServiceResult.success(result.message()) : HubServiceResult.fail(result.message());
    }

    public static HubServiceResult toggleHeldAttributeLock(HubServiceContext context) {
        // Without an index, the first attribute slot (index 0) is toggled.
        return toggleHeldAttributeLock(context, 0);
    }

    public static HubServiceResult toggleHeldAttributeLock(HubServiceContext context, int attributeIndex) {
        if (!BrabeMexConfig.SCHOLAR_SERVICE_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.disabled", HubNpcRole.SCHOLAR.displayName()));
        }
        EquipmentData before = EquipmentProgression.get(context.player().getMainHandItem());
        // The resulting lock state must be computed before the toggle mutates the item; a null
        // here skips the statistic update.
        Boolean lockedAfterToggle = lockStateAfterToggle(before, attributeIndex);
        EquipmentOperationResult result = EquipmentProgression.toggleAttributeLock(context.player(), context.player().getMainHandItem(), attributeIndex);
        if (result.success() && lockedAfterToggle != null) {
            RpgEquipmentStatsData.get(context.player()).recordScholarLock(lockedAfterToggle);
        }
        return result.success() ? HubServiceResult.success(result.message()) : HubServiceResult.fail(result.message());
    }

    private static Boolean lockStateAfterToggle(EquipmentData data, int attributeIndex) {
        // Returns null when the item has no data or the index lies outside the attribute map.
        if (data == null || attributeIndex < 0 || attributeIndex >= data.attributes().size()) {
            return null;
        }
        // The index selects from the attribute map's key iteration order. The result is true when
        // that attribute is currently unlocked, meaning the toggle will lock it.
        List<EquipmentAttribute> attributes = new ArrayList<>(data.attributes().keySet());
        return !data.lockedAttributes().contains(attributes.get(attributeIndex));
    }

    /**
     * Returns null when the category has no attributes for the item type, when nothing could be
     * rolled, or when the roll reproduces the current attributes.
     */
    private static EquipmentData researchAttributes(HubServiceContext context, ItemStack stack, EquipmentData data, ScholarResearchCategory category) {
        List<EquipmentAttribute> pool = attributePool(category, data.type());
        if (pool.isEmpty()) {
            return null;
        }
        // Locked attributes and their values are kept first; every unlocked attribute is discarded
        // and rerolled.
        LinkedHashMap<EquipmentAttribute, Integer> values = new LinkedHashMap<>();
        data.attributes().forEach((attribute, value) -> {
            if (data.lockedAttributes().contains(attribute)) {
                values.put(attribute, value);
            }
        });
        Set<EquipmentAttribute> valid = new HashSet<>(EquipmentAttribute.pool(stack));
        // Drops attributes the stack can't carry and those already kept, so a locked attribute is
        // never rolled twice.
        pool.removeIf(attribute -> !valid.contains(attribute) || values.containsKey(attribute));
        // Draws without replacement until three attributes are held or the pool runs out, e.g. one
        // locked attribute plus two random draws.
        while (values.size() < SCHOLAR_ATTRIBUTE_COUNT && !pool.isEmpty()) {
            EquipmentAttribute attribute = pool.remove(context.player().getRandom().nextInt(pool.size()));
            // nextInt(max - min + 1) makes the range inclusive: with min 2 and max 5, nextInt(4)
            // yields 0 to 3, giving 2 to 5.
            int value = attribute.minValue() + context.player().getRandom().nextInt(attribute.maxValue() - attribute.minValue() + 1);
            values.put(attribute, value);
        }
        if (values.isEmpty()) {
            return null;
        }
        // Map equality ignores order, so a roll matching the current attributes and values counts
        // as no change and returns null, which means no charge.
        return values.equals(data.attributes()) ? null : data.withAttributesAndLocks(values, data.lockedAttributes());
    }

    private static boolean allAttributesLocked(EquipmentData data) {
        // Fewer than three attributes is never "all locked", even if each one is locked, because
        // research can still fill the free slots; e.g. two locked attributes gives false.
        return data.attributes().size() >= SCHOLAR_ATTRIBUTE_COUNT && data.lockedAttributes().containsAll(data.attributes().keySet());
    }

    private static EquipmentData imprintAttributes(
            HubServiceContext context,
            ItemStack stack,
            EquipmentData data,
            ItemStack book,
            ScholarResearchCategory category
    ) {
        // Candidates must match the item's equipment type. For RANDOM the category check is
        // skipped, but the type filter still applies.
        List<EquipmentAttribute> candidates = imprintCandidates(book).stream()
                .filter(candidate -> candidate.type() == data.type())
                .filter(candidate -> category == ScholarResearchCategory.RANDOM || attributePool(category, data.type()).contains(candidate))
                .toList();
        if (candidates.isEmpty()) {
            return null;
        }

        LinkedHashMap<EquipmentAttribute, Integer> values = new LinkedHashMap<>(data.attributes());
        // At most one attribute changes per imprint: the first candidate that is not locked and
        // finds a place returns immediately.
        for (EquipmentAttribute attribute : candidates) {
            if (data.lockedAttributes().contains(attribute)) {
                continue;
            }
            int value = imprintValue(context, attribute);
            // An existing unlocked attribute is overwritten with the new roll, whatever its
            // previous value.
            if (values.containsKey(attribute)) {
                values.put(attribute, value);
                return data.withAttributesAndLocks(values, data.lockedAttributes());
            }
            // With a free slot, the candidate is simply added.
            if (values.size() < SCHOLAR_ATTRIBUTE_COUNT) {
                values.put(attribute, value);
                return data.withAttributesAndLocks(values, data.lockedAttributes());
            }

            // Otherwise the earliest unlocked attribute in insertion order is replaced. Because it
            // is removed before the put, the new attribute lands at the end of the order.
            EquipmentAttribute replaced = firstUnlockedAttribute(values, data.lockedAttributes());
            if (replaced != null) {
                values.remove(replaced);
                values.put(attribute, value);
                return data.withAttributesAndLocks(values, data.lockedAttributes());
            }
        }
        // Reached when every candidate is locked or no unlocked slot exists to replace.
        return null;
    }

    private static EquipmentAttribute firstUnlockedAttribute(LinkedHashMap<EquipmentAttribute, Integer> values, Set<EquipmentAttribute> locked) {
        for (EquipmentAttribute attribute : values.keySet()) {
            if (!locked.contains(attribute)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Rolls only within the upper two thirds of the range: with min 1 and max 10, floor = 1 + 9 /
     * 3 = 4 and nextInt(7) gives 4 to 10. When max - min is under 3, the floor stays at min.
     */
    private static int imprintValue(HubServiceContext context, EquipmentAttribute attribute) {
        int min = attribute.minValue();
        int max = attribute.maxValue();
        int floor = min + Math.max(0, (max - min) / 3);
        return floor + context.player().getRandom().nextInt(max - floor + 1);
    }

    private static boolean isImprintBook(ItemStack stack) {
        // The off-hand item must be an enchanted book with at least one enchantment that
        // attributeFor maps.
        return stack.is(Items.ENCHANTED_BOOK) && !imprintCandidates(stack).isEmpty();
    }

    private static List<EquipmentAttribute> imprintCandidates(ItemStack book) {
        // Enchanted books keep their enchantments as stored enchantments; the regular enchantment
        // component is only the fallback.
        ItemEnchantments enchantments = book.get(DataComponents.STORED_ENCHANTMENTS);
        if (enchantments == null || enchantments.isEmpty()) {
            enchantments = book.get(DataComponents.ENCHANTMENTS);
        }
        if (enchantments == null || enchantments.isEmpty()) {
            return List.of();
        }

        ArrayList<EquipmentAttribute> candidates = new ArrayList<>();
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            EquipmentAttribute attribute = attributeFor(enchantment);
            // Duplicates are dropped in encounter order, e.g. Sharpness and Smite on one book
            // yield a single PHYSICAL_DAMAGE candidate.
            if (attribute != null && !candidates.contains(attribute)) {
                candidates.add(attribute);
            }
        }
        return candidates;
    }

    /**
     * The first matching group decides the attribute; any enchantment not listed returns null and
     * is ignored by imprintCandidates.
     */
    private static EquipmentAttribute attributeFor(Holder<Enchantment> enchantment) {
        if (enchantment.is(Enchantments.SHARPNESS) || enchantment.is(Enchantments.SMITE) || enchantment.is(Enchantments.BANE_OF_ARTHROPODS)) {
            return EquipmentAttribute.PHYSICAL_DAMAGE;
        }
        if (enchantment.is(Enchantments.POWER) || enchantment.is(Enchantments.PIERCING) || enchantment.is(Enchantments.QUICK_CHARGE)) {
            return EquipmentAttribute.PVE_DAMAGE;
        }
        if (enchantment.is(Enchantments.PROTECTION)
                || enchantment.is(Enchantments.BLAST_PROTECTION)
                || enchantment.is(Enchantments.FIRE_PROTECTION)
                || enchantment.is(Enchantments.PROJECTILE_PROTECTION)) {
            return EquipmentAttribute.DEFENSE;
        }
        if (enchantment.is(Enchantments.EFFICIENCY)) {
            return EquipmentAttribute.EFFICIENCY;
        }
        if (enchantment.is(Enchantments.FORTUNE)) {
            return EquipmentAttribute.BONUS_YIELD;
        }
        if (enchantment.is(Enchantments.UNBREAKING) || enchantment.is(Enchantments.MENDING)) {
            return EquipmentAttribute.MAX_DURABILITY;
        }
        if (enchantment.is(Enchantments.FEATHER_FALLING) || enchantment.is(Enchantments.DEPTH_STRIDER) || enchantment.is(Enchantments.SOUL_SPEED)) {
            return EquipmentAttribute.MOVEMENT_SPEED;
        }
        if (enchantment.is(Enchantments.RESPIRATION) || enchantment.is(Enchantments.AQUA_AFFINITY)) {
            return EquipmentAttribute.MAX_HEALTH;
        }
        if (enchantment.is(Enchantments.KNOCKBACK) || enchantment.is(Enchantments.PUNCH)) {
            return EquipmentAttribute.ARMOR_PENETRATION;
        }
        return null;
    }

    /**
     * Returns a fresh mutable list because researchAttributes removes entries from it while
     * drawing.
     */
    private static List<EquipmentAttribute> attributePool(ScholarResearchCategory category, EquipmentType type) {
        List<EquipmentAttribute> pool = switch (category) {
            case MINING -> List.of(
                    EquipmentAttribute.EFFICIENCY,
                    EquipmentAttribute.BONUS_YIELD,
                    EquipmentAttribute.MAX_DURABILITY,
                    EquipmentAttribute.USE_SPEED
            );
            case COMBAT -> List.of(
                    EquipmentAttribute.PHYSICAL_DAMAGE,
                    EquipmentAttribute.CRITICAL_CHANCE,
                    EquipmentAttribute.ARMOR_PENETRATION,
                    EquipmentAttribute.ATTACK_SPEED
            );
            case DEFENSE -> List.of(
                    EquipmentAttribute.DEFENSE,
                    EquipmentAttribute.MAX_HEALTH,
                    EquipmentAttribute.CRITICAL_RESISTANCE,
                    EquipmentAttribute.PVP_DAMAGE_REDUCTION,
                    EquipmentAttribute.MONSTER_DAMAGE_REDUCTION,
                    EquipmentAttribute.MOVEMENT_SPEED
            );
            case RANGED -> List.of(
                    EquipmentAttribute.PVE_DAMAGE,
                    EquipmentAttribute.CRITICAL_CHANCE,
                    EquipmentAttribute.ARMOR_PENETRATION,
                    EquipmentAttribute.ATTACK_SPEED
            );
            case UTILITY -> List.of(
                            EquipmentAttribute.MAX_DURABILITY,
                            EquipmentAttribute.USE_SPEED,
                            EquipmentAttribute.MOVEMENT_SPEED,
                            EquipmentAttribute.MAX_HEALTH
            );
            // RANDOM starts from every attribute and is the one category not filtered by equipment
            // type below.
            case RANDOM -> List.of(EquipmentAttribute.values());
        };
        // Type filtering can empty a category, e.g. when no MINING attribute has the item's type;
        // callers treat an empty list as unsupported.
        return new ArrayList<>(pool.stream()
                .filter(attribute -> category == ScholarResearchCategory.RANDOM || attribute.type() == type)
                .toList());
    }

    public static boolean categorySupports(EquipmentType type, ScholarResearchCategory category) {
        // A null type is unsupported, and attributePool is never called with it.
        return type != null && !attributePool(category, type).isEmpty();
    }

    public static List<EquipmentAttribute> possibleAttributes(EquipmentType type, ScholarResearchCategory category) {
        if (type == null) {
            return List.of();
        }
        return attributePool(category, type);
    }

    public static String possibleAttributeSummary(EquipmentType type, ScholarResearchCategory category) {
        // An empty list, from a null type or a category with no attributes of that type, yields
        // the hint text.
        List<EquipmentAttribute> attributes = possibleAttributes(type, category);
        if (attributes.isEmpty()) {
            return "Hold matching RPG equipment to preview attributes";
        }
        // Joins display names with ", ", e.g. "Efficiency, Bonus Yield".
        return attributes.stream()
                .map(EquipmentAttribute::displayName)
                .reduce((left, right) -> left + ", " + right)
                .orElse("");
    }

    @Override
    public HubServiceResult help(HubServiceContext context) {
        return HubServiceResult.info(help(ScholarResearchCategory.RANDOM));
    }

    public static Component help(ScholarResearchCategory category) {
        return Component.translatable(
                "brabemex.service.scholar.help",
                category.displayName(),
                BrabeMexConfig.SCHOLAR_RESEARCH_COST_EMERALDS.get(),
                BrabeMexConfig.SCHOLAR_REQUIRES_LAPIS.get() ? BrabeMexConfig.SCHOLAR_LAPIS_COST.get() : 0,
                category.preview()
        );
    }

    public static Component attributeHelp() {
        return Component.translatable(
                "brabemex.service.scholar.attributes_help",
                RpgGearBalance.attributeRerollEmeralds(),
                RpgGearBalance.attributeRerollDust()
        );
    }

    public static Component lockHelp() {
        return Component.translatable("brabemex.service.scholar.lock_help");
    }

    public static Component lockHelp(int attributeIndex) {
        // Converts the zero-based slot index to the one-based number shown to players.
        return Component.translatable("brabemex.service.scholar.lock_slot_help", attributeIndex + 1);
    }

    @Override
    public int cooldownTicks() {
        // Scholar services apply no cooldown.
        return 0;
    }

    public static int cooldownTicksStatic() {
        return 0;
    }

    /**
     * Every category costs the same configured amount; the category argument does not affect the
     * result.
     */
    public static int costEmeralds(ScholarResearchCategory category) {
        return BrabeMexConfig.SCHOLAR_RESEARCH_COST_EMERALDS.get();
    }

    public static int lapisCost() {
        return BrabeMexConfig.SCHOLAR_REQUIRES_LAPIS.get() ? BrabeMexConfig.SCHOLAR_LAPIS_COST.get() : 0;
    }

    /**
     * Always false: a book is optional and only switches research to imprinting when held in the
     * off hand.
     */
    public static boolean requiresBook() {
        return false;
    }

    public static boolean isEnabled() {
        return BrabeMexConfig.SCHOLAR_SERVICE_ENABLED.get();
    }

    public static String preview(ScholarResearchCategory category) {
        return category.preview();
    }
}
