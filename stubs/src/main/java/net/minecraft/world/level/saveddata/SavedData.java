// Stand-in for the host's SavedData: only the members brabemex uses.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        this.dirty = true;
    }
}
