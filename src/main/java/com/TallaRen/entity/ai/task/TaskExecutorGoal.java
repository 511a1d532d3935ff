/*
 * Goal subclass whose m_8036_ always returns true and whose m_8037_ does nothing, so it adds no
 * per-tick behaviour of its own.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.world.entity.ai.goal.Goal;

public class TaskExecutorGoal extends Goal {
    private final SteveEntity steve;

    public TaskExecutorGoal(SteveEntity steve) {
        this.steve = steve;
    }

    @Override
    public boolean m_8036_() {
        return true;
    }

    @Override
    public void m_8037_() {
    }
}
