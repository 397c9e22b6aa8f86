// Stand-in for the host's GoalSelector: keeps the goals a mob registers, by priority; runs none of them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    public record WrappedGoal(int priority, Goal goal) {
    }
}
