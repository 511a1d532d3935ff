/*
 * Keeps the entity wandering through the evening window from 12000 up to 16500, with a single
 * wander task in its plan.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.EveningWanderTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

public class EveningWanderGoal implements Goal {
    public static final long START_TIME = 12000L;
    /**
     * This equals the 16500 at which AbstractCloseWorkdayGoal may start, so wandering stops
     * exactly when close-of-day work becomes eligible.
     */
    public static final long CLEANUP_START_TIME = 16500L;
    public static final long END_TIME = 18000L;

    @Override
    public String id() {
        return "evening_wander";
    }

    @Override
    public int priority() {
        return 960;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        return time >= START_TIME && time < CLEANUP_START_TIME;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        // The time is reduced modulo 24000 to a tick within the day. For example, 36500 becomes
        // 12500, which is inside the window, so the goal keeps running.
        long time = steve.m_9236_().m_46468_() % 24000L;
        return canStart(steve, time);
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        return Plan.of(List.of(new EveningWanderTask()));
    }
}
