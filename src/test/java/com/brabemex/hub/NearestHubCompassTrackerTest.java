package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brabemex.TestHost;
import com.brabemex.client.NearestHubHud;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

class NearestHubCompassTrackerTest {
    // Job 30: within 20 ticks the player's client receives the nearest hub's center, through the
    // payload's codec and its client handler, which the compass HUD draws from.
    @Test
    void clientReceivesTheNearestHubCenter() throws Exception {
        TestHost.hubAt(2_500_000, 2_000_000);
        TestHost.hubAt(2_500_100, 2_000_000);
        TestHost.run("tp 2500030 64 2000000");
        FMLEnvironment.setup(Dist.CLIENT, true);
        try {
            TestHost.run("tick 20");
        } finally {
            FMLEnvironment.setup(Dist.DEDICATED_SERVER, true);
        }
        Field center = NearestHubHud.class.getDeclaredField("nearestHubCenter");
        center.setAccessible(true);
        assertEquals(new BlockPos(2_500_000, 64, 2_000_000), center.get(null));
    }
}
