/*
 * Base for end-of-day goals that start at time 16500 or later only when the subclass reports close
 * work. The plan is built from whatever tasks the subclass appends. Because createPlan is final,
 * subclasses change behaviour only through hasCloseWork and appendCloseTasks.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCloseWorkdayGoal implements Goal {
    @Override
    public int priority() {
        return 950;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // There is no upper time bound, so every time from 16500 onward qualifies.
        return time >= 16500L && hasCloseWork(steve);
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public final Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        appendCloseTasks(steve, tasks);
        return Plan.of(tasks);
    }

    protected abstract boolean hasCloseWork(SteveEntity steve);

    protected abstract void appendCloseTasks(SteveEntity steve, List<AITask> tasks);
}
