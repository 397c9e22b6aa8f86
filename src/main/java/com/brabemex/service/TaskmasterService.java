/*
 * Provides the taskmaster hub service. When the service switch and the task system switch are both
 * on, it passes the player and level to HubTaskManager.taskmasterUse. The success flag of that
 * result picks an info or fail result, which carries the manager's message. Help text also comes
 * from HubTaskManager.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.task.HubTaskManager;

import net.minecraft.network.chat.Component;

public final class TaskmasterService implements HubService {
    @Override
    public HubNpcRole role() {
        return HubNpcRole.TASKMASTER;
    }

    @Override
    public HubServiceResult use(HubServiceContext context) {
        if (!BrabeMexConfig.TASKMASTER_SERVICE_ENABLED.get() || !BrabeMexConfig.TASKS_ENABLED.get()) {
            // The disabled message is a translatable key, filled in with this role's display name.
            return HubServiceResult.fail(Component.translatable("brabemex.service.disabled", role().displayName()));
        }
        HubTaskManager.Result result = HubTaskManager.taskmasterUse(context.player(), context.level());
        // The manager's message is passed through unchanged; only its success flag decides the
        // result kind.
        return result.success() ? HubServiceResult.info(result.message()) : HubServiceResult.fail(result.message());
    }

    @Override
    public HubServiceResult help(HubServiceContext context) {
        return HubServiceResult.info(HubTaskManager.help());
    }

    @Override
    public int cooldownTicks() {
        return 0;
    }
}
