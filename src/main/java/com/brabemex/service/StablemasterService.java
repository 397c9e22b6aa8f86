/*
 * Provides the stablemaster hub service. When both the stablemaster and personal-horse config
 * switches are on, using it opens the gear forge menu on its stable tab and returns an info
 * result. If either switch is off, it returns a failure message instead. Its help text describes
 * the horse features, and it asks for no cooldown.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.GearForgeTab;
import com.brabemex.npc.HubNpcRole;

import net.minecraft.network.chat.Component;

public final class StablemasterService implements HubService {
    @Override
    public HubNpcRole role() {
        return HubNpcRole.STABLEMASTER;
    }

    @Override
    public HubServiceResult use(HubServiceContext context) {
        // Both switches must be on. Turning off either one blocks the menu from opening.
        if (!BrabeMexConfig.ENABLE_STABLEMASTER.get() || !BrabeMexConfig.ENABLE_PERSONAL_HORSE.get()) {
            return HubServiceResult.fail(Component.literal("Stablemaster services are disabled by server config."));
        }
        GearForgeMenu.open(context.player(), context.level(), context.hub(), GearForgeTab.STABLE);
        return HubServiceResult.info(Component.literal("Opened Stablemaster services."));
    }

    @Override
    public HubServiceResult help(HubServiceContext context) {
        return HubServiceResult.info(Component.literal("""
                Stablemaster:
                Manage your personal horse variant, tack speed, saddle slot, and armor slot.
                Press Z or use /brabemex horse summon to summon it.
                The horse has 1 health and drops nothing."""));
    }

    @Override
    public int cooldownTicks() {
        // Zero ticks, so no cooldown is requested for this service.
        return 0;
    }
}
