/*
 * Base for morning goals that run before time 2000 until the daily container check is recorded.
 * Subclasses append their preparation tasks, can veto the start through canPrepare, and createPlan
 * always closes the plan with a MarkInventoryCheckedTask. That flag is what both canStart and
 * canContinue read, so marking it ends the goal for the rest of the day.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MarkInventoryCheckedTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMorningPreparationGoal implements Goal {
    @Override
    public int priority() {
        return 440;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        return time < 2000L && !steve.hasCheckedContainerToday() && canPrepare(steve);
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return !steve.hasCheckedContainerToday();
    }

    @Override
    public final Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        appendPreparationTasks(steve, tasks);
        // The task is added after the subclass tasks, so the daily check is marked only once
        // preparation is queued ahead of it.
        tasks.add(new MarkInventoryCheckedTask());
        return Plan.of(tasks);
    }

    protected boolean canPrepare(SteveEntity steve) {
        return true;
    }

    protected abstract void appendPreparationTasks(SteveEntity steve, List<AITask> tasks);
}
