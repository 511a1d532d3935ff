/*
 * Chooses a goal on each tick. It ages memory and runs the sensors, then gathers three shared
 * goals plus the profession's goals for the current time of day. It picks the startable goal with
 * the highest priority, falling back to IdleGoal. The plan executor then decides whether to
 * switch; only if it allows the switch is the goal id stored, the plan built and installed.
 */
package com.TallaRen.entity.ai.core;

import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.Goals;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.profession.ProfessionBehavior;
import com.TallaRen.entity.ai.profession.ProfessionBehaviorRegistry;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Brain {

    public static void tick(SteveEntity steve) {
        // Memory ages first, so entries that expire on this tick are already gone when the sensors
        // and goals run.
        steve.getMemory().tick();
        SensorSystem.tick(steve);
        long time = steve.m_9236_().m_46468_() % 24000L;

        List<Goal> goals = new ArrayList<>();

        goals.add(new Goals.PanicGoal());
        goals.add(new Goals.SleepGoal());
        goals.add(new Goals.EatGoal());

        ProfessionBehavior behavior = ProfessionBehaviorRegistry.get(steve.getProfession());
        goals.addAll(behavior.getGoals(steve, time));

        Goal selected = goals.stream()
                .filter(goal -> goal.canStart(steve, time))
                .max(Comparator.comparingInt(Goal::priority))
                .orElse(new Goals.IdleGoal());

        if (steve.getPlanExecutor().canSwitchTo(selected, steve)) {
            // The id is kept for 200 memory ticks and is set again each time the executor accepts
            // a switch.
            steve.getMemory().set(MemoryKey.CURRENT_GOAL_ID, selected.id(), 200L);
            // A plan is built only for a goal the executor accepted, so createPlan never runs for
            // a rejected candidate.
            Plan plan = selected.createPlan(steve);
            if (!AIDebug.isQuietGoal(selected.id())) {
                AIDebug.log(steve, "选择目标=" + AIDebug.goalName(selected.id())
                        + " 优先级=" + selected.priority()
                        + " 任务数=" + plan.size());
            }
            steve.getPlanExecutor().setPlan(steve, selected, plan);
        }
    }
}
