/*
 * Server-side handlers that apply equipment progression rules to vanilla gameplay. They keep
 * vanilla enchantments off supported gear at the enchanting table, the anvil and in inventories.
 * They also scale combat damage by weapon and armor stats, wear down weapons, armor and tools, and
 * stop broken gear from being used. Each handler first checks the progression config flag, and the
 * enchantment handlers also require vanilla enchantments to be disallowed. Item state and stat
 * math live in EquipmentProgression, while these handlers decide when to call it, cancel or
 * rewrite events, and send messages; player ticks drive armor visuals, an aura and a periodic
 * inventory clean-up.
 */
package com.brabemex.equipment;

import com.brabemex.config.BrabeMexConfig;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.enchanting.EnchantmentLevelSetEvent;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerDestroyItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Holder for static handlers only; the private constructor keeps it from being instantiated.
 */
public final class EquipmentProgressionEvents {
    private EquipmentProgressionEvents() {}

    @SubscribeEvent
    public static void onEnchantmentLevelSet(EnchantmentLevelSetEvent event) {
        if (!enchantmentBlockingEnabled()) {
            return;
        }
        // Setting the level to 0 for any item EquipmentProgression recognises leaves that
        // enchanting-table slot without a usable offer, while unrecognised items keep their
        // vanilla level.
        if (EquipmentProgression.typeOf(event.getItem()) != null) {
            event.setEnchantLevel(0);
        }
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        if (!enchantmentBlockingEnabled()) {
            return;
        }

        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        ItemStack output = event.getOutput();
        boolean leftSupported = EquipmentProgression.typeOf(left) != null;
        boolean outputSupported = EquipmentProgression.typeOf(output) != null;
        // Both applied and stored enchantments count, so an enchanted book on the right side is
        // caught as well as an enchanted item.
        boolean rightCarriesEnchantments = EquipmentProgression.hasVanillaEnchantments(right)
                || EquipmentProgression.hasStoredVanillaEnchantments(right);

        // Checking the output as well as the left input also catches combinations where only the
        // result is recognised gear. Any enchantment source on the right then blocks the whole
        // combination.
        if ((leftSupported || outputSupported) && rightCarriesEnchantments) {
            event.setCanceled(true);
            notifyBlocked(event.getPlayer());
            return;
        }

        // Enchantments already on the result, for example carried over from the left input, are
        // handled next. Stacks with equipment metadata get a stripped copy, so the event's own
        // output stack is never edited; other supported results are refused outright.
        if (outputSupported && EquipmentProgression.hasVanillaEnchantments(output)) {
            if (EquipmentProgression.hasEquipmentMetadata(output)) {
                ItemStack stripped = output.copy();
                EquipmentProgression.stripVanillaEnchantments(stripped);
                event.setOutput(stripped);
            } else {
                event.setCanceled(true);
                notifyBlocked(event.getPlayer());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerEnchantItem(PlayerEnchantItemEvent event) {
        if (!enchantmentBlockingEnabled()) {
            return;
        }
        ItemStack enchanted = event.getEnchantedItem();
        if (EquipmentProgression.typeOf(enchanted) == null) {
            return;
        }
        // Enchantments are removed from the enchanted stack itself rather than a copy, because
        // that is the stack the player keeps.
        EquipmentProgression.stripVanillaEnchantments(enchanted);
        if (event.getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.translatable("brabemex.equipment.vanilla_enchantments_blocked"), true);
        }
    }

    @SubscribeEvent
    public static void onGetEnchantmentLevel(GetEnchantmentLevelEvent event) {
        if (!enchantmentBlockingEnabled()) {
            return;
        }
        if (EquipmentProgression.hasEquipmentMetadata(event.getStack())) {
            // Removing every entry makes all enchantment level lookups on stacks with equipment
            // metadata read as absent, whatever the stack stores.
            event.getEnchantments().removeIf(ignored -> true);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        // Only hits dealt by a server player are scaled; mob, environmental and
        // projectile-without-player damage pass through unchanged.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        ItemStack weapon = attacker.getMainHandItem();
        EquipmentProgression.ensureDurabilityMode(attacker, weapon);
        // PvP is decided by whether the victim is a player, which lets attackMultiplier apply
        // separate PvP scaling.
        boolean pvp = event.getEntity() instanceof Player;
        double multiplier = EquipmentProgression.attackMultiplier(weapon, pvp);

        // Critical resistance comes from the defender's four armor slots and only applies to
        // player defenders; mobs resist nothing.
        double resistance = event.getEntity() instanceof Player defender
                ? EquipmentProgression.criticalResistance(armor(defender))
                : 0.0;
        // Example: a weapon with 25 critical chance against armor with 10 resistance leaves 15.
        // The roll below, nextDouble() * 100 in the range [0, 100), then succeeds 15 percent of
        // the time; a result of 0 or less skips the roll entirely.
        double criticalChance = Math.max(0.0, EquipmentProgression.criticalChance(weapon) - resistance);
        if (criticalChance > 0.0 && attacker.getRandom().nextDouble() * 100.0 < criticalChance) {
            multiplier *= RpgGearBalance.criticalDamageMultiplier();
        }

        // The product is clamped at 0, so a negative multiplier can never produce negative damage.
        event.setAmount(Math.max(0.0F, (float) (event.getAmount() * multiplier)));
        // Each scaled hit wears the main-hand item by 1. The broken message fires on the hit that
        // breaks it and on any later hit made with it while broken.
        EquipmentProgression.reduceDurability(weapon, attacker, 1);
        if (EquipmentProgression.isBroken(weapon)) {
            attacker.sendSystemMessage(Component.translatable("brabemex.equipment.broken_weapon"), true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        // This later damage stage applies the defender's armor defense, and only player victims
        // are affected. Armor penetration comes from the main-hand item only when the attacker is
        // a server player; otherwise it is 0.
        if (event.getEntity() instanceof Player defender) {
            boolean pvp = event.getSource().getEntity() instanceof Player;
            double armorPenetration = event.getSource().getEntity() instanceof ServerPlayer attacker
                    ? EquipmentProgression.armorPenetration(attacker.getMainHandItem())
                    : 0.0;
            event.setNewDamage(Math.max(0.0F, (float) (event.getNewDamage()
                    * EquipmentProgression.defenseMultiplier(armor(defender), pvp, armorPenetration))));
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer defender) {
            // All four slots are passed in head, chest, legs, feet order, empty ones included, and
            // each loses 1 durability per damage instance the player takes.
            for (ItemStack armorStack : armor(defender)) {
                EquipmentProgression.ensureDurabilityMode(defender, armorStack);
                EquipmentProgression.reduceDurability(armorStack, defender, 1);
            }
        }
    }

    @SubscribeEvent
    public static void onBreakBlock(BreakBlockEvent event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        // Client-side calls, breaks another handler already cancelled, and non-server players are
        // ignored, so wear is only applied once on the server.
        if (event.getLevel().isClientSide() || event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isCreative()) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        // A false result means the tool is not under this durability scheme, so vanilla handling
        // is left alone.
        if (!EquipmentProgression.ensureDurabilityMode(player, tool)) {
            return;
        }
        if (EquipmentProgression.isBroken(tool)) {
            // A broken tool cancels the break, and setNotifyClient(true) asks that the client be
            // told, so the block reappears instead of staying visibly broken.
            event.setCanceled(true);
            event.setNotifyClient(true);
            player.sendSystemMessage(Component.translatable("brabemex.equipment.broken_tool"), true);
            return;
        }
        // A working tool always lets the break go through and pays 1 durability. The player is
        // warned if that break used up the last point.
        EquipmentProgression.reduceDurability(tool, player, 1);
        if (EquipmentProgression.isBroken(tool)) {
            player.sendSystemMessage(Component.translatable("brabemex.equipment.broken_tool"), true);
        }
    }

    @SubscribeEvent
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItem();
        if (!EquipmentProgression.ensureDurabilityMode(player, stack)) {
            return;
        }
        // Refuses to begin using a broken item, such as drawing a bow or raising a shield, when it
        // is under the durability scheme.
        if (EquipmentProgression.isBroken(stack)) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.translatable("brabemex.equipment.broken_tool"), true);
        }
    }

    @SubscribeEvent
    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The stack is read from the player's hand rather than the event, so the check sees what
        // is actually held when use stops.
        ItemStack stack = player.getItemInHand(event.getHand());
        if (EquipmentProgression.ensureDurabilityMode(player, stack) && EquipmentProgression.isBroken(stack)) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.translatable("brabemex.equipment.broken_tool"), true);
        }
    }

    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Both stacks are normalised because finishing a use can hand back a different result
        // stack than the one still in hand.
        EquipmentProgression.normalizeExistingVanillaDurability(event.getResultStack());
        EquipmentProgression.normalizeExistingVanillaDurability(player.getItemInHand(event.getHand()));
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // Only kills where both victim and killer are server players are announced.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) {
            return;
        }

        ItemStack weapon = killer.getMainHandItem();
        Component weaponLabel = weapon.isEmpty()
                ? Component.literal("bare hands")
                : EquipmentProgression.hoverPreview(weapon);
        // The kill is only counted in the server-wide stats when the weapon carries equipment
        // data; bare-hand and plain-item kills are still broadcast.
        if (EquipmentProgression.get(weapon) != null) {
            RpgEquipmentStatsData.get(victim.level().getServer()).recordPvpRpgKill();
        }
        // The announcement goes to every player as a chat message, not an overlay, with the weapon
        // shown as a hover preview or the literal "bare hands".
        victim.level().getServer().getPlayerList().broadcastSystemMessage(Component.translatable(
                "brabemex.equipment.pvp_kill",
                killer.getName().getString(),
                victim.getName().getString(),
                weaponLabel
        ), false);
    }

    @SubscribeEvent
    public static void onPlayerDestroyItem(PlayerDestroyItemEvent event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        // The event can arrive without a hand, and those breaks are skipped because there is no
        // slot to restore into.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getHand() == null) {
            return;
        }
        // An empty copy means the broken item does not qualify for recovery, and vanilla
        // destruction stands.
        ItemStack restored = EquipmentProgression.brokenVanillaRecoveryCopy(event.getOriginal());
        if (restored.isEmpty()) {
            return;
        }
        InteractionHand hand = event.getHand();
        // The restored item goes back into the hand if that slot is now empty, otherwise into the
        // inventory.
        if (player.getItemInHand(hand).isEmpty()) {
            player.setItemInHand(hand, restored);
        } else {
            player.getInventory().add(restored);
        }
        player.sendSystemMessage(Component.translatable("brabemex.equipment.vanilla_break_prevented"), true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Three schedules share tickCount. Every 4 ticks the armor visuals advance, every 6 ticks
        // the aura spawns, and every 10 ticks the whole inventory is normalised. At tick 20, for
        // example, frame is (20 / 4) & 3 = 1 and normalisation runs, but the aura does not because
        // 20 % 6 is 2.
        if (player.tickCount % 4 == 0) {
            // The frame cycles 0, 1, 2, 3 and wraps every 16 ticks.
            int frame = (player.tickCount / 4) & 3;
            for (ItemStack armorStack : armor(player)) {
                EquipmentProgression.refreshEquippedArmorVisual(armorStack, frame);
            }
        }
        if (player.tickCount % 6 == 0) {
            spawnArmorAura(player);
        }
        if (player.tickCount % 10 != 0) {
            return;
        }
        // Every container slot is normalised, then the four armor slots.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            normalizeInventoryStack(player, player.getInventory().getItem(slot));
        }
        for (ItemStack armorStack : armor(player)) {
            normalizeInventoryStack(player, armorStack);
        }
    }

    /**
     * Runs on the tick path, which checks only the progression flag and not the
     * vanilla-enchantment setting; the message is sent only when stripping actually removed
     * something.
     */
    private static void normalizeInventoryStack(ServerPlayer player, ItemStack stack) {
        boolean removedEnchantments = EquipmentProgression.stripVanillaEnchantments(stack);
        EquipmentProgression.normalizeExistingVanillaDurability(stack);
        EquipmentProgression.normalizeVisualComponents(stack);
        if (removedEnchantments) {
            player.sendSystemMessage(Component.translatable("brabemex.equipment.vanilla_enchantments_removed"), true);
        }
    }

    private static void spawnArmorAura(ServerPlayer player) {
        int highestUpgrade = 0;
        int upgradedPieces = 0;
        for (ItemStack armorStack : armor(player)) {
            EquipmentData data = EquipmentProgression.get(armorStack);
            // Only pieces at upgrade 16 or higher count toward the aura; lower pieces and plain
            // items are skipped.
            if (data == null || data.upgradeLevel() < 16) {
                continue;
            }
            highestUpgrade = Math.max(highestUpgrade, data.upgradeLevel());
            upgradedPieces++;
        }
        if (upgradedPieces == 0 || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        // The particle position circles the player once every 40 ticks at radius 0.55 and bobs
        // 0.25 up and down twice per circle. Spawning every 6 ticks moves it 6/40 of a lap each
        // time.
        double phase = (player.tickCount % 40) / 40.0 * Math.PI * 2.0;
        double radius = 0.55;
        double x = player.getX() + Math.cos(phase) * radius;
        double z = player.getZ() + Math.sin(phase) * radius;
        double y = player.getY() + 0.95 + Math.sin(phase * 2.0) * 0.25;
        // One counted piece gives 2 particles, two give 3, and three or four are capped at 4.
        int count = Math.min(4, 1 + upgradedPieces);

        // Upgrade 21 and above adds flames plus a wider enchant burst, 17 to 20 uses enchant
        // particles, and exactly 16 emits a single end rod particle.
        if (highestUpgrade >= 21) {
            level.sendParticles(ParticleTypes.FLAME, x, y, z, count, 0.08, 0.18, 0.08, 0.01);
            level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.15, player.getZ(), 2, 0.35, 0.45, 0.35, 0.02);
        } else if (highestUpgrade >= 17) {
            level.sendParticles(ParticleTypes.ENCHANT, x, y, z, count, 0.08, 0.20, 0.08, 0.02);
        } else {
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.04, 0.10, 0.04, 0.005);
        }
    }

    private static boolean enchantmentBlockingEnabled() {
        return BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get()
                && !BrabeMexConfig.EQUIPMENT_ALLOW_VANILLA_ENCHANTMENTS.get();
    }

    /**
     * Only server players receive the message; the check is silently skipped for any other player
     * object.
     */
    private static void notifyBlocked(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(Component.translatable("brabemex.equipment.vanilla_enchantments_blocked"), true);
        }
    }

    /**
     * Order is fixed as head, chest, legs, feet, and empty slots appear as empty stacks. The list
     * is immutable, so callers change stacks in place, never the list.
     */
    private static List<ItemStack> armor(Player player) {
        return List.of(
                player.getItemBySlot(EquipmentSlot.HEAD),
                player.getItemBySlot(EquipmentSlot.CHEST),
                player.getItemBySlot(EquipmentSlot.LEGS),
                player.getItemBySlot(EquipmentSlot.FEET)
        );
    }
}
