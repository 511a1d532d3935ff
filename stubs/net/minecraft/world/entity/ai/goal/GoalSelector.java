// Stand-in for Minecraft 1.20.1's GoalSelector: only the members TallaRen uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** A mob's goals in priority order (lower first). No flags: every goal that can run, runs. */
public class GoalSelector {
    private static class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) { // addGoal
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void m_262460_(Predicate<Goal> filter) { // removeAllGoals
        for (Entry entry : new ArrayList<>(goals)) {
            if (filter.test(entry.goal)) {
                if (entry.running) {
                    entry.running = false;
                    entry.goal.m_8041_();
                }
                goals.remove(entry);
            }
        }
    }

    /** Host: stops goals that can no longer continue, starts those that can be used, then ticks the running ones. */
    public void tick() {
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.running && goals.contains(entry) && !entry.goal.m_8045_()) {
                entry.running = false;
                entry.goal.m_8041_();
            }
        }
        for (Entry entry : new ArrayList<>(goals)) {
            // The game skips a goal whose flag a running goal of equal or higher priority holds,
            // and stops outranked holders.
            if (!entry.running && goals.contains(entry) && entry.goal.m_8036_()) {
                entry.running = true;
                entry.goal.m_8056_();
            }
        }
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.running && goals.contains(entry)) {
                entry.goal.m_8037_();
            }
        }
    }
}
