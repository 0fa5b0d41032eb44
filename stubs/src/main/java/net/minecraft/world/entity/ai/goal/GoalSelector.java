// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: the goals of a mob in priority order. Each tick a
// running goal that can no longer continue is stopped, an idle one that can be used is started, and running goals tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void removeGoal(Goal goal) {
        goals.removeIf(e -> {
            if (e.goal != goal) return false;
            if (e.running) e.goal.stop();
            return true;
        });
    }

    public void tick() {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            } else if (!e.running && e.goal.canUse()) {
                e.running = true;
                e.goal.start();
            }
            if (e.running) e.goal.tick();
        }
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
