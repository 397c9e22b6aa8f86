/*
 * Checks the geometry of HubBounds and HubInstance on a hub centered at (100, 64, -100) with
 * radius 5. It tests membership at each inclusive edge and one block past it, the height-blind
 * horizontal check, the block-aligned AABB and the squared horizontal distance. It then tests the
 * dimension check that HubInstance adds on top.
 */
package com.brabemex.hub;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class HubBoundsTest {
    // A square column with inclusive edges: radius blocks each way, 12 below and 24 above the
    // center by default; the AABB covers the last block; the dimension must match.
    @Test
    void geometry() {
        HubBounds bounds = new HubBounds(new BlockPos(100, 64, -100), 5);
        // Lower corner: 100+5 on X, 64-12=52 on Y, -100-5 on Z, each exactly on an edge.
        assertTrue(bounds.contains(new BlockPos(105, 52, -105)));
        // Opposite corner: 100-5, 64+24=88, -100+5, showing the top edge is inclusive too.
        assertTrue(bounds.contains(new BlockPos(95, 88, -95)));
        // One past an edge is outside: X 106 is beyond 105 here, Z -94 beyond -95 next, then Y 51
        // and Y 89.
        assertFalse(bounds.contains(new BlockPos(106, 64, -100)));
        assertFalse(bounds.contains(new BlockPos(100, 64, -94)));
        assertFalse(bounds.contains(new BlockPos(100, 51, -100)));
        assertFalse(bounds.contains(new BlockPos(100, 89, -100)));
        // Y 200 is far above the column, so true here shows the horizontal check ignores height.
        assertTrue(bounds.containsHorizontal(new BlockPos(105, 200, -95)));
        AABB box = bounds.asAabb();
        // Each maximum is one past the last inclusive block (105+1, 88+1, -95+1), so the box
        // encloses whole blocks.
        assertArrayEquals(new double[] {95, 52, -105, 106, 89, -94}, new double[] {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ});
        // dx = 105-100 = 5 and dz = -97-(-100) = 3, giving 25 + 9; the Y of 0 plays no part.
        assertEquals(25.0D + 9.0D, bounds.horizontalDistanceSquared(new BlockPos(105, 0, -97)));

        HubInstance hub = new HubInstance(UUID.randomUUID(), Level.OVERWORLD, new BlockPos(100, 64, -100), 5, 0L);
        // The point (104, 70, -96) lies inside the same geometry, so only the dimension differs
        // between these two checks.
        assertTrue(hub.contains(Level.OVERWORLD, new BlockPos(104, 70, -96)));
        assertFalse(hub.contains(Level.NETHER, new BlockPos(104, 70, -96)));
    }
}
