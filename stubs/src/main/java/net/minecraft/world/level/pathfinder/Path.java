// Stand-in for the host's Path: only the members brabemex uses.
package net.minecraft.world.level.pathfinder;

public class Path {
    private final boolean reached;

    public Path(boolean reached) {
        this.reached = reached;
    }

    public boolean canReach() {
        return reached;
    }
}
