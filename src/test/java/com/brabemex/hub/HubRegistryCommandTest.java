/*
 * Covers the hub registry lifecycle through commands. create_here runs at the player's position,
 * then list, info and bounds_nearest are read from inside the hub and from one block past its
 * radius, and remove_nearest follows. Each reply is cross-checked against HubManager lookups on
 * the level. A second test asks for radius 100 and expects the snapshot size limit to refuse it,
 * leaving no hub registered.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabemex.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class HubRegistryCommandTest {
    private static final int X = 1_500_000;
    private static final int Z = -1_500_000;

    // create_here registers a hub with a snapshot and NPCs; list, info and bounds_nearest
    // report it; remove_nearest drops the record.
    @Test
    void createListInfoBoundsAndRemove() {
        TestHost.run("close");
        TestHost.run("tp " + X + " 64 " + Z);
        // The reply is kept so it can serve as the failure message if no hub is found below.
        String created = TestHost.text("brabemex create_here 12");
        ServerLevel level = TestHost.level();
        HubInstance hub = HubManager.findContaining(level, new BlockPos(X, 64, Z));
        assertNotNull(hub, created);
        // The center is the player's teleport spot, and the radius is the command argument.
        assertEquals(new BlockPos(X, 64, Z), hub.center());
        assertEquals(12, hub.radius());
        assertTrue(hub.hasSnapshot());
        assertEquals("Created hub " + hub.hubId() + " at " + X + ", 64, " + Z + " radius 12 in minecraft:overworld with "
                + hub.snapshotBlockCount() + " snapshot blocks and 7 NPCs spawned", created);

        // Y 52..88 is 64-12 and 64+24, the same vertical extent HubBoundsTest gets with radius 5,
        // so height does not depend on the radius.
        assertTrue(TestHost.text("brabemex list").contains("- " + hub.hubId() + " center " + X + ", 64, " + Z + " source legacy radius 12 Y 52..88"));
        assertTrue(TestHost.text("brabemex info").startsWith("Inside hub " + hub.hubId() + " center " + X + ", 64, " + Z), "info");
        String bounds = TestHost.text("brabemex bounds_nearest");
        assertTrue(bounds.contains("horizontal radius 12, Y 52..88") && bounds.contains("is inside effective hub bounds"), bounds);

        // X+13 is one block past the radius of 12, so the player is now outside.
        TestHost.run("tp " + (X + 13) + " 64 " + Z);
        assertEquals("You are not inside a registered hub.", TestHost.text("brabemex info"));
        assertTrue(TestHost.text("brabemex bounds_nearest").contains("is outside effective hub bounds"));
        // The hub is removed even though the player stands outside it; the reply repeats its id,
        // center and radius.
        assertEquals("Removed nearest hub " + hub.hubId() + " at " + X + ", 64, " + Z + " radius 12", TestHost.text("brabemex remove_nearest"));
        assertTrue(HubManager.data(level).findById(hub.hubId()).isEmpty());
    }

    // A hub too large to snapshot is refused, and the refusal leaves no hub behind.
    @Test
    void oversizedHubIsRefused() {
        TestHost.run("close");
        TestHost.run("tp " + (X + 10_000) + " 64 " + Z);
        // Radius 100 gives a 201 by 201 footprint over 37 levels (Y 52..88): 201*201*37 = 1494837
        // blocks, over the 750000 limit.
        assertEquals("Hub snapshot volume 1494837 exceeds maxSnapshotBlocks 750000", TestHost.text("brabemex create_here 100"));
        // No hub contains the spot, so the refusal left nothing registered.
        assertNull(HubManager.findContaining(TestHost.level(), new BlockPos(X + 10_000, 64, Z)));
    }
}
