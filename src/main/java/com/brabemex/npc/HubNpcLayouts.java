/*
 * Builds seven hub NPC anchors around a plaza, four roles on the cardinal axes and three on
 * diagonals. Offsets are clamped to fit both the plaza and the hub, and no entity is assigned yet.
 */
package com.brabemex.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;

public final class HubNpcLayouts {
	private HubNpcLayouts() {
	}

	public static List<HubNpcAnchor> defaultAnchors(int hubRadius) {
		return plazaAnchors(hubRadius, 7);
	}

	public static List<HubNpcAnchor> plazaAnchors(int hubRadius, int plazaRadius) {
		return plazaAnchors(hubRadius, plazaRadius, 1);
	}

	public static List<HubNpcAnchor> plazaAnchors(int hubRadius, int plazaRadius, int yOffset) {
		// For example, hubRadius 10 and plazaRadius 7 give maxOffset 9, cardinal 5 and diagonal 4.
		// A hub of radius 1 forces both offsets to 1.
		int maxOffset = Math.max(1, hubRadius - 1);
		int cardinal = Math.max(1, Math.min(Math.min(5, plazaRadius - 1), maxOffset));
		int diagonal = Math.max(1, Math.min(Math.min(4, plazaRadius - 2), maxOffset));
		ArrayList<HubNpcAnchor> anchors = new ArrayList<>();
		anchors.add(anchor(HubNpcRole.MERCHANT, 0, yOffset, -cardinal));
		anchors.add(anchor(HubNpcRole.BLACKSMITH, cardinal, yOffset, 0));
		anchors.add(anchor(HubNpcRole.HEALER, 0, yOffset, cardinal));
		anchors.add(anchor(HubNpcRole.SCHOLAR, -cardinal, yOffset, 0));
		anchors.add(anchor(HubNpcRole.CARTOGRAPHER, diagonal, yOffset, -diagonal));
		anchors.add(anchor(HubNpcRole.TASKMASTER, -diagonal, yOffset, -diagonal));
		anchors.add(anchor(HubNpcRole.STABLEMASTER, diagonal, yOffset, diagonal));
		// copyOf returns an unmodifiable list, so callers cannot add or remove anchors.
		return List.copyOf(anchors);
	}

	private static HubNpcAnchor anchor(HubNpcRole role, int x, int y, int z) {
		return new HubNpcAnchor(role, new BlockPos(x, y, z), Optional.empty());
	}
}
