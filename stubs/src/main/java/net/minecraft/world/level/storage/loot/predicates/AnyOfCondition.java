// Stand-in for the host's AnyOfCondition: holds when any of its terms holds (the "minecraft:any_of" loot condition).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;
import net.minecraft.world.level.storage.loot.LootContext;

public record AnyOfCondition(List<LootItemCondition> terms) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        for (LootItemCondition term : terms) {
            if (term.test(context)) {
                return true;
            }
        }
        return false;
    }
}
