/*
 * Shared helpers and the four basic goals: panic, sleep, eat and idle. Each goal reports an id and
 * a fixed priority: 1000, 900, 800 and 0. Each goal also answers a start check, which gets the
 * time, and a continue check, which does not, and builds a Plan of tasks. memoryPos reads a
 * remembered position, and moveThen turns it into an optional walk before a task. Other goal
 * classes in the package reuse both helpers.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.EatTask;
import com.TallaRen.entity.ai.task.IdleTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.PanicTask;
import com.TallaRen.entity.ai.task.SleepTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class Goals {
    private Goals() {}

    /**
     * Looks the key up in the entity's memory as a BlockPos and yields null when nothing of that
     * type is stored, so every caller must null-check before building a move step.
     */
    public static BlockPos memoryPos(SteveEntity steve, MemoryKey key) {
        return steve.getMemory().get(key, BlockPos.class).orElse(null);
    }

    /**
     * The move step is added only for a non-null pos, so with no known position the plan holds
     * just the given task and it runs where the entity stands.
     */
    public static Plan moveThen(BlockPos pos, AITask task) {
        java.util.List<AITask> tasks = new java.util.ArrayList<>();
        if (pos != null) {
            tasks.add(new MoveToTask(pos));
        }
        tasks.add(task);
        return Plan.of(tasks);
    }

    /**
     * Only a lower bound is checked, so the caller must pass a time already reduced to one day:
     * 30000 must first become 6000, which is not night.
     */
    public static boolean isNight(long time) {
        return time >= 12000L;
    }

    /**
     * Start and continue use the same isInDanger check, so the panic plan keeps running exactly as
     * long as the danger flag stays set.
     */
    public static class PanicGoal implements Goal {
        @Override
        public String id() { return "panic"; }

        @Override
        public int priority() { return 1000; }

        @Override
        public boolean canStart(SteveEntity steve, long time) {
            return steve.isInDanger();
        }

        @Override
        public boolean canContinue(SteveEntity steve) {
            return steve.isInDanger();
        }

        @Override
        public Plan createPlan(SteveEntity steve) {
            return Plan.of(List.of(new PanicTask()));
        }
    }

    /**
     * Starts only from 18000 but continues while isNight holds (12000 or later after % 24000).
     * Once begun, it lasts until the day counter wraps past 24000 back below 12000.
     */
    public static class SleepGoal implements Goal {
        @Override
        public String id() { return "sleep"; }

        @Override
        public int priority() { return 900; }

        @Override
        public boolean canStart(SteveEntity steve, long time) {
            return time >= 18000L;
        }

        @Override
        public boolean canContinue(SteveEntity steve) {
            return isNight(steve.m_9236_().m_46468_() % 24000L);
        }

        @Override
        public Plan createPlan(SteveEntity steve) {
            // Prefers the last bed, falls back to home, and with neither remembered moveThen
            // yields a sleep-in-place plan.
            BlockPos bedPos = memoryPos(steve, MemoryKey.LAST_BED_POS);
            BlockPos sleepAnchor = bedPos != null ? bedPos : memoryPos(steve, MemoryKey.HOME_POS);
            return moveThen(sleepAnchor, new SleepTask());
        }
    }

    public static class EatGoal implements Goal {
        @Override
        public String id() { return "eat"; }

        @Override
        public int priority() { return 800; }

        @Override
        public boolean canStart(SteveEntity steve, long time) {
            // Needs both hunger and food on hand; canContinue repeats the check, so eating the
            // last food or no longer being hungry ends the goal.
            return steve.isHungry() && FoodPolicy.hasFood(steve);
        }

        @Override
        public boolean canContinue(SteveEntity steve) {
            return steve.isHungry() && FoodPolicy.hasFood(steve);
        }

        @Override
        public Plan createPlan(SteveEntity steve) {
            return Plan.of(List.of(new EatTask()));
        }
    }

    /**
     * Fallback that can always start; duration is handed straight to IdleTask and is 100 for the
     * no-argument constructor.
     */
    public static class IdleGoal implements Goal {
        private final int duration;

        public IdleGoal() { this(100); }
        public IdleGoal(int duration) { this.duration = duration; }

        @Override
        public String id() { return "idle"; }

        @Override
        public int priority() { return 0; }

        @Override
        public boolean canStart(SteveEntity steve, long time) {
            return true;
        }

        @Override
        public boolean canContinue(SteveEntity steve) {
            return false; // Always allow interruption by better goals
        }

        @Override
        public Plan createPlan(SteveEntity steve) {
            return Plan.of(List.of(new IdleTask(duration)));
        }
    }
}
