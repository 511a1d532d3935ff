/*
 * Runs one goal's plan one task at a time. setPlan cancels any running work, then queues the new
 * plan's tasks. Each tick starts the next task once the current one is done, ticks the active
 * task, and clears the goal when nothing remains. Any exception during a tick cancels everything
 * and sets the "ai_error" status. A new goal may replace the current one only if its priority is
 * strictly higher.
 */
package com.TallaRen.entity.ai.plan;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayDeque;
import java.util.Queue;

public class PlanExecutor {
    private final Queue<AITask> tasks = new ArrayDeque<>();
    private AITask currentTask;
    private Goal currentGoal;

    public void setPlan(SteveEntity steve, Goal goal, Plan plan) {
        // Cancelling first gives the old task its stop() call and drops the old queue before the
        // new tasks are added.
        cancel(steve);
        this.currentGoal = goal;
        tasks.addAll(plan.tasks());
        if (!AIDebug.isQuietGoal(goal.id())) {
            AIDebug.log(steve, "开始计划 目标=" + AIDebug.goalName(goal.id()) + " 任务数=" + tasks.size());
        }
    }

    public void tick(SteveEntity steve) {
        try {
            if (currentGoal == null) return;
            // Advance to the next queued task once the current one is finished.
            if (currentTask == null || currentTask.isDone()) {
                // A finished task is stopped before the next one is polled, so each task gets
                // exactly one stop.
                stopCurrent(steve);
                currentTask = tasks.poll();
                if (currentTask != null) {
                    if (!AIDebug.isQuietGoal(currentGoal.id())) {
                        AIDebug.log(steve, "开始任务=" + AIDebug.taskName(currentTask.getClass().getSimpleName()) + " 后续任务数=" + tasks.size());
                    }
                    currentTask.start(steve);
                }
            }
            if (currentTask != null) {
                // A task that was just started is also ticked in the same call.
                currentTask.tick(steve);
            } else if (tasks.isEmpty()) {
                if (!AIDebug.isQuietGoal(currentGoal.id())) {
                    AIDebug.log(steve, "完成目标=" + AIDebug.goalName(currentGoal.id()));
                }
                currentGoal = null;
            }
        } catch (Exception e) {
            // Cancelling drops the goal and the queue, so later ticks return early until a new
            // plan is set.
            cancel(steve);
            steve.setStatusKey("ai_error");
            e.printStackTrace();
        }
    }

    public void cancel(SteveEntity steve) {
        stopCurrent(steve);
        tasks.clear();
        currentGoal = null;
    }

    public boolean isIdle() {
        return currentGoal == null && currentTask == null && tasks.isEmpty();
    }

    public boolean canSwitchTo(Goal goal, SteveEntity steve) {
        // A goal of equal priority cannot replace the current one.
        return currentGoal == null || goal.priority() > currentGoal.priority();
    }

    public String getCurrentGoalId() {
        // Returns an empty string, not null, when no goal is active.
        return currentGoal != null ? currentGoal.id() : "";
    }

    private void stopCurrent(SteveEntity steve) {
        if (currentTask != null) {
            currentTask.stop(steve);
            // Clearing the field keeps a later cancel or advance from stopping the same task
            // twice.
            currentTask = null;
        }
    }
}
