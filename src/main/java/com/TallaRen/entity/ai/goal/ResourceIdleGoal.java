/*
 * Fallback idle for resource workers that can always start and never asks to continue. Its plan
 * idles for 80 in place when the entity is already near its work position or none is remembered.
 * Otherwise it walks to the work position first.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.IdleTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

import net.minecraft.core.BlockPos;

public class ResourceIdleGoal implements Goal {
    private static final int IDLE_DURATION = 80;

    @Override
    public String id() {
        return "resource_idle";
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        return true;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        if (workPos != null) {
            // Measures against the center of the block's top face (x + 0.5, y, z + 0.5) through
            // m_20275_.
            double distance = steve.m_20275_(
                    workPos.m_123341_() + 0.5,
                    workPos.m_123342_(),
                    workPos.m_123343_() + 0.5
            );
            // A value under 9.0 skips the walk; any larger value, including exactly 9.0, adds a
            // move to the work position.
            if (distance < 9.0) {
                return Plan.of(List.of(new IdleTask(IDLE_DURATION)));
            }
            return Goals.moveThen(workPos, new IdleTask(IDLE_DURATION));
        }
        return Plan.of(List.of(new IdleTask(IDLE_DURATION)));
    }
}
