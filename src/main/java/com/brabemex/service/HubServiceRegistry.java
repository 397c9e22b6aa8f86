/*
 * Routes hub NPC interactions and menu actions to the registered services. A static block
 * registers one service per role. A villager click resolves its role and hub, then opens the
 * GearForge menu on the role's tab, or shows the service's help if the player is sneaking. The
 * cartographer, blacksmith, healer and merchant entry points check the shared cooldown before
 * acting and start it only when the result reports it was performed. Every entry point sends its
 * message through HubMessageUtil and returns true or SUCCESS, whatever the outcome.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.merchant.MerchantExchange;
import com.brabemex.npc.HubNpcManager;
import com.brabemex.npc.HubNpcRole;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;

public final class HubServiceRegistry {
    /**
     * Keyed by role. A role with no registered service gets null from service().
     */
    private static final Map<HubNpcRole, HubService> SERVICES = new EnumMap<>(HubNpcRole.class);

    static {
        register(new MerchantService());
        register(new HealerService());
        register(new BlacksmithService());
        register(new ScholarService());
        register(new CartographerService());
        register(new TaskmasterService());
        register(new StablemasterService());
    }

    private HubServiceRegistry() {
    }

    public static InteractionResult useNpc(Entity entity, ServerPlayer player) {
        // An entity outside a server level, or one that is not a villager, is reported as SUCCESS
        // and no message is sent.
        if (!(entity.level() instanceof ServerLevel level) || !(entity instanceof Villager villager)) {
            return InteractionResult.SUCCESS;
        }

        HubNpcRole role = HubNpcManager.roleOf(entity);
        HubInstance hub = resolveNpcHub(level, entity);
        // Sneaking selects help; a plain click opens the menu inside use.
        return use(level, player, hub, role, villager, player.isShiftKeyDown());
    }

    public static boolean useRole(ServerLevel level, ServerPlayer player, HubInstance hub, HubNpcRole role, boolean help) {
        // Runs the generic flow with no NPC. The InteractionResult is dropped and true is always
        // returned.
        use(level, player, hub, role, null, help);
        return true;
    }

    public static boolean openRoleMenu(ServerLevel level, ServerPlayer player, HubInstance hub, HubNpcRole role) {
        if (hub == null || role == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        // The menu tab is chosen from the role through GearForgeMenu.tabForRole.
        GearForgeMenu.open(player, level, hub, GearForgeMenu.tabForRole(role));
        return true;
    }

    public static boolean useCartographerTarget(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            CartographerTargetType targetType,
            boolean help
    ) {
        if (hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        HubServiceContext context = new HubServiceContext(level, player, hub, HubNpcRole.CARTOGRAPHER, null);
        HubServiceResult result;
        if (help) {
            result = HubServiceResult.info(CartographerService.help(targetType));
        } else {
            long remaining = HubServiceCooldowns.remainingTicks(player, HubNpcRole.CARTOGRAPHER, level.getGameTime());
            if (remaining > 0L) {
                // Remaining ticks are turned into seconds at 20 ticks per second and rounded up.
                // For example, 45 ticks gives 2.25, which rounds up to 3.0.
                HubMessageUtil.sendServiceMessage(player, Component.translatable(
                        "brabemex.service.cooldown",
                        Math.ceil(remaining / 20.0D)
                ));
                return true;
            }
            result = CartographerService.scout(context, targetType);
            // Failed scouting starts no cooldown, so the player can try again at once.
            if (result.performed()) {
                HubServiceCooldowns.start(player, HubNpcRole.CARTOGRAPHER, level.getGameTime(), CartographerService.cooldownTicksStatic());
            }
        }
        HubMessageUtil.sendServiceMessage(player, result.message());
        return true;
    }

    public static boolean useScholarResearch(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            ScholarResearchCategory category,
            boolean help
    ) {
        if (hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        HubServiceContext context = new HubServiceContext(level, player, hub, HubNpcRole.SCHOLAR, null);
        HubServiceResult result;
        if (help) {
            result = HubServiceResult.info(ScholarService.help(category));
        } else {
            // Scholar research runs with no cooldown check or start here.
            result = ScholarService.research(context, category);
        }
        HubMessageUtil.sendServiceMessage(player, result.message());
        return true;
    }

    public static boolean useScholarAttributeReroll(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            boolean help
    ) {
        if (hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        HubServiceContext context = new HubServiceContext(level, player, hub, HubNpcRole.SCHOLAR, null);
        HubServiceResult result;
        if (help) {
            result = HubServiceResult.info(ScholarService.attributeHelp());
        } else {
            result = ScholarService.rerollHeldAttributes(context);
        }
        HubMessageUtil.sendServiceMessage(player, result.message());
        return true;
    }

    public static boolean useScholarAttributeLock(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            boolean help
    ) {
        // This overload always targets the attribute at index 0.
        return useScholarAttributeLock(level, player, hub, 0, help);
    }

    public static boolean useScholarAttributeLock(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            int attributeIndex,
            boolean help
    ) {
        if (hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        HubServiceContext context = new HubServiceContext(level, player, hub, HubNpcRole.SCHOLAR, null);
        HubServiceResult result = help
                ? HubServiceResult.info(ScholarService.lockHelp(attributeIndex))
                : ScholarService.toggleHeldAttributeLock(context, attributeIndex);
        HubMessageUtil.sendServiceMessage(player, result.message());
        return true;
    }

    public static boolean useBlacksmithRepair(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            BlacksmithRepairAction action,
            boolean help
    ) {
        if (hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        HubServiceResult result;
        if (help) {
            result = BlacksmithService.help(action, player);
        } else if (action == BlacksmithRepairAction.INSPECT) {
            result = BlacksmithService.inspectCosts(player);
        } else {
            // Risky and protected upgrades skip the cooldown entirely, with no check and no start.
            // Every other non-inspect action does both.
            boolean usesCooldown = blacksmithActionUsesCooldown(action);
            if (usesCooldown) {
                long remaining = HubServiceCooldowns.remainingTicks(player, HubNpcRole.BLACKSMITH, level.getGameTime());
                if (remaining > 0L) {
                    HubMessageUtil.sendServiceMessage(player, Component.translatable(
                            "brabemex.service.cooldown",
                            Math.ceil(remaining / 20.0D)
                    ));
                    return true;
                }
            }
            result = BlacksmithService.useAction(player, action);
            if (usesCooldown && result.performed()) {
                HubServiceCooldowns.start(player, HubNpcRole.BLACKSMITH, level.getGameTime(), BlacksmithService.cooldownTicksStatic());
            }
        }
        HubMessageUtil.sendServiceMessage(player, result.message());
        return true;
    }

    public static boolean useHealerAction(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            HealerAction action,
            boolean help
    ) {
        if (hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        HubServiceResult result;
        if (help) {
            result = HubServiceResult.info(HealerService.help(action));
        } else {
            long remaining = HubServiceCooldowns.remainingTicks(player, HubNpcRole.HEALER, level.getGameTime());
            if (remaining > 0L) {
                HubMessageUtil.sendServiceMessage(player, Component.translatable(
                        "brabemex.service.cooldown",
                        Math.ceil(remaining / 20.0D)
                ));
                return true;
            }
            // Because the healer's cooldown is 0, start stores nothing, so the check above only
            // blocks if a healer entry already exists.
            result = HealerService.useAction(player, action);
            if (result.performed()) {
                HubServiceCooldowns.start(player, HubNpcRole.HEALER, level.getGameTime(), HealerService.cooldownTicksStatic());
            }
        }
        HubMessageUtil.sendServiceMessage(player, result.message());
        return true;
    }

    public static boolean useMerchantExchange(
            ServerLevel level,
            ServerPlayer player,
            HubInstance hub,
            MerchantExchange exchange,
            int operations,
            boolean help
    ) {
        if (hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return true;
        }
        HubServiceResult result;
        if (help) {
            // Merchant help already returns a HubServiceResult, so unlike the other helps it is
            // not wrapped in info.
            result = MerchantService.help(exchange);
        } else {
            long remaining = HubServiceCooldowns.remainingTicks(player, HubNpcRole.MERCHANT, level.getGameTime());
            if (remaining > 0L) {
                HubMessageUtil.sendServiceMessage(player, Component.translatable(
                        "brabemex.service.cooldown",
                        Math.ceil(remaining / 20.0D)
                ));
                return true;
            }
            HubServiceContext context = new HubServiceContext(level, player, hub, HubNpcRole.MERCHANT, null);
            // operations is passed through to MerchantService without any check here.
            result = MerchantService.exchange(context, exchange, operations);
            if (result.performed()) {
                HubServiceCooldowns.start(player, HubNpcRole.MERCHANT, level.getGameTime(), MerchantService.cooldownTicksStatic());
            }
        }
        HubMessageUtil.sendServiceMessage(player, result.message());
        return true;
    }

    public static List<HubService> services() {
        // Returns an unmodifiable snapshot in role enum order, so later map changes do not show in
        // it.
        return List.copyOf(SERVICES.values());
    }

    public static HubService service(HubNpcRole role) {
        return SERVICES.get(role);
    }

    public static String helpLine(HubService service) {
        // Integer division truncates, so 30 ticks shows as 1s and 0 ticks as 0s.
        return service.role().serializedName() + " -> cooldown " + (service.cooldownTicks() / 20) + "s";
    }

    public static boolean isEnabled(HubNpcRole role) {
        // Blacksmith is enabled if either of its flags is on. Taskmaster and stablemaster need
        // both of their flags. Healer is always enabled.
        return switch (role) {
            case MERCHANT -> BrabeMexConfig.MERCHANT_EXCHANGE_ENABLED.get();
            case BLACKSMITH -> BrabeMexConfig.BLACKSMITH_REPAIR_ENABLED.get()
                    || BrabeMexConfig.EQUIPMENT_PROGRESSION_ENABLED.get();
            case HEALER -> true;
            case SCHOLAR -> BrabeMexConfig.SCHOLAR_SERVICE_ENABLED.get();
            case CARTOGRAPHER -> BrabeMexConfig.CARTOGRAPHER_SERVICE_ENABLED.get();
            case TASKMASTER -> BrabeMexConfig.TASKMASTER_SERVICE_ENABLED.get()
                    && BrabeMexConfig.TASKS_ENABLED.get();
            case STABLEMASTER -> BrabeMexConfig.ENABLE_STABLEMASTER.get()
                    && BrabeMexConfig.ENABLE_PERSONAL_HORSE.get();
        };
    }

    public static long remainingCooldownTicks(ServerPlayer player, HubNpcRole role, long gameTime) {
        // Scholar always reports 0, whatever the map holds.
        if (role == HubNpcRole.SCHOLAR) {
            return 0L;
        }
        return HubServiceCooldowns.remainingTicks(player, role, gameTime);
    }

    /**
     * A null role or hub sends the unavailable notice. A role with no service shows that role's
     * placeholder text. When not in help mode, the menu opens and service.use is not called on
     * this path.
     */
    private static InteractionResult use(ServerLevel level, ServerPlayer player, HubInstance hub, HubNpcRole role, Villager npc, boolean help) {
        if (role == null || hub == null) {
            HubMessageUtil.sendServiceMessage(player, Component.translatable("brabemex.service.unavailable"));
            return InteractionResult.SUCCESS;
        }
        HubService service = SERVICES.get(role);
        HubServiceContext context = new HubServiceContext(level, player, hub, role, npc);
        if (service == null) {
            HubMessageUtil.sendServiceMessage(player, Component.literal(role.placeholderMessage()));
            return InteractionResult.SUCCESS;
        }

        if (!help) {
            GearForgeMenu.open(player, level, hub, GearForgeMenu.tabForRole(role));
            return InteractionResult.SUCCESS;
        }
        HubServiceResult result = service.help(context);
        HubMessageUtil.sendServiceMessage(player, result.message());
        return InteractionResult.SUCCESS;
    }

    private static void register(HubService service) {
        // The key comes from the service's own role(), so a second service with the same role
        // replaces the first.
        SERVICES.put(service.role(), service);
    }

    private static boolean blacksmithActionUsesCooldown(BlacksmithRepairAction action) {
        return action != BlacksmithRepairAction.UPGRADE_RISKY && action != BlacksmithRepairAction.UPGRADE_PROTECTED;
    }

    private static HubInstance resolveNpcHub(ServerLevel level, Entity entity) {
        // The hub found at the entity's position comes first; the recorded-hub lookup below is
        // used only when none contains it.
        HubInstance hub = HubManager.findContaining(level, entity.blockPosition());
        if (hub != null) {
            return hub;
        }
        // Fall back to the hub recorded on the NPC, if it lies in the same dimension.
        return HubNpcManager.hubIdOf(entity)
                .flatMap(hubId -> HubManager.data(level).findById(hubId))
                .filter(candidate -> candidate.dimension().equals(level.dimension()))
                .orElse(null);
    }
}
