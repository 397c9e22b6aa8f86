// Stand-in for the host's LootContext: only the members brabemex uses.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;

public class LootContext {
    // The loot table being rolled, which loot modifier conditions test.
    private Identifier queriedLootTableId;

    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public void setQueriedLootTableId(Identifier id) {
        this.queriedLootTableId = id;
    }
}
