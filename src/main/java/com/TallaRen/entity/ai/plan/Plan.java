/*
 * Holds an ordered list of tasks, copied at construction so later changes to the caller's list do
 * not affect it. The package-private tasks() hands the list to PlanExecutor.
 */
package com.TallaRen.entity.ai.plan;

import com.TallaRen.entity.ai.task.AITask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Plan {
    private final List<AITask> tasks;

    public Plan(List<AITask> tasks) {
        this.tasks = new ArrayList<>(tasks);
    }

    public static Plan of(List<AITask> tasks) {
        return new Plan(tasks);
    }

    public static Plan empty() {
        return new Plan(Collections.emptyList());
    }

    List<AITask> tasks() {
        return tasks;
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public int size() {
        return tasks.size();
    }
}
