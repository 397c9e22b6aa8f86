// Stand-in for the host's DataSlot: only the members brabemex uses.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    public static DataSlot shared(int[] data, int index) {
        return new DataSlot() {
            @Override
            public int get() {
                return data[index];
            }

            @Override
            public void set(int value) {
                data[index] = value;
            }
        };
    }
}
